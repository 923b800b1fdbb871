/*
 * Feeds a list view with one row per Basvuru, showing its tracking value and passing the tapped
 * Basvuru to an optional listener. The list passed in is held as is, so getCount and getItem read
 * it directly, and row ids equal positions.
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
import tr.gov.sylevo.tasimacilik.model.Basvuru;

public class BasvurularimAdapter extends BaseAdapter {

    private final List<Basvuru> basvuruList;
    private final Activity activity;
    private OnItemCliskListener onItemCliskListener;

    public void setOnItemCliskListener(OnItemCliskListener onItemCliskListener) {
        this.onItemCliskListener = onItemCliskListener;
    }

    public BasvurularimAdapter(Activity activity, List<Basvuru> orders) {
        this.activity = activity;
        basvuruList = orders;
    }

    public int getCount() {
        return basvuruList.size();
    }

    public Basvuru getItem(int position) {
        return basvuruList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, with no parent, and convertView is not used, so
        // each row gets its own click handler bound to the Basvuru at this position.
        View vi = inflater.inflate(R.layout.basvuru_item_layout, null);

        final Basvuru basvuru = basvuruList.get(position);

        final TextView basvuruNoText = vi.findViewById(R.id.basvuru_no);
        basvuruNoText.setText(basvuru.getTracking());

        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the tap happens, not when the row is built, so a
                // listener set after the rows appear still receives taps; with none set, taps do
                // nothing.
                if (onItemCliskListener != null) {
                    onItemCliskListener.basvuruSecinizClickListener(basvuru);
                }
            }
        });
        return vi;
    }

    public interface OnItemCliskListener {
        void basvuruSecinizClickListener(Basvuru basvuru);
    }
}
