/*
 * Lists passengers by first name, surname and mobile number, and reports the passenger of a tapped
 * row to a listener set from outside. Each getView call inflates a new row, fills it from the list
 * entry at that position and attaches a click handler that captures that entry. The handler reads
 * the listener field only when a tap happens, so a listener set after the rows exist still
 * receives their taps.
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
import tr.gov.sylevo.tasimacilik.model.Yolcu;

public class KisilerimAdapter extends BaseAdapter {

    private Activity activity;
    private final List<Yolcu> yolcuList;
    private OnItemCliskListener onItemCliskListener;

    public void setOnItemCliskListener(OnItemCliskListener onItemCliskListener) {
        this.onItemCliskListener = onItemCliskListener;
    }

    /**
     * The list is stored by reference, not copied, so getCount and getView read the caller's list
     * as it stands at each call.
     */
    public KisilerimAdapter(Activity activity, List yolcuList) {
        this.activity = activity;
        this.yolcuList = yolcuList;
    }

    @Override
    public int getCount() {
        return yolcuList.size();
    }

    @Override
    public Yolcu getItem(int position) {
        return yolcuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.kisilerim_list_item, null);

        final Yolcu o = yolcuList.get(position);

        TextView ad = rowView.findViewById(R.id.ad);
        TextView soyad = rowView.findViewById(R.id.soy_ad);
        TextView cepTel = rowView.findViewById(R.id.cep_tel);

        ad.setText(o.getAd());
        soyad.setText(o.getSoyad());
        // An empty number hides the field with GONE, so the row shrinks to the two name lines
        // instead of leaving a blank gap.
        if (o.getCepTel().equals("")){
            cepTel.setVisibility(View.GONE);
        }
        else {
            cepTel.setVisibility(View.VISIBLE);
            cepTel.setText(o.getCepTel());
        }


        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before any listener is set are silently ignored.
                if (onItemCliskListener != null) {
                    onItemCliskListener.kisiSecinizClickListener(o);
                }
            }
        });
        return rowView;
    }

    public interface OnItemCliskListener {
        void kisiSecinizClickListener(Yolcu yolcu);
    }

}
