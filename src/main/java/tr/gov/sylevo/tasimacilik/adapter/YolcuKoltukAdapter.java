/*
 * Lists the passengers of a reservation with order number, full name, wagon number and seat, and
 * lets the user pick one as a radio-style single choice. The chosen row index lives in
 * selectedPosition. A tap updates it and calls notifyDataSetChanged, so every row redraws with the
 * matching radio on or off icon.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.utility.Constant;

public class YolcuKoltukAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<BiletRezervasyon> biletRezList;
    private final Constant.IslemTipi islemTipi;
    /**
     * Starts at 0, so the first passenger appears selected before any tap; it holds a row index,
     * not a passenger id.
     */
    private int selectedPosition;

    public YolcuKoltukAdapter(Context mContext, List<BiletRezervasyon> biletRezList, Constant.IslemTipi islemTipi) {
        super();
        this.mContext = mContext;
        this.biletRezList = biletRezList;
        this.islemTipi = islemTipi;
    }

    @Override
    public int getCount() {
        return biletRezList.size();
    }

    @Override
    public Object getItem(int i) {
        return biletRezList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // getItem returns Object; this cast relies on the list holding only BiletRezervasyon
        // objects.
        BiletRezervasyon biletRezervasyon = (BiletRezervasyon) getItem(i);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.yolcu_koltuk_item, null);

        TextView tv_yolcu_order = view.findViewById(R.id.tv_yolcu_order);
        ImageView iv_check = view.findViewById(R.id.iv_check);
        TextView tv_ad_soyad = view.findViewById(R.id.tv_ad_soyad);
        TextView tv_vagon_no = view.findViewById(R.id.tv_vagon_no);
        TextView tv_koltuk_no = view.findViewById(R.id.tv_koltuk_no);

        tv_yolcu_order.setText(String.valueOf(biletRezervasyon.getYolcuSiraNo()));
        // First and last name are joined with a single space; for example, ad "A" and soyad "B"
        // give "A B".
        tv_ad_soyad.setText(biletRezervasyon.getAd() + " " + biletRezervasyon.getSoyad());
        tv_vagon_no.setText(String.valueOf(biletRezervasyon.getVagonSiraNo()));

        String koltukNo = biletRezervasyon.getKoltukNo();
        tv_koltuk_no.setText(koltukNo);

        // Only the row whose index equals selectedPosition shows the on icon.
        if(selectedPosition == i){
            iv_check.setImageResource(R.drawable.radio_on);
        }else {
            iv_check.setImageResource(R.drawable.radio_off);
        }

        // Redrawing the whole list clears the previously checked row, because each row picks its
        // icon from selectedPosition during getView.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = i;
                notifyDataSetChanged();
            }
        });

        return view;
    }
}
