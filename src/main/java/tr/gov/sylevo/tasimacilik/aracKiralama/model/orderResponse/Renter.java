/*
 * Mirrors the renter object of the order-view answer: a nested user with personal details, and
 * contact information holding a phone. Fields stay null when their keys are missing.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.orderResponse;

import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Phone;

/**
 * The renter (driver) of an order-view answer.
 */
public class Renter {
        public User user;
        public ContactInformation contactInformation;

        public static class User {
                public String firstName;
                public String lastName;
                /**
                 * yyyy-MM-dd.
                 */
                public String birthDate;
                public String email;
                public String identityNumber;
        }

        public static class ContactInformation {
                public Phone phone;
        }
}
