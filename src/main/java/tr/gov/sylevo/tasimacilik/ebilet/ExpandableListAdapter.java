/*
 * Backs an expandable list of journey options. Each group is one itinerary made of one or more
 * train legs (Trip objects), and each child row is one leg with its vehicle types, free seats and
 * fare-type buttons. Two nested maps, keyed by group position and then by leg position, hold the
 * chosen vehicle type and fare type for every leg. The constructor seeds them, row clicks and
 * radio changes update them, and notifyDataSetChanged makes the group and child views recompute
 * prices from them. Group views keep selectedGroupPosition pointing at the expanded group, which
 * the public getters and isDolu read, and tapping a leg's info icon posts a detail request through
 * the app's Volley queue and shows the stops in a dialog.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.adapter.SeferIstasyonlarAdapter;
import tr.gov.sylevo.tasimacilik.model.SeferDetay;
import tr.gov.sylevo.tasimacilik.model.VagonTipleriBosYerUcret;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class ExpandableListAdapter extends BaseExpandableListAdapter
{
    /**
     * Position of the group whose view was last drawn expanded, or -1 when none; it is set and
     * cleared only in getGroupView, so it follows what the list renders rather than a click.
     */
    public int selectedGroupPosition = -1;
    private Context context;
    private Activity myActivity;
    /**
     * Keys of seferler in the map's key-set iteration order; a key's index here is its group
     * position, so every map keyed by group position depends on this order.
     */
    List<String> indexes;
    private Map<String, List<Trip>> seferler;
    // Selected train vehicle type
    private Map<Integer, Map<Integer, VagonTipleriBosYerUcret>> selectedVagonTipiMap;
    // Selected fare type
    private Map<Integer, Map<Integer, Constant.FiyatTipi>> selectedFiyatTipiMap;
    /**
     * Shown while the station detail request runs and hidden again on the response, error and
     * body-building failure paths.
     */
    private ProgressBar progressBar;
    /**
     * Trip id whose sold-out vehicle types stay clickable in getChildView; zero-seat types of
     * every other trip are disabled.
     */
    private long seferId = -1;	

    /**
     * The context is cast to Activity, so any other kind of Context fails here with a
     * ClassCastException; the Activity is later used for the window, dialogs and strings.
     */
    public ExpandableListAdapter(Context context, Map<String, List<Trip>> seferler, ProgressBar progressBar, long seferId)
    {
        this.context = context;
        myActivity = (Activity) context;
        this.seferler = seferler;
        this.progressBar = progressBar;
        this.seferId = seferId;

        // Snapshot of the keys taken once here; group positions used everywhere else are indexes
        // into this list.
        indexes = new ArrayList<String>(this.seferler.keySet());
        selectedFiyatTipiMap = new HashMap<Integer, Map<Integer, Constant.FiyatTipi>>();
        selectedVagonTipiMap = new HashMap<Integer, Map<Integer, VagonTipleriBosYerUcret>>();
        // Must run after indexes is built, because it reads each group through getGroup.
        setDefaultSelecteds();
    }

    // Map<child position, VagonTipleriBosYerUcret>
    public Map<Integer, VagonTipleriBosYerUcret> getVagonTipleriBosYerMap() {
        // Returns null when no group is expanded (key -1) or when no leg of the expanded group has
        // a selected vehicle type.
        return selectedVagonTipiMap.get(selectedGroupPosition);
    }

    // Map<child position, FiyatTipi>
    public Map<Integer, Constant.FiyatTipi> getFiyatTipleriMap() {
        // Null in the same cases as getVagonTipleriBosYerMap; keys are leg positions within the
        // expanded group.
        return selectedFiyatTipiMap.get(selectedGroupPosition);
    }

    /**
     * Method sets the first vehicle type with free seats as selected for each trip and
     * selects its fare type (standard first, then economy, then flexible).
     */
    private void setDefaultSelecteds() {
        // Legs where every vehicle type has zero seats get no entry, so their group never has a
        // complete selection and shows as full.
        for(int i=0; i<seferler.size(); i++) {
            List<Trip> tripList = (List<Trip>) getGroup(i);
            // Counts legs, not vehicle types: it advances once per trip whether or not a type was
            // chosen, so map keys stay equal to child positions.
            int childIndex = 0;
            for(Trip trip : tripList) {
                for (VagonTipleriBosYerUcret vagonTipi : trip.getVagonTipleriBosYerUcretList()) {
                    if(vagonTipi.getKalanSayi() == 0)
                        continue;
                    Map<Integer, VagonTipleriBosYerUcret> vagonTipiMap;
                    // Reuses the group's existing map so entries of earlier legs are kept; the put
                    // below stores the same instance again.
                    if(selectedVagonTipiMap.containsKey(i))
                        vagonTipiMap = selectedVagonTipiMap.get(i);
                    else
                        vagonTipiMap = new HashMap<Integer, VagonTipleriBosYerUcret>();
                    vagonTipiMap.put(childIndex, vagonTipi);
                    selectedVagonTipiMap.put(i, vagonTipiMap);

                    Map<Integer, Constant.FiyatTipi> fiyatTipiMap;
                    if(selectedFiyatTipiMap.containsKey(i))
                        fiyatTipiMap = selectedFiyatTipiMap.get(i);
                    else
                        fiyatTipiMap = new HashMap<Integer, Constant.FiyatTipi>();
                    // No fare given
                    if(vagonTipi.getStandartBiletFiyati() == 0 && vagonTipi.getHesapliBiletFiyati() == 0 && vagonTipi.getEsnekBiletFiyati() == 0)
                        fiyatTipiMap.put(childIndex, Constant.FiyatTipi.STANDART);
                    else {
                        if(vagonTipi.getStandartBiletFiyati() != 0)
                            fiyatTipiMap.put(childIndex, Constant.FiyatTipi.STANDART);
                        else if(vagonTipi.getHesapliBiletFiyati() != 0)
                            fiyatTipiMap.put(childIndex, Constant.FiyatTipi.HESAPLI);
                        else
                            fiyatTipiMap.put(childIndex, Constant.FiyatTipi.ESNEK);
                    }
                    selectedFiyatTipiMap.put(i, fiyatTipiMap);
                    // Stops at the first type with seats, so exactly one type per leg is
                    // preselected, taken in list order.
                    break;
                }
                childIndex++;
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        Trip trip = seferler.get(indexes.get(groupPosition)).get(childPosititon);
        return trip;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Positions double as ids; with hasStableIds returning false the list does not rely on
        // them staying the same across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new row is inflated on every call, so all listeners and
        // highlight state are rebuilt from the two selection maps each time the list redraws.
        View child = inflater.inflate(R.layout.list_item_trip, null);

        // Components
        ImageView ivBinis = child.findViewById(R.id.iv_binis);
        ImageView ivInis = child.findViewById(R.id.iv_inis);
        TextView tvTrenAdi = child.findViewById(R.id.tv_tren_adi);
        final TextView tvAktarmaSirasi = child.findViewById(R.id.tvAktarmaSirasi);
        TextView tvBinisIstasyonu = child.findViewById(R.id.tvDurakSaati);
        TextView tvInisIstasyonu = child.findViewById(R.id.tv_inis_saati);
        final ImageView ivIstasyonlar = child.findViewById(R.id.iv_info);
        LinearLayout layoutUcret = child.findViewById(R.id.layoutUcret);
        final TextView lblCost = child.findViewById(R.id.lbl_cost);
        LinearLayout layoutBekleme = child.findViewById(R.id.layout_bekleme);
        TextView tvBekleme = child.findViewById(R.id.tv_bekleme);
        RadioGroup rdoGroupTicket = child.findViewById(R.id.rdogrpTicket);
        // Hesapli Bilet
        RadioButton rbEconomy = child.findViewById(R.id.btnEconomy);
        // Tags carry the fare type each button stands for; the checked-change listener reads them
        // back.
        rbEconomy.setTag(Constant.FiyatTipi.HESAPLI);
        // Standart Bilet
        RadioButton rbStandard = child.findViewById(R.id.btnStandard);
        rbStandard.setTag(Constant.FiyatTipi.STANDART);
        // Esnek Bilet
        RadioButton rbOptional = child.findViewById(R.id.btnOptional);
        rbOptional.setTag(Constant.FiyatTipi.ESNEK);

        // Get trip data
        List<Trip> tripList = (List<Trip>) getGroup(groupPosition);
        final Trip trip = (Trip) getChild(groupPosition, childPosition);
        List<VagonTipleriBosYerUcret> vagonTipleriBosYerUcretList = trip.getVagonTipleriBosYerUcretList();
        // train order in trips
        tvAktarmaSirasi.setText(String.valueOf(childPosition + 1));
        // A direct itinerary has a single leg, so its price already appears on the group row and
        // neither the leg price nor its number is shown.
        if(tripList.size() == 1) {
            layoutUcret.setVisibility(View.GONE);
            tvAktarmaSirasi.setVisibility(View.GONE);
        }

        tvTrenAdi.setText(trip.getTrenAdi());
        tvBinisIstasyonu.setText(DateTimeController.getDateText(trip.getBinisTarih(), "HH:mm") + " " + trip.getBinisIstasyonu());
        tvInisIstasyonu.setText(DateTimeController.getDateText(trip.getInisTarih(), "HH:mm") + " " + trip.getInisIstasyonu());

        // if "dolu"
        boolean isTripFull = true;
        // A leg counts as full when no vehicle type is stored for it; only legs with a stored type
        // reach getGroupBiletFiyati, which reads both map entries without checks.
        if(selectedVagonTipiMap.containsKey(groupPosition) && selectedVagonTipiMap.get(groupPosition).containsKey(childPosition))
            isTripFull = false;
        if(!isTripFull)
            lblCost.setText(String.format("%.2f", getGroupBiletFiyati(groupPosition, childPosition)));
        else
            lblCost.setText(context.getString(R.string.dolu));

        // YHT trains get their own icon pair; every other train type shares the other pair.
        if(trip.getTrenTipi() == Constant.TrenTipi.YHT) {
            ivBinis.setImageResource(R.drawable.icon_train_yht);
            ivInis.setImageResource(R.drawable.icon_train_yht);
        } else {
            ivBinis.setImageResource(R.drawable.icon_train_anahat);
            ivInis.setImageResource(R.drawable.icon_train_anahat);
        }

        /** Waiting time in stations **/
        if(childPosition > 0) {
            Date inisTarihPrev = tripList.get(childPosition - 1).getInisTarih();
            // Gap between the previous leg's arrival and this leg's departure in milliseconds,
            // e.g. arrival 10:00 and departure 10:45 give 2,700,000, which getHourMinuteText turns
            // into display text.
            long waitingTime = trip.getBinisTarih().getTime() - inisTarihPrev.getTime();
            // A zero gap hides the waiting row; the first leg never shows one.
            if(waitingTime == 0)
                layoutBekleme.setVisibility(View.GONE);
            else {
                tvBekleme.setText(String.format(context.getString(R.string.bekleme_suresi), DateTimeController.getHourMinuteText(waitingTime, myActivity)));
            }
        }
        else
            layoutBekleme.setVisibility(View.GONE);

        /** Show stations of the trip **/
        ivIstasyonlar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the trip up again at click time from the captured group and child
                // positions.
                Trip trip = (Trip) getChild(groupPosition, childPosition);
                callSeferDetaySorgulaService(trip);
            }
        });

        RadioGroup rgTicketType = rdoGroupTicket;
        // Attached before the vehicle rows are built, so the performClick calls at the end of the
        // loop already reach this listener when they check a button.
        rgTicketType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                Map<Integer, Constant.FiyatTipi> fiyatTipiMap;
                if(selectedFiyatTipiMap.containsKey(groupPosition))
                    fiyatTipiMap = selectedFiyatTipiMap.get(groupPosition);
                else
                    fiyatTipiMap = new HashMap<Integer, Constant.FiyatTipi>();
                // Stores the fare type of whichever button is now checked for this leg, then
                // redraws so the leg and group totals use it.
                fiyatTipiMap.put(childPosition, (Constant.FiyatTipi) getRadioButton(rgTicketType).getTag());
                selectedFiyatTipiMap.put(groupPosition, fiyatTipiMap);
                notifyDataSetChanged();
            }
        });

        // Add vehicle types to layout
        LinearLayout layoutVagonTipleri = child.findViewById(R.id.layoutVagonTipleri);
        // Insertion index for the vehicle type rows, also used to give every row after the first a
        // top margin.
        int index = 0;
        /** Add vehicle type and available number of seats layout to trip vehicle list **/
        for (final VagonTipleriBosYerUcret vagonTipleriBosYerUcret : vagonTipleriBosYerUcretList)
        {
            // Inflated with the container as root but not attached, so its layout params are
            // LinearLayout.LayoutParams and can be cast below.
            View layoutVagonTipi = inflater.inflate(R.layout.vagon_tipi, layoutVagonTipleri, false);
            layoutVagonTipi.setTag(vagonTipleriBosYerUcret.getVagonTipId());

            final TextView tvVagonTipi = layoutVagonTipi.findViewById(R.id.tvVagonTipi);
            final TextView tvBosKoltuk = layoutVagonTipi.findViewById(R.id.tvBosKoltuk);
            final ImageView ivCheck = layoutVagonTipi.findViewById(R.id.ivCheck);
            ivCheck.setVisibility(View.GONE);

            tvVagonTipi.setText(vagonTipleriBosYerUcret.getVagonTip());
            tvBosKoltuk.setText(String.valueOf(vagonTipleriBosYerUcret.getKalanSayi()));
            // Add little margin to following layouts
            if(index > 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutVagonTipi.getLayoutParams();
                // A 2 dp top margin converted to pixels for the screen density.
                layoutParams.setMargins(0, Util.convertDpToPixel(context, 2), 0, 0);
            }
            layoutVagonTipleri.addView(layoutVagonTipi, index);
            layoutVagonTipi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Walks all sibling rows in the container: the clicked one gets white text,
                    // the selected background and a check mark, the rest are reset to grey and
                    // unselected, so only one type looks selected per leg.
                    int len = ((LinearLayout)view.getParent()).getChildCount();
                    for(int i=0; i<len; i++) {
                        View v = ((LinearLayout)view.getParent()).getChildAt(i);
                        if(v == view) {
                            tvVagonTipi.setTextColor(Color.WHITE);
                            tvBosKoltuk.setTextColor(Color.WHITE);
                            layoutVagonTipi.setBackgroundResource(R.color.ticket_detail_selected);
                            ivCheck.setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) v.findViewById(R.id.tvVagonTipi)).setTextColor(ContextCompat.getColor(context, R.color.battleship_grey));
                            ((TextView) v.findViewById(R.id.tvBosKoltuk)).setTextColor(ContextCompat.getColor(context, R.color.battleship_grey));
                            v.setBackgroundResource(R.color.ticket_detail_unselected);
                            v.findViewById(R.id.ivCheck).setVisibility(View.GONE);
                        }
                    }
                    Map<Integer, VagonTipleriBosYerUcret> vagonTipiMap;
                    if(selectedVagonTipiMap.containsKey(groupPosition))
                        vagonTipiMap = selectedVagonTipiMap.get(groupPosition);
                    else
                        vagonTipiMap = new HashMap<Integer, VagonTipleriBosYerUcret>();
                    // Records the clicked type as this leg's selection, replacing any earlier one.
                    vagonTipiMap.put(childPosition, vagonTipleriBosYerUcret);
                    selectedVagonTipiMap.put(groupPosition, vagonTipiMap);

                    // Only schedules a redraw; the button changes below still apply to this row
                    // before it is replaced.
                    notifyDataSetChanged();
                    // Hide fare types without a price
                    if(vagonTipleriBosYerUcret.getStandartBiletFiyati() == 0)
                        rbStandard.setVisibility(View.GONE);
                    if(vagonTipleriBosYerUcret.getHesapliBiletFiyati() == 0)
                        rbEconomy.setVisibility(View.GONE);
                    if(vagonTipleriBosYerUcret.getEsnekBiletFiyati() == 0)
                        rbOptional.setVisibility(View.GONE);

                    // No fare given, show standard
                    if(vagonTipleriBosYerUcret.getStandartBiletFiyati() == 0 && vagonTipleriBosYerUcret.getHesapliBiletFiyati() == 0 && vagonTipleriBosYerUcret.getEsnekBiletFiyati() == 0) {
                        // With no price at all, standard stays visible so the leg still has a fare
                        // to check, matching the STANDART default chosen when all fares are zero.
                        rbStandard.setVisibility(View.VISIBLE);
                    }
                    // A child without a fare entry gets one here, using the same preference as
                    // setDefaultSelecteds.
                    if(!hasSelectedFiyatTipi(groupPosition, childPosition)) {
                        Map<Integer, Constant.FiyatTipi> fiyatTipiMap = selectedFiyatTipiMap.containsKey(groupPosition) ? selectedFiyatTipiMap.get(groupPosition) : new HashMap<Integer, Constant.FiyatTipi>();
                        // Example: standard 0, economy 0, flexible 60 gives ESNEK; standard 0,
                        // economy 0, flexible 0 gives STANDART through the second clause.
                        if(vagonTipleriBosYerUcret.getStandartBiletFiyati() != 0 || (vagonTipleriBosYerUcret.getHesapliBiletFiyati() == 0 && vagonTipleriBosYerUcret.getEsnekBiletFiyati() == 0))
                            fiyatTipiMap.put(childPosition, Constant.FiyatTipi.STANDART);
                        else if(vagonTipleriBosYerUcret.getHesapliBiletFiyati() != 0)
                            fiyatTipiMap.put(childPosition, Constant.FiyatTipi.HESAPLI);
                        else
                            fiyatTipiMap.put(childPosition, Constant.FiyatTipi.ESNEK);
                        selectedFiyatTipiMap.put(groupPosition, fiyatTipiMap);
                    }
                    // Never null here, because the block above guarantees an entry for this leg.
                    Constant.FiyatTipi fiyatTipi = selectedFiyatTipiMap.get(groupPosition).get(childPosition);
                    // fare type STANDART
                    if(fiyatTipi == Constant.FiyatTipi.STANDART) {
                        // Checking a button fires the checked-change listener, which writes the
                        // same fare type back into the map and redraws.
                        rbStandard.setChecked(true);
                        rbStandard.setTextColor(Color.WHITE);
                    // fare type HESAPLI
                    } else if(fiyatTipi == Constant.FiyatTipi.HESAPLI) {
                        rbEconomy.setChecked(true);
                        rbEconomy.setTextColor(Color.WHITE);
                    // fare type ESNEK
                    } else {
                        rbOptional.setChecked(true);
                        rbOptional.setTextColor(Color.WHITE);
                    }
                }
            });
            // if "dolu" and not selected before
            if(!(vagonTipleriBosYerUcret.getKalanSayi() == 0 && trip.getSeferId() != seferId)) {
                tvVagonTipi.setTextColor(ContextCompat.getColor(context, R.color.battleship_grey));
                tvBosKoltuk.setTextColor(ContextCompat.getColor(context, R.color.battleship_grey));
            } else {
                layoutVagonTipi.setEnabled(false);
            }
            // If selected vagonTip for list row
            if(hasSelectedVagonTipi(groupPosition, childPosition))
                if(vagonTipleriBosYerUcret.getVagonTipId() == selectedVagonTipiMap.get(groupPosition).get(childPosition).getVagonTipId())
                    layoutVagonTipi.performClick();
            index++;
        }
        return child;

    }

    private boolean hasSelectedVagonTipi(int groupIndex, int childIndex) {
        // True only when this exact leg has an entry, letting callers read the nested map without
        // a null group map.
        return selectedVagonTipiMap.containsKey(groupIndex) && selectedVagonTipiMap.get(groupIndex).containsKey(childIndex);
    }

    private boolean hasSelectedFiyatTipi(int groupIndex, int childIndex) {
        return selectedFiyatTipiMap.containsKey(groupIndex) && selectedFiyatTipiMap.get(groupIndex).containsKey(childIndex);
    }

    /**
     * Method control isFiyatTipi is available in selected vagonTip
     * @param group Current radioViewGroup in list row
     * @param vagonTip Current vagonTip in list row
     * @return If the checked fare type has a price, return true, else return false
     */
    private boolean isFiyatTipiAvailable(RadioGroup group, VagonTipleriBosYerUcret vagonTip) {
        // The checked button's position in the group decides the fare: 0 is economy, 1 is standard
        // and anything else is flexible, so reordering the buttons in the layout changes the
        // result.
        RadioButton rb = getRadioButton(group);
        if(rb == null)
            return false;
        int index = group.indexOfChild(rb);
        // Hesapli Bilet
        if(index == 0)
            return vagonTip.getHesapliBiletFiyati() != 0;
            // Standart Bilet
        else if(index == 1)
            return vagonTip.getStandartBiletFiyati() != 0;
            // Esnek Bilet
        else
            return vagonTip.getEsnekBiletFiyati() != 0;
    }

    /**
     * Method returns checked radiobutton in radiogroup
     * @param group Radiogroup checked radiobutton searching in
     * @return If there is checked radiobutton in group, returns it. else returns null
     */
    private RadioButton getRadioButton(RadioGroup group) {
        // RadioGroup reports -1 when no button is checked.
        int rd = group.getCheckedRadioButtonId();
        if(rd == -1)
            return null;
        return (RadioButton) group.findViewById(rd);
    }

    /**
     * Method controls if a vagon is selected for every trip of the selected group
     * @return If any trip has no selected vagon, returns true, else returns false
     */
    public boolean isDolu() {
        // Needs selectedGroupPosition of 0 or more; with -1 the index lookup in getGroup throws.
        // Example: a three-leg group with selections for only two legs has map size 2, not 3, so
        // it counts as full.
        List<Trip> tripList = (List<Trip>) getGroup(selectedGroupPosition);
        return !selectedVagonTipiMap.containsKey(selectedGroupPosition)
                || tripList.size() != selectedVagonTipiMap.get(selectedGroupPosition).size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return seferler.get(indexes.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return seferler.get(indexes.get(groupPosition));
    }

    @Override
    public int getGroupCount()
    {
        return seferler.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View group = inflater.inflate(R.layout.list_group, null);

        ImageView ivChecked = group.findViewById(R.id.ivChecked);
        TextView lblDepTime = group.findViewById(R.id.lblDepTime);
        TextView lblArrTime = group.findViewById(R.id.lblArrTime);
        TextView lblDetail = group.findViewById(R.id.lblDetail);
        TextView lblAktarma = group.findViewById(R.id.lblAktarma);
        final TextView lblCost = group.findViewById(R.id.lblCost);
        ImageView ivCurrency = group.findViewById(R.id.ivCurrency);
        LinearLayout layoutTrenTipleri = group.findViewById(R.id.train_types);

        // set group values
        List<Trip> tripList = (List<Trip>) getGroup(groupPosition);
        // The whole journey runs from the first leg's departure to the last leg's arrival; an
        // empty trip list would throw here.
        Date binisTarih = tripList.get(0).getBinisTarih();
        Date inisTarih = tripList.get(tripList.size()-1).getInisTarih();
        String yolSuresi = DateTimeController.getHourMinDifference(binisTarih, inisTarih, myActivity);
        boolean isTripFull = true;
        // A price is shown only when every leg has a selected vehicle type; comparing map size to
        // leg count works because the keys are the leg positions 0 to n-1.
        if(selectedVagonTipiMap.containsKey(groupPosition) && selectedVagonTipiMap.get(groupPosition).size() == tripList.size())
            isTripFull = false;
        double cost = 0.0;
        int index = 0;
        // index follows the leg position, so each leg's selection is looked up under its own key.
        for(Trip trip : tripList) {
            if(trip.getTrenTipi() == Constant.TrenTipi.YHT)
                layoutTrenTipleri.addView(inflater.inflate(R.layout.train_type_yht, viewGroup, false));
            else
                layoutTrenTipleri.addView(inflater.inflate(R.layout.train_type_konv, viewGroup, false));
            List<VagonTipleriBosYerUcret> vagonTipleriBosYerUcretList = trip.getVagonTipleriBosYerUcretList();
            if(!isTripFull) {
                // Searches this leg's types for the one whose id matches the stored selection and
                // adds its price for the selected fare type, e.g. legs priced 120.50 and 80.00
                // give 200.50.
                for (VagonTipleriBosYerUcret vagonTipleriBosYerUcret : vagonTipleriBosYerUcretList) {
                    if (hasSelectedVagonTipi(groupPosition, index))
                        if (vagonTipleriBosYerUcret.getVagonTipId() == selectedVagonTipiMap.get(groupPosition).get(index).getVagonTipId()){
                            cost += Util.getBiletFiyati(vagonTipleriBosYerUcret, selectedFiyatTipiMap.get(groupPosition).get(index));
                            break;
                        }
                }
            }
            index++;
        }

        // Times use Locale.US here, while the leg rows format with the default locale.
        lblDepTime.setText(DateTimeController.getDateText(binisTarih, "HH:mm", Locale.US));
        lblArrTime.setText(DateTimeController.getDateText(inisTarih, "HH:mm", Locale.US));
        lblDetail.setText(yolSuresi);
        // The transfer count is one less than the number of legs, e.g. three legs show 2 followed
        // by the transfer label.
        if(tripList.size() > 1)
            lblAktarma.setText((tripList.size() - 1) + " " + myActivity.getString(R.string.aktarma));
        else
            lblAktarma.setVisibility(View.GONE);

        if(!isTripFull)
            lblCost.setText(String.format("%.2f", cost));
        else {
            // The currency icon is hidden along with the price, so a full itinerary shows only the
            // full label.
            lblCost.setText(myActivity.getString(R.string.dolu));
            ivCurrency.setVisibility(View.GONE);
        }

        // Drawing a group expanded marks it as selected; drawing the selected group collapsed
        // clears the selection, so the getters and isDolu follow the list's current expanded
        // group.
        if(isExpanded) {
            RelativeLayout layoutListGroup = group.findViewById(R.id.layoutListGroup);
            layoutListGroup.setBackgroundColor(Color.WHITE);
            ivChecked.setBackgroundResource(R.drawable.radio_on);
            ExpandableListAdapter.this.selectedGroupPosition = groupPosition;
        } else {
            if(groupPosition == ExpandableListAdapter.this.selectedGroupPosition)
                ExpandableListAdapter.this.selectedGroupPosition = -1;

        }
        return group;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1)
    {
        return true;
    }

    /**
     * Callers must make sure both maps hold an entry for this leg; getChildView checks the vehicle
     * type map before calling.
     */
    private double getGroupBiletFiyati(int groupPosition, int childPosition) {
        // Fare type
        Constant.FiyatTipi fiyatTipi = selectedFiyatTipiMap.get(groupPosition).get(childPosition);
        // Vehicle type
        VagonTipleriBosYerUcret vagonTip = selectedVagonTipiMap.get(groupPosition).get(childPosition);
        return Util.getBiletFiyati(vagonTip, fiyatTipi);
    }

    private void showIstasyonlarDialog(List<SeferDetay> istasyonlar, Trip trip) {
        Dialog dialog = new Dialog(myActivity);
        // The title feature must be requested before setContentView is called below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sefer_istasyonlar, null);

        TextView tvTrenAdi = view.findViewById(R.id.tv_tren_adi);
        ListView lvIstasyonlar = view.findViewById(R.id.lv_istasyonlar);

        tvTrenAdi.setText(trip.getTrenKodu() + " " + trip.getTrenAdi());
        // The trip's boarding and alighting station ids are passed to the stop list adapter along
        // with the stops.
        lvIstasyonlar.setAdapter(new SeferIstasyonlarAdapter(context, istasyonlar, trip.getBinisIstasyonuId(), trip.getInisIstasyonuId()));

        dialog.setContentView(view);
        dialog.show();
    }

    public void callSeferDetaySorgulaService(final Trip infoTrip)
    {
        final Window window = myActivity.getWindow();
        // The progress view is shown before the request is queued.
        Util.startProcessView(progressBar, window);
        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST, "https://tickets.example/WebServisWeb/rest/EybisRestApplication/seferDetaySorgula",
            new Response.Listener<JSONObject>()
            {

                @Override
                public void onResponse(JSONObject response)
                {
                    // A null response only stops the progress view; no dialog is shown.
                    if (response == null)
                    {
                        Util.stopProcessView(progressBar, window);
                        return;
                    }
                    try
                    {
                        List<SeferDetay> istasyonlar = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("seferDetaySonucList");
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            // Only entries whose durum is "1" become stops; others are skipped.
                            if(jObj.getString("durum").equals("1")) {
                                SeferDetay s = new SeferDetay();
                                // Each stop shows its departure time when one is present, except
                                // the trip's alighting station, which shows its arrival time;
                                // entries without a departure time also fall back to arrival.
                                if(jObj.has("hareketSaati") && infoTrip.getInisIstasyonuId() != jObj.getLong("istasyonId"))
                                    s.setHareketSaati(jObj.getString("hareketSaati"));
                                else
                                    s.setHareketSaati(jObj.getString("varisSaati"));
                                s.setIstasyonAdi(jObj.getString("istasyonAdi"));
                                s.setIstasyonId(jObj.getLong("istasyonId"));
                                istasyonlar.add(s);
                            }
                        }
                        // stations dialog
                        showIstasyonlarDialog(istasyonlar, infoTrip);
                    }
                    catch (Exception e)
                    {
                        // Any parsing failure, such as a missing key, shows the exception message
                        // in an error dialog; the finally block still stops the progress view.
                        DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), e.getMessage());
                        e.printStackTrace();
                    }
                    finally
                    {
                        Util.stopProcessView(progressBar, window);
                    }
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Util.stopProcessView(progressBar, window);
                }
            },
            myActivity){
            /**
             * Request body in JSON
             * */
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                try
                {
                    JSONObject jObj = new JSONObject();
                    // The body carries a channel code, device details from Util, the language and
                    // the id of the trip whose stops are wanted.
                    jObj.put("kanalKodu", "3");
                    jObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    jObj.put("dil", Util.getDil());
                    jObj.put("seferId", infoTrip.getSeferId());

                    String requestBody = jObj.toString();
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                }
                catch (Exception e)
                {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                }
                // Reached only after an exception, so an empty body is sent.
                return new byte[0];
            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }
        };
        // Added under a named tag to the app-wide request queue held by MainApp.
        MainApp.getInstance().addToRequestQueue(request, "KlSeferDetaySorgula");
    }
}
