/*
 * Holds one fuel option with its count, value and display text.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

public class Fuel{
        public int count;
        public String value;
        public String display;
}
