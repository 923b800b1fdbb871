/*
 * Holds the pickup and dropoff date-times as strings, together with each location's int id and
 * slug.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Appointment implements Serializable {
        public String dropoffDatetime;
        public int dropoffLocationId;
        public String dropoffLocationSlug;
        public String pickupDatetime;
        public int pickupLocationId;
        public String pickupLocationSlug;
}
