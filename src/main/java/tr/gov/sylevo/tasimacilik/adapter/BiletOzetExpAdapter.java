/*
 * Shows a booking summary as an expandable list. Each passenger is one group, and under every
 * passenger sits the same run of children, one per trip leg across all travel directions. The
 * constructor sums the trip lists in tripsMap to get that shared child count, and
 * findSeyahatYonuAndTripIndex turns a flat child position back into a direction and a trip index
 * within it. Seat, fare type and price for a child are then read from the parallel maps using that
 * direction, that trip index and the group position as passenger index. Group views also record
 * which passenger is open in selectedGroupPosition.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.Date;
import java.util.List;
import java.util.Map;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.ebilet.Trip;
import tr.gov.sylevo.tasimacilik.model.AnahatFiyatHesSonucDVO;
import tr.gov.sylevo.tasimacilik.model.KoltukDurumu;
import tr.gov.sylevo.tasimacilik.model.Yolcu;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class BiletOzetExpAdapter extends BaseExpandableListAdapter {
    /**
     * Index of the group last drawn expanded, or -1 when none; getGroupView sets and clears it,
     * and being public lets callers read which passenger is open.
     */
    public int selectedGroupPosition = -1;

    private final BuyTicketActivity mActivity;
    private final List<Yolcu> yolcuList;
    private final Map<Constant.SeyahatYonu, List<Trip>> tripsMap;
    /**
     * Per direction, a list indexed by trip index whose inner lists are indexed by passenger
     * (group) position, so each inner list needs one seat per passenger.
     */
    private final Map<Constant.SeyahatYonu, List<List<KoltukDurumu>>> selectedKoltukDurumusMap;
    /**
     * Per direction, the chosen fare type keyed by trip index.
     */
    private final Map<Constant.SeyahatYonu, Map<Integer, Constant.FiyatTipi>> fiyatTipleriMap;
    /**
     * Total trips over all directions, computed once in the constructor.
     */
    private int childCount = 0;
    private final AnahatFiyatHesSonucDVO fiyatHesSonucDVO;

    public BiletOzetExpAdapter(BuyTicketActivity mActivity, List<Yolcu> yolcuList, Map<Constant.SeyahatYonu, List<Trip>> tripsMap, Map<Constant.SeyahatYonu, List<List<KoltukDurumu>>> selectedKoltukDurumusMap, Map<Constant.SeyahatYonu, Map<Integer, Constant.FiyatTipi>> fiyatTipleriMap, AnahatFiyatHesSonucDVO fiyatHesSonucDVO) {
        this.mActivity = mActivity;
        this.yolcuList = yolcuList;
        this.tripsMap = tripsMap;
        this.selectedKoltukDurumusMap = selectedKoltukDurumusMap;
        this.fiyatTipleriMap = fiyatTipleriMap;
        this.fiyatHesSonucDVO = fiyatHesSonucDVO;

        // Every passenger group shows all legs, so the child count is the sum of the trip list
        // sizes, e.g. 2 outbound trips plus 1 return trip gives 3.
        for (Map.Entry<Constant.SeyahatYonu, List<Trip>> entry : tripsMap.entrySet()) {
            childCount += entry.getValue().size();
        }
    }

    /**
     * Walks the directions in tripsMap's iteration order, keeping the start index of each
     * direction's block. Example with 2 GIDIS trips iterated before 1 DONUS trip: childPosition 1
     * gives (GIDIS, 1) since 1 < 0 + 2; childPosition 2 fails that test, currentIndex becomes 2,
     * and 2 < 2 + 1 gives (DONUS, 0). Positions at or past the total return null.
     */
    private Map.Entry<Constant.SeyahatYonu, Integer> findSeyahatYonuAndTripIndex(int childPosition) {
        int currentIndex = 0;
        for (Map.Entry<Constant.SeyahatYonu, List<Trip>> entry : tripsMap.entrySet()) {
            if (childPosition < currentIndex + entry.getValue().size()) {
                return new AbstractMap.SimpleEntry<>(entry.getKey(), childPosition - currentIndex);
            }
            currentIndex += entry.getValue().size();
        }
        return null; // Should not happen if adapter is used correctly
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Map.Entry<Constant.SeyahatYonu, Integer> entry = findSeyahatYonuAndTripIndex(childPosition);
        // Seat of this passenger on the mapped trip; the group position picks the passenger within
        // that trip's seat list.
        return selectedKoltukDurumusMap.get(entry.getKey()).get(entry.getValue()).get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cView = inflater.inflate(R.layout.bilet_ozet_child, null);

        TextView tv_durak_saat = cView.findViewById(R.id.tv_durak_saat);
        LinearLayout layoutBekleme = cView.findViewById(R.id.layoutBekleme);
        TextView tvBeklemeSuresi = cView.findViewById(R.id.tvBeklemeSuresi);
        TextView tv_sefer_fiyat = cView.findViewById(R.id.tv_sefer_fiyat);
        TextView tv_vagon_no = cView.findViewById(R.id.tv_vagon_no);
        TextView tv_koltuk_no = cView.findViewById(R.id.tv_koltuk_no);
        TextView tv_bilet_tren_tipi = cView.findViewById(R.id.tv_bilet_tren_tipi);
        TextView tv_vagon_tipi = cView.findViewById(R.id.tv_vagon_tipi);

        // Converts the flat child position into direction and trip index, which every lookup below
        // uses.
        Map.Entry<Constant.SeyahatYonu, Integer> entry = findSeyahatYonuAndTripIndex(childPosition);
        Constant.SeyahatYonu seyahatYonu = entry.getKey();
        int tripIndex = entry.getValue();
        List<Trip> currentTrips = tripsMap.get(seyahatYonu);
        Trip trip = currentTrips.get(tripIndex);


        tv_durak_saat.setText(DateTimeController.getDateText(trip.getBinisTarih(), "HH:mm") + " - " + trip.getBinisIstasyonu());
        // Price is looked up with the 1-based passenger sequence number (group 0 is passenger 1)
        // and the trip's sefer id, then shown with two decimals.
        double fiyat = Util.getBiletFiyatBySiraNoAndSeferId(groupPosition + 1, trip.getSeferId(), fiyatHesSonucDVO).getUcret();
        tv_sefer_fiyat.setText(String.format("%.2f", fiyat) + " TL");

        KoltukDurumu koltukDurumu = selectedKoltukDurumusMap.get(seyahatYonu).get(tripIndex).get(groupPosition);
        String vagonNo = String.valueOf(koltukDurumu.getVagonSiraNo());
        String koltukNo = koltukDurumu.getKoltukNo();
        tv_vagon_no.setText(vagonNo);
        tv_koltuk_no.setText(koltukNo);

        // Fare type names map to labels: STANDART to the standard text, ESNEK to the optional
        // text, and any other name to the economy text.
        String fiyatTipi = fiyatTipleriMap.get(seyahatYonu).get(tripIndex).name();
        String fiyatTipiLabel = fiyatTipi.equals("STANDART") ? mActivity.getString(R.string.standard) : fiyatTipi.equals("ESNEK") ? mActivity.getString(R.string.optional) : mActivity.getString(R.string.economy);
        // Wagon type comes from the trip's wagon list, matched by the seat's wagon sequence
        // number.
        String vagonTipi = Util.getVagonTipiByVagonSiraNo(trip.getVagonTipleriBosYerUcretList(), koltukDurumu.getVagonSiraNo()).getVagonTip();

        tv_bilet_tren_tipi.setText(fiyatTipiLabel);
        tv_vagon_tipi.setText(vagonTipi);

        // Last trip in a sefer yonu
        if (tripIndex == currentTrips.size() - 1) {
            // The final leg of a direction gets an extra row with the arrival time and station,
            // appended after the leg's own content.
            View sonSefer = inflater.inflate(R.layout.bilet_ozet_son_sefer, null);

            TextView tv_durak_saat2 = sonSefer.findViewById(R.id.tv_durak_saat);
            tv_durak_saat2.setText(DateTimeController.getDateText(trip.getInisTarih(), "HH:mm") + " - " + trip.getInisIstasyonu());

            ((LinearLayout) cView).addView(sonSefer);
            cView.setBackgroundResource(R.drawable.border_sefer_detay);
        } else {
            cView.setBackgroundResource(R.drawable.border_sefer_detay_0);
        }

        // This choice by isLastChild runs after the one above, so it decides the background that
        // is kept.
        if (isLastChild)
            cView.setBackgroundResource(R.drawable.border_sefer_detay);
        else
            cView.setBackgroundResource(R.drawable.border_sefer_detay_0);

        // Bekleme suresi
        if (tripIndex > 0) {
            // Waiting time is the gap between the previous leg's arrival and this leg's boarding,
            // e.g. arrival 10:15 and boarding 10:45 give 1,800,000 ms; a gap of exactly zero hides
            // the row.
            Trip prevTrip = currentTrips.get(tripIndex - 1);
            Date prevInisTarih = prevTrip.getInisTarih();
            Date binisTarih = trip.getBinisTarih();
            long millis = binisTarih.getTime() - prevInisTarih.getTime();

            if (millis == 0)
                layoutBekleme.setVisibility(View.GONE);
            else {
                layoutBekleme.setVisibility(View.VISIBLE);
                String time = DateTimeController.getHourMinuteText(millis, mActivity);
                tvBeklemeSuresi.setText(String.format(mActivity.getString(R.string.bekleme_suresi), time));
            }

        } else {
            // The first leg of a direction has no earlier arrival to wait after, so the waiting
            // row is hidden and a direction heading is added instead.
            layoutBekleme.setVisibility(View.GONE);

            // Seyahat yonu labels
            View bt = inflater.inflate(R.layout.bilet_ozet_baslik, viewGroup, false);

            // The heading shows the leg's boarding day and the direction, and is inserted at index
            // 0 so it sits above the leg's own rows.
            TextView tvTarih = bt.findViewById(R.id.tv_tarih);
            TextView tvSeyahatYonu = bt.findViewById(R.id.tv_seyahat_yonu);

            tvTarih.setText(DateTimeController.getDateText(trip.getBinisTarih(), "dd MMMM"));
            // Any direction other than GIDIS is labeled as return.
            tvSeyahatYonu.setText(seyahatYonu == Constant.SeyahatYonu.GIDIS ? mActivity.getString(R.string.gidis) : mActivity.getString(R.string.donus));

            ((LinearLayout) cView).addView(bt, 0);
        }

        return cView;
    }

    /**
     * Returns the total fare of the passenger whose sequence number equals siraNo, or 0 when no
     * entry in the price result has it.
     */
    private double getYolcuToplamUcretBySiraNo(int siraNo) {
        for (AnahatFiyatHesSonucDVO.BiletFiyat biletFiyat : fiyatHesSonucDVO.getBiletBiletFiyatlar()) {
            if (biletFiyat.getSiraNo() == siraNo) {
                return biletFiyat.getYolcuToplamUcret();
            }
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group reports the same count because each passenger travels on every leg.
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.yolcuList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.yolcuList.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cView = inflater.inflate(R.layout.bilet_ozet_parent, null);

        RelativeLayout layout_group = cView.findViewById(R.id.layout_group);
        LinearLayout yolcuLayout = cView.findViewById(R.id.yolcu_layout);

        TextView tvYolcuSira = cView.findViewById(R.id.tv_yolcu_sira);
        TextView tvYolcuCinsiyet = cView.findViewById(R.id.tv_yolcu_cinsiyet);
        TextView tvAd = cView.findViewById(R.id.tv_ad);
        TextView tvTarife = cView.findViewById(R.id.tv_tarife);
        TextView tvFiyat = cView.findViewById(R.id.tv_fiyat);
        TextView tvDetaylar = cView.findViewById(R.id.detaylar);

        ImageView detay_iv = cView.findViewById(R.id.detay_iv);

        Yolcu yolcu = this.yolcuList.get(groupPosition);

        // A gender value of 1 is shown as male, any other value as female.
        String yolcuCinsiyet = yolcu.getCinsiyet() == 1 ? mActivity.getString(R.string.erkek) : mActivity.getString(R.string.kadin);
        tvYolcuSira.setText(String.format(mActivity.getResources().getString(R.string.yolcu_sira_1), groupPosition + 1));

        tvAd.setText(yolcu.getAd() + " " + yolcu.getSoyad());
        tvYolcuCinsiyet.setText(yolcuCinsiyet);
        tvTarife.setText(yolcu.getTarife().getTariffName());
        // The passenger total uses the same 1-based sequence number as the per-leg prices in the
        // child rows.
        tvFiyat.setText(String.format("%.2f", getYolcuToplamUcretBySiraNo(groupPosition + 1)) + " TL");


        // Expanded groups get the highlighted backgrounds, white text and the down arrow;
        // collapsed groups only reset the backgrounds and keep the text colors and icon of the
        // freshly inflated layout.
        if (isExpanded) {
            layout_group.setBackgroundResource(R.drawable.border_sefer_group_expanded);
            yolcuLayout.setBackgroundResource(R.drawable.sefer_liste_item_blue_2);

            tvYolcuSira.setTextColor(Color.WHITE);
            tvYolcuCinsiyet.setTextColor(Color.WHITE);
            tvAd.setTextColor(Color.WHITE);
            tvTarife.setTextColor(Color.WHITE);
            tvFiyat.setTextColor(Color.WHITE);
            tvDetaylar.setTextColor(Color.WHITE);
            detay_iv.setImageResource(R.drawable.icon_ionic_ios_arrow_down);

            // Record the open passenger; collapsing clears it only when the collapsed group is the
            // recorded one, so redrawing another closed group leaves it set.
            selectedGroupPosition = groupPosition;
        } else {
            layout_group.setBackgroundResource(R.drawable.border_sefer_group_normal);
            yolcuLayout.setBackgroundResource(R.drawable.sefer_liste_item_white);

            if (groupPosition == selectedGroupPosition)
                selectedGroupPosition = -1;
        }
        return cView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they do not follow items when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
