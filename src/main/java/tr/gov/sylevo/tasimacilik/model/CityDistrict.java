package tr.gov.sylevo.tasimacilik.model;

/**
 * A city (il) with its numeric id, which matches a station's bolgeKodu, and its name.
 */
public class CityDistrict {
    private int id;
    private String description;

    public CityDistrict(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
