/*
 * Adapts a list of LocationModel items into rows of list_item_location for a list view. Rows whose
 * id is "-1" show only divider text, and all other rows show the location's full name with a
 * station label. Each call to getView inflates a new row.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.LocationModel;

public class LocationAdapter extends BaseAdapter {

    private final List<LocationModel> locationModelList;
    private final Activity activity;

    /**
     * The raw List is not type-checked; a non-LocationModel element fails with ClassCastException
     * in getItem or getView. The list is kept by reference, not copied.
     */
    public LocationAdapter(Activity activity, List locationModelList) {
        this.activity = activity;
        this.locationModelList = locationModelList;
    }

    @Override
    public int getCount() {
        return locationModelList.size();
    }

    @Override
    public LocationModel getItem(int position) {
        return locationModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and convertView is not reused.
        View v = inflater.inflate(R.layout.list_item_location, null);

        LocationModel item = locationModelList.get(position);

        RelativeLayout istasyonLayout = v.findViewById(R.id.istasyon_ll);
        TextView dividerTxt = v.findViewById(R.id.divider_txt);
        TextView istasyonTur = v.findViewById(R.id.istasyon_tur);
        TextView istasyonAdi = v.findViewById(R.id.istasyon_adi);
        TextView trenTur = v.findViewById(R.id.tren_tur);

        istasyonTur.setText(R.string.istasyon);

        // An id of "-1" marks a section divider row rather than a location
        if (item.getId().equals("-1")) {
            dividerTxt.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hidden part's space in the row instead of collapsing it, so
            // divider rows and location rows keep the same layout.
            istasyonLayout.setVisibility(View.INVISIBLE);
            dividerTxt.setText(item.getFullName());
        }
        else {
            dividerTxt.setVisibility(View.INVISIBLE);
            istasyonLayout.setVisibility(View.VISIBLE);
            istasyonAdi.setText(item.getFullName());
        }

        return v;
    }



}
