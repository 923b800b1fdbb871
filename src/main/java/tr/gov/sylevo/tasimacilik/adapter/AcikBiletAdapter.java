/*
 * Shows open tickets in a list and, when built as selectable, lets the user tick rows to build a
 * selection. Each row shows the coupon number, price, expiry, and trip text split from one data
 * string. A tap on a row adds or removes its ticket from selectedAcikBilets and calls
 * notifyDataSetChanged, so every visible row is rebound and repainted from that list.
 * getSelectedAcikBilets hands callers that same live list. Used tickets are greyed out and their
 * children disabled.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.model.AcikBilet;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class AcikBiletAdapter extends BaseAdapter {

    private final List<AcikBilet> acikBiletList;
    private final Context mContext;
    private final List<Boolean> detayFlagList;
    /**
     * Entries follow tap order. contains and remove rely on AcikBilet.equals to match entries.
     */
    private final List<AcikBilet> selectedAcikBilets = new ArrayList<>();
    /**
     * Fixed at construction. When false, rows have no checkbox and no click handler.
     */
    private final boolean selectable;

    public AcikBiletAdapter(Context context, List<AcikBilet> list, boolean selectable) {
        this.mContext = context;
        this.acikBiletList = list;
        detayFlagList = new ArrayList<>();
        this.selectable = selectable;
    }

    public List<AcikBilet> getSelectedAcikBilets() {
        return selectedAcikBilets;
    }

    @Override
    public int getCount() {
        return acikBiletList.size();
    }

    @Override
    public Object getItem(int position) {
        return acikBiletList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AcikBilet acikBilet = (AcikBilet) getItem(position);

        View view = convertView;
        // Inflates only when no recycled row is offered. Otherwise the old row is rebound, so
        // every field below must be set on each call.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.acik_bilet_item, parent, false);
        }

        final LinearLayout mainLayout = view.findViewById(R.id.main_layout);
        final CheckBox checkBox = view.findViewById(R.id.checkbox);
        final TextView tvKuponNo = view.findViewById(R.id.tv_kupon_no);
        final TextView tvAdSoyad = view.findViewById(R.id.tv_ad_soyad);
        final TextView tvUcret = view.findViewById(R.id.tv_ucret);
        final TextView tvSonTarih = view.findViewById(R.id.tv_son_tarih);
        final TextView tvSeferBilgisi = view.findViewById(R.id.tv_sefer_bilgisi);
        final TextView tvSeferBilgisiTarih = view.findViewById(R.id.tv_sefer_bilgisi_tarih);

        tvKuponNo.setText(acikBilet.getAcikBiletKuponNo());
        // Formats with two decimals in the default locale, e.g. 12.5 becomes "12.50 TL", or "12,50
        // TL" under a Turkish locale.
        tvUcret.setText(String.format("%.2f", acikBilet.getUcret()) + " TL");

        // son_kullanim is a format string that receives the expiry as day, short month and 24-hour
        // time.
        tvSonTarih.setText(String.format(mContext.getString(R.string.son_kullanim) ,DateTimeController.getDateText(acikBilet.getSonKullanmaTarihi(), "dd MMM HH:mm")));

        if (!acikBilet.getBiletData().equals("")) {

            // The last three words go to the date line, the rest to the trip line
            String[] split = acikBilet.getBiletData().split(" ");
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder stringBuilder2 = new StringBuilder();

            // For the data "A B C D E" the trip line gets "A B " and the date line gets "C D E ".
            // Each word keeps a trailing space.
            for (int i = 0; i < split.length - 3; i++) {
                stringBuilder.append(split[i]).append(" ");
            }

            for (int i = split.length - 3; i < split.length; i++) {
                stringBuilder2.append(split[i]).append(" ");
            }
            tvSeferBilgisi.setText(stringBuilder.toString());
            tvSeferBilgisiTarih.setText(stringBuilder2.toString());
        } else {
            // Cleared explicitly so a recycled row does not keep a previous ticket's text.
            tvSeferBilgisi.setText("");
            tvSeferBilgisiTarih.setText("");
        }

        if (selectable) {
            // Both branches set the checkbox, background and every text color, because a recycled
            // row may carry the other state.
            if (selectedAcikBilets.contains(acikBilet)) {
                checkBox.setChecked(true);
                mainLayout.setBackgroundResource(R.drawable.sefer_liste_item_blue_2);
                tvKuponNo.setTextColor(Color.WHITE);
                tvAdSoyad.setTextColor(Color.WHITE);
                tvSonTarih.setTextColor(Color.WHITE);
                tvSeferBilgisi.setTextColor(Color.WHITE);
                tvSeferBilgisiTarih.setTextColor(Color.WHITE);
                tvUcret.setTextColor(Color.WHITE);
            } else {
                checkBox.setChecked(false);
                mainLayout.setBackgroundResource(R.drawable.sefer_liste_item_white_2);
                tvKuponNo.setTextColor(ContextCompat.getColor(mContext, R.color.dusk_two));
                tvAdSoyad.setTextColor(ContextCompat.getColor(mContext, R.color.dusk_two));
                tvSonTarih.setTextColor(ContextCompat.getColor(mContext, R.color.dusk_two));
                tvSeferBilgisiTarih.setTextColor(ContextCompat.getColor(mContext, R.color.blue_grey));
                tvSeferBilgisi.setTextColor(ContextCompat.getColor(mContext, R.color.blue_grey));
                tvUcret.setTextColor(ContextCompat.getColor(mContext, R.color.dusk_two));
            }

            // A new listener is set on each bind so it captures this row's ticket, not the one the
            // recycled row showed before.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedAcikBilets.contains(acikBilet)) {
                        selectedAcikBilets.remove(acikBilet);
                    } else {
                        selectedAcikBilets.add(acikBilet);
                    }

                    // Rebinding all rows is what repaints the tapped row in its new state. The
                    // click handler itself changes no view.
                    notifyDataSetChanged();
                }
            });

        } else {
            checkBox.setVisibility(View.GONE);
        }

        if (acikBilet.isKullanildiMi()) {
            // Used tickets get this greying after the selection styling, so it is applied on top
            // of whatever state was set above.
            Util.setEnabledChildElements(view, false);
            view.setBackgroundResource(R.color.white_d6);
        }

        return view;
    }
}
