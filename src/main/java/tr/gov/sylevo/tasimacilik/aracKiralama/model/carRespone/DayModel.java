/*
 * Holds one day's open and close times as strings.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class DayModel implements Serializable {
        public String close;
        public String open;
}
