/*
 * Holds one full-credit option with a count and a value, but no display text.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

public class FullCredit{
        public int count;
        public String value;
}
