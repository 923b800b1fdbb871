/*
 * Holds one car offer, joining the car, vendor, office, dropoff location, appointment, rules,
 * rental period, insurance, distance and pricing with its ids, currency and day count.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class DataModel implements Serializable{
        public Insurance insurance;
        public DropoffLocation dropoffLocation;
        public Car car;
        public Appointment appointment;
        public Vendor vendor;
        public Rules rules;
        public RentalPeriod rentalPeriod;
        public Office office;
        public int onerilenSirala;
        public String currency;
        public String listingId;
        public Distance distance;
        public String trackingId;
        public Pricing pricing;
        public int totalDays;
}
