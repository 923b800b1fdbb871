package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

/**
 * Open and close times are unparsed strings, one pair per weekday.
 */
public class DayModel{
        public String close;
        public String open;
}
