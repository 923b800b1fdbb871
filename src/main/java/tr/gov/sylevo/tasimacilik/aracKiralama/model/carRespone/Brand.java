/*
 * Holds one brand entry with its name, count, value and display text.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Brand implements Serializable {
        public String name;
        public int count;
        public String value;
        public String display;
}
