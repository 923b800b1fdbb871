/*
 * Holds a vendor's id, name, logo URL, display text, count, value and content, plus whether it
 * supports full credit.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Vendor implements Serializable {
        public String logoUrl;
        public boolean supportsFullCredit;
        public int count;
        public String value;
        public int id;
        public String display;
        public String name;
        public String content;

}
