package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

/**
 * Holds one DayModel per weekday; a day left null has no hours object.
 */
public class OpeningHours{
        public DayModel sunday;
        public DayModel wednesday;
        public DayModel friday;
        public DayModel monday;
        public DayModel tuesday;
        public DayModel thursday;
        public DayModel saturday;
}
