/*
 * Maps the order-view answer onto public fields, with static nested classes mirroring its nested
 * JSON objects (places, billing, company). Field names must match the JSON keys for Gson to fill
 * them.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.orderResponse;

import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Message;

/**
 * The order-view answer, filled by Gson.
 */
public class OrderResponse {
        public String reservationNumber;
        /**
         * A primitive, so an answer without this key reads as false rather than null.
         */
        public boolean cancelled;
        public String vendorContract;
        public Related related;
        public Listing listing;
        public Renter renter;
        public Billing billing;
        public Message message;

        public static class Related {
                public Location pickupLocation;
                public Location dropoffLocation;
        }

        public static class Location {
                public String name;
        }

        public static class Billing {
                /**
                 * "individual" or "company".
                 */
                public String billingType;
                public CompanyDetails companyDetails;
        }

        public static class CompanyDetails {
                public String name;
        }
}
