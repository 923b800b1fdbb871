/*
 * Shows permits as a flat list, one fully expanded row per PermiItem. Each row holds a 1-based
 * sequence number, the passenger and relation, stations, the two stops, validity dates, direction
 * and validity text. Every getView inflates a fresh row and fills it from the item at that
 * position.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.model.PermiItem;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;

public class PermiListAdapter extends BaseAdapter {

    private final Context _context;
    private final List<PermiItem> permiItemList;
    private final ProgressBar progressBar;

    public PermiListAdapter(Context context, List<PermiItem> permiItemList, ProgressBar progressBar) {
        this._context = context;
        this.permiItemList = permiItemList;
        this.progressBar = progressBar;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating against the parent with attachToRoot false keeps the row's layout parameters
        // from XML and leaves attaching to the ListView.
        convertView = infalInflater.inflate(R.layout.list_permi_item,
                parent, false);

        final PermiItem permiItem = permiItemList.get(position);

        // The label reads as first name, last name and then the relation in parentheses.
        String yolcuAdi = permiItem.getYolcuAd() + " " + permiItem.getYolcuSoyad() + " ( "+permiItem.getYakinlikAck()+ " )";
        // GECERLI or degil is chosen from string resources by isGecerliMi.
        String gecerlimi = permiItem.isGecerliMi() ? _context.getString(R.string.GECERLI) : _context.getString(R.string.degil);
        TextView yolcuAdiSoyadi = convertView.findViewById(R.id.yolcu_adi_soyadi);

        TextView sequence = convertView.findViewById(R.id.sequence);
        TextView tipAck = convertView.findViewById(R.id.tip_ack);
        TextView permiNo = convertView.findViewById(R.id.permi_no);
        TextView kalkisIstasyon = convertView.findViewById(R.id.kalkis_istasyon);
        TextView varisIstasyon = convertView.findViewById(R.id.varis_istasyon);
        TextView durak1 = convertView.findViewById(R.id.durak_1_txt);
        TextView durak2 = convertView.findViewById(R.id.durak_2_txt);
        TextView baslangicTarihi = convertView.findViewById(R.id.baslangic_tarihi_txt);
        TextView bitisTarihi = convertView.findViewById(R.id.bitiş_tarihi_txt);
        TextView yon = convertView.findViewById(R.id.yon_txt);
        TextView gecerliMi = convertView.findViewById(R.id.gecerlimi_txt);


        yolcuAdiSoyadi.setText(yolcuAdi);

        // Positions start at 0 and the shown number at 1, so the row at position 2 shows 3.
        sequence.setText(""+(position+1));
        tipAck.setText(permiItem.getTipAck());
        permiNo.setText(permiItem.getPermiNo());
        kalkisIstasyon.setText(permiItem.getKalkisIstAd());
        varisIstasyon.setText(permiItem.getVarisIstAd());
        // Unlike the station pair above, these use the permit's first and second stop names.
        durak1.setText(permiItem.getDurak1IstAd());
        durak2.setText(permiItem.getDurak2IstAd());
        // Both validity values go through DateTimeController.getDateText before display.
        baslangicTarihi.setText(DateTimeController.getDateText(permiItem.getGecerlilikBasTar()));
        bitisTarihi.setText(DateTimeController.getDateText(permiItem.getGecerlilikBitTar()));
        yon.setText(permiItem.getYonAck());
        gecerliMi.setText(gecerlimi);
        return convertView;
    }

    @Override
    public int getCount() {
        return this.permiItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.permiItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, matching hasStableIds returning false.
        return position;
    }
}
