/*
 * Holds the statistics of a search result: four min-max ranges as AverageRating and eight lists of
 * DetailValue entries for brand, vendor, model, class, transmission, fuel, full credit and
 * delivery type. The ranges are private and reached through getters and setters, while the lists
 * are public fields; all of them start as null.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchStatistics implements Serializable {
    /**
     * These four range fields are the only private ones; each getter hands back the stored object
     * itself, so changing it changes the statistics.
     */
    private AverageRating price;
    private AverageRating distance_limit;
    private AverageRating provision;
    private AverageRating average_rating;

    /**
     * Each list holds the DetailValue entries for one criterion and stays null until assigned.
     */
    public ArrayList<DetailValue> brand;
    public ArrayList<DetailValue> vendor;
    public ArrayList<DetailValue> model;
    public ArrayList<DetailValue> class_type;
    public ArrayList<DetailValue> transmission;
    public ArrayList<DetailValue> fuel;
    public ArrayList<DetailValue> full_credit;
    public ArrayList<DetailValue> delivery_type;

    public SearchStatistics() {
    }

    public AverageRating getPrice() {
        return price;
    }

    public void setPrice(AverageRating price) {
        this.price = price;
    }

    public AverageRating getDistance_limit() {
        return distance_limit;
    }

    public void setDistance_limit(AverageRating distance_limit) {
        this.distance_limit = distance_limit;
    }

    public AverageRating getProvision() {
        return provision;
    }

    public void setProvision(AverageRating provision) {
        this.provision = provision;
    }

    public AverageRating getAverage_rating() {
        return average_rating;
    }

    public void setAverage_rating(AverageRating average_rating) {
        this.average_rating = average_rating;
    }


}
