/*
 * Shows the outcome of a payment or reservation as a list of tickets grouped by PNR, and confirms
 * success once. onCreateView inflates the layout, wires the list through initiateLayoutProperties,
 * then decodes the JSON ticket list passed in the arguments. getGrouppedBiletMap groups the
 * tickets by PNR and, as a side effect, fills the outbound and return transfer maps, which are
 * handed to the adapter together with the grouped map. The expand listener lets only one PNR group
 * stay open at a time and clears the adapter's selection when the open group changes. Any failure
 * while reading the arguments or building the list is shown in an error dialog instead of being
 * thrown.
 */
package tr.gov.sylevo.tasimacilik.fragment.biletGoruntuleme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.ExpandableTicketsListAdapter;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;

public class OdemeSonucFragment extends Fragment {

    private View parentView;
    private ExpandableListView biletlerimListView;
    private List<BiletRez> biletRezList;
    private Activity myActivity;
    private ExpandableTicketsListAdapter expandableTicketsListAdapter;
    private InputMethodManager imm;
    /**
     * True when the arguments describe a completed ticket sale rather than a reservation; it picks
     * which record (ticket or reservation) is read from each entry and which success text is
     * shown.
     */
    private boolean isOdeme = false;
    private boolean hideSorgula = false;
    private ProgressBar progressBar;
    private Constant.IslemTipi islemTipi = Constant.IslemTipi.REZERVASYON;


