/*
 * Holds only the included insurance type, as a string.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Insurance implements Serializable {
        public String  includedInsuranceType;
}
