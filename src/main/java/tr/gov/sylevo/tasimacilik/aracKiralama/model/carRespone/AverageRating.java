package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

/**
 * Holds a min and max pair; the no-arg constructor leaves both at 0.0.
 */
public class AverageRating {
    public double maximumValue;
    public double minimumValue;

    public AverageRating() {
    }
}
