/*
 * Shows a passenger's tickets or reservations in an expandable list with one group per PNR and one
 * child row per passenger segment, then runs server actions on the rows the user picks. Each group
 * header summarizes the outbound and return legs from gidisTripMap and donusTripMap, the group
 * total and the total of the current selection. Tapping a child whose status label is the valid
 * one toggles it in selectedBiletRezMap. The header buttons (change, convert, refund or cancel,
 * barcode) act on that selection and on the group in selectedGroupPosition, which getGroupView
 * sets when it draws an expanded header, so a group must be drawn expanded before a button
 * callback runs. Requests carry JSON bodies and go through the shared MainApp request queue.
 * Responses either write a new status code into the selected records and redraw, or serialize the
 * selection into a Bundle for MenuActivity; isBilet chooses biletWSDVO and ticket numbers or
 * rezervasyonWSDVO and reservation numbers throughout.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.fragment.BarcodeFragment;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.model.SeferDetay;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithProgress;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

@SuppressWarnings({"CanBeFinal", "Convert2Lambda"})
public class ExpandableTicketsListAdapter extends BaseExpandableListAdapter {

    // Index of the group whose header was last drawn expanded, or -1. getGroupView sets it and
    // clears it when that same group is drawn collapsed, and removeSelectedBiletRez clears it.
    // Button callbacks, response handlers and the status update all resolve it through pnrNumbers,
    // so it has to name a real group when they run.
    public int selectedGroupPosition = -1;

    // Current selection, keyed by child position inside a group rather than by group and child
    // together. Child-row clicks add and remove entries, getGroupView counts and sums it, and
    // updateSelectedBiletRez and removeSelectedBiletRez empty it. Request bodies list the
    // selection in this HashMap's iteration order.
    public Map<Integer, BiletRez> selectedBiletRezMap = new HashMap<>();

    // Cast to Activity to reach the window for the progress view, and to MenuActivity for the
    // barcode, change and sale-conversion flows, so it has to be an instance of those classes.
    private Context _context;
    // Group data keyed by PNR. The order of each list defines the child positions used as keys in
    // selectedBiletRezMap.
    private Map<String, List<BiletRez>> biletRezList;
    // Maps group position to PNR key. It is a snapshot of the key set taken in the constructor and
    // is not rebuilt when biletRezList changes.
    private List<String> pnrNumbers;
    // When false, the check icons, the action buttons and the selection summary are hidden, so
    // nothing can be selected or acted on from the header.
    private boolean editMode;
    // True for tickets (biletWSDVO, biletNO, BiletDurum statuses) and false for reservations
    // (rezervasyonWSDVO, rezNO, RezervasyonDurum statuses). Every view and request branches on it.
    private boolean isBilet;
    private ProgressBar progressBar;
    // Return legs per PNR, keyed by transfer sequence. getGroupView reads keys 0 up to size-1 and
    // setBeklemeSuresi reads the key one below the current leg, so the keys are expected to run
    // contiguously from 0.
    private Map<String, Map<Integer, BiletRezervasyon>> donusTripMap;

    // Outbound legs per PNR, with the same key layout as donusTripMap. Child rows with travel type
    // 0 or 2 look up their waiting time here.
    private Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap;
    private TextView durum;
    // Marks the next refund-endpoint response as the answer to the confirmed second round of a
    // ticket refund. showConfirmationDialogSendReq sets it just before sending that round, and
    // parseResult then shows success instead of asking again. A null response, a network error or
    // a parse failure resets it.
    private boolean iadeMethod = false;

    // The group order follows the key iteration order of the map that is passed in. Group
    // positions, group numbering in the header and selectedGroupPosition all refer to that order.
    public ExpandableTicketsListAdapter(Context context, Map<String, List<BiletRez>> biletRezList, boolean isBilet,
                                        Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap, Map<String, Map<Integer, BiletRezervasyon>> donusTripMap,
                                        ProgressBar progressBar, boolean editMode){
        this._context = context;
        this.biletRezList = biletRezList;
        // Copies the keys once so that group positions stay fixed while the list is shown. Every
        // lookup by position goes through this list.
        this.pnrNumbers = new ArrayList<>(biletRezList.keySet());
        this.gidisTripMap = gidisTripMap;
        this.donusTripMap = donusTripMap;
        this.isBilet = isBilet;
        this.progressBar = progressBar;
        this.editMode = editMode;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the whole List<BiletRez> of the PNR at that position. getGroupView and the
        // barcode action cast the result back to that type.
        return this.biletRezList.get(this.pnrNumbers.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        // The count comes from the map, while positions are resolved through pnrNumbers, so both
        // are expected to hold the same keys.
        return this.biletRezList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position itself is the id. hasStableIds returns false, so the list does not treat
        // these ids as surviving data changes.
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.biletRezList.get(this.pnrNumbers.get(groupPosition)).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.biletRezList.get(this.pnrNumbers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call and ignores convertView, so visibility, check state and
        // listeners never carry over from a recycled row.
        convertView = layoutInflater.inflate(R.layout.list_reservations_child_view, null);

        final BiletRez biletRezervasyon = (BiletRez) getChild(groupPosition, childPosition);

        BiletRezervasyon biletRez;

        // Chooses which half of the record drives the row: ticket data in ticket mode, reservation
        // data otherwise. Every field below is read from the chosen object.
        if(isBilet){
            biletRez = biletRezervasyon.biletRezYerBilgileri.biletWSDVO;
        }
        else{
            biletRez = biletRezervasyon.biletRezYerBilgileri.rezervasyonWSDVO;
        }

        // Leg maps for this row's PNR. Either one can be null when the PNR has no legs in that
        // direction, and setBeklemeSuresi checks for that.
        final Map<Integer, BiletRezervasyon> gidisMap = gidisTripMap.get(biletRezervasyon.biletRezOzeti.pnrNO);
        final Map<Integer, BiletRezervasyon> donusMap = donusTripMap.get(biletRezervasyon.biletRezOzeti.pnrNO);

        final ImageView ivCheck = convertView.findViewById(R.id.iv_check);

        // Outside edit mode the check icon is hidden. Row clicks still toggle the selection, but
        // no buttons are shown to act on it.
        if(!editMode)
            ivCheck.setVisibility(View.GONE);

        TextView yolcuAdi = convertView.findViewById(R.id.yolcu_adi);
        TextView trenAdi = convertView.findViewById(R.id.cikis_varis);

        // setBeklemeSuresi only ever makes this layout visible, so the wait row keeps its layout
        // default whenever no waiting time applies.
        LinearLayout layoutBekleSuresi = convertView.findViewById(R.id.layout_bekleme);
        TextView tvBeklemeSuresi = convertView.findViewById(R.id.tvBeklemeSuresi);

        TextView cost = convertView.findViewById(R.id.cost);
        TextView from = convertView.findViewById(R.id.from);
        TextView from_date = convertView.findViewById(R.id.from_date);
        TextView to = convertView.findViewById(R.id.to);
        TextView to_date = convertView.findViewById(R.id.to_date);
        TextView fare_sex_info = convertView.findViewById(R.id.fare_sex_info);
        TextView duration = convertView.findViewById(R.id.duration);
        TextView ticket_type = convertView.findViewById(R.id.ticket_type);
        TextView option_date = convertView.findViewById(R.id.option_date);
        TextView ticket_no = convertView.findViewById(R.id.ticket_no);
        TextView seat_no = convertView.findViewById(R.id.seat_no);
        TextView vagon_sequence = convertView.findViewById(R.id.vagon_sequence);
        TextView status = convertView.findViewById(R.id.status);
        RelativeLayout opsiyon_tarih_rl = convertView.findViewById(R.id.option_date_rl);
        RelativeLayout iv_info_rl = convertView.findViewById(R.id.iv_info_rl);
        TextView ticket_no_label= convertView.findViewById(R.id.ticket_no_label);

        // Ticket rows show the ticket number under a ticket label and hide the option-deadline
        // row, which only reservations have.
        if(isBilet){
            ticket_no_label.setText(_context.getString(R.string.bilet_no));
            opsiyon_tarih_rl.setVisibility(View.GONE);
            ticket_no.setText(biletRezervasyon.biletRezOzeti.biletNO);
            // The status code is used as an index into the enum's values, so it has to lie within
            // the enum's range or the array lookup throws.
            status.setText(getBiletDurumText(Constant.BiletDurum.values()[biletRez.getStatu()]));
        }
        else{
            // The raw deadline string is shown first and then replaced by a formatted one when
            // present. A null deadline leaves the field set to null.
            String opsiyon_tarihi = biletRezervasyon.biletRezYerBilgileri.rezervasyonWSDVO.getOpsiyonTarihSaat();
            option_date.setText(opsiyon_tarihi);
            ticket_no.setText(biletRezervasyon.biletRezOzeti.rezNO);
            if(opsiyon_tarihi != null){
                // Parses a US-English timestamp with a 12-hour clock and an AM/PM marker, then
                // shows it as day, full month name and 24-hour time.
                Date opsiyon_date = DateTimeController.getDateLocale(opsiyon_tarihi, "MMM dd, yyyy hh:mm:ss aaa", Locale.US);
                option_date.setText(DateTimeController.getDateText(opsiyon_date, "dd MMMM HH:mm"));
            }
            // Reservation statuses go through RezervasyonDurum, which has its own order of codes
            // and its own set of labels.
            status.setText(getRezervasyonDurumText(Constant.RezervasyonDurum.values()[biletRez.getStatu()]));

        }

        yolcuAdi.setText(biletRez.getAd() + " " + biletRez.getSoyad());
        trenAdi.setText(biletRez.getTrenAdi());

        // The "%1$,.2f" pattern adds grouping separators and two decimals in the default locale;
        // for example 1234.5 becomes "1,234.50" in an English locale.
        cost.setText(String.format("%1$,.2f", biletRez.getUcret()));

        from.setText(biletRez.getBinisIstAd());
        to.setText(biletRez.getInisIstAd());


        // The parsed departure and arrival Date objects are used again below for the duration
        // fallback and for the transfer waiting time.
        Date hareketTarihi = DateTimeController.getDateLocale(biletRez.getHareketTarihi(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US);
        from_date.setText(DateTimeController.getDateText(hareketTarihi, "HH:mm"));

        Date varisTarihi = DateTimeController.getDateLocale(biletRez.getVarisTarihi(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US);
        to_date.setText(DateTimeController.getDateText(varisTarihi, "HH:mm"));

        // Only the code "E" (in any case) selects the erkek label; every other value gets the
        // kadin label. The tariff name follows after a slash.
        if(biletRez.getCinsiyet().equalsIgnoreCase("E")){
            fare_sex_info.setText(_context.getString(R.string.erkek) + " / " + biletRez.getTarifeAdi());
        }
        else{
            fare_sex_info.setText(_context.getString(R.string.kadin) + " / " + biletRez.getTarifeAdi());
        }

        String tipi;
        // Type 0 maps to the hesapli_bilet label, 1 to standart_bilet and every other value to
        // esnek_bilet.
        if(biletRez.getBiletTipi() == 0)
            tipi = _context.getString(R.string.hesapli_bilet);
        else
            tipi = biletRez.getBiletTipi() == 1 ? _context.getString(R.string.standart_bilet) :
                    _context.getString(R.string.esnek_bilet);
        ticket_type.setText(tipi);

        vagon_sequence.setText(String.valueOf(biletRez.getVagonSiraNo()));
        seat_no.setText(biletRez.getKoltukNo());

        // Splits the duration in minutes into hours and minutes; for example 135 gives saat 2 and
        // dakika 15. A value of 0 falls back to the difference between the parsed departure and
        // arrival times.
        if(biletRez.getSureDK() != 0){
            int saat = biletRez.getSureDK()/60;
            int dakika  = biletRez.getSureDK() % 60;
            duration.setText(String.format( _context.getString(R.string.saat_dakika_sure), saat, dakika));
        }
        else{
            duration.setText(DateTimeController.getHourMinDifference(hareketTarihi, varisTarihi, _context));
        }

        // Travel types 0 and 2 use the outbound trip map, all others the return trip map
        if(biletRez.getSeyahatTur() == 0 || biletRez.getSeyahatTur() == 2){
            // This leg's departure time goes in as the later instant, and setBeklemeSuresi
            // subtracts the previous leg's arrival from it.
            setBeklemeSuresi(gidisMap, biletRez.getAktarmaSiraNo(), hareketTarihi, layoutBekleSuresi, tvBeklemeSuresi);
        }
        else{
            setBeklemeSuresi(donusMap, biletRez.getAktarmaSiraNo(), hareketTarihi, layoutBekleSuresi, tvBeklemeSuresi);
        }

        // The check icon follows whether this child position is a key in the selection map.
        if(selectedBiletRezMap.containsKey(childPosition)){
            ivCheck.setBackgroundResource(R.drawable.radio_on);
            notifyDataSetChanged();
        }
        else{
            ivCheck.setBackgroundResource(R.drawable.radio_off);
        }

        final BiletRezervasyon biletRezervasyon1 = biletRez;
        // Tapping the info area fetches the stop list for this leg's trip and shows it in a
        // dialog.
        iv_info_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callSeferDetaySorgulaService(biletRezervasyon1);
            }
        });

        final TextView finalStatus = status;
        // Tapping the row toggles its selection, but only when the status label on screen equals
        // the GECERLI string. The check therefore depends on the label produced by
        // getBiletDurumText or getRezervasyonDurumText. notifyDataSetChanged redraws the rows and
        // the header count and sum.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(finalStatus.getText().toString().equals(_context.getString(R.string.GECERLI))){
                    if(selectedBiletRezMap.containsKey(childPosition))
                        selectedBiletRezMap.remove(childPosition);
                    else
                        selectedBiletRezMap.put(childPosition, (BiletRez) getChild(groupPosition, childPosition));
                    notifyDataSetChanged();
                }
                else
                    Toast.makeText(_context, _context.getString(R.string.islem_icin_gecerli_olması_gerekir), Toast.LENGTH_LONG).show();
            }
        });

        return convertView;
    }

    // Shows the time spent waiting before a transfer leg. It applies only when the direction has
    // more than one leg and this leg's transfer index is above 0. The previous leg is looked up at
    // index-1 and its arrival is subtracted from this leg's departure; for example an arrival at
    // 10:20 and a departure at 11:05 give 2,700,000 ms, which getHourMinuteText formats. A zero
    // difference leaves the layout as it is.
    private void setBeklemeSuresi(Map<Integer, BiletRezervasyon> tripMap, int aktarmaSiraNo, Date varisTarihi, LinearLayout layout, TextView beklemeSuresiTextView){

        if(tripMap != null && tripMap.size() > 1 && aktarmaSiraNo > 0){

            BiletRezervasyon biletRezervasyonOnceki = tripMap.get(aktarmaSiraNo - 1);
            Date varis = DateTimeController.getDateLocale(biletRezervasyonOnceki.getVarisTarihi(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US);

            long diff = varisTarihi.getTime() - varis.getTime();
            if(diff != 0){
                layout.setVisibility(View.VISIBLE);

                beklemeSuresiTextView.setText(String.format(_context.getString(R.string.bekleme_suresi), DateTimeController.getHourMinuteText(diff, _context)));
            }
        }
    }

    // Maps a ticket status to its label. Statuses without a branch return an empty string, so such
    // rows never match the GECERLI label and cannot be selected.
    private String getBiletDurumText(Constant.BiletDurum durum){

        if(durum == Constant.BiletDurum.GECERLI) {
            return _context.getString(R.string.GECERLI);
        }
        else if(durum == Constant.BiletDurum.IADE_EDILDI) {
            return _context.getString(R.string.IADE_EDILDI);
        }
        else if(durum == Constant.BiletDurum.DEGISTIRILDI) {
            return _context.getString(R.string.DEGISTIRILDI);
        }
        else if(durum == Constant.BiletDurum.ACIK_BILETE_CEVRILDI) {
            return _context.getString(R.string.ACIK_BILETE_CEVRILDI);
        }
        else if(durum == Constant.BiletDurum.KONTROL_EDILDI) {
            return _context.getString(R.string.KONTROL_EDILDI);
        }
        else if(durum == Constant.BiletDurum.KURUMDAN_KAYNAKLI_IADE){
            return _context.getString(R.string.KURUMDAN_KAYNAKLI_IADE);
        }

        return "";

    }

    // Maps a reservation status to its label, including the reservation-only SATISA_CEVRILDI,
    // OPSIYON_SURESI_DOLDU and IPTAL_EDILDI. Any other status returns an empty string.
    private String getRezervasyonDurumText(Constant.RezervasyonDurum durum){

        if(durum == Constant.RezervasyonDurum.GECERLI) {
            return _context.getString(R.string.GECERLI);
        }
        else if(durum == Constant.RezervasyonDurum.IADE_EDILDI) {
            return _context.getString(R.string.IADE_EDILDI);
        }
        else if(durum == Constant.RezervasyonDurum.DEGISTIRILDI) {
            return _context.getString(R.string.DEGISTIRILDI);
        }
        else if(durum == Constant.RezervasyonDurum.SATISA_CEVRILDI) {
            return _context.getString(R.string.SATISA_CEVRILDI);
        }
        else if(durum == Constant.RezervasyonDurum.OPSIYON_SURESI_DOLDU) {
            return _context.getString(R.string.OPSIYON_SURESI_DOLDU);
        }
        else if(durum == Constant.RezervasyonDurum.IPTAL_EDILDI) {
            return _context.getString(R.string.IPTAL_EDILDI);
        }
        else if(durum == Constant.RezervasyonDurum.KURUMDAN_KAYNAKLI_IADE){
            return _context.getString(R.string.KURUMDAN_KAYNAKLI_IADE);
        }

        return "";
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child clicks are handled by the listener set on each row in getChildView, not through
        // the list's own child-click callback.
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates a new header on every call. The leg rows added below go into fresh containers,
        // so they do not pile up across redraws.
        convertView = layoutInflater.inflate(R.layout.list_group_reservations, parent,false);

        TextView lblListHeader = convertView.findViewById(R.id.lblPnrNumber);
        TextView sequence = convertView.findViewById(R.id.sequence);
        TextView cost = convertView.findViewById(R.id.cost);
        TextView donus_trips_tv = convertView.findViewById(R.id.donus_trips_tv);
        TextView gidis_trips_tv= convertView.findViewById(R.id.gidis_trips_tv);

        RelativeLayout ticket_rez_info_rl = convertView.findViewById(R.id.ticket_reservation_info_rl);

        TextView sum_secili_tickets_tv = convertView.findViewById(R.id.sum_tickets_amount);

        TextView secili_tickets_size_tv = convertView.findViewById(R.id.selected_tickets_size);


        // Shows how many entries the whole selection map holds, not only those from this group.
        secili_tickets_size_tv.setText(String.format(_context.getString(R.string.secili_bilet_sayisi), selectedBiletRezMap.size()));

        final LinearLayout gidis_trips = convertView.findViewById(R.id.gidis_trips);
        final LinearLayout donus_trips= convertView.findViewById(R.id.donus_trips);

        Button iptal_et = convertView.findViewById(R.id.iptal_et);
        Button bileti_al = convertView.findViewById(R.id.bileti_al);
        Button degistir = convertView.findViewById(R.id.degistir);
        Button barkod = convertView.findViewById(R.id.barkod);

        LinearLayout islem_button_rl = convertView.findViewById(R.id.islem_button_rl);

        RelativeLayout ozet_rl = convertView.findViewById(R.id.ozet_rl);

        // Any header drawn expanded becomes the action target. If several expanded headers are
        // drawn, the last one drawn wins.
        if(isExpanded){

            RelativeLayout main_layout = convertView.findViewById(R.id.tickets_layout_list_group);
            main_layout.setBackgroundColor(Color.WHITE);

            selectedGroupPosition = groupPosition;

            // The buttons and the selection summary appear only on an expanded header in edit
            // mode. A collapsed header keeps the layout defaults for them.
            if(!editMode){
                islem_button_rl.setVisibility(View.GONE);
                ozet_rl.setVisibility(View.GONE);
            }
            else{
                islem_button_rl.setVisibility(View.VISIBLE);
                ozet_rl.setVisibility(View.VISIBLE);
            }

        }
        else{
            // Collapsing the target group clears the target. Collapsing some other group leaves
            // the target alone.
            if(groupPosition == selectedGroupPosition)
                selectedGroupPosition = -1;
        }

        // The PNR for the title and for the leg lookups is read from the first record, so each
        // group's list has to contain at least one record.
        List<BiletRez> biletRezList = (List<BiletRez>) getGroup(groupPosition);

        Map<Integer, BiletRezervasyon> gidisTrip = gidisTripMap.get(biletRezList.get(0).biletRezOzeti.pnrNO);
        Map<Integer, BiletRezervasyon> donusTrip = donusTripMap.get(biletRezList.get(0).biletRezOzeti.pnrNO);

        if(gidisTrip != null){
            // Walks the keys 0 up to size-1 in order, so the legs appear in transfer sequence. A
            // gap in the keys gives a null leg.
            for (int i = 0; i < gidisTrip.size(); i++) {

                BiletRezervasyon biletRezervasyon = gidisTrip.get(i);

                View myView = layoutInflater.inflate(R.layout.biletrez_sefer_info, parent, false);

                TextView departure = myView.findViewById(R.id.departure);
                TextView arrival = myView.findViewById(R.id.arrival);
                TextView date = myView.findViewById(R.id.date);

                // Outbound rows skip the departure station when it is null. Return rows below set
                // it unconditionally.
                if(biletRezervasyon.getBinisIstAd() != null){
                    departure.setText(biletRezervasyon.getBinisIstAd());
                }

                arrival.setText(biletRezervasyon.getInisIstAd());
                date.setText(DateTimeController.getDateText(DateTimeController.getDateLocale(biletRezervasyon.getHareketTarihi(), "MMM dd, yyyy hh:mm:ss a", Locale.US), "dd MMM HH:mm"));

                gidis_trips.addView(myView);

            }
        }
        else{
            // With no outbound legs for this PNR the outbound heading is hidden. Return legs get
            // the same treatment below.
            gidis_trips_tv.setVisibility(View.GONE);
        }

        if(donusTrip != null){
            for (int i = 0; i < donusTrip.size(); i++) {
                BiletRezervasyon biletRezervasyon = donusTrip.get(i);

                View myView = layoutInflater.inflate(R.layout.biletrez_sefer_info, parent, false);

                TextView departure = myView.findViewById(R.id.departure);
                TextView arrival = myView.findViewById(R.id.arrival);
                TextView date = myView.findViewById(R.id.date);

                departure.setText(biletRezervasyon.getBinisIstAd());
                arrival.setText(biletRezervasyon.getInisIstAd());
                date.setText(DateTimeController.getDateText(DateTimeController.getDateLocale(biletRezervasyon.getHareketTarihi(), "MMM dd, yyyy hh:mm:ss a", Locale.US), "dd MMM HH:mm"));

                donus_trips.addView(myView);
            }
        }
        else{
            donus_trips_tv.setVisibility(View.GONE);
        }

        // Ticket mode shows the barcode button and relabels the cancel button as refund and the
        // buy button as the open-ticket action. Reservation mode keeps the layout's labels.
        if(isBilet){
            barkod.setVisibility(View.VISIBLE);
            iptal_et.setText(_context.getString(R.string.iade));
            bileti_al.setText(_context.getString(R.string.aciga_al));
            lblListHeader.setText(biletRezList.get(0).biletRezOzeti.pnrNO);
            sequence.setText(String.valueOf(groupPosition + 1));

            // The group total adds the fares of every record in the group; for example fares of
            // 150.00 and 75.50 show as "225.50".
            double sum = 0f;
            for (BiletRez biletRez : biletRezList) {
                sum = sum + biletRez.biletRezYerBilgileri.biletWSDVO.getUcret();
            }
            cost.setText(String.format("%1$,.2f", sum));

            sum = 0f;
            // The selected total adds every entry in the selection map and reads the same DTO side
            // as the group total.
            for (Map.Entry<Integer,BiletRez> entry : selectedBiletRezMap.entrySet()) {
                sum = sum + entry.getValue().biletRezYerBilgileri.biletWSDVO.getUcret();
            }

            sum_secili_tickets_tv.setText(String.format("%1$,.2f", sum));
        }
        else{
            lblListHeader.setText(biletRezList.get(0).biletRezOzeti.pnrNO);
            sequence.setText(String.valueOf(groupPosition + 1));
            double sum = 0f;
            for (BiletRez biletRez : biletRezList) {
                sum = sum + biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getUcret();
            }
            cost.setText(String.format("%1$,.2f", sum));

            sum = 0f;
            for (Map.Entry<Integer,BiletRez> entry : selectedBiletRezMap.entrySet()) {
                sum = sum + entry.getValue().biletRezYerBilgileri.rezervasyonWSDVO.getUcret();
            }

            sum_secili_tickets_tv.setText(String.format("%1$,.2f", sum));
        }

        // Binds the action listeners again on every redraw, because each redraw inflates new
        // buttons.
        setOnClickListeners(degistir, bileti_al, iptal_et, barkod);

        return convertView;
    }

    // Binds the four header actions. The change, convert and refund or cancel actions check the
    // same things first: a non-empty selection, then status code 0 on every selected record. At
    // the first record that fails, a warning naming its ticket or reservation number is shown and
    // nothing is sent.
    @SuppressWarnings("ConstantConditions")
    private void setOnClickListeners(Button degistir, Button bileti_al, Button iptal_et, Button barkod){

        degistir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String warningMessage;
                // Picks the confirmation text for the change flow in ticket or reservation
                // wording. It is only shown after every check below has passed.
                if(isBilet)
                    warningMessage = _context.getString(R.string.content_warning_degistir);
                else
                    warningMessage = _context.getString(R.string.content_warning_degistir_rez);

                if(selectedBiletRezMap.entrySet().size() == 0){
                    if(isBilet){
                        DialogManager.showWarning(_context, _context.getString(R.string.title_error),
                                _context.getString(R.string.content_warning_bilet_sec));
                    }
                    else{
                        DialogManager.showWarning(_context, _context.getString(R.string.title_error),
                                _context.getString(R.string.content_warning_rez_sec));
                    }

                    return;
                }

                for (Map.Entry<Integer,BiletRez> entry : selectedBiletRezMap.entrySet()) {

                    int statu;
                    if(isBilet)
                        statu = entry.getValue().biletRezYerBilgileri.biletWSDVO.getStatu();
                    else
                        statu = entry.getValue().biletRezYerBilgileri.rezervasyonWSDVO.getStatu();
                    // Any status code other than 0 stops the whole action, even when other
                    // selected records would pass.
                    if (statu != 0) {
                        String bilet_no;
                        if(isBilet)
                            bilet_no = entry.getValue().biletRezOzeti.biletNO;
                        else
                            bilet_no = entry.getValue().biletRezOzeti.rezNO;

                        String komp = isBilet ? _context.getString(R.string.biletinizin) : _context.getString(R.string.rezervasyonunuzun);
                        DialogManager.showWarning(_context, _context.getString(R.string.title_warning),
                                String.format(_context.getString(R.string.content_ticketRes_changeError_exp), bilet_no, komp));

                        return;
                    }
                }

                // The change check is sent only after the user confirms in the yes/no dialog.
                DialogManager.showYesNo(_context, 3, _context.getString(R.string.title_warning) , warningMessage, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        callBiletDegKontService();
                    }
                });

            }
        });

        bileti_al.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedBiletRezMap.entrySet().size() == 0){
                    if(isBilet){
                        DialogManager.showWarning(_context, _context.getString(R.string.title_error),
                                _context.getString(R.string.content_warning_bilet_sec));
                    }
                    else{
                        DialogManager.showWarning(_context, _context.getString(R.string.title_error),
                                _context.getString(R.string.content_warning_rez_sec));
                    }

                    return;
                }

                for (Map.Entry<Integer,BiletRez> entry : selectedBiletRezMap.entrySet()) {

                    int statu;
                    if(isBilet)
                        statu = entry.getValue().biletRezYerBilgileri.biletWSDVO.getStatu();
                    else
                        statu = entry.getValue().biletRezYerBilgileri.rezervasyonWSDVO.getStatu();
                    if (statu != 0) {
                        String bilet_no;
                        if(isBilet)
                            bilet_no = entry.getValue().biletRezOzeti.biletNO;
                        else
                            bilet_no = entry.getValue().biletRezOzeti.rezNO;

                        String komp = isBilet ? _context.getString(R.string.biletinizin) : _context.getString(R.string.rezervasyonunuzun);
                        DialogManager.showWarning(_context, _context.getString(R.string.title_warning),
                                String.format(_context.getString(R.string.content_ticketRes_changeError_exp), bilet_no, komp));

                        return;
                    }
                }

                // Tickets first go through the open-ticket conversion as a simulation, which
                // previews the result. Reservations go to the check that comes before the sale
                // flow.
                if(isBilet){
                    callAcikBileteCevirService(true);
                }
                else{
                    callSatisaCevirKontrolService();
                }
            }
        });

        iptal_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedBiletRezMap.entrySet().size() == 0){
                    if(isBilet){
                        DialogManager.showWarning(_context, _context.getString(R.string.title_error),
                                _context.getString(R.string.content_warning_bilet_sec));
                    }
                    else{
                        DialogManager.showWarning(_context, _context.getString(R.string.title_error),
                                _context.getString(R.string.content_warning_rez_sec));
                    }

                    return;
                }

                for (Map.Entry<Integer,BiletRez> entry : selectedBiletRezMap.entrySet()) {
                    int statu;
                    if(isBilet)
                        statu = entry.getValue().biletRezYerBilgileri.biletWSDVO.getStatu();
                    else
                        statu = entry.getValue().biletRezYerBilgileri.rezervasyonWSDVO.getStatu();
                    if (statu != 0) {
                        String bilet_no;
                        if(isBilet)
                            bilet_no = entry.getValue().biletRezOzeti.biletNO;
                        else
                            bilet_no = entry.getValue().biletRezOzeti.rezNO;

                        String komp = isBilet ? _context.getString(R.string.biletinizin) : _context.getString(R.string.rezervasyonunuzun);
                        DialogManager.showWarning(_context, _context.getString(R.string.title_warning),
                                String.format(_context.getString(R.string.content_ticketRes_changeError_exp), bilet_no, komp));

                        return;
                    }
                }

                String message;
                if(isBilet)
                    message = _context.getString(R.string.content_warning_iade_bilet);
                else
                    message = _context.getString(R.string.content_warning_iptal_rezervasyon);


                // The refund or cancel request is built only after confirmation. The progress view
                // starts before the body is built, and every exit below stops it again.
                DialogManager.showYesNo(_context, 3, _context.getString(R.string.title_warning), message, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        sDialog.dismiss();
                        Util.startProcessView(progressBar, ((Activity)_context).getWindow());

                        // Ticket refunds start with the refund-check endpoint, sending plain
                        // ticket numbers. iadeMethod is still false here, so parseResult shows the
                        // server's terms and asks for a second confirmation.
                        if(isBilet){
                            List<String> bilet_no_list = new ArrayList<>();

                            // Starts at -1 and increments before each put, so entries land at
                            // indexes 0, 1, 2 and so on, in the order the selection map is
                            // iterated.
                            int i = -1;
                            JSONObject postData = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            try {
                                postData.put("kanalKodu", 3);
                                postData.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                                postData.put("dil", Util.getDil());

                                for (Map.Entry<Integer,BiletRez> entry : selectedBiletRezMap.entrySet()) {
                                    i++;
                                    BiletRez value = entry.getValue();
                                    jsonArray.put(i, value.biletRezOzeti.biletNO);
                                    bilet_no_list.add(value.biletRezOzeti.biletNO);
                                }

                                postData.put("iadeBiletList", jsonArray);

                                createCancelRequestForReservation(postData, bilet_no_list, Constant.URL_Bilet_Rez_IadeKont, "BiletRezIadeKont");
                            }
                            catch (JSONException e) {
                                DialogManager.showError(_context, _context.getString(R.string.title_error), e.getMessage());
                                Util.stopProcessView(progressBar, ((Activity)_context).getWindow());
                                e.printStackTrace();
                            }
                        }
                        else {
                            // Reservations are cancelled in one round: each rezNO is wrapped in
                            // its own object inside biletRezOzetList, along with device model, OS
                            // release and fixed flags.
                            List<String> rez_no_list = new ArrayList<>();

                            int i = -1;
                            final JSONObject postData = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            try {
                                postData.put("kanalKodu", 3);
                                postData.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                                postData.put("model", Build.MODEL);
                                postData.put("osVersiyon", Build.VERSION.RELEASE);
                                postData.put("islemTipi", 11);
                                postData.put("hataliIslemIadesi", false);

                                for (Map.Entry<Integer, BiletRez> entry : selectedBiletRezMap.entrySet()) {
                                    i++;
                                    BiletRez value = entry.getValue();
                                    final JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("rezNO", value.biletRezOzeti.rezNO);
                                    jsonArray.put(i, jsonObject);
                                    rez_no_list.add(value.biletRezOzeti.rezNO);
                                }

                                postData.put("biletRezOzetList", jsonArray);
                                postData.put("kalanMiktarPuanaIade", false);
                                postData.put("dil", Util.getDil());

                                // The reservation cancel uses the same helper and endpoint as the
                                // confirmed ticket refund. With iadeMethod false and isBilet
                                // false, parseResult takes the reservation branch.
                                createCancelRequestForReservation(postData, rez_no_list, Constant.URL_BiletRezIade, "BiletRezIade");

                            }
                            catch (JSONException e1) {
                                DialogManager.showError(_context, _context.getString(R.string.title_error), e1.getMessage());
                                Util.stopProcessView(progressBar, ((Activity)_context).getWindow());
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            }
        });

        barkod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the main fragment for a barcode screen for the target group's records and
                // puts it on the back stack, so Back returns to the list. The trip maps go in
                // return-then-outbound order.
                FragmentManager fragmentManager = ((MenuActivity) _context).getSupportFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.main_fragment, BarcodeFragment.newInstance((List<BiletRez>)getGroup(selectedGroupPosition),
                        donusTripMap, gidisTripMap));
                transaction.addToBackStack("BarcodeFragment");
                transaction.commit();
            }
        });
    }

    // Asks the server whether the selected records can be changed, then opens the change flow in
    // MenuActivity. The body is built once here and handed to the request as bytes, unlike the
    // other requests, which build it in getBody.
    private void callBiletDegKontService() {

        JSONArray jsonArray = new JSONArray();
        byte[] body;
        try {
            final JSONObject postData = new JSONObject();
            postData.put("kanalKodu", "3");
            postData.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            postData.put("dil", Util.getDil());

            if(isBilet){
                // The operation type is sent as the ordinal of SATIS or REZERVASYON, so it depends
                // on the declaration order of Constant.IslemTipi.
                postData.put("islemTipi", Constant.IslemTipi.SATIS.ordinal());
            }
            else{
                postData.put("islemTipi", Constant.IslemTipi.REZERVASYON.ordinal());
            }

            int i = -1;

            // Puts ticket numbers or reservation numbers into degBiletRezList at indexes 0 onward,
            // in selection-map order.
            for (Map.Entry<Integer,BiletRez> entry : selectedBiletRezMap.entrySet()) {
                i++;
                BiletRez value = entry.getValue();
                if(isBilet) jsonArray.put(i, value.biletRezOzeti.biletNO);
                else jsonArray.put(i, value.biletRezOzeti.rezNO);
            }

            postData.put("degBiletRezList", jsonArray);

            String mRequestBody = postData.toString();
            body = mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
        }
        catch (Exception e) {
            DialogManager.showError(_context, _context.getString(R.string.title_error), String.format(_context.getString(R.string.content_request_error), "BiletDegKontRequest", e.getMessage()));
            e.printStackTrace();
            return;
        }

        StringRequestWithProgress request = new StringRequestWithProgress(Request.Method.POST, Constant.URL_BiletDegKont,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // A null response only stops the progress view. It opens no flow and
                        // leaves the selection as it is.
                        if (response == null) {
                            Util.stopProcessView(progressBar, ((Activity)_context).getWindow());
                            return;
                        }

                        try {
                            List<BiletRez> nonSelectedBiletRezList = new ArrayList<>();
                            // Splits the target group into the selected records and the other
                            // records still in status GECERLI. Loop index i is compared with the
                            // selection keys, which relies on the keys being child positions
                            // within this group.
                            List<BiletRez> modify_ticket_list = biletRezList.get(pnrNumbers.get(selectedGroupPosition));

                            for(int i=0; i < modify_ticket_list.size(); i++){

                                BiletRez biletRez = modify_ticket_list.get(i);
                                BiletRezervasyon biletRezervasyon;

                                if (isBilet) biletRezervasyon = biletRez.biletRezYerBilgileri.biletWSDVO;
                                else biletRezervasyon = biletRez.biletRezYerBilgileri.rezervasyonWSDVO;

                                if(!selectedBiletRezMap.containsKey(i) && biletRezervasyon.getStatu() == Constant.BiletDurum.GECERLI.ordinal()){
                                    nonSelectedBiletRezList.add(modify_ticket_list.get(i));
                                }
                            }

                            List<BiletRez> selectedBiletRezList = new ArrayList<>(selectedBiletRezMap.values());

                            // Both lists are serialized with Gson using an explicit List<BiletRez>
                            // type token, and the receiving screen reads them from the Bundle
                            // under these keys.
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<BiletRez>>(){}.getType();
                            String jsonList = gson.toJson(selectedBiletRezList, listType);
                            String jsonNonSelectedList = gson.toJson(nonSelectedBiletRezList, listType);

                            Bundle bundle = new Bundle();
                            bundle.putString("biletRezList", jsonList);
                            bundle.putString("nonBiletRezList", jsonNonSelectedList);
                            bundle.putSerializable("islem_tipi", isBilet ? Constant.IslemTipi.SATIS : Constant.IslemTipi.REZERVASYON);
                            ((MenuActivity)_context).startBuyTicketActivity(4, bundle);

                        } catch (Exception e) {
                            DialogManager.showError(_context, _context.getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        }
                        finally {
                            // Stops the progress view whether the hand-off succeeded or threw.
                            Util.stopProcessView(progressBar, ((Activity)_context).getWindow());
                        }
                    }
                }, _context, progressBar, body);

        MainApp.getInstance().addToRequestQueue(request, "BiletDegKontRequest");
    }

    // Sends a refund or cancel body to the given endpoint and passes any non-null response to
    // parseResult. It serves the reservation cancel and both ticket refund rounds; the tag groups
    // the request in the queue.
    private void createCancelRequestForReservation(final JSONObject postData, final List<String> no_list, String url, String tag) {

        StringRequestWithPublicAuth stringRequestWithAuth = new StringRequestWithPublicAuth(Request.Method.POST, url,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if (response == null) {
                            // A refused round also clears the flag, like a network error.
                            iadeMethod = false;
                            Util.stopProcessView(progressBar, ((Activity)_context).getWindow());
                            return;
                        }

                        try {
                            // parseResult catches its own JSONException, so this catch only sees
                            // other runtime failures from the dialogs or the status update.
                            parseResult(response, no_list);
                        } catch (Exception e) {
                            DialogManager.showError(_context, _context.getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        }
                        finally {
                            Util.stopProcessView(progressBar, ((Activity)_context).getWindow());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, ((Activity)_context).getWindow());
                // A network or HTTP failure ends any refund round in progress, so a later refund
                // starts again from the check step.
                iadeMethod = false;
            }
        }, _context) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String mRequestBody = postData.toString();
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, ((Activity) _context).getWindow());
                    e.printStackTrace();
                    return new byte[0];
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(stringRequestWithAuth, tag);
    }

    // Handles any response from the refund or cancel endpoints. Nothing happens unless
    // cevapBilgileri.cevapKodu equals "000" (ignoring case), and in that case no dialog appears
    // and the statuses stay unchanged. In ticket mode iadeMethod decides the round: false shows
    // the server's terms for confirmation, true reports success and marks the selection refunded.
    // Reservations report success and are marked cancelled at once.
    private void parseResult(JSONObject json, List<String> no_list){

        try {

            JSONObject cevapBilgileri = json.getJSONObject("cevapBilgileri");
            String cevapKodu = cevapBilgileri.getString("cevapKodu");
            if(!cevapKodu.equalsIgnoreCase("000")) return;

            if(isBilet){
                if(iadeMethod){
                    DialogManager.showSuccess(_context, _context.getString(R.string.process_success), json.getJSONObject("iadeBilgileri").getString("reason"));
                    iadeMethod = false;
                    // Writes the status and clears the selection before redrawing, so the refunded
                    // rows show their new label and can no longer be selected.
                    updateSelectedBiletRez(Constant.BiletDurum.IADE_EDILDI.ordinal());
                }
                else {
                    showConfirmationDialogSendReq(json.getJSONObject("iadeBilgileri"));
                }
            }
            else{
                DialogManager.showSuccess(_context, _context.getString(R.string.process_success), json.getJSONObject("iadeBilgileri").getString("reason"));
                updateSelectedBiletRez(Constant.RezervasyonDurum.IPTAL_EDILDI.ordinal());
            }
        } catch (JSONException e) {
            iadeMethod = false;
            e.printStackTrace();
        }
    }

    // Second step of a ticket refund. The strings in iadeSonuclariMessage are joined with a
    // leading space each (["A","B"] gives " A B") and shown in a yes/no dialog. Only Yes sends the
    // real refund; declining leaves the selection and the flag as they are.
    private void showConfirmationDialogSendReq(JSONObject iadeBilgileri){

        try {
            JSONArray jsonArray = iadeBilgileri.getJSONArray("iadeSonuclariMessage");

            String message = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                message += " " + jsonArray.getString(i);
            }

            DialogManager.showYesNo(_context, 3, _context.getString(R.string.title_info), message, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {

                    sDialog.dismiss();
                    // The first round's progress view was already stopped by the caller's finally,
                    // so it is started again for the second request.
                    Util.startProcessView(progressBar, ((Activity)_context).getWindow());

                    List<String> no_list = new ArrayList<>();

                    int i = -1;
                    final JSONObject postData = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    try {
                        postData.put("kanalKodu", 3);
                        postData.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                        postData.put("model", Build.MODEL);
                        postData.put("osVersiyon", Build.VERSION.RELEASE);
                        // This round sends each ticket number wrapped in an object inside
                        // biletRezOzetList, in the same body layout as the reservation cancel,
                        // rather than the plain list used by the check step.
                        postData.put("islemTipi", 2);
                        postData.put("hataliIslemIadesi", false);

                        for (Map.Entry<Integer, BiletRez> entry : selectedBiletRezMap.entrySet()) {
                            i++;
                            BiletRez value = entry.getValue();
                            final JSONObject jsonObject = new JSONObject();
                            jsonObject.put("biletNO", value.biletRezOzeti.biletNO);
                            jsonArray.put(i, jsonObject);
                            no_list.add(value.biletRezOzeti.biletNO);
                        }

                        postData.put("biletRezOzetList", jsonArray);
                        postData.put("kalanMiktarPuanaIade", false);
                        postData.put("dil", Util.getDil());

                        // Set before sending, so that parseResult reads the response as the final
                        // refund result.
                        iadeMethod = true;
                        createCancelRequestForReservation(postData, no_list, Constant.URL_BiletRezIade, "BiletRezIade");

                    }
                    catch (JSONException e1) {
                        DialogManager.showError(_context, _context.getString(R.string.title_error), e1.getMessage());
                        Util.stopProcessView(progressBar, ((Activity)_context).getWindow());
                        e1.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Converts the selected tickets to open tickets in two passes through the same method. With
    // isSimulasyon true the server's message is shown for confirmation, and Yes calls this method
    // again with false to do the conversion. The real pass marks the selection
    // ACIK_BILETE_CEVRILDI and shows and stores any coupons returned.
    private void callAcikBileteCevirService(final boolean isSimulasyon){

        final List<String> bilet_no_list = new ArrayList<>();

        // Reads the window once, and every exit path uses it to stop the progress view.
        final Window window = ((Activity)_context).getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Acik_Bilete_Cevir, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response == null){
                    Util.stopProcessView(progressBar, window);
                    return;
                }

                try {
                    // The response has to contain acikBileteCevirSonucWSDVO; if it does not, the
                    // exception goes to the error dialog below.
                    JSONObject json = response.getJSONObject("acikBileteCevirSonucWSDVO");

                    if(isSimulasyon){
                        DialogManager.showYesNo(_context, 3, _context.getString(R.string.title_info),
                                json.getString("mesaj"),
                                new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        // The nested call starts its own progress view and
                                        // request, while this call's finally stops the current
                                        // one.
                                        callAcikBileteCevirService(false);
                                    }
                                });
                    }
                    else{

                        // Statuses are changed and the selection cleared before the coupons are
                        // parsed, so a failure while parsing coupons still leaves the tickets
                        // marked converted.
                        updateSelectedBiletRez(Constant.BiletDurum.ACIK_BILETE_CEVRILDI.ordinal());

                        // Loads the coupon numbers already stored. New numbers are appended, and
                        // the whole array is saved back to shared preferences under kupon_list, so
                        // the list grows with each conversion.
                        JSONArray kuponListJArr = MainApp.getKuponListJArr(_context);
                        StringBuilder kuponList = null;

                        if(json.has("acikBiletList")){
                            kuponList = new StringBuilder();
                            JSONArray list = response.getJSONObject("acikBileteCevirSonucWSDVO").getJSONArray("acikBiletList");

                            for (int i = 0; i < list.length(); i++) {

                                JSONObject jsonObject = (JSONObject) list.get(i);

                                String kupon_no = jsonObject.getString("acikBiletKuponNo");
                                double ucret = jsonObject.getDouble("ucret");
                                Date son_kullanma_tarihi = DateTimeController.getDateLocale(jsonObject.getString("sonKullanmaTarihi"), "MMM dd, yyyy hh:mm:ss a", Locale.US);
                                kuponListJArr.put(kupon_no);

                                // Builds one text per coupon from its number, fee and expiry date
                                // formatted as day, full month and year. Every text after the
                                // first starts with CRLF, so the coupons end up one per line.
                                String acik_bilet_text = String.format(_context.getString(R.string.acik_bilet_info), kupon_no, ucret, DateTimeController.getDateText(son_kullanma_tarihi, "dd MMMM yyyy"));

                                if(i != 0){
                                    acik_bilet_text = "\r\n" + acik_bilet_text;
                                }

                                kuponList.append(acik_bilet_text);
                            }

                            SharedPreferences sharedPreferences = _context.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("kupon_list", kuponListJArr.toString());
                            editor.apply();
                        }

                        // The server message is shown with the coupon lines appended. Without a
                        // message the generic success text appears and the coupon lines are not
                        // shown.
                        if(json.has("mesaj")){
                            String message = json.getString("mesaj");
                            if(kuponList != null) message += "\r\n" + kuponList.toString();
                            DialogManager.showSuccess(_context, _context.getString(R.string.process_success), message);
                        }
                        else{
                            DialogManager.showSuccess(_context, _context.getString(R.string.process_success),
                                    _context.getString(R.string.acik_bilet_basarili));
                        }

                    }
                }
                catch (Exception e) {
                    DialogManager.showError(_context, _context.getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                }
                finally {
                    Util.stopProcessView(progressBar, window);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, window);
            }
        }, _context){
            @Override
            public byte[] getBody() throws AuthFailureError {

                JSONArray jsonArray = new JSONArray();

                try {
                    final JSONObject postData = new JSONObject();

                    postData.put("kanalKodu", "3");
                    postData.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    postData.put("dil", Util.getDil());
                    postData.put("simulasyon", isSimulasyon);

                    // Appends ticket numbers in selection-map order; the same numbers are also
                    // collected into bilet_no_list.
                    for (Map.Entry<Integer,BiletRez> entry : selectedBiletRezMap.entrySet()) {
                        BiletRez value = entry.getValue();
                        jsonArray.put(value.biletRezOzeti.biletNO);
                        bilet_no_list.add(value.biletRezOzeti.biletNO);
                    }

                    postData.put("biletList", jsonArray);

                    String mRequestBody = postData.toString();

                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(request, "AcikBileteCevir");
    }

    // If every record in the target group is selected, the whole PNR entry is removed and the
    // target cleared. Otherwise each selected record is removed from the group's list by object
    // equality. Either way the selection is emptied and the list redrawn.
    private void removeSelectedBiletRez(){

        List<BiletRez> biletRezList1 = biletRezList.get(pnrNumbers.get(selectedGroupPosition));

        if(selectedBiletRezMap.entrySet().size() == biletRezList1.size()){
            this.biletRezList.remove(pnrNumbers.get(selectedGroupPosition));
            selectedGroupPosition = -1;
        }
        else{
            for (Map.Entry<Integer,BiletRez> entry : selectedBiletRezMap.entrySet()) {
                biletRezList1.remove(entry.getValue());
            }
        }

        this.selectedBiletRezMap.clear();
        notifyDataSetChanged();
    }

    // Writes the given status code into the ticket or reservation DTO of every selected record.
    // These are the objects held in biletRezList, so the redraw shows the new labels at once. The
    // selection is then emptied, and the updated rows cannot be selected again unless the new
    // status is the valid one.
    private void updateSelectedBiletRez(int i){

        List<BiletRez> biletRezList1 = biletRezList.get(pnrNumbers.get(selectedGroupPosition));

        for (Map.Entry<Integer,BiletRez> entry : selectedBiletRezMap.entrySet()) {
            if(this.isBilet){
                entry.getValue().biletRezYerBilgileri.biletWSDVO.setStatu(i);
            }
            else{
                entry.getValue().biletRezYerBilgileri.rezervasyonWSDVO.setStatu(i);
            }
        }

        this.selectedBiletRezMap.clear();
        notifyDataSetChanged();
    }

    // Posts the selected reservation numbers as rezList to check whether they can be converted to
    // a sale. Any non-null response, whatever its content, serializes the selection and opens the
    // buy flow in MenuActivity; a null response or an error only stops the progress view.
    private void callSatisaCevirKontrolService() {

        final Window window = ((Activity)_context).getWindow();
        Util.startProcessView(progressBar, window);

        // As with the change flow, the JSON is passed to a JSON listener, so the request class is
        // expected to parse the response before calling back.
        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Satisa_Cevir_Kontrol,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response == null) {
                            Util.stopProcessView(progressBar, ((Activity)_context).getWindow());
                            return;
                        }

                        try {
                            List<BiletRez> selectedBiletRezList = new ArrayList<>(selectedBiletRezMap.values());

                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<BiletRez>>(){}.getType();
                            String jsonList = gson.toJson(selectedBiletRezList, listType);

                            Bundle bundle = new Bundle();
                            bundle.putString("biletRezList", jsonList);
                            ((MenuActivity)_context).startBuyTicketActivity(3, bundle);
                        } catch (Exception e) {
                            DialogManager.showError(_context, _context.getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        }
                        finally {
                            Util.stopProcessView(progressBar, ((Activity)_context).getWindow());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, ((Activity)_context).getWindow());
            }
        }, _context) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                try {
                    final JSONObject postData = new JSONObject();
                    postData.put("kanalKodu", "3");
                    postData.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    postData.put("dil", Util.getDil());

                    JSONArray rezList = new JSONArray();

                    for (Map.Entry<Integer, BiletRez> entry : selectedBiletRezMap.entrySet()) {
                        BiletRez value = entry.getValue();
                        rezList.put(value.biletRezOzeti.rezNO);
                    }

                    postData.put("rezList", rezList);

                    String mRequestBody = postData.toString();
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(request, "SatisaCevirKontrol");
    }

    // Fetches the stops of the given leg's trip, using its trip header id, and shows them in a
    // dialog. It starts no progress view, and both a null response and an error end quietly
    // without a message.
    public void callSeferDetaySorgulaService(final BiletRezervasyon biletRezervasyon){

        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST,
                "https://rail-tickets.example/WebServisWeb/rest/EybisRestApplication/seferDetaySorgula",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response == null) {
                            return;
                        }

                        try {

                            List<SeferDetay> seferDetayList = new ArrayList<>();

                            JSONArray jsonArray = response.getJSONArray("seferDetaySonucList");

                            // Only entries whose durum is the string "1" go into the stop list.
                            // Others are skipped, and an empty result still opens the dialog.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String durum = jsonObject.getString("durum");

                                if(durum.equals("1")){
                                    SeferDetay seferDetay = new SeferDetay();

                                    // The arrival station shows its arrival time instead of a departure time
                                    if(jsonObject.has("hareketSaati") && biletRezervasyon.getInisIstasyonId() != jsonObject.getLong("istasyonId")){
                                        seferDetay.setHareketSaati(jsonObject.getString("hareketSaati"));
                                    }
                                    else{
                                        seferDetay.setHareketSaati(jsonObject.getString("varisSaati"));
                                    }

                                    // Each stop keeps its name and id so that the stop adapter can
                                    // match the leg's boarding and alighting station ids.
                                    seferDetay.setIstasyonAdi(jsonObject.getString("istasyonAdi"));
                                    seferDetay.setIstasyonId(jsonObject.getLong("istasyonId"));

                                    seferDetayList.add(seferDetay);
                                }

                            }

                            showIstasyonlarDialog(seferDetayList, biletRezervasyon);

                        } catch (Exception e) {
                            DialogManager.showError(_context, _context.getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, _context) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                try {
                    final JSONObject postData = new JSONObject();

                    postData.put("kanalKodu", "3");
                    postData.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    postData.put("dil", Util.getDil());

                    postData.put("seferId", biletRezervasyon.getSeferBaslikId());

                    String mRequestBody = postData.toString();
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    return new byte[0];
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(request, "KlSeferDetaySorgula");
    }

    // Builds a one-off AlertDialog with the train name and number above a list of stops. The leg's
    // boarding and alighting station ids are passed to the list adapter along with the stops.
    private void showIstasyonlarDialog(List<SeferDetay> seferDetayList, BiletRezervasyon biletRezervasyon){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_context);

        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.sefer_istasyonlar, null);

        TextView tvTrenAdi = dialogView.findViewById(R.id.tv_tren_adi);
        ListView lvIstasyonlar = dialogView.findViewById(R.id.lv_istasyonlar);

        tvTrenAdi.setText(biletRezervasyon.getTrenAdi() + " " + biletRezervasyon.getTrenNO());

        SeferIstasyonlarAdapter seferIstasyonlarAdapter = new SeferIstasyonlarAdapter(_context, seferDetayList, biletRezervasyon.getBinisIstasyonId(), biletRezervasyon.getInisIstasyonId());

        lvIstasyonlar.setAdapter(seferIstasyonlarAdapter);

        dialogBuilder.setView(dialogView);

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change whenever groups or children are removed, so they are
        // declared unstable.
        return false;
    }
}
