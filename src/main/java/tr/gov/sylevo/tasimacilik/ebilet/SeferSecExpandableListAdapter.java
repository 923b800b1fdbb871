/*
 * Drives the trip-selection screen's expandable list: each group is one journey, a list of Trip
 * legs, and each child is one leg with its wagon types and fare buttons. Two nested maps keyed by
 * group position and then leg position hold the chosen wagon type and fare type for each leg. The
 * constructor fills defaults, child-view clicks update the maps, and notifyDataSetChanged redraws
 * the group totals. getGroupView records which group is expanded in selectedGroupPosition, which
 * the public getters and isDolu read, so a group must be drawn expanded before they are used.
 * Tapping a leg's train header posts a stop-detail request and shows the stops in a bottom sheet.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import android.app.Activity;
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.nio.charset.StandardCharsets;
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

/**
 * Sefer sec ekranındaki genişletilebilir sefer listesini yönetir.
 * Ayrıca sefer güzergahı, vagon tipi ve fiyat tipi seçimlerini tutar.
 */
public class SeferSecExpandableListAdapter extends  BaseExpandableListAdapter{
    private final Context _context;

    /**
     * Journeys keyed by a string. Group positions reach them only through indexes, so a position
     * means the same journey only while the key set is unchanged.
     */
    private final Map<String, List<Trip>> _seferler;
    /**
     * Key order for group positions, copied once from the map's key set, so group i is
     * _seferler.get(indexes.get(i)).
     */
    List <String> indexes;
    /**
     * Position of the currently expanded group, or -1 when none. It is written only by
     * getGroupView.
     */
    public int selectedGroupPosition = -1;
    /**
     * Group position to (leg position to chosen wagon type). A leg without an entry has no
     * bookable wagon chosen, and the views show it as full.
     */
    private final Map<Integer, Map<Integer, VagonTipleriBosYerUcret>> selectedVagonTipiMap; //groups
    /**
     * Train codes compared with the first leg's train code to pick the alternate collapsed group
     * layout.
     */
    String[] turistikTrenKods = {"22016", "42015", "22816", "42815"};
    /**
     * Group position to (leg position to chosen fare type), filled in step with
     * selectedVagonTipiMap by the defaults and by clicks.
     */
    private final Map<Integer, Map<Integer, Constant.FiyatTipi>> selectedFiyatTipiMap;
    private final ProgressBar progressBar;
    private final Activity myActivity;
    /**
     * Trip id whose full wagon types stay clickable in getChildView, where other trips' full
     * wagons are disabled.
     */
    private long seferId = -1;

    public SeferSecExpandableListAdapter(Context context, Map<String, List<Trip>> items, ProgressBar progressBar, long seferId) {
        this._context = context;
        this.myActivity = (Activity) context;
        this._seferler = items;
        this.progressBar = progressBar;
        this.seferId = seferId;
        // Must be built before setDefaultSelecteds, which reaches groups through getGroup and so
        // through this list.
        indexes = new ArrayList<>(items.keySet());
        selectedFiyatTipiMap = new HashMap<>();
        selectedVagonTipiMap = new HashMap<>();

        /*
         * Her durak için varsayılan seçim ataması
         */
        setDefaultSelecteds();
    }

    //region <Selecteds>
    /**
     * Seçili vagon tipi-boş yer-ücret haritasını döndürür.
     *
     * @return HashMap<Integer, VagonTipleriBosYerUcret>
     */
    public Map<Integer, VagonTipleriBosYerUcret> getVagonTipleriBosYerMap() {
        // Returns null when no group is expanded or the expanded group has no leg with a chosen
        // wagon.
        return selectedVagonTipiMap.get(selectedGroupPosition);
    }

    /**
     * Seçili fiyat tipleri haritasını döndürür.
     *
     * @return HashMap<Integer, FiyatTipi>
     */
    public Map<Integer, Constant.FiyatTipi> getFiyatTipleriMap() {
        // Returns null under the same conditions as getVagonTipleriBosYerMap, since both maps are
        // keyed by the same group positions.
        return selectedFiyatTipiMap.get(selectedGroupPosition);
    }

