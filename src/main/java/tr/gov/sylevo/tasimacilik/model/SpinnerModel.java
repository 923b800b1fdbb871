package tr.gov.sylevo.tasimacilik.model;

/**
 * One choice of a picker list, filled by Gson from JSON such as Constant.basvuruTurJSON:
 * {"id":"1","type":"sikayet","value":"Şikayet"}. value is the shown text.
 */
public class SpinnerModel {
    private String id;
    private String type;
    private String value;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
