/*
 * Holds one statistic entry with its count, value, id, display text and content, plus a selected
 * flag that starts false.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class DetailValue implements Serializable {
        public int count;
        public String value;
        public int id;
        public String display;

        public String content;

        public boolean selected ;

}
