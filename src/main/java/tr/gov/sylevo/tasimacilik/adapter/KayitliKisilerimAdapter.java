/*
 * Fills a plain list with saved passengers, one row per Yolcu in the given list, showing the full
 * name and, when present, the mobile number. Taps go to the OnItemCliskListener, which may be set
 * or replaced at any time because it is read when the tap happens.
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

public class KayitliKisilerimAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Yolcu> yolcuList;

    private OnItemCliskListener onItemCliskListener;

    public void setOnItemCliskListener(OnItemCliskListener onItemCliskListener) {
        this.onItemCliskListener = onItemCliskListener;
    }

    public KayitliKisilerimAdapter(Activity activity, List<Yolcu> yolcuList) {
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
        // Ids are just positions, so they do not follow a passenger if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled convertView is ignored, so each row
        // also gets a fresh click handler bound to its own passenger.
        convertView = mInflater.inflate(R.layout.kayitli_kisilerim_list_item, null);

        final Yolcu yolcu=yolcuList.get(position);
        TextView ad=convertView.findViewById(R.id.ad);
        TextView cepTel=convertView.findViewById(R.id.cep_tel);

        ad.setText(yolcu.getAd()+" "+yolcu.getSoyad());

        // An empty phone string removes the field from the layout with GONE rather than leaving a
        // blank line.
        if(yolcu.getCepTel().equals("")){
            cepTel.setVisibility(View.GONE);
        }else{
            cepTel.setVisibility(View.VISIBLE);
            cepTel.setText(yolcu.getCepTel());
        }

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
