/*
 * Holds the criteria for a car rental listing search as public fields: a filter, an ordering,
 * price and provision bounds, and the pickup and dropoff locations, dates, days and times.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model;

import java.io.Serializable;

public class CarRentalListRequest implements Serializable {
    /// filtre modelleri
    public Filter filter;

    public String ordering;

    public int pricemax,pricemin;
    public int provisionmax,provisionmin;

    public String pickupLocationSlug = "",pickupLocationId = "",
                    pickupLocationFullName="",
                    dropoffLocationId="",
                    dropupLocationFullName="",dropoffLocationSlug="";
    public String pickupDate= "",dropoffDate="";
    public String pickupDay= "",dropoffDay="";
    public String pickuptime= "",dropofftime="";
    /**
     * Starts at -1 rather than 0, so a count that was never set can be told apart from a real one.
     */
    public int gunSayisi = -1;


}
