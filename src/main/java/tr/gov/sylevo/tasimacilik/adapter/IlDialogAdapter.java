/*
 * Shows a list of CityDistrict entries, one row each with the entry's description, and passes a
 * tapped entry to a registered listener. The list view reads rows through getCount and getItem,
 * and getView builds each row and binds its click to that row's entry. Taps made while no listener
 * is set do nothing.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.model.CityDistrict;

public class IlDialogAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<CityDistrict> cityDistricts;
    /**
     * Stays null until setOnItemCliskListener runs. Each click reads this field when the tap
     * happens, so a listener set after rows are drawn still gets taps.
     */
    private OnItemCliskListener onItemCliskListener;

    public void setOnItemCliskListener(OnItemCliskListener onItemCliskListener) {
        this.onItemCliskListener = onItemCliskListener;
    }

    public interface OnItemCliskListener {
        void ilSecinizClickListener(CityDistrict cityDistrict);
    }

    public IlDialogAdapter(Activity activity, List cityDistricts) {
        this.activity = activity;
        // The caller's list is stored as is, so later changes to it change what getCount and
        // getItem return.
        this.cityDistricts = cityDistricts;
    }

    @Override
    public int getCount() {
        return cityDistricts.size();
    }

    @Override
    public CityDistrict getItem(int position) {
        return cityDistricts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position; for example, the third row gets id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kisilerim_dialog_list_item, null);

        // This is final so the click handler captures the entry for this position.
        final CityDistrict cityDistrict = getItem(position);

        TextView adSoyad = convertView.findViewById(R.id.ad_soyad);
        adSoyad.setText(cityDistrict.getDescription());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemCliskListener != null) {
                    onItemCliskListener.ilSecinizClickListener(cityDistrict);
                }
            }
        });
        return convertView;
    }


}
