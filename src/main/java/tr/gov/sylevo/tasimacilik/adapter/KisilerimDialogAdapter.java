/*
 * Lists passengers for a selection dialog, one row per Yolcu, showing only the first and last name
 * joined by a space. Each getView inflates a new row. A tap passes that row's Yolcu to the
 * OnItemCliskListener if one is set at the moment of the tap; with none set, the tap does nothing.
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

public class KisilerimDialogAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Yolcu> yolcuList;

    private OnItemCliskListener onItemCliskListener;

    public void setOnItemCliskListener(OnItemCliskListener onItemCliskListener) {
        this.onItemCliskListener = onItemCliskListener;
    }

    public KisilerimDialogAdapter(Activity activity, List<Yolcu> yolcuList) {
        this.activity=activity;
        this.yolcuList=yolcuList;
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
        // The id is the position itself, so it is not tied to a particular passenger.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = mInflater.inflate(R.layout.kisilerim_dialog_list_item, null);

        final Yolcu yolcu=yolcuList.get(position);
        TextView adSoyad=convertView.findViewById(R.id.ad_soyad);

        adSoyad.setText(yolcu.getAd()+" "+yolcu.getSoyad());

        // The final local yolcu captures the passenger at this position, so the handler reports
        // the right person without looking the position up again.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemCliskListener!=null){
                    onItemCliskListener.kisiSecinizClickListener(yolcu);
                }
            }
        });
        return convertView;
    }

    public interface OnItemCliskListener{
        void kisiSecinizClickListener(Yolcu yolcu);
    }

}
