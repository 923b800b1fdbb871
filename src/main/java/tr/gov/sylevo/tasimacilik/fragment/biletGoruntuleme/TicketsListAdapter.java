/*
 * RecyclerView adapter that renders one card per PNR group, listing its outbound and return
 * transfer legs and totalling the fares. The constructor fixes the position-to-PNR order from the
 * grouped map's key order, and getItem uses that order to find each card's ticket group.
 * onBindViewHolder looks up the group's legs in the two transfer maps by the PNR of its first
 * ticket, rebuilds the leg rows, and then sums the fares from either ticket or reservation records
 * depending on isBilet. The selection map is public and is read on every bind to show the selected
 * count and total.
 */
package tr.gov.sylevo.tasimacilik.fragment.biletGoruntuleme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;

public class TicketsListAdapter extends RecyclerView.Adapter<TicketsListAdapter.MyViewHolder> {
    public int selectedGroupPosition = -1;
    private Context _context;
    /**
     * Maps each PNR to its tickets; every list is expected to hold at least one ticket, because
     * binding reads the first element.
     */
    private Map<String, List<BiletRez>> biletRezList;
    private List<String> pnrNumbers;
    private TextView durum;
    private boolean isBilet;
    private ProgressBar progressBar;
    //aktarma
    private Map<String, Map<Integer,BiletRezervasyon>> gidisTripMap;
    private Map<String, Map<Integer,BiletRezervasyon>> donusTripMap;

    /**
     * Selected tickets keyed by an integer; this adapter only reads it, and its count and fare
     * total are shown on every card, not only on the card the selection came from.
     */
    public Map<Integer, BiletRez> selectedBiletRezMap = new HashMap<>();
    private boolean editMode;

    private boolean iadeMethod = false;

