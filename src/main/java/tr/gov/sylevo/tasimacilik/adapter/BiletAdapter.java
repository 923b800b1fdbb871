/*
 * Builds one list row per PNR from a map of PNR to BiletRez lists, showing the PNR, the summed
 * price, a status label and a sub-row for each trip from two per-PNR trip maps. isBilet, fixed at
 * construction, decides whether price and status come from each entry's biletWSDVO or
 * rezervasyonWSDVO, and which status enum decodes the code. Positions index a key list copied from
 * the map once in the constructor, so the map's keys must stay as they were. getView rebuilds the
 * whole row, trip sub-rows included, on every call.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;

public class BiletAdapter extends BaseAdapter {
    /**
     * Keyed by PNR; every list must hold at least one BiletRez, since getView reads element 0 for
     * the PNR and the status.
     */
    private final Map<String, List<BiletRez>> biletRezList;
    private final List<String> pnrNumbers;
    private final boolean isBilet;
    private final Context _context;
    /**
     * Outer key is the PNR; inner keys must run 0, 1, ... size-1, because getView fetches entries
     * by loop index, and a gap yields null and a failure when that entry is read.
     */
    private final Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap;
    private final Map<String, Map<Integer, BiletRezervasyon>> donusTripMap;
    private final ProgressBar progressBar;
    private TextView durum;
    private final boolean iadeMethod = false;
    private final boolean editMode;
    public int selectedGroupPosition = -1;
    public Map<Integer, BiletRez> selectedBiletRezMap = new HashMap<>();

    public BiletAdapter(Context context, Map<String, List<BiletRez>> biletRezList, boolean isBilet, Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap, Map<String, Map<Integer, BiletRezervasyon>> donusTripMap, ProgressBar progressBar, boolean editMode) {
        _context = context;
        this.biletRezList = biletRezList;
        // Key order here follows the map's own iteration order, which sets the on-screen order of
        // rows; getCount uses the map size, so the two stay in step only while the keys are
        // unchanged.
        pnrNumbers = new ArrayList<>(this.biletRezList.keySet());
        this.gidisTripMap = gidisTripMap;
        this.donusTripMap = donusTripMap;
        this.isBilet = isBilet;
        this.progressBar = progressBar;
        this.editMode = editMode;
    }

    public int getCount() {
        return biletRezList.size();
    }

    /**
     * Returns every BiletRez for the PNR at that position, not a single entry.
     */
    public List<BiletRez> getItem(int position) {
        return biletRezList.get(pnrNumbers.get(position));
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Exposes the flag given to the constructor; it cannot change afterwards.
     */
    public boolean getEditMode() {
        return editMode;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(_context);
        // Inflating against parent without attaching gives the row the parent's layout params;
        // since a new row is built each time, the trip sub-rows added below never pile up from an
        // earlier use.
        View vi = inflater.inflate(R.layout.bilet_item, parent, false);
        TextView lblPnr = vi.findViewById(R.id.lblPnrNumber);
        TextView lblCost = vi.findViewById(R.id.cost);
        LinearLayout gidisTrips = vi.findViewById(R.id.gidis_trips);
        LinearLayout donusTrips = vi.findViewById(R.id.donus_trips);
        TextView durum = vi.findViewById(R.id.status);

        StringBuilder contentDesc = new StringBuilder();
        String pnrNo = getItem(position).get(0).biletRezOzeti.pnrNO;

        // Screen readers spell the PNR out character by character
        for (int i = 0; i < pnrNo.length(); i++) {
            contentDesc.append(pnrNo.charAt(i));
            contentDesc.append((char) 160);
            contentDesc.append(", ");
        }

        lblPnr.setContentDescription(contentDesc);

        List<BiletRez> biletRezes = getItem(position);

        Map<Integer, BiletRezervasyon> gidisMap = gidisTripMap.get(biletRezes.get(0).biletRezOzeti.pnrNO);
        Map<Integer, BiletRezervasyon> donusMap = donusTripMap.get(biletRezes.get(0).biletRezOzeti.pnrNO);

        if (gidisMap != null) {
            for (int y = 0; y < gidisMap.size(); y++) {
                // With gidisMap holding keys 0 and 1, two sub-rows are added in key order; a null
                // departure station name is left out, giving " - " plus the arrival name.
                BiletRezervasyon rez = gidisMap.get(y);
                View seferView = inflater.inflate(R.layout.bilet_item_sefer_info, parent, false);
                TextView lblDepartureArrival = seferView.findViewById(R.id.departure_arrival);
                TextView lblDate = seferView.findViewById(R.id.date);
                StringBuilder builder = new StringBuilder();
                if (null != rez.getBinisIstAd())
                    builder.append(rez.getBinisIstAd());
                lblDepartureArrival.setText(builder.append(" - ").append(rez.getInisIstAd()));
                // The stored departure time is parsed with a 12-hour AM/PM pattern under
                // Locale.US, so month names must be English, and shown again as day, short month
                // and 24-hour time.
                lblDate.setText(DateTimeController.getDateText(DateTimeController.getDateLocale(rez.getHareketTarihi(), "MMM dd, yyyy hh:mm:ss a", Locale.US), "dd MMM HH:mm"));
                gidisTrips.addView(seferView);
            }
        }

        if (donusMap != null) {
            for (int y = 0; y < donusMap.size(); y++) {
                BiletRezervasyon rez = donusMap.get(y);
                View seferView = inflater.inflate(R.layout.bilet_item_sefer_info, parent, false);
                TextView lblDepartureArrival = seferView.findViewById(R.id.departure_arrival);
                TextView lblDate = seferView.findViewById(R.id.date);

                // Same as the gidis block, but the null departure name is swapped for an empty
                // string inline.
                lblDepartureArrival.setText((null != rez.getBinisIstAd() ? rez.getBinisIstAd() : "") + " - " + rez.getInisIstAd());
                lblDate.setText(DateTimeController.getDateText(DateTimeController.getDateLocale(rez.getHareketTarihi(), "MMM dd, yyyy hh:mm:ss a", Locale.US), "dd MMM HH:mm"));
                donusTrips.addView(seferView);
            }
        }

        double cost = 0;

        // When true, each entry's biletWSDVO supplies price and status; otherwise its
        // rezervasyonWSDVO does.
        if (isBilet) {
            lblPnr.setText(biletRezes.get(0).biletRezOzeti.pnrNO);
            for (BiletRez biletRez : biletRezes) {
                // The total sums every BiletRez under this PNR, e.g. two entries at 150.0 and 75.5
                // give 225.5.
                cost += biletRez.biletRezYerBilgileri.biletWSDVO.getUcret();
            }

            // Two decimals with grouping in the default locale, so 1234.5 shows as 1,234.50 under
            // an English locale.
            lblCost.setText(String.format("%1$,.2f", cost));

            for (Map.Entry<Integer, BiletRez> entry : selectedBiletRezMap.entrySet()) {
                entry.getValue().biletRezYerBilgileri.biletWSDVO.getUcret();
            }

            // The status int is used as an ordinal into BiletDurum.values(), taken from the first
            // entry only; a value outside the enum's range throws ArrayIndexOutOfBoundsException.
            Constant.BiletDurum biletDurum = Constant.BiletDurum.values()[biletRezes.get(0).biletRezYerBilgileri.biletWSDVO.getStatu()];

            getBiletDurumText(biletDurum, durum);
        } else {
            lblPnr.setText(biletRezes.get(0).biletRezOzeti.pnrNO);

            for (BiletRez rezervasyon : biletRezes) {
                cost += rezervasyon.biletRezYerBilgileri.rezervasyonWSDVO.getUcret();
            }

            lblCost.setText(String.format("%1$,.2f", cost));


            for (Map.Entry<Integer, BiletRez> entry : selectedBiletRezMap.entrySet()) {
                BiletRez value = entry.getValue();
                value.biletRezYerBilgileri.rezervasyonWSDVO.getUcret();
            }

            // Same ordinal lookup, but into RezervasyonDurum, again from the first entry only.
            Constant.RezervasyonDurum rezervasyonDurum = Constant.RezervasyonDurum.values()[biletRezes.get(0).biletRezYerBilgileri.rezervasyonWSDVO.getStatu()];

            getRezervasyonDurumText(rezervasyonDurum, durum);
        }
        return vi;
    }

    /**
     * Sets both color and text of the status label from the status; a status that matches no
     * branch leaves the text empty and the color as inflated from the layout.
     */
    private void getBiletDurumText(Constant.BiletDurum biletDurum, TextView durum) {
        String text = "";

        if (biletDurum == Constant.BiletDurum.GECERLI) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.bluish_green));
            text = _context.getString(R.string.GECERLI);
        } else if (biletDurum == Constant.BiletDurum.IADE_EDILDI) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.tomato));
            text = _context.getString(R.string.IADE_EDILDI);
        } else if (biletDurum == Constant.BiletDurum.DEGISTIRILDI) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.mango));
            text = _context.getString(R.string.DEGISTIRILDI);
        } else if (biletDurum == Constant.BiletDurum.ACIK_BILETE_CEVRILDI) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.cornflower));
            text = _context.getString(R.string.ACIK_BILETE_CEVRILDI);
        } else if (biletDurum == Constant.BiletDurum.KONTROL_EDILDI) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.bluish_green));
            text = _context.getString(R.string.KONTROL_EDILDI);
        } else if (biletDurum == Constant.BiletDurum.KURUMDAN_KAYNAKLI_IADE) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.tomato));
            text = _context.getString(R.string.KURUMDAN_KAYNAKLI_IADE);
        }

        durum.setText(text);
    }

    /**
     * Same pattern for reservations; GECERLI, SATISA_CEVRILDI and OPSIYON_SURESI_DOLDU share one
     * color, while IADE_EDILDI, IPTAL_EDILDI and KURUMDAN_KAYNAKLI_IADE share another.
     */
    private void getRezervasyonDurumText(Constant.RezervasyonDurum rezervasyonDurum, TextView durum) {
        String text = "";

        if (rezervasyonDurum == Constant.RezervasyonDurum.GECERLI) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.bluish_green));
            text = _context.getString(R.string.GECERLI);
        } else if (rezervasyonDurum == Constant.RezervasyonDurum.IADE_EDILDI) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.tomato));
            text = _context.getString(R.string.IADE_EDILDI);
        } else if (rezervasyonDurum == Constant.RezervasyonDurum.DEGISTIRILDI) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.mango));
            text = _context.getString(R.string.DEGISTIRILDI);
        } else if (rezervasyonDurum == Constant.RezervasyonDurum.SATISA_CEVRILDI) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.bluish_green));
            text = _context.getString(R.string.SATISA_CEVRILDI);
        } else if (rezervasyonDurum == Constant.RezervasyonDurum.OPSIYON_SURESI_DOLDU) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.bluish_green));
            text = _context.getString(R.string.OPSIYON_SURESI_DOLDU);
        } else if (rezervasyonDurum == Constant.RezervasyonDurum.IPTAL_EDILDI) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.tomato));
            text = _context.getString(R.string.IPTAL_EDILDI);
        } else if (rezervasyonDurum == Constant.RezervasyonDurum.KURUMDAN_KAYNAKLI_IADE) {
            durum.setTextColor(ContextCompat.getColor(_context, R.color.tomato));
            text = _context.getString(R.string.KURUMDAN_KAYNAKLI_IADE);
        }

        durum.setText(text);
    }
}
