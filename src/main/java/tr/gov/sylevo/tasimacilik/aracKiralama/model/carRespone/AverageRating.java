/*
 * Holds a minimum and a maximum value; SearchStatistics uses it for its four range statistics.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class AverageRating implements Serializable {
    public double maximumValue;
    public double minimumValue;

    public AverageRating() {
    }
}
