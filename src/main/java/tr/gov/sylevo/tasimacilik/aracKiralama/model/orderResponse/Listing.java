/*
 * Groups the car-rental model objects that describe the booked offer into one holder whose public
 * fields are filled by name when the order-view answer is mapped. OrderResponse.listing carries
 * it, and any part missing from the answer stays null.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.orderResponse;

import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Appointment;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Car;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Insurance;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Office;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Pricing;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.RentalPeriod;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Rules;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Vendor;

/**
 * The booked offer inside an order-view answer.
 */
public class Listing {
        public Car car;
        public Appointment appointment;
        public Vendor vendor;
        public Pricing pricing;
        public Rules rules;
        public Insurance insurance;
        public Office office;
        public RentalPeriod rentalPeriod;
}
