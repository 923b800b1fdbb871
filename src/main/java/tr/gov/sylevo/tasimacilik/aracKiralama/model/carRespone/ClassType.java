/*
 * Holds one class option with its count, value and display text.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

public class ClassType{
        public int count;
        public String value;
        public String display;
}
