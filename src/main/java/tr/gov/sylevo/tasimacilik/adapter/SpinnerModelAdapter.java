/*
 * Shows SpinnerModel entries by their value text in the dialog list-item layout and forwards a
 * tapped entry to an optional OnItemCliskListener. The click handler reads the listener field at
 * tap time, so rows drawn earlier call whichever listener is current when tapped.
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
import tr.gov.sylevo.tasimacilik.model.SpinnerModel;

public class SpinnerModelAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<SpinnerModel> spinnerModelList;
    /**
     * Null until set; taps are ignored while it is null.
     */
    private OnItemCliskListener onItemCliskListener;

    public void setOnItemCliskListener(OnItemCliskListener onItemCliskListener) {
        this.onItemCliskListener = onItemCliskListener;
    }

    public interface OnItemCliskListener {
        void secinizClickListener(SpinnerModel spinnerModel);
    }

    public SpinnerModelAdapter(Activity activity, List<SpinnerModel> spinnerModelList) {
        super();
        this.activity = activity;
        this.spinnerModelList = spinnerModelList;
    }

    @Override
    public int getCount() {
        return spinnerModelList.size();
    }

    @Override
    public SpinnerModel getItem(int i) {
        return spinnerModelList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and ignores the recycled view.
        view = inflater.inflate(R.layout.kisilerim_dialog_list_item, null);

        // Final so that the click handler delivers this row's model.
        final SpinnerModel spinnerModel = spinnerModelList.get(i);
        TextView adSoyad = view.findViewById(R.id.ad_soyad);
        adSoyad.setText(spinnerModel.getValue());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemCliskListener != null) {
                    onItemCliskListener.secinizClickListener(spinnerModel);
                }
            }
        });

        return view;
    }
}