    TicketsListAdapter(Context _context, Map<String, List<BiletRez>> biletRezList, boolean isBilet, Map<String, Map<Integer,BiletRezervasyon>> gidisTripMap,
                            Map<String, Map<Integer,BiletRezervasyon>> donusTripMap, ProgressBar progressBar, boolean editMode){
        this._context = _context;
        this.biletRezList = biletRezList;
        // Captures the key order once, so position n always means the n-th PNR present at
        // construction time.
        pnrNumbers = new ArrayList<>(biletRezList.keySet());
        this.gidisTripMap = gidisTripMap;
        this.donusTripMap = donusTripMap;
        this.isBilet = isBilet;
        this.progressBar = progressBar;
        this.editMode = editMode;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ticket_item, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        View view;
        LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The count covers the whole selection map, not just this card's group.
        holder.selectedChildViewsTV.setText(String.format(_context.getString(R.string.secili_bilet_sayisi), selectedBiletRezMap.size()));

        List<BiletRez> list = getItem(position);

        //aktarmalari doldurma
        Map<Integer,BiletRezervasyon> gidisTrips = gidisTripMap.get(list.get(0).biletRezOzeti.pnrNO);
        Map<Integer,BiletRezervasyon> donusTrips = donusTripMap.get(list.get(0).biletRezOzeti.pnrNO);
        // Holders are reused, so leg rows from an earlier bind must be removed before new ones are
        // added; otherwise legs would pile up across scrolls.
        holder.gidisTrips.removeAllViews();
        holder.donusTrips.removeAllViews();
        if(gidisTrips != null) {
            holder.gidisTripsTV.setVisibility(View.VISIBLE);
            for(int i = 0 ; i<gidisTrips.size(); i++) {
                // Looks legs up by index, so the transfer numbers are expected to run exactly
                // 0..size-1; a gap makes get return null for that index.
                BiletRezervasyon biletRezervasyon = gidisTrips.get(i);
                view = infalInflater.inflate(R.layout.biletrez_sefer_info, null);
                TextView departureTV = view.findViewById(R.id.departure);
                TextView arrivalTV = view.findViewById(R.id.arrival);
                TextView dateTV = view.findViewById(R.id.date);
                // Departure text is set only when present, leaving the row layout's default text
                // otherwise.
                if(biletRezervasyon.getBinisIstAd()!=null) {
                    departureTV.setText(biletRezervasyon.getBinisIstAd());
                }
                arrivalTV.setText(biletRezervasyon.getInisIstAd());
                // Departure times arrive as US-locale 12-hour text and are shown as day, month and
                // 24-hour time, so a 02:30 PM departure is displayed with 14:30.
                String inputPattern ="MMM dd, yyyy hh:mm:ss a";
                Date departureTime = DateTimeController.getDateLocale(biletRezervasyon.getHareketTarihi(), inputPattern, Locale.US);
                String outputDateStr = DateTimeController.getDateText(departureTime, "dd MMM HH:mm");
                dateTV.setText(outputDateStr);
                holder.gidisTrips.addView(view);
            }
        }else{
            holder.gidisTripsTV.setVisibility(View.GONE);
        }

        if(donusTrips != null) {
            holder.donusTripsTV.setVisibility(View.VISIBLE);
            // Same row building as the outbound loop, with the same expectation that transfer
            // numbers run 0..size-1.
            for(int i = 0 ; i<donusTrips.size(); i++) {
                BiletRezervasyon biletRezervasyon = donusTrips.get(i);
                view = infalInflater.inflate(R.layout.biletrez_sefer_info, null);
                TextView departureTV = view.findViewById(R.id.departure);
                TextView arrivalTV = view.findViewById(R.id.arrival);
                TextView dateTV = view.findViewById(R.id.date);
                departureTV.setText(biletRezervasyon.getBinisIstAd());
                arrivalTV.setText(biletRezervasyon.getInisIstAd());

                //bilet tarih ve saatleri
                String inputPattern ="MMM dd, yyyy hh:mm:ss a";
                Date departureTime = DateTimeController.getDateLocale(biletRezervasyon.getHareketTarihi(), inputPattern, Locale.US);
                String outputDateStr = DateTimeController.getDateText(departureTime, "dd MMM HH:mm");
                dateTV.setText(outputDateStr);
                holder.donusTrips.addView(view);
            }
        }else{
            holder.donusTripsTV.setVisibility(View.GONE);
        }

        // isBilet selects whether fares come from the ticket record or the reservation record; the
        // display logic is otherwise the same.
        if(isBilet) {
            holder.lblPnrNumber.setText(list.get(0).biletRezOzeti.pnrNO);
            // Shown as a one-based card number, so position 0 is shown as 1.
            holder.sequence.setText(String.valueOf(position + 1));
            double cost = 0.0;
            for(BiletRez temp : list){
                cost += temp.biletRezYerBilgileri.biletWSDVO.getUcret();
            }
            // Formats with a grouping separator and two decimals in the default locale; for
            // example, fares 1200.5 and 34 give 1234.5, which a US locale shows as 1,234.50.
            holder.cost.setText(String.format("%1$,.2f",cost));
            double selectedTicketSum = 0.0;
            // Sums the fares of all selected tickets across every group, using the same
            // ticket-record field as the group total.
            for (Map.Entry<Integer,BiletRez> biletRezEntry : selectedBiletRezMap.entrySet())
                selectedTicketSum += biletRezEntry.getValue().biletRezYerBilgileri.biletWSDVO.getUcret();
            holder.selectedTicketsSum.setText(String.format("%1$,.2f", selectedTicketSum));
        }else{
            holder.lblPnrNumber.setText(list.get(0).biletRezOzeti.pnrNO);
            holder.sequence.setText(String.valueOf(position + 1));
            double cost = 0.0;
            for(BiletRez temp : list){
                cost += temp.biletRezYerBilgileri.rezervasyonWSDVO.getUcret();
            }
            holder.cost.setText(String.format("%1$,.2f",cost));
            double selectedReservationsSum = 0.0;
            // The reservation variant of the selected sum, read from reservation records instead.
            for (Map.Entry<Integer,BiletRez> biletRezEntry : selectedBiletRezMap.entrySet())
                selectedReservationsSum += biletRezEntry.getValue().biletRezYerBilgileri.rezervasyonWSDVO.getUcret();
            holder.selectedTicketsSum.setText(String.format("%1$,.2f", selectedReservationsSum));
        }


    }

    @Override
    public int getItemCount() {
        // Counts groups in the map, one card per PNR.
        return biletRezList.size();
    }

    private List<BiletRez> getItem(int position) {
        // Goes through the captured key list because a map has no positional access.
        return this.biletRezList.get(pnrNumbers.get(position));
    }

    /**
     * Caches the card's views once per inflated item; the two leg containers are emptied and
     * refilled on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView lblPnrNumber;
        TextView sequence;
        TextView cost;
        TextView selectedTicketsSum;
        TextView selectedChildViewsTV;
        LinearLayout gidisTrips;
        LinearLayout donusTrips;
        TextView gidisTripsTV;
        TextView donusTripsTV;
        RelativeLayout ticketReservationInfoRL;
        public MyViewHolder(View itemView) {
            super(itemView);
            lblPnrNumber = itemView.findViewById(R.id.lblPnrNumber);
            sequence = itemView.findViewById(R.id.sequence);
            cost = itemView.findViewById(R.id.cost);
            donusTripsTV = itemView.findViewById(R.id.donus_trips_tv);
            gidisTripsTV = itemView.findViewById(R.id.gidis_trips_tv);
            ticketReservationInfoRL = itemView.findViewById(R.id.ticket_reservation_info_rl);
            selectedTicketsSum = itemView.findViewById(R.id.sum_tickets_amount);
            selectedChildViewsTV = itemView.findViewById(R.id.selected_tickets_size);
            gidisTrips = itemView.findViewById(R.id.gidis_trips);
            donusTrips = itemView.findViewById(R.id.donus_trips);
        }
    }

}
