/*
 * Binds a list of subscription search results to list rows, one row per element, filling nine text
 * fields from the element's public fields. The list is kept by reference, so changes the caller
 * makes to it appear once the owning view refreshes.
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
import tr.gov.sylevo.tasimacilik.model.AbonmanlikKartiSearch;

public class AbonmanListAdapter extends BaseAdapter {
    private final Context _context;
    private final List<AbonmanlikKartiSearch> abonmanlikList;
    private final ProgressBar progressBar;
    public AbonmanListAdapter(Context context, List<AbonmanlikKartiSearch> list, ProgressBar progressBar) {
        this._context = context;
        abonmanlikList = list;
        this.progressBar = progressBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and replaces convertView, so no row view is
            // reused. Passing parent with attachToRoot false gives the row the parent's layout
            // params without adding it to the parent.
            LayoutInflater mInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_abonman_item_new, parent, false);

        AbonmanlikKartiSearch _e = abonmanlikList.get(position);

        TextView paket_adi = convertView.findViewById(R.id.paket_adi);
        paket_adi.setText(_e.urunAdi);

        TextView kalkis_istasyon = convertView.findViewById(R.id.kalkis_istasyon);
        kalkis_istasyon.setText(_e.kalkisIstasyon);

        TextView varis_istasyon = convertView.findViewById(R.id.varis_istasyon);
        varis_istasyon.setText(_e.varisIstasyon);

        TextView mevki = convertView.findViewById(R.id.mevki);
        mevki.setText(_e.mevki);

        TextView biletTipi = convertView.findViewById(R.id.bilet_tipi);
        biletTipi.setText(_e.biletTipi);

        TextView baslangicTarihi = convertView.findViewById(R.id.baslangic_tarihi_txt);
        baslangicTarihi.setText(_e.baslangicTarihi);

        TextView bitisTarihi = convertView.findViewById(R.id.bitiş_tarihi_txt);
        bitisTarihi.setText(_e.bitisTarihi);


        TextView kisiGunlukLimit = convertView.findViewById(R.id.kisi_gunluk_limit_txt);
        kisiGunlukLimit.setText(_e.ayniGuneVeYoneLimit);

        TextView bilet_kota = convertView.findViewById(R.id.bilet_kotasi_txt);
        // Concatenating with an empty string turns the remaining-ticket count into text before it
        // is shown.
        bilet_kota.setText(_e.kalanBiletSayisi+"");

        return convertView;
    }

    @Override
    public int getCount() {
        return abonmanlikList.size();
    }

    @Override
    public Object getItem(int position) {
        return abonmanlikList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, which shift when the list changes. hasStableIds returning
        // false below matches this.
        return position;
    }

    /**
     * Maps class code 0 and 1 to localized names. Any other code gives an empty string.
     */
    private String getAbonmanMevki(int mevki) {
        switch (mevki) {
            case 0:
                return _context.getString(R.string.ekonomi);
            case 1:
                return _context.getString(R.string.busines_veya_ekonomi);
            default:
                return "";
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
