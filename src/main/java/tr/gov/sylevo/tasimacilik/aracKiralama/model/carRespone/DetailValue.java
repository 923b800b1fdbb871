package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

/**
 * Has the count, value and display fields, plus id, content and selected, which starts false.
 */
public class DetailValue{
        public int count;
        public String value;
        public int id;
        public String display;

        public String content;

        public boolean selected ;

}
