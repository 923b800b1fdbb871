/*
 * Holds one car picked from a listing: its listing and search ids, image, class, fuel,
 * transmission, brand, rental period, and period and total prices.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model;

public class CarSelected {
    //listing id
    public String listingId;
    public String carImage;
    public String carClass;
    public String carFuel;
    public String carTransmission;
    public String carBrandName;
    public String carRentalPeriodUnit;
    public int carRentalPeriodCount;
    public double carPricingTotal;
    public double carPricingPeriod;
    public String carRentalSearchId;
}
