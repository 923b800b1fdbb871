package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

/**
 * Datetimes are unparsed strings; each end has an int id and a string slug.
 */
public class Appointment{
        public String dropoffDatetime;
        public int dropoffLocationId;
        public String dropoffLocationSlug;
        public String pickupDatetime;
        public int pickupLocationId;
        public String pickupLocationSlug;
}