    /**
     * Her trip için kalan yeri olan ilk vagon tipini ve varsayılan fiyat tipini seçer
     */
    private void setDefaultSelecteds() {
        // Walks every group i and every leg j in order. For each leg it takes the first wagon type
        // whose getKalanSayi is not zero and stores it with a fare type; a leg with no such wagon
        // gets no entry.
        for (int i = 0; i < _seferler.size(); i++) {
            // Leg index within the group, advanced once per trip whether or not a wagon was
            // chosen, so it always matches the child position.
            int j = 0;
            for (Trip trip : (List<Trip>) getGroup(i)) {
                for (VagonTipleriBosYerUcret vagonTipleriBosYerUcret : trip.getVagonTipleriBosYerUcretList()) {
                    //sıfırdan büyük kapasiteli olanı seç
                    if (vagonTipleriBosYerUcret.getKalanSayi() == 0) continue;

                    // Reuses the group's existing inner map so earlier legs' defaults are kept,
                    // then puts it back in case it was just created.
                    Map<Integer, VagonTipleriBosYerUcret> vagonTipleriMap;
                    if (selectedVagonTipiMap.containsKey(i)) {
                        vagonTipleriMap = selectedVagonTipiMap.get(i);
                    } else {
                        vagonTipleriMap = new HashMap<>();
                    }
                    vagonTipleriMap.put(j, vagonTipleriBosYerUcret);
                    selectedVagonTipiMap.put(i, vagonTipleriMap);

                    Map<Integer, Constant.FiyatTipi> fiyatTipiMap;
                    if (selectedFiyatTipiMap.containsKey(i)) {
                        fiyatTipiMap = selectedFiyatTipiMap.get(i);
                    } else {
                        fiyatTipiMap = new HashMap<>();
                    }
                    // Fare default: STANDART when all three prices are zero or the standard price
                    // is set, otherwise HESAPLI if it is priced, else ESNEK. For example standard
                    // 0, hesapli 80, esnek 120 gives HESAPLI.
                    if (vagonTipleriBosYerUcret.getStandartBiletFiyati() == 0 && vagonTipleriBosYerUcret.getHesapliBiletFiyati() == 0 && vagonTipleriBosYerUcret.getEsnekBiletFiyati() == 0) {
                        fiyatTipiMap.put(j, Constant.FiyatTipi.STANDART);
                    } else if (vagonTipleriBosYerUcret.getStandartBiletFiyati() != 0) {
                        fiyatTipiMap.put(j, Constant.FiyatTipi.STANDART);
                    } else if (vagonTipleriBosYerUcret.getHesapliBiletFiyati() != 0) {
                        fiyatTipiMap.put(j, Constant.FiyatTipi.HESAPLI);
                    } else {
                        fiyatTipiMap.put(j, Constant.FiyatTipi.ESNEK);
                    }
                    selectedFiyatTipiMap.put(i, fiyatTipiMap);
                    // Leaves the wagon loop after the first usable wagon, so only that one becomes
                    // the default for this leg.
                    break;
                }
                // Runs after the wagon loop for every trip, so j stays aligned with leg positions.
                j++;
            }
        }
    }
    //endregion

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group key through indexes, then the leg by its index in that group's list.
        return this._seferler.get(indexes.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions, consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and rebuilds its wagon views from scratch, so the row's
        // state comes entirely from the two selection maps.
        final View convertViewFinal = layoutInflater.inflate(R.layout.sefer_sec_list_item_trip, null);

        LinearLayout seferDetay_ll = convertViewFinal.findViewById(R.id.sefer_detay_ll);
        TextView tvTrenAdi = convertViewFinal.findViewById(R.id.tv_tren_adi);
        TextView tvAktarmaSirasi = convertViewFinal.findViewById(R.id.tvAktarmaSirasi);

        TextView tvDurakSaati = convertViewFinal.findViewById(R.id.tvDurakSaati);
        TextView tvInisSaati = convertViewFinal.findViewById(R.id.tv_inis_saati);
        TextView lblDetailTrip = convertViewFinal.findViewById(R.id.lblDetail_trip);
        LinearLayout layout_trenBaslik = convertViewFinal.findViewById(R.id.layout_tren_baslik);
        ImageView iv_info = convertViewFinal.findViewById(R.id.iv_info);

        final TextView lblCost = convertViewFinal.findViewById(R.id.lbl_cost);
        LinearLayout layout_bekleme = convertViewFinal.findViewById(R.id.layout_bekleme);
        TextView tv_bekleme = convertViewFinal.findViewById(R.id.tv_bekleme);


        final SegmentedButtonGroup rgTicketType = convertViewFinal.findViewById(R.id.rdogrpTicket);
        final SegmentedButton rbHesapli = convertViewFinal.findViewById(R.id.btnEconomy);
        rbHesapli.setTag(Constant.FiyatTipi.HESAPLI);
        final SegmentedButton rbStandart = convertViewFinal.findViewById(R.id.btnStandard);
        rbStandart.setTag(Constant.FiyatTipi.STANDART);
        final SegmentedButton rbEsnek = convertViewFinal.findViewById(R.id.btnOptional);
        rbEsnek.setTag(Constant.FiyatTipi.ESNEK);

        // The whole leg list is needed to show or hide transfer labels and to compute the wait
        // after the previous leg.
        final List trips = (List) getGroup(groupPosition);
        final Trip child = (Trip) getChild(groupPosition, childPosition);
        final List<VagonTipleriBosYerUcret> vagonTipleriBosYerUcretList = child.getVagonTipleriBosYerUcretList();
        // Shows the leg's 1-based order in the journey; for a single-leg journey the label is
        // hidden just below.
        tvAktarmaSirasi.setText(String.valueOf(childPosition + 1));

        //tek sefer vaadiyse aktarma text'i gizleniyor.
        if (trips.size() == 1) {
            lblCost.setVisibility(View.GONE);
            tvAktarmaSirasi.setVisibility(View.GONE);
        }

        tvTrenAdi.setText(child.getTrenAdi());
        tvDurakSaati.setText(DateTimeController.getDateText(child.getBinisTarih(), "HH:mm") + " - " + child.getBinisIstasyonu());
        tvInisSaati.setText(DateTimeController.getDateText(child.getInisTarih(), "HH:mm") + " " + child.getInisIstasyonu());
        String childDetayText = DateTimeController.getHourMinDifference(child.getBinisTarih(), child.getInisTarih(), myActivity);
        lblDetailTrip.setText(childDetayText);

        // A leg counts as full when it has no chosen wagon. Otherwise its price comes from the
        // chosen wagon and fare type, formatted to two decimals.
        boolean isDolu = !(selectedVagonTipiMap.containsKey(groupPosition) && selectedVagonTipiMap.get(groupPosition).containsKey(childPosition));
        if (!isDolu) {
            lblCost.setText(String.format("%.2f", getGroupBiletFiyati(groupPosition, childPosition)));
        } else {
            lblCost.setText(_context.getString(R.string.dolu));
        }

        // The last leg gets a different border drawable from the legs above it.
        if (isLastChild) {
            seferDetay_ll.setBackgroundResource(R.drawable.border_sefer_detay);
        } else {
            seferDetay_ll.setBackgroundResource(R.drawable.border_sefer_detay_0);
        }

        // Wait time exists only from the second leg on: boarding time minus the previous leg's
        // arrival time.
        if (childPosition > 0) {
            Date prevInisSaati = ((Trip) trips.get(childPosition - 1)).getInisTarih();
            Date binisSaati = child.getBinisTarih();
            // Difference in milliseconds. For example arriving 10:00 and boarding 10:45 gives
            // 2,700,000 ms, which is passed to the hour-minute formatter; exactly zero hides the
            // wait row.
            long beklemeSuresi = binisSaati.getTime() - prevInisSaati.getTime();
            if (beklemeSuresi == 0) {
                layout_bekleme.setVisibility(View.GONE);
            } else {
                layout_bekleme.setVisibility(View.VISIBLE);
                tv_bekleme.setText(String.format(_context.getString(R.string.bekleme_suresi), DateTimeController.getHourMinuteText(beklemeSuresi, myActivity)));
            }
        } else {
            layout_bekleme.setVisibility(View.GONE);
        }

        // Reads the leg again by position at click time and requests its stop list from the
        // service.
        layout_trenBaslik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Trip trip = (Trip) getChild(groupPosition, childPosition);
                callSeferDetaySorgulaService(trip);
            }
        });

        // Stores the fare type carried in the tag of the button at the new position for this leg,
        // then redraws so the group total picks up the new price.
        rgTicketType.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                Map<Integer, Constant.FiyatTipi> fiyatTipiMap;
                if (selectedFiyatTipiMap.containsKey(groupPosition)) {
                    fiyatTipiMap = selectedFiyatTipiMap.get(groupPosition);
                } else {
                    fiyatTipiMap = new HashMap<>();
                }
                // The button tags set above (HESAPLI, STANDART, ESNEK) hold the fare type, so the
                // stored value comes from the button and not from the position number.
                fiyatTipiMap.put(childPosition, (Constant.FiyatTipi) rgTicketType.getButton(position).getTag());
                selectedFiyatTipiMap.put(groupPosition, fiyatTipiMap);
                notifyDataSetChanged();
            }
        });
        /*
        Vagon tiplerini gösteriyor
         */
        final LinearLayout layoutVagonTipleri = convertViewFinal.findViewById(R.id.layoutVagonTipleri);
        // Insertion index for the wagon views, keeping them in the same order as the leg's wagon
        // list.
        int counter = 0;
        for (final VagonTipleriBosYerUcret vagonTipleriBosYerUcret : vagonTipleriBosYerUcretList) {
            //tekniğe uygun item view inflate ediliyor
            final View vagonTipiItemView = layoutInflater.inflate(R.layout.vagon_tipi, layoutVagonTipleri, false);
            // The wagon type id is stored as the view's tag.
            vagonTipiItemView.setTag(vagonTipleriBosYerUcret.getVagonTipId());
            TextView tvVagonTipi = vagonTipiItemView.findViewById(R.id.tvVagonTipi);
            TextView tvBosKoltuk = vagonTipiItemView.findViewById(R.id.tvBosKoltuk);
            TextView tvBosKoltukEngelli = vagonTipiItemView.findViewById(R.id.tvBosKoltuk_engelli);

            ImageView ivKoltuk = vagonTipiItemView.findViewById(R.id.ivKoltuk);
            ImageView ivKoltukEngelli = vagonTipiItemView.findViewById(R.id.ivKoltuk_engelli);
            tvVagonTipi.setText(vagonTipleriBosYerUcret.getVagonTip());
            // Regular free seats are the total remaining minus the accessible ones, floored at
            // zero. For example 10 remaining with 3 accessible shows 7 and 3.
            int engelliKoltukSayisi = vagonTipleriBosYerUcret.getKalanSayi() - vagonTipleriBosYerUcret.getKalanEngelliKoltukSayisi();
            if (engelliKoltukSayisi < 0) engelliKoltukSayisi = 0;
            tvBosKoltuk.setText(String.valueOf(engelliKoltukSayisi));
            tvBosKoltukEngelli.setText(String.valueOf(vagonTipleriBosYerUcret.getKalanEngelliKoltukSayisi()));

            // Added before the click listener is used, because the listener restyles the wagon
            // views by walking the parent layout's children.
            layoutVagonTipleri.addView(vagonTipiItemView, counter);

            vagonTipiItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlights the tapped wagon view in white and resets every sibling in the
                    // same layout to the normal border, grey text and plain seat icons.
                    int viewCount = ((LinearLayout) v.getParent()).getChildCount();
                    for (int i = 0; i < viewCount; i++) {
                        View view = ((LinearLayout) v.getParent()).getChildAt(i);
                        if (view == v) {
                            vagonTipiItemView.setBackgroundResource(R.drawable.border_vagon_tipi_selected);
                            tvVagonTipi.setTextColor(Color.WHITE);
                            tvBosKoltuk.setTextColor(Color.WHITE);
                            ivKoltuk.setImageResource(R.drawable.icon_material_event_seat_white);

                            tvBosKoltukEngelli.setTextColor(Color.WHITE);
                            ivKoltukEngelli.setImageResource(R.drawable.bos_koltuk_engelli_white);
                        } else {
                            view.setBackgroundResource(R.drawable.border_vagon_tipi_normal);
                            ((TextView) view.findViewById(R.id.tvVagonTipi)).setTextColor(ContextCompat.getColor(_context, R.color.battleship_grey));
                            ((TextView) view.findViewById(R.id.tvBosKoltuk)).setTextColor(ContextCompat.getColor(_context, R.color.battleship_grey));
                            ((ImageView) view.findViewById(R.id.ivKoltuk)).setImageResource(R.drawable.icon_material_event_seat);

                            ((TextView) view.findViewById(R.id.tvBosKoltuk_engelli)).setTextColor(ContextCompat.getColor(_context, R.color.battleship_grey));
                            ((ImageView) view.findViewById(R.id.ivKoltuk_engelli)).setImageResource(R.drawable.bos_koltuk_engelli);
                        }

                    }
                    // Records the tapped wagon as this leg's choice, creating the group's inner
                    // map when needed.
                    Map<Integer, VagonTipleriBosYerUcret> vagonTipleriMap;
                    if (selectedVagonTipiMap.containsKey(groupPosition)) {
                        vagonTipleriMap = selectedVagonTipiMap.get(groupPosition);
                    } else {
                        vagonTipleriMap = new HashMap<>();
                    }
                    vagonTipleriMap.put(childPosition, vagonTipleriBosYerUcret);
                    selectedVagonTipiMap.put(groupPosition, vagonTipleriMap);

                    // Redraws so the group row recomputes its total and full state from the new
                    // wagon choice.
                    notifyDataSetChanged();


                    // Hides each fare button whose price is zero for this wagon. If all three are
                    // zero, the standard button is shown again so at least one remains.
                    if (vagonTipleriBosYerUcret.getStandartBiletFiyati() == 0) {
                        rbStandart.setVisibility(View.GONE);
                    }

                    if (vagonTipleriBosYerUcret.getHesapliBiletFiyati() == 0) {
                        rbHesapli.setVisibility(View.GONE);
                    }
                    if (vagonTipleriBosYerUcret.getEsnekBiletFiyati() == 0) {
                        rbEsnek.setVisibility(View.GONE);
                    }

                    // Only the standard button is re-shown when every price is zero, matching the
                    // default of STANDART in setDefaultSelecteds.
                    if (vagonTipleriBosYerUcret.getStandartBiletFiyati() == 0 && vagonTipleriBosYerUcret.getHesapliBiletFiyati() == 0 && vagonTipleriBosYerUcret.getEsnekBiletFiyati() == 0) {
                        rbStandart.setVisibility(View.VISIBLE);
                    }

                    // Makes sure the leg has a fare type, defaulting to STANDART, before it is
                    // reflected on the segmented control.
                    Map<Integer, Constant.FiyatTipi> fiyatTipiMap = selectedFiyatTipiMap.get(groupPosition);
                    if (fiyatTipiMap == null) {
                        fiyatTipiMap = new HashMap<>();
                        selectedFiyatTipiMap.put(groupPosition, fiyatTipiMap);
                    }
                    if (!fiyatTipiMap.containsKey(childPosition)) {
                        fiyatTipiMap.put(childPosition, Constant.FiyatTipi.STANDART);
                    }
                    Constant.FiyatTipi oldAvailableFiyatTipi = fiyatTipiMap.get(childPosition);

                    // Moves the control to the stored fare type: STANDART to position 0, ESNEK to
                    // 1, HESAPLI to 2.
                    if (oldAvailableFiyatTipi == Constant.FiyatTipi.STANDART) {
                        rgTicketType.setPosition(0, true);
                    } else if (oldAvailableFiyatTipi == Constant.FiyatTipi.ESNEK) {
                        rgTicketType.setPosition(1, true);
                    } else if (oldAvailableFiyatTipi == Constant.FiyatTipi.HESAPLI) {
                        rgTicketType.setPosition(2, true);
                    }
                }
            });

            // A wagon type with no seats of either kind is disabled, unless its trip is the one
            // whose seferId was passed in. The leg's fare choice is locked to STANDART only when
            // the leg has no selected wagon type.
            if (vagonTipleriBosYerUcret.getKalanSayi() == 0 && vagonTipleriBosYerUcret.getKalanEngelliKoltukSayisi() == 0) {
                // Only trips other than the one whose seferId was passed in have their full wagons
                // disabled.
                if (child.getSeferId() != seferId) {
                    vagonTipiItemView.setEnabled(false);
                    if (!hasSelectedVagonTipi(groupPosition, childPosition)) {
                        rgTicketType.setEnabled(false);
                        rbStandart.setVisibility(View.VISIBLE);
                        rbHesapli.setVisibility(View.GONE);
                        rbEsnek.setVisibility(View.GONE);
                    }
                } else {
                    tvVagonTipi.setTextColor(ContextCompat.getColor(_context, R.color.battleship_grey));
                    tvBosKoltuk.setTextColor(ContextCompat.getColor(_context, R.color.battleship_grey));
                }
            } else {
                tvVagonTipi.setTextColor(ContextCompat.getColor(_context, R.color.battleship_grey));
                tvBosKoltuk.setTextColor(ContextCompat.getColor(_context, R.color.battleship_grey));
            }

            // When this wagon is the leg's stored choice, the click is replayed so the highlight,
            // fare buttons and fare position are restored on every redraw.
            if (hasSelectedVagonTipi(groupPosition, childPosition)) {
                if (vagonTipleriBosYerUcret.getVagonTipId() == selectedVagonTipiMap.get(groupPosition).get(childPosition).getVagonTipId()) {
                    vagonTipiItemView.performClick();
                }
            }
            // Keeps the insertion index in step with the wagon list.
            counter++;
        }
        return convertViewFinal;
    }

    //region <Has, Is Methods>
    private boolean hasSelectedVagonTipi(int groupPosition, int childPosition) {
        // Checks both levels because a group can have an inner map without an entry for every leg.
        return selectedVagonTipiMap.containsKey(groupPosition) && selectedVagonTipiMap.get(groupPosition).containsKey(childPosition);
    }

    private boolean hasSelectedFiyatTipi(int groupPosition, int childPosition) {
        return selectedFiyatTipiMap.containsKey(groupPosition) && selectedFiyatTipiMap.get(groupPosition).containsKey(childPosition);
    }

    /**
     * Maps the checked radio button's index in the group to a price: index 0 to hesapli, 1 to
     * standard, anything else to esnek. A price of zero means unavailable, and having no checked
     * button returns false.
     */
    private boolean isFiyatTipiAvailable(RadioGroup rg, VagonTipleriBosYerUcret vagonTipleriBosYerUcret) {
        RadioButton radioButton = getRadioButton(rg);
        if (radioButton == null)
            return  false;
        // The index comes from the button's place among the group's children, so the mapping
        // depends on the layout's child order.
        int position = rg.indexOfChild(radioButton);
        if (position == 0) {
            return vagonTipleriBosYerUcret.getHesapliBiletFiyati() != 0;
        } else if (position == 1) {
            return vagonTipleriBosYerUcret.getStandartBiletFiyati() != 0;
        } else {
            return vagonTipleriBosYerUcret.getEsnekBiletFiyati() != 0;
        }
    }

    /**
     * A checked id of -1 means nothing is checked, and null is returned then.
     */
    private RadioButton getRadioButton(RadioGroup rg) {
        int checkedRadioButtonId = rg.getCheckedRadioButtonId();
        if (checkedRadioButtonId == -1)
            return null;
        return rg.findViewById(checkedRadioButtonId);
    }

    //endregion

    /**
     * Seçili gruptaki her trip için vagon tipi seçilmemişse dolu kabul edilir
     *
     * @return true or false
     */

    public boolean isDolu() {
        // Works on the group last drawn expanded, so selectedGroupPosition must point at a group
        // before this is called.
        List trips = (List) getGroup(selectedGroupPosition);
        // Full when the group has no choices or fewer chosen legs than legs. For example two legs
        // with a wagon chosen only for the first gives sizes 1 and 2, so true.
        boolean isDolu = !selectedVagonTipiMap.containsKey(selectedGroupPosition) || trips.size() != selectedVagonTipiMap.get(selectedGroupPosition).size();
        return isDolu;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Leg count for the group, read through indexes like getGroup.
        return this._seferler.get(indexes.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the raw list of Trip legs for the group; callers cast it.
        return _seferler.get(indexes.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return this._seferler.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Layout by state: expanded groups use the selected layout, collapsed ones use the
        // alternate layout when the first leg's train code is in turistikTrenKods, otherwise the
        // plain layout.
        List trips = (List) getGroup(groupPosition);
        View convertViewFinal;
        if (isExpanded) {
            convertViewFinal = layoutInflater.inflate(R.layout.sefer_sec_list_item_selected, null);
        } else if (ArrayUtils.contains(turistikTrenKods, ((Trip) trips.get(0)).getTrenKodu())){
            convertViewFinal = layoutInflater.inflate(R.layout.sefer_sec_list_item_turistik, null);
        } else {
            convertViewFinal = layoutInflater.inflate(R.layout.sefer_sec_list_item, null);
        }
        TextView tvGunNotu = convertViewFinal.findViewById(R.id.lblGunNotu);
        TextView tvDepTime = convertViewFinal.findViewById(R.id.lblDepTime);
        TextView tvArrTime = convertViewFinal.findViewById(R.id.lblArrTime);
        TextView tvDetail = convertViewFinal.findViewById(R.id.lblDetail);
        TextView tvAktarma = convertViewFinal.findViewById(R.id.lblAktarma);
        TextView tvCost = convertViewFinal.findViewById(R.id.lblCost);

        ImageView iv_yht = convertViewFinal.findViewById(R.id.iv_yht);
        ImageView iv_anahat = convertViewFinal.findViewById(R.id.iv_anahat);

        LinearLayout kisi_basi_ll = convertViewFinal.findViewById(R.id.kisi_basi_ll);
        LinearLayout koltuk_sayisi = convertViewFinal.findViewById(R.id.koltuk_sayisi);
        TextView tvBosKoltuk = convertViewFinal.findViewById(R.id.tvBosKoltuk);
        TextView tvBosKoltukEngelli = convertViewFinal.findViewById(R.id.tvBosKoltuk_engelli);

        // Journey span runs from the first leg's boarding time to the last leg's arrival time, so
        // transfers are included in the duration.
        Date depTime = ((Trip) trips.get(0)).getBinisTarih();
        Date arrTime = ((Trip) trips.get(trips.size() - 1)).getInisTarih();

        String detay = DateTimeController.getHourMinDifference(depTime, arrTime, myActivity);
        // The group is bookable only when every leg has a chosen wagon. This is the same size rule
        // as isDolu, applied to this group.
        boolean isDolu = !(selectedVagonTipiMap.containsKey(groupPosition) && selectedVagonTipiMap.get(groupPosition).size() == trips.size());
        double cost = 0.0;
        int counter = 0;
        // Shows the YHT icon if any leg is YHT and the other icon if any leg is not, so a mixed
        // journey shows both.
        for (Trip trip : (List<Trip>) trips) {
            if (trip.getTrenTipi() == Constant.TrenTipi.YHT) {
                iv_yht.setVisibility(View.VISIBLE);
            } else {
                iv_anahat.setVisibility(View.VISIBLE);
            }
            List<VagonTipleriBosYerUcret> vagonTipleriBosYerUcretList = trip.getVagonTipleriBosYerUcretList();
            if (!isDolu) {
                for (VagonTipleriBosYerUcret vagonTipleriBosYerUcret : vagonTipleriBosYerUcretList) {
                    // For each leg, finds the listed wagon with the chosen wagon's type id and
                    // adds its price for the leg's fare type. For example legs priced 100.00 and
                    // 50.00 total 150.00 TL.
                    if (hasSelectedVagonTipi(groupPosition, counter)) {
                        if (vagonTipleriBosYerUcret.getVagonTipId() == selectedVagonTipiMap.get(groupPosition).get(counter).getVagonTipId()) {
                            cost += Util.getBiletFiyati(vagonTipleriBosYerUcret, selectedFiyatTipiMap.get(groupPosition).get(counter));
                            break;
                        }
                    }
                }
            }
            counter++;
        }
        tvGunNotu.setText(((Trip) trips.get(0)).getGunNotu());
        tvDepTime.setText(DateTimeController.getDateText(depTime, "HH:mm", Locale.US));
        tvArrTime.setText(DateTimeController.getDateText(arrTime, "HH:mm", Locale.US));
        tvDetail.setText(detay);
        // The transfer count is legs minus one and is set only when there is more than one leg.
        if (trips.size() > 1) {
            tvAktarma.setText((trips.size() - 1) + " " + myActivity.getString(R.string.aktarma));
        }
        if (!isDolu) {
            tvCost.setText(String.format("%.2f", cost) + " TL");
            if (trips.size() > 1) {
                koltuk_sayisi.setVisibility(View.GONE);
            } else {
                koltuk_sayisi.setVisibility(View.VISIBLE);
                // For a single-leg journey, free seats are summed over all its wagon types and
                // split into regular and accessible the same way as in the child rows.
                int bosKoltuk = 0, bosEngelliKoltuk = 0;
                for (VagonTipleriBosYerUcret vagonTipleriBosYerUcret : ((Trip) trips.get(0)).getVagonTipleriBosYerUcretList()) {
                    bosKoltuk += vagonTipleriBosYerUcret.getKalanSayi();
                    bosEngelliKoltuk += vagonTipleriBosYerUcret.getKalanEngelliKoltukSayisi();
                }
                // Floored at zero in case the accessible count exceeds the total.
                int engelliKoltukSayisi = bosKoltuk - bosEngelliKoltuk;
                if (engelliKoltukSayisi < 0) engelliKoltukSayisi = 0;
                tvBosKoltuk.setText(String.valueOf(engelliKoltukSayisi));
                tvBosKoltukEngelli.setText(String.valueOf(bosEngelliKoltuk));
            }

        } else {
            tvCost.setText(myActivity.getString(R.string.dolu));
            kisi_basi_ll.setVisibility(View.GONE);
            koltuk_sayisi.setVisibility(View.GONE);
        }

        // Expanding a group makes it the selected one. Collapsing clears the selection only if it
        // was this group, so collapsing another group leaves it alone.
        if (isExpanded) {
            selectedGroupPosition = groupPosition;
        } else {
            if (groupPosition == selectedGroupPosition)
                selectedGroupPosition = -1;
        }

        return convertViewFinal;
    }

    private double getGroupBiletFiyati(int groupPosition, int position) {
        // Expects both maps to hold an entry for this leg; getChildView calls it only after
        // checking the wagon map.
        Constant.FiyatTipi groupFiyatTipi = selectedFiyatTipiMap.get(groupPosition).get(position);
        VagonTipleriBosYerUcret vagonTipleriBosYerUcret = selectedVagonTipiMap.get(groupPosition).get(position);
        return Util.getBiletFiyati(vagonTipleriBosYerUcret, groupFiyatTipi);
    }

    /**
     * Seçilen trip'e ait güzergah istasyonlarını gösterir
     */
    private void showIstasyonlarDialog(List<SeferDetay> istasyonlar, Trip trip) {
        // Bottom sheet with the train name and a list of stops, with the leg's boarding and
        // alighting station ids passed to the list adapter.
        final BottomSheetDialog dialog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.sefer_istasyonlar, null);

        TextView tvTrenAdi = root.findViewById(R.id.tv_tren_adi);
        ImageView close_btn = root.findViewById(R.id.close_btn);
        ListView lvIstasyonlar = root.findViewById(R.id.lv_istasyonlar);

        tvTrenAdi.setText(trip.getTrenAdi());

        // The station ids let the adapter relate each stop to this leg's boarding and alighting
        // stations.
        SeferIstasyonlarAdapter seferIstasyonlarAdapter = new SeferIstasyonlarAdapter(_context, istasyonlar, trip.getBinisIstasyonuId(), trip.getInisIstasyonuId());
        lvIstasyonlar.setAdapter(seferIstasyonlarAdapter);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(root);
        dialog.show();
    }

    public void callSeferDetaySorgulaService(final Trip trip) {
        // The window is captured once so each completion path can pass it when stopping the
        // progress view.
        final Window window = myActivity.getWindow();
        String urlPath = "https://api.example/WebServisWeb/rest/EybisRestApplication/seferDetaySorgula";
        Util.startProcessView(progressBar, window);
        // Every path ends the progress view: the null response, the finally block, the error
        // listener, and the body-building catch.
        StringRequestWithPublicAuth stringRequest = new StringRequestWithPublicAuth(Request.Method.POST, urlPath, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject rez) {
                // A null response only stops the progress view and shows nothing.
                if (rez == null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }
                try {
                    List<SeferDetay> list = new ArrayList<>();
                    JSONObject sefer_detay;
                    // Parsing errors here, such as a missing key, are caught below and shown in an
                    // error dialog with the exception message.
                    JSONArray sefer_detay_listesi = rez.getJSONArray("seferDetaySonucList");

                    for (int i = 0; i < sefer_detay_listesi.length(); i++) {
                        sefer_detay = sefer_detay_listesi.getJSONObject(i);
                        String durum = sefer_detay.getString("durum");
                        // Only entries whose durum string equals "1" become stops; the others are
                        // skipped.
                        if (durum.equals("1")) {
                            SeferDetay seferDetay = new SeferDetay();
                            // Uses the departure time when present, except at this leg's alighting
                            // station, which shows the arrival time. For example the last stop of
                            // the leg shows varisSaati.
                            if (sefer_detay.has("hareketSaati") && trip.getInisIstasyonuId() != sefer_detay.getLong("istasyonId"))
                                seferDetay.setHareketSaati(sefer_detay.getString("hareketSaati"));
                            else
                                seferDetay.setHareketSaati(sefer_detay.getString("varisSaati"));
                            seferDetay.setIstasyonAdi(sefer_detay.getString("istasyonAdi"));
                            seferDetay.setIstasyonId(sefer_detay.getLong("istasyonId"));
                            list.add(seferDetay);
                        }
                    }

                    // Runs only after the whole list parsed without an exception, so a partly
                    // parsed list is never shown.
                    showIstasyonlarDialog(list, trip);
                } catch (Exception e) {
                    DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Runs after both success and failure inside the try, so the progress view
                    // never stays on after a response arrives.
                    Util.stopProcessView(progressBar, window);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures only stop the progress view; nothing is shown to the
                // user.
                Util.stopProcessView(progressBar, window);
            }
        }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Builds the JSON body on demand: channel code, device details, language and the
                // trip id whose stops are asked for.
                try {
                    JSONObject object = new JSONObject();
                    // The channel code is sent as the string "3".
                    object.put("kanalKodu", "3");
                    object.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    object.put("dil", Util.getDil());
                    object.put("seferId", trip.getSeferId());

                    String s = object.toString();
                    // Encodes the JSON as UTF-8 to match the content type declared below.
                    return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
                } catch (Exception uee) {
                    Util.stopProcessView(progressBar, window);
                    uee.printStackTrace();
                    // On failure an empty body is sent after stopping the progress view.
                    return new byte[0];
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // The request goes through the app's shared queue under this tag.
        MainApp.getInstance().addToRequestQueue(stringRequest, "KlSeferDetaySorgula");
    }

    @Override
    public boolean hasStableIds() {
        // False because both group and child ids are plain positions that change when the data
        // changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
