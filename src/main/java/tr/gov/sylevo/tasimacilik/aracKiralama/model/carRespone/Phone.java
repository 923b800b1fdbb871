/*
 * Holds a phone number with its country and an int dial code.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Phone implements Serializable {
        public String country;
        public String number;
        public int dialCode;
}
