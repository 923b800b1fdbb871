/*
 * Holds a distance amount with its unit and period as strings.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Distance implements Serializable {

        public String unit;
        public String period;
        public int amount;
}