    /**
     * Position of the currently expanded group, or -1 when none has been expanded yet.
     */
    private int lastExpandedPosition = -1;
    //aktarma bilgileri için
    private Map<String, Map<Integer,BiletRezervasyon>> gidisTripMap = new LinkedHashMap<>();
    /**
     * Both transfer maps share one shape, PNR → (transfer sequence number → leg record), and keep
     * PNRs in first-seen order; they are filled by getGrouppedBiletMap and passed to the adapter
     * as the same instances.
     */
    private Map<String, Map<Integer,BiletRezervasyon>> donusTripMap = new LinkedHashMap<>();
    /**
     * Kept on the fragment instance rather than the view, so a view recreated for the same
     * fragment does not show the success dialog a second time.
     */
    private boolean isMessageShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_odeme_sonuc,
                container, false);
        // Must run after parentView is inflated, because it looks up the list and progress bar
        // inside that view.
        initiateLayoutProperties();
        try {
            TextView label = parentView.findViewById(R.id.label);
            Bundle bundle = getArguments();
            // A missing arguments bundle makes this throw a NullPointerException, which the catch
            // below turns into an error dialog.
            isOdeme = bundle.getBoolean("isOdeme");
            islemTipi = isOdeme ? Constant.IslemTipi.SATIS : Constant.IslemTipi.REZERVASYON;
            hideSorgula = bundle.getBoolean("hideSorgula");
            if(bundle.containsKey("biletRezList")){
                String biletRezString = bundle.getString("biletRezList");
                // A TypeToken is needed so Gson knows the element type of the generic list; a raw
                // list type would not produce BiletRez objects.
                Type listType = new TypeToken<ArrayList<BiletRez>>(){}.getType();
                biletRezList = new Gson().fromJson(biletRezString, listType);
                // getGrouppedBiletMap runs while the arguments are being evaluated, so both
                // transfer maps are already filled when the adapter receives them.
                expandableTicketsListAdapter = new ExpandableTicketsListAdapter(myActivity, getGrouppedBiletMap(), isOdeme, gidisTripMap, donusTripMap, progressBar, false);
                biletlerimListView.setAdapter(expandableTicketsListAdapter);
                // The dialog is shown only for a non-empty result; an empty list still gets an
                // adapter but no confirmation.
                if(biletRezList.size()>0 && isMessageShown==false) {
                    if (isOdeme) {
                        DialogManager.showSuccess(myActivity, getString(R.string.process_success), getString(R.string.bilet_basarili));
                    } else {
                        DialogManager.showSuccess(myActivity, getString(R.string.process_success), getString(R.string.rezervasyon_basarili));
                    }
                    isMessageShown=true;
                }
            }
            if(!isOdeme){
                label.setText(getString(R.string.reservations));
            }
        } catch (Exception e) {
            String errorMessage = String.format(getString(R.string.content_response_parse_error), getString(R.string.tickets), e.getMessage());
            DialogManager.showError(myActivity, getString(R.string.title_error), errorMessage);
            e.printStackTrace();
        }
        return parentView;
    }

    private void initiateLayoutProperties(){
        // Reads the host activity here, so this method must not run before the fragment is
        // attached.
        myActivity = getActivity();
        biletlerimListView = parentView.findViewById(R.id.biletlerim_list_view);
        imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        progressBar = parentView.findViewById(R.id.progressBarTicket);

        biletlerimListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously open group only when a different one opens; for
                // example, with group 0 open, expanding group 2 collapses 0, clears the selection
                // and records 2, while re-expanding 0 after its own collapse changes nothing.
                if(lastExpandedPosition!=-1 && groupPosition!=lastExpandedPosition){
                    biletlerimListView.collapseGroup(lastExpandedPosition);
                    // The selection belongs to one group, so it is dropped whenever the open group
                    // changes.
                    expandableTicketsListAdapter.selectedBiletRezMap.clear();
                }
                lastExpandedPosition=groupPosition;
            }
        });
        biletlerimListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
    }

    /**
     * Returns the tickets grouped by PNR in first-seen order, and fills gidisTripMap and
     * donusTripMap along the way. For example, two passengers on PNR A, each holding outbound legs
     * with transfer numbers 0 and 1, give A → [4 tickets] and an outbound map A → {0, 1}. A null
     * nested field throws, which the caller catches.
     */
    private Map<String,List<BiletRez>> getGrouppedBiletMap() throws Exception{
        Map<String, List<BiletRez>> biletRezMap = new LinkedHashMap<>();
        for(BiletRez biletRez : biletRezList) {
            String pnrNO = biletRez.biletRezOzeti.pnrNO;
            if(biletRezMap.containsKey(pnrNO)){
                List<BiletRez> biletRezArrayList = biletRezMap.get(pnrNO);
                biletRezArrayList.add(biletRez);
            }else{
                List<BiletRez> biletRezArrayList = new ArrayList<>();
                biletRezArrayList.add(biletRez);
                biletRezMap.put(pnrNO, biletRezArrayList);
            }

            //Aktarma bilgileri getiriliyor...
            //bilet
            if(isOdeme) {
                // Sales read the ticket record and reservations read the reservation record; the
                // two branches are otherwise identical.
                int aktarmaSiraNo = biletRez.biletRezYerBilgileri.biletWSDVO.getAktarmaSiraNo();
                // seyahat turu 0 ve 2 gidis, digerleri donus
                if(biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur()==0 || biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 2){
                    if(gidisTripMap.containsKey(pnrNO)) {
                        Map<Integer, BiletRezervasyon> trips = gidisTripMap.get(pnrNO);
                        // The first record seen for a transfer number wins; later passengers on
                        // the same leg do not replace it, so each leg appears once per PNR.
                        if(!trips.containsKey(aktarmaSiraNo)) {
                            trips.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                        }
                    }else{
                        Map<Integer,BiletRezervasyon> tripMap = new LinkedHashMap<>();
                        tripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                        gidisTripMap.put(pnrNO,tripMap );
                    }
                }else{
                    //donus
                    if(donusTripMap.containsKey(pnrNO)) {
                        Map<Integer, BiletRezervasyon> trips = donusTripMap.get(pnrNO);
                        if(!trips.containsKey(aktarmaSiraNo)) {
                            trips.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                        }
                    }else{
                        Map<Integer,BiletRezervasyon> tripMap = new LinkedHashMap<>();
                        tripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                        donusTripMap.put(pnrNO,tripMap );
                    }
                }
            }else{
                //rezervasyon
                int aktarmaSiraNo = biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getAktarmaSiraNo();
                // Same travel-type rule as the sale branch: 0 and 2 go to the outbound map and
                // every other value goes to the return map.
                if(biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getSeyahatTur()==0 || biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getSeyahatTur() == 2){
                    if(gidisTripMap.containsKey(pnrNO)) {
                        Map<Integer, BiletRezervasyon> trips = gidisTripMap.get(pnrNO);
                        if(!trips.containsKey(aktarmaSiraNo)) {
                            trips.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                        }
                    }else{
                        Map<Integer,BiletRezervasyon> tripMap = new LinkedHashMap<>();
                        tripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                        gidisTripMap.put(pnrNO,tripMap );
                    }
                }else{
                    //donus
                    if(donusTripMap.containsKey(pnrNO)) {
                        Map<Integer, BiletRezervasyon> trips = donusTripMap.get(pnrNO);
                        if(!trips.containsKey(aktarmaSiraNo)) {
                            trips.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                        }
                    }else{
                        Map<Integer,BiletRezervasyon> tripMap = new LinkedHashMap<>();
                        tripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                        donusTripMap.put(pnrNO,tripMap );
                    }
                }
            }
        }

        return biletRezMap;
    }
}
