/*
 * Holds a rental period as a count of a unit given as a string.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class RentalPeriod implements Serializable {
        public String unit;
        public int count;
}
