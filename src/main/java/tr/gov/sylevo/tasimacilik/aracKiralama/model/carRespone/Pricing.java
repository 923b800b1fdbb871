/*
 * Holds the price figures of an offer as doubles and can scale some of them down by 100 in place.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;

public class Pricing implements Serializable {
    public double priceToCharge;
    public double listPrice;
    public double finalPrice;
    public double totalPrice;
    public double agencyBasePrice;
    public double rentalPriceDueAtPickup;
    public double agencyPrice;
    public double agencyCommission;
    public double oneWayPrice;
    public double provision;
    public double promotionalDiscount;
    public double agencyRequestedCommissionAmount;
    public double agencyRequestedCommissionType;


    /**
     * Divides seven fields by 100 in place, so a totalPrice of 12550 becomes 125.5;
     * rentalPriceDueAtPickup, oneWayPrice, promotionalDiscount and the three agency commission
     * fields stay unchanged. Each call divides again, so two calls turn 12550 into 1.255.
     */
    public void DivideValuesBy100 () {
        priceToCharge = priceToCharge / 100;
        finalPrice = finalPrice / 100;
        totalPrice = totalPrice / 100;
        agencyBasePrice = agencyBasePrice / 100;
        agencyPrice = agencyPrice / 100;
        provision = provision / 100;
        listPrice = listPrice / 100;
    }

}
