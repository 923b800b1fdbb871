/*
 * Holds one search result: its search id, the message texts, the statistics, a list of statistic
 * entries, and the car offers as DataModel items.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import java.io.Serializable;
import java.util.ArrayList;

public class CarListResponse implements Serializable {
    public String carRentalSearchId;
    public Message message;
    public SearchStatistics searchStatistics;
    public ArrayList<DetailValue> searchStatisticsDetails;
    public ArrayList<DataModel> data;
}
