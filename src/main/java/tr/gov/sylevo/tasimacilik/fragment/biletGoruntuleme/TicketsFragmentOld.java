/*
 * Shows tickets or reservations, chosen by the isOdeme argument, in an expandable list grouped by
 * PNR. onCreateView wires the views, then either decodes a JSON list from the arguments or queries
 * the server: by member number for a saved user, or by PNRs stored on the device for a guest. The
 * query form searches by PNR plus surname or by date range. Stored PNRs missing from a response
 * are fetched by a second request and merged before parseBiletRez filters, groups and hands the
 * list to the adapter.
 */
package tr.gov.sylevo.tasimacilik.fragment.biletGoruntuleme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.ExpandableTicketsListAdapter;
import tr.gov.sylevo.tasimacilik.calendar.CalendarListener;
import tr.gov.sylevo.tasimacilik.calendar.CustomCalendarView;
import tr.gov.sylevo.tasimacilik.database.Parameters;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuthNoDialog;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class TicketsFragmentOld extends Fragment {

    //LAYOUTS
    private LinearLayout layoutDate, layoutPnr, layoutWrapper;
    /**
     * Header row of the query form; clicking it toggles layoutWrapper through expand and collapse,
     * and both are hidden when the hideSorgula argument is true.
     */
    private RelativeLayout layoutSorgulaBaslik;

    //EDIT TEXTS
    private EditText pnrno;
    /**
     * Surname typed with the PNR; both are upper-cased before they go into the search request.
     */
    private EditText soyad;
    /**
     * Shows the chosen start date in device-locale "dd MMMM yyyy" form; the value actually sent is
     * kept separately in startDate.
     */
    private TextView baslangicTarih;
    private TextView bitisTarih;
    /**
     * Label of the end date, made visible together with bitisTarih only once a start date has been
     * picked.
     */
    private TextView bitisTarihTxt;
    private TextView txtBaslik;
    /**
     * Search button whose text follows isOdeme; its click listener validates the form and sends
     * the query.
     */
    private TextView tvSorgula;
    /**
     * Caret swapped between up and down icons by expand and collapse to mirror the form's
     * visibility.
     */
    private ImageView ivCaretUpDown;

    //LISTS
    private ExpandableTicketsListAdapter expandableTicketsListAdapter;
    private ExpandableListView biletlerimListView;
    /**
     * Current result list; a query response replaces it, a member follow-up appends to it, and
     * parseBiletRez removes entries without the DVO matching isOdeme before grouping.
     */
    private List<BiletRez> biletRezList;
    private Map<String, List<BiletRez>> grouppedBiletMap;

    //RADIO BUTTONS
    private RadioButton radioButton_pnr, radioButton_date;
    /**
     * Holds the PNR and date radio buttons; its listener keeps pnrIsChecked in step with the
     * checked button.
     */
    private RadioGroup radioGroup;

    //CUSTOM CALENDAR VIEW
    private CustomCalendarView calendarView;

    //CALENDAR
    private Calendar currentCalendar;

    //VIEWS
    private View parentView;

    //PROGRESS BAR
    private ProgressBar progressBar;

    /**
     * Set in initiateLayoutProperties before anything else uses it; every listener and network
     * callback reads it for dialogs, focus and the window.
     */
    private Activity myActivity;
    /**
     * Used to close the soft keyboard of the focused view before the form is hidden, searched or
     * switched to date mode.
     */
    private InputMethodManager imm;

    //STRINGS
    private String startDate, endDate;

    //BOOLEANS
    private boolean pnrIsChecked = true, startDateB = true, isOdeme = false, hideSorgula = false;
    /**
     * Derived from isOdeme in onCreateView; its ordinal is sent as islemTipi in every request and
     * selects which locally stored PNRs are read.
     */
    private Constant.IslemTipi islemTipi = Constant.IslemTipi.REZERVASYON;

    /**
     * Null when no user is saved, which hides the date search and makes the first load use only
     * locally stored PNRs.
     */
    private User userSaved; //User that is saved in preferences

    /**
     * Group position expanded last, or -1 before any group has been expanded.
     */
    private int lastExpandedPosition =-1; //Variable to collapse others items
    /**
     * Per PNR, the segments whose seyahatTur is 0 or 2, keyed by aktarmaSiraNo; filled by
     * getGrouppedBiletMap and passed to each adapter this fragment creates.
     */
    private Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap = new LinkedHashMap<>();
    /**
     * Same structure as gidisTripMap, holding the segments with every other seyahatTur value.
     */
    private Map<String, Map<Integer, BiletRezervasyon>> donusTripMap = new LinkedHashMap<>();

    /**
     * Makes the success dialog for a passed-in list appear once per fragment instance, even when
     * onCreateView runs again.
     */
    private boolean isMessageShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view in a fixed order: views are looked up before listeners and the calendar use
     * them, and arguments are read last because they decide labels and whether a network query
     * runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parentView = inflater.inflate(R.layout.fragment_tickets,container,false);

        //Initiate EditText, ListView, RadioButtons etc.
        initiateLayoutProperties();
        // Needs the fields set by initiateLayoutProperties, since every listener registers on or
        // reads them.
        setOnClickListeners();

        //initialize calendar
        initializeCalendar();

        // Any failure below, including a missing argument bundle or malformed list JSON, ends in
        // the parse error dialog in the catch block, and the inflated view is still returned.
        try {
            TextView label = parentView.findViewById(R.id.label);

            Bundle bundle = getArguments();

            // Bundle.getBoolean yields false for an absent key, so without isOdeme the fragment
            // shows reservations.
            isOdeme = bundle.getBoolean("isOdeme");
            islemTipi = isOdeme ? Constant.IslemTipi.SATIS : Constant.IslemTipi.REZERVASYON;

            hideSorgula = bundle.getBoolean("hideSorgula");

            // A caller that already has the results passes them as a JSON array string; they are
            // shown directly and no request is made.
            if(bundle.containsKey("biletRezList")) {
                String gsonStr = bundle.getString("biletRezList");
                Gson gson = new Gson();
                Type biletRezListType = new TypeToken<ArrayList<BiletRez>>(){}.getType();

                // Unlike parseBiletRez, nothing is filtered here, so every entry must carry the
                // DVO that matches isOdeme or grouping throws into the catch block.
                biletRezList  = gson.fromJson(gsonStr, biletRezListType);

                expandableTicketsListAdapter = new ExpandableTicketsListAdapter(myActivity,
                        getGrouppedBiletMap(), isOdeme,
                        gidisTripMap, donusTripMap, progressBar, false);
                biletlerimListView.setAdapter(expandableTicketsListAdapter);

                // The success dialog appears only for a non-empty list and only the first time,
                // guarded by isMessageShown.
                if(biletRezList.size() > 0 && !isMessageShown) {
                    if(isOdeme) { //BILET
                        DialogManager.showSuccess(myActivity,
                                getString(R.string.process_success),
                                getString(R.string.bilet_basarili));
                    } else { //REZERVASYON
                        DialogManager.showSuccess(myActivity,
                                getString(R.string.process_success),
                                getString(R.string.rezervasyon_basarili));
                    }

                    isMessageShown = true;
                }
            } else {
                // No list supplied, so the first query is started from the saved user or the
                // stored PNRs.
                createInitialBiletSorgulaMethod();
            }


            // Only the reservation mode sets the screen label; both modes title the form header
            // and search button to match the mode.
            if(!isOdeme) { //REZERVASYONLARIM
                label.setText(getString(R.string.reservations));

                txtBaslik.setText(getString(R.string.rez_sor));
                tvSorgula.setText(getString(R.string.rez_sor));
            } else { //BİLETLERİM
                txtBaslik.setText(getString(R.string.bilet_sor));
                tvSorgula.setText(getString(R.string.bilet_sor));
            }

            // Callers can suppress the whole query form, leaving just the list.
            if(hideSorgula) {
                layoutSorgulaBaslik.setVisibility(View.GONE);
                layoutWrapper.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // The format string takes a subject name and the exception message; here the subject
            // is the tickets label.
            String errorMessage = String.format(getString(R.string.content_response_parse_error),
                    getString(R.string.tickets), e.getMessage());
            DialogManager.showError(myActivity, getString(R.string.title_error), errorMessage);
            e.printStackTrace();
        }

        return parentView;
    }

    /**
     * Looks up every view field, captures the activity, hides date search for guests, and installs
     * the accordion behaviour on the list.
     */
    private void initiateLayoutProperties() {
        //LAYOUT
        layoutSorgulaBaslik = parentView.findViewById(R.id.layout_sorgula_baslik);
        txtBaslik = parentView.findViewById(R.id.txt_baslik);

        layoutWrapper = parentView.findViewById(R.id.layout_wrapper);

        ivCaretUpDown = parentView.findViewById(R.id.iv_caret_up_down);

        //Radio btn
        radioGroup = parentView.findViewById(R.id.radio_group_sorgu);

        //PNR no - soyad edit texts
        pnrno = parentView.findViewById(R.id.pnr_no);
        soyad = parentView.findViewById(R.id.soyad);

        //RADIO BUTTONS
        radioButton_pnr = parentView.findViewById(R.id.radioButton_pnr);
        radioButton_date = parentView.findViewById(R.id.radioButton_date);
        layoutDate = parentView.findViewById(R.id.layout_date);
        layoutPnr = parentView.findViewById(R.id.layout_pnr);

        //TARIH
        baslangicTarih = parentView.findViewById(R.id.start_date);
        bitisTarih = parentView.findViewById(R.id.end_date);
        bitisTarihTxt = parentView.findViewById(R.id.end_date_label);

        //CALENDAR
        calendarView = parentView.findViewById(R.id.calendarView);

        //SEARCH BUTTON
        tvSorgula = parentView.findViewById(R.id.tv_sorgula);

        myActivity = getActivity();

        //IF USER NOT LOGGED IN, DISABLE DATE
        this.userSaved = PreferencesManager.getUser(myActivity);
        // Without a saved user there is no customer number to query by date, so only the PNR
        // search remains available.
        if(userSaved == null) {
            radioButton_date.setVisibility(View.GONE);
            layoutDate.setVisibility(View.GONE);
        }

        //LIST VIEW - BILET
        biletlerimListView = parentView.findViewById(R.id.biletlerim_list_view);

        //INPUT METHOD MANAGER - FOR SYSTEM KEYBOARD
        imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        //PROGRESS BAR
        progressBar = parentView.findViewById(R.id.progressBarTicket);

        // Keeps at most one group open. Example: group 0 is open and the user expands group 2, so
        // group 0 collapses, the adapter's selections are cleared and lastExpandedPosition becomes
        // 2; re-expanding the same group clears nothing.
        biletlerimListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if(lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition){
                    biletlerimListView.collapseGroup(lastExpandedPosition);
                    expandableTicketsListAdapter.selectedBiletRezMap.clear();
                }
                lastExpandedPosition = groupPosition;
            }
        });

        // Collapsing does not reset lastExpandedPosition, so the next expansion of a different
        // group still calls collapseGroup on it and clears the selections.
        biletlerimListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
    }

    /**
     * Shows the query form; called only from the header click.
     */
    private void expand() {
        layoutWrapper.setVisibility(View.VISIBLE);
        ivCaretUpDown.setImageResource(R.drawable.icon_caret_up);
    }

    /**
     * Hides the query form; also called after a successful response so the result list gets the
     * space.
     */
    private void collapse() {
        layoutWrapper.setVisibility(View.GONE);
        ivCaretUpDown.setImageResource(R.drawable.icon_caret);
    }

    private void setOnClickListeners() {
        // Toggles the form; when closing, focus is cleared and the keyboard hidden first so it
        // does not stay open over a hidden field.
        layoutSorgulaBaslik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(layoutWrapper.getVisibility() == View.GONE) {
                    expand();
                } else {
                    //Hide keyboard
                    View view = myActivity.getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                    }

                    collapse();
                }
            }
        });

        // Validates the selected search mode, builds the request body and sends it through
        // createMyTicketsRequest with isFromQuery true, so results are read from
        // biletRezDetayList.
        tvSorgula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide keyboard
                View view = myActivity.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                    imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                }

                // Outer body shared by both modes; the mode-specific criteria go under
                // yolcuBiletRezSorgulamaKriterWSDVO.
                JSONObject jsonDataWrapper = new JSONObject();

                if(pnrIsChecked) {
                    //PNR NO
                    String pnrNo = pnrno.getText().toString();
                    String soyadPnr = soyad.getText().toString();
                    // Both fields are required; a warning is shown and nothing is sent if either
                    // is empty.
                    if(Util.isEmptyString(pnrNo) || Util.isEmptyString(soyadPnr)) {
                        DialogManager.showWarning(getActivity(),
                                getString(R.string.title_warning),
                                getString(R.string.warning_emtpy_pnr_soyad));
                        return;
                    } else {
                        JSONObject jsonData = new JSONObject();

                        // A JSONException is only logged, and the request is still sent with
                        // whatever keys were added before it.
                        try {
                            jsonDataWrapper.put("kanalKodu", "3");
                            jsonDataWrapper.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                            jsonDataWrapper.put("dil", Util.getDil());
                            jsonDataWrapper.put("islemTipi", islemTipi.ordinal());

                            // Upper-casing lets the user type the PNR and surname in any case.
                            jsonData.put("pnrNo", pnrNo.toUpperCase());
                            jsonData.put("soyad", soyadPnr.toUpperCase());

                            jsonDataWrapper.put("yolcuBiletRezSorgulamaKriterWSDVO",jsonData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //CREATE A STRING REQUEST
                        createMyTicketsRequest("biletRezSorgula",
                                Constant.URL_Bilet_Rez_Sorgula, jsonDataWrapper, true);
                    }
                } else {//TARİH

                    // startDate is blank until a date is picked and becomes empty again whenever
                    // the start field is clicked.
                    if(Util.isEmptyString(startDate)) {
                        DialogManager.showWarning(getActivity(),
                                getString(R.string.title_warning),
                                getString(R.string.warning_start_date));
                        return;
                    }

                    if(Util.isEmptyString(endDate)) {
                        DialogManager.showWarning(getActivity(),
                                getString(R.string.title_warning),
                                getString(R.string.warning_end_date));
                        return;
                    }

                    // Parses back with the same pattern and Locale.US used when the value was
                    // stored, so English month abbreviations parse on any device locale.
                    Date startDate1 = DateTimeController.getDateLocale(startDate,
                            "MMM dd, yyyy 00:00:00 a", Locale.US);
                    Date endDate1 = DateTimeController.getDateLocale(endDate,
                            "MMM dd, yyyy 00:00:00 a", Locale.US);

                    // before is strict, so equal start and end dates pass and a single-day range
                    // is accepted.
                    if(endDate1.before(startDate1)) {
                        DialogManager.showWarning(getActivity(),
                                getString(R.string.title_warning),
                                getString(R.string.startdate_enddate_var));
                    } else {
                        JSONObject jsonData = new JSONObject();

                        try {

                            jsonDataWrapper.put("kanalKodu", "3");
                            jsonDataWrapper.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                            jsonDataWrapper.put("dil", Util.getDil());
                            jsonDataWrapper.put("islemTipi", islemTipi.ordinal());

                            // The date mode is reachable only with a saved user, since the date
                            // radio is hidden otherwise; the customer number comes from that user.
                            jsonData.put("musteriNo", userSaved.crmMusteriDVO.getMusteriNo());
                            // Dates are sent in their stored string form, not as parsed Date
                            // objects.
                            jsonData.put("seyahatBaslangicTarihi", startDate);
                            jsonData.put("seyahatBitisTarihi", endDate);

                            jsonDataWrapper.put("yolcuBiletRezSorgulamaKriterWSDVO", jsonData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //CREATE A STRING REQUEST
                        createMyTicketsRequest("biletRezSorgula",
                                Constant.URL_Bilet_Rez_Sorgula, jsonDataWrapper, true);
                    }
                }
            }
        });

        // Switching modes shows one input layout, hides the other and swaps the highlight colours;
        // pnrIsChecked decides which branch the search button takes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(radioButton_pnr.isChecked()) {
                    pnrIsChecked = true;
                    layoutPnr.setVisibility(View.VISIBLE);
                    layoutDate.setVisibility(View.GONE);
                    radioButton_pnr.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.white_one));
                    radioButton_date.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.battleship_grey));
                }
                else if (radioButton_date.isChecked()){
                    //Hide keyboard
                    View view = myActivity.getCurrentFocus();
                    // The keyboard serves only the PNR fields, so it is closed when the date mode
                    // is chosen.
                    if (view != null) {
                        view.clearFocus();
                        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                    }

                    layoutPnr.setVisibility(View.GONE);
                    layoutDate.setVisibility(View.VISIBLE);
                    pnrIsChecked = false;
                    radioButton_pnr.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.battleship_grey));
                    radioButton_date.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.white_one));
                }
            }
        });

        // startDateB, set by whichever date field was clicked, decides whether the picked date
        // fills the start or the end.
        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                if(startDateB){
                    baslangicTarih.setText(DateTimeController.getDateText(date, "dd MMMM yyyy"));
                    bitisTarih.setVisibility(View.VISIBLE);
                    bitisTarihTxt.setVisibility(View.VISIBLE);
                    // Resets the calendar to the month of currentCalendar, so the next pick starts
                    // from there.
                    calendarView.refreshCalendar(currentCalendar);
                    // The display text uses the device locale, while the stored value uses the US
                    // pattern that the search handler parses and sends: an English month
                    // abbreviation, two-digit day, year, literal zeros and an AM/PM marker.
                    startDate = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", Locale.US);
                }else{
                    bitisTarih.setText(DateTimeController.getDateText(date, "dd MMMM yyyy"));
                    endDate = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", Locale.US);
                }

                // Each pick closes the calendar; clicking a date field opens it again.
                calendarView.setVisibility(View.GONE);
            }

            @Override
            public void onMonthChanged(Date date) {
            }
        });


        // Clearing startDate here means a search before a new pick stops at the start date
        // warning.
        baslangicTarih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateB = true;
                baslangicTarih.setText("");
                startDate = "";
                calendarView.setVisibility(View.VISIBLE);
            }
        });

        // Same for the end date: the old value is dropped until a new date is picked.
        bitisTarih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateB = false;
                bitisTarih.setText("");
                endDate = "";
                calendarView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts the calendar at the current month in the default locale, with Monday first and days
     * of neighbouring months hidden.
     */
    private void initializeCalendar() {
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setShowOverflowDate(false);
        calendarView.refreshCalendar(currentCalendar);
    }

    /*
     *      Submits a request for the user's tickets/reservations
     */
    private void createMyTicketsRequest (final String tag_string_req, String url,
                                         final JSONObject jsonObject, final boolean isFromQuery) {
        // The progress view started here is stopped on a null response, in the finally block
        // unless a follow-up request took over, in the error listener and when building the body
        // fails.
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        final String[] jsonRegustString = new String[1];
        jsonRegustString[0] = "";

        StringRequestWithPublicAuthNoDialog jsonObjReq =
                new StringRequestWithPublicAuthNoDialog(Request.Method.POST,
                        url, new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(response == null) {
                            Util.stopProcessView(progressBar, window);
                        } else {
                            boolean followUpStarted = false;
                            try {
                                // cevapBilgileri and cevapKodu are required; a response without
                                // them throws into the catch and shows the exception message.
                                JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                                final String cevapKodu = cevapBilgileri.getString("cevapKodu");

                                // PNRs stored on the device for this islemTipi, compared against
                                // the response below.
                                List<String> pnrNoList = MainApp.getPnrNoListFromDB(myActivity, islemTipi);

                                // A response counts as successful with code "000" or whenever it
                                // carries a detay key.
                                if(cevapKodu.equals("000") || response.has("detay")) {
                                    collapse();

                                    //Parse the retrieved tickets
                                    String biletRezList;

                                    // Searches from the form return results under
                                    // biletRezDetayList, the initial member list under
                                    // biletRezList.
                                    if(isFromQuery)
                                        biletRezList = "biletRezDetayList";
                                    else
                                        biletRezList = "biletRezList";

                                    TicketsFragmentOld.this.biletRezList = new Gson()
                                            .fromJson(response.getJSONArray(biletRezList).toString(),
                                                    new TypeToken<ArrayList<BiletRez>>() {}.getType());

                                    //Retrieve the stored pnrs that are missing in the response
                                    List<String> remainingPnrs = new ArrayList<>();
                                    // Example: stored A, B and C while the response holds only A,
                                    // so B and C are fetched and appended because uye is true.
                                    for(String pnr : pnrNoList) {
                                        boolean isPresent = false;
                                        for (BiletRez biletRez : TicketsFragmentOld.this.biletRezList) {
                                            if (biletRez.biletRezOzeti.pnrNO.equals(pnr)) {
                                                isPresent = true;
                                                break;
                                            }
                                        }

                                        if(!isPresent)
                                            remainingPnrs.add(pnr);
                                    }

                                    // With nothing missing, the response alone is filtered and
                                    // shown.
                                    if(remainingPnrs.size() > 0) {
                                        callBiletRezSorgulaAllByBiletRezListService(true, remainingPnrs);
                                        followUpStarted = true;
                                    } else { //No need to call
                                        parseBiletRez(tag_string_req);
                                    }
                                } else if(pnrNoList.size() > 0) {
                                    callBiletRezSorgulaAllByBiletRezListService(false, pnrNoList);
                                    followUpStarted = true;
                                } else if(cevapKodu.equals("998")) { //If user has no tickets
                                    DialogManager.showWarning(myActivity, getString(R.string.cevap),
                                            getString(R.string.cevap_998));
                                } else {
                                    // Any other code shows the server's cevapMsj.
                                    String cevapMsj = cevapBilgileri.getString("cevapMsj");
                                    DialogManager.showWarning(myActivity, getString(R.string.cevap), cevapMsj);
                                }
                            } catch (Exception e) {
                                DialogManager.showError(myActivity,
                                        getString(R.string.title_error), e.getMessage());
                                e.printStackTrace();
                            } finally {
                                // The follow-up request runs its own progress view and stops it
                                // when it finishes; stopping here would end that indicator while
                                // it is still loading.
                                if (!followUpStarted)
                                    Util.stopProcessView(progressBar, window);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only stop the progress view; no message is shown.
                Util.stopProcessView(progressBar, window);
            }
        }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String string = jsonObject.toString();
                    jsonRegustString[0] = string;
                    return string == null ? null : string.getBytes("utf-8");
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                }

                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as UTF-8 JSON to the server.
                return "application/json; charset=utf-8";
            }
        };

        // Adding request to volley request queue
        MainApp.getInstance().addToRequestQueue(jsonObjReq, tag_string_req);
    }

    /**
     * Filters the current list, groups it and either warns that nothing is left or installs a new
     * adapter; errors are reported with tag_string_req as the subject.
     */
    private void parseBiletRez(String tag_string_req) {
        try {
            // remove rezervasyon/bilet with null WSDVO object if exists
            Iterator<BiletRez> iterator = biletRezList.iterator();
            // Removing through the iterator lets the list shrink while it is walked; the later
            // grouping reads the mode's DVO on every entry, so entries lacking it must be gone
            // first.
            while (iterator.hasNext()) {
                BiletRez biletRez = iterator.next();
                if (isOdeme) {
                    if (biletRez.biletRezYerBilgileri.biletWSDVO == null)
                        iterator.remove();
                } else {
                    if (biletRez.biletRezYerBilgileri.rezervasyonWSDVO == null)
                        iterator.remove();
                }
            }

            Map<String, List<BiletRez>> grouppedBiletMap = getGrouppedBiletMap();
            // Checked after filtering, so a response whose entries all lack the mode's DVO ends in
            // the no-tickets or no-reservations warning.
            if(grouppedBiletMap.size() == 0) {
                if(isOdeme) { //BILET
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning),
                            getString(R.string.no_tickets_to_show));
                } else { //REZERVASYON
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning),
                            getString(R.string.no_reservations_to_show));
                }
            } else {
                // A fresh adapter is built for each result and receives the same trip maps the
                // grouping just filled.
                expandableTicketsListAdapter = new ExpandableTicketsListAdapter(myActivity,
                        grouppedBiletMap, isOdeme,
                        gidisTripMap, donusTripMap, progressBar, true);
                biletlerimListView.setAdapter(expandableTicketsListAdapter);
            }
        } catch (Exception e) {
            // The subject in the error text is the request tag that led here.
            String errorMessage = String.format(getString(R.string.content_response_parse_error), tag_string_req, e.getMessage());
            DialogManager.showError(myActivity, getString(R.string.title_error), errorMessage);
            e.printStackTrace();
        }
    }

    /*
     * Method for arranging the tickets list by its own PNR NO,
     * and split tickets by their trip information
     */
    private Map<String, List<BiletRez>> getGrouppedBiletMap() throws Exception {
        // LinkedHashMap keeps PNRs in the order they first appear. Example: entries A1, B1, A2
        // give {A: [A1, A2], B: [B1]}.
        Map<String, List<BiletRez>> pnrMap = new LinkedHashMap<>();

        for(BiletRez biletRez : biletRezList) {
            String pnrNo = biletRez.biletRezOzeti.pnrNO;

            if(pnrMap.containsKey(pnrNo)) {
                pnrMap.get(pnrNo).add(biletRez);
            } else {
                List<BiletRez> list = new ArrayList<>();
                list.add(biletRez);

                pnrMap.put(pnrNo, list);
            }

            // Tickets read biletWSDVO and reservations read rezervasyonWSDVO; the two branches are
            // otherwise identical, and a null DVO throws to the caller.
            if(isOdeme) {
                int aktarmaSiraNo = biletRez.biletRezYerBilgileri.biletWSDVO.getAktarmaSiraNo();

                // seyahatTur 0 or 2 files the segment under gidisTripMap, any other value under
                // donusTripMap.
                if(biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 0 ||
                        biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 2 ) {
                    if(gidisTripMap.containsKey(pnrNo)) {
                        Map<Integer, BiletRezervasyon> biletRezMap = gidisTripMap.get(pnrNo);
                        // The first entry for an aktarmaSiraNo wins. Example: PNR A with order
                        // numbers 1, 2, 1 yields {1: first, 2: second}. The maps are fields this
                        // method never clears, so entries from an earlier call stay and keep later
                        // ones with the same key out.
                        if(!biletRezMap.containsKey(aktarmaSiraNo))
                            biletRezMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);

                    } else {
                        Map<Integer, BiletRezervasyon> biletRezMap = new LinkedHashMap<>();
                        biletRezMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                        gidisTripMap.put(pnrNo, biletRezMap);
                    }
                } else {
                    if(donusTripMap.containsKey(pnrNo)) {
                        Map<Integer, BiletRezervasyon> biletRezMap = donusTripMap.get(pnrNo);
                        if(!biletRezMap.containsKey(aktarmaSiraNo))
                            biletRezMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);

                    } else {
                        Map<Integer, BiletRezervasyon> biletRezMap = new LinkedHashMap<>();
                        biletRezMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                        donusTripMap.put(pnrNo, biletRezMap);
                    }
                }
            } else {
                // Reservation branch: same routing and first-wins rule, using rezervasyonWSDVO.
                int aktarmaSiraNo = biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getAktarmaSiraNo();

                if(biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getSeyahatTur() == 0 ||
                        biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getSeyahatTur() == 2 ) {
                    if(gidisTripMap.containsKey(pnrNo)) {
                        Map<Integer, BiletRezervasyon> biletRezMap = gidisTripMap.get(pnrNo);
                        if(!biletRezMap.containsKey(aktarmaSiraNo))
                            biletRezMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                    } else {
                        Map<Integer, BiletRezervasyon> biletRezMap = new LinkedHashMap<>();
                        biletRezMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                        gidisTripMap.put(pnrNo, biletRezMap);
                    }
                } else {
                    if(donusTripMap.containsKey(pnrNo)) {
                        Map<Integer, BiletRezervasyon> biletRezMap = donusTripMap.get(pnrNo);
                        if(!biletRezMap.containsKey(aktarmaSiraNo))
                            biletRezMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                    } else {
                        Map<Integer, BiletRezervasyon> biletRezMap = new LinkedHashMap<>();
                        biletRezMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                        donusTripMap.put(pnrNo, biletRezMap);
                    }
                }
            }
        }

        // Only the PNR grouping is returned; the trip split is left in the fields.
        return pnrMap;
    }

    /**
     * Chooses the first query: guests look up their stored PNRs, saved users request their list by
     * member number.
     */
    private void createInitialBiletSorgulaMethod() throws JSONException {
        JSONObject jsonDataWrapper = new JSONObject();

        // With no stored PNRs the follow-up call returns at once, so nothing is requested and the
        // list stays empty.
        if(userSaved == null) {
            //IF USER IS NOT LOGGED IN, CALL FROM LOCAL RES
            List<String> pnrNoList = MainApp.getPnrNoListFromDB(myActivity, islemTipi);

            callBiletRezSorgulaAllByBiletRezListService(false, pnrNoList);
        } else { //IF USER IS LOGGED IN
            // The member number comes from the parameters store, not from userSaved; when it is
            // missing, the saved user is deleted and an error is shown instead of querying.
            String musteriNo = Parameters.getParameterByName(getContext(), "musteriNo");
            if(musteriNo == null || musteriNo.equals("")) {
                PreferencesManager.deleteUser(getContext());
                DialogManager.showError(myActivity, getString(R.string.title_error),
                        getString(R.string.uyelik_hatasi));
            } else {
                try {
                    jsonDataWrapper.put("kanalKodu", "3");
                    jsonDataWrapper.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    jsonDataWrapper.put("dil", Util.getDil());
                    jsonDataWrapper.put("uyeNo", musteriNo);
                    jsonDataWrapper.put("islemTipi", islemTipi.ordinal());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // isFromQuery is false, so the response list is read from biletRezList.
                createMyTicketsRequest("biletRezList",
                        Constant.URL_Bilet_Rez, jsonDataWrapper, false);
            }
        }
    }

    /*
     * METHOD FOR CALLING BiletRezSorgulaAllByBiletRezList service
     */
    private void callBiletRezSorgulaAllByBiletRezListService(final boolean uye, final List<String> pnrList) throws JSONException {
        // An empty list starts no progress view and sends nothing.
        if(pnrList.size() <= 0) return;

        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        // The same tag names the request in the queue and serves as the subject in parse errors.
        final String tagStringReq = "BiletRezSorgulaAll";

        StringRequestWithPublicAuth stringRequest = new StringRequestWithPublicAuth(Request.Method.POST,
                Constant.URL_Bilet_Rez_SorgulaAll, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if(response != null) {
                        JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                        String cevapKodu = cevapBilgileri.getString("cevapKodu");

                        MainApp.getPnrNoListFromDB(myActivity, islemTipi);

                        // On success a member call appends to the list from the first response,
                        // otherwise the list is replaced. Example: the first response holds A and
                        // the follow-up for B and C returns B and C, giving A, B, C.
                        if(cevapKodu.equals("000") || response.has("detay")) {
                            if (uye && biletRezList != null) {
                                List<BiletRez> biletRezList = new Gson()
                                        .fromJson(response.getJSONArray("biletRezDetayList").toString(),
                                                new TypeToken<ArrayList<BiletRez>>() {
                                                }.getType());
                                TicketsFragmentOld.this.biletRezList.addAll(biletRezList);
                            } else {
                                TicketsFragmentOld.this.biletRezList = new Gson()
                                        .fromJson(response.getJSONArray("biletRezDetayList").toString(),
                                                new TypeToken<ArrayList<BiletRez>>() {
                                                }.getType());
                            }
                            collapse();
                            // Hands the final list and the requested PNRs to Util.removeUnusedPnrs
                            // before display.
                            Util.removeUnusedPnrs(myActivity, biletRezList,
                                    pnrList, islemTipi);
                            parseBiletRez(tagStringReq);
                        } else if(cevapKodu.equals("998")) {
                            if(uye && biletRezList != null) {
                                List<BiletRez> biletRezList = new Gson()
                                        .fromJson(response.getJSONArray("biletRezDetayList").toString(),
                                                new TypeToken<ArrayList<BiletRez>>() {
                                                }.getType());
                                TicketsFragmentOld.this.biletRezList.addAll(biletRezList);
                                collapse();
                                Util.removeUnusedPnrs(myActivity, TicketsFragmentOld.this.biletRezList,
                                        pnrList, islemTipi);
                                parseBiletRez(tagStringReq);
                            } else {
                                //If user has no tickets
                                DialogManager.showWarning(myActivity, getString(R.string.cevap),
                                        getString(R.string.cevap_998));
                            }
                        } else {
                            // Other codes follow the same rule: members see their first results
                            // plus any returned here, guests see the server message.
                            if(uye && biletRezList != null) {
                                List<BiletRez> biletRezList = new Gson()
                                        .fromJson(response.getJSONArray("biletRezDetayList").toString(),
                                                new TypeToken<ArrayList<BiletRez>>() {
                                                }.getType());
                                TicketsFragmentOld.this.biletRezList.addAll(biletRezList);
                                collapse();
                                Util.removeUnusedPnrs(myActivity, TicketsFragmentOld.this.biletRezList,
                                        pnrList, islemTipi);
                                parseBiletRez(tagStringReq);
                            } else {
                                String cevapMsj = cevapBilgileri.getString("cevapMsj");
                                DialogManager.showWarning(myActivity, getString(R.string.cevap), cevapMsj);
                            }
                        }
                    } else {
                        // A null response still lets a member see the first response's list; a
                        // guest sees nothing.
                        if (uye && biletRezList != null) {
                            collapse();
                            Util.removeUnusedPnrs(myActivity, biletRezList,
                                    pnrList, islemTipi);
                            parseBiletRez(tagStringReq);
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are reported with the BiletRezSorgulaAll tag as the subject.
                    String errorMessage = String.format(getString(R.string.content_response_parse_error),
                            tagStringReq, e.getMessage());
                    DialogManager.showError(myActivity, getString(R.string.title_error), errorMessage);
                    e.printStackTrace();
                } finally {
                    // Always stops the progress view, since nothing after this response starts
                    // another request.
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures stop the progress view without a message.
                Util.stopProcessView(progressBar, myActivity.getWindow());
            }
        }, myActivity) {
            @Override
            public byte[] getBody() {
                byte[] body = null;

                try {
                    JSONObject jsonDataWrapper = new JSONObject();

                    jsonDataWrapper.put("kanalKodu", "3");
                    jsonDataWrapper.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    jsonDataWrapper.put("dil", Util.getDil());
                    jsonDataWrapper.put("islemTipi", islemTipi.ordinal());

                    JSONArray jsonArray = new JSONArray();
                    for (String pnr : pnrList)
                        jsonArray.put(pnr);

                    jsonDataWrapper.put("pnrList", jsonArray);

                    String string = jsonDataWrapper.toString();

                    body = string == null ? null : string.getBytes("utf-8");
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    return null;
                }

                return body;
            }

            @Override
            public String getBodyContentType() {
                // Declares the body as UTF-8 JSON, as in createMyTicketsRequest.
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(stringRequest, tagStringReq);
    }
}
