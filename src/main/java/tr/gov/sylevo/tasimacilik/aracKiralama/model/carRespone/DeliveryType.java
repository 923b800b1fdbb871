/*
 * Holds one delivery type option with its count, value and display text.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

public class DeliveryType{
        public int count;
        public String value;
        public String display;
}
