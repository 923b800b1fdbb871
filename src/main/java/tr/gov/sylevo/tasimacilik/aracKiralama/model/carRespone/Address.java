/*
 * Holds a postal address as four strings: zip, city, line and country.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Address implements Serializable {
        public String zip;
        public String city;
        public String line;
        public String country;
}
