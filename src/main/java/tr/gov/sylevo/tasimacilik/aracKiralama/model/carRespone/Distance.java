package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

public class Distance{

        public String unit;
        public String period;
        /**
         * Only amount is numeric; unit and period are kept as text.
         */
        public int amount;
}
