package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

/**
 * The period is a whole count plus a unit kept as text.
 */
public class RentalPeriod{
        public String unit;
        public int count;
}
