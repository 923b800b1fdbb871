package tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the location-search answer ("data" array). id "-1" is a section header row and "0"
 * a row that cannot be picked; any other id is a pickable place.
 */
public class LocationModel {
        private String id;
        private String fullName;

        public LocationModel(String id, String fullName) {
                this.id = id;
                this.fullName = fullName;
        }

        public String getId() {
                return id;
        }

        public String getFullName() {
                return fullName;
        }

        /**
         * Turns the "data" array into rows, keeping its order. Ids may come as numbers or strings;
         * both become strings.
         */
        public static List<LocationModel> jsonArrayToList(JSONArray jsonArray) throws JSONException {
                List<LocationModel> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        list.add(new LocationModel(item.getString("id"), item.getString("fullName")));
                }
                return list;
        }
}
