/*
 * Lists the stops of one train as simple rows, one per element of the JSON array, each showing the
 * stop's station name from its istasyonAdi field.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;

public class BolgeselDetayAdapter extends BaseAdapter {
    private Context context;
    private Activity activity;
    private JSONArray tren;

    public BolgeselDetayAdapter(Context context, Activity activity, JSONArray tren) {
        this.context = context;
        this.activity = activity;
        this.tren = tren;
    }

    @Override
    public int getCount() {
        return tren.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // An element that is not a JSON object is logged and replaced by an empty object, so
        // callers get an object instead of an exception.
        try {
            return tren.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.cell_bolgesel_istasyon, null);

        TextView tvOren = view.findViewById(R.id.station_name);

        // Reading orerSaat or istasyonAdi throws when the key is missing or the element is not an
        // object; the error is logged and the row is returned without the station name set.
        try {
            String saat = tren.getJSONObject(position).getString("orerSaat");
            String[]sparts=saat.split(":");
            String hour=sparts[0];
            String dak=sparts.length > 1 ? sparts[1] : "";
            tvOren.setText(tren.getJSONObject(position).getString("istasyonAdi"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }


}
