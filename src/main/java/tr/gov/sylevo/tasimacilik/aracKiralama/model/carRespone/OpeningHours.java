/*
 * Holds one DayModel per weekday, monday to sunday; each day stays null until assigned.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class OpeningHours implements Serializable {
        public DayModel sunday;
        public DayModel wednesday;
        public DayModel friday;
        public DayModel monday;
        public DayModel tuesday;
        public DayModel thursday;
        public DayModel saturday;
}
