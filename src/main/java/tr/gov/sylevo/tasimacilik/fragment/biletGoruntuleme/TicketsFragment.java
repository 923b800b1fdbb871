/*
 * Shows the user's sale-type (SATIS) ticket reservations by posting JSON queries to the server and
 * rendering the results as a grouped list in a RecyclerView. onCreateView binds the views, wires
 * the listeners and calendar, then runs an initial query: a guest's locally stored PNR numbers go
 * to the bulk endpoint, while a logged-in member is queried by member number. A collapsible search
 * panel lets the user query again by PNR number and surname or, when a user is saved, by a travel
 * date range picked on one shared calendar view. When a response lacks some locally stored PNRs, a
 * second bulk request fetches them and merges the results. parseBiletRez then filters the list and
 * getGrouppedBiletMap groups it per PNR into outbound and return legs for the adapter, while the
 * progress view runs from the first request until the last one in the chain finishes.
 */
package tr.gov.sylevo.tasimacilik.fragment.biletGoruntuleme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.calendar.CalendarListener;
import tr.gov.sylevo.tasimacilik.calendar.CustomCalendarView;
import tr.gov.sylevo.tasimacilik.database.Parameters;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuthNoDialog;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Sunucudan bilet bilgilerini çekip listeye ekler ve ekranda gösterir.
 */

public class TicketsFragment extends Fragment {

    /**
     * View references bound once in initiateLayoutProperties; they stay null until onCreateView
     * has run, so listeners and network callbacks depend on that call having happened first.
     */
    private RecyclerView biletlerimListView;
    private TicketsListAdapter expandableTicketsListAdapter;
    private CustomCalendarView calendarView;
    /**
     * Set in initializeCalendar and reused to redraw the calendar after a start date is picked.
     */
    private Calendar currentCalendar;
    private EditText pnrno, soyad;
    private TextView baslangicTarih, bitisTarih, bitisTarihTxt, tvSorgula;
    private TextView txtBaslik;
    private ImageView ivCaretUpDown;
    private LinearLayout layoutPnr, layoutDate, layoutWrapper;
    private RadioButton radioButton_pnr, radioButton_date;
    private RadioGroup radioGroup;
    private ProgressBar progressBar;
    private RelativeLayout layoutSorgulaBaslik;

    /**
     * Range bounds kept in the US-locale pattern "MMM dd, yyyy 00:00:00 a" and sent to the server
     * as they are; null or empty means not chosen, and the query button then shows a warning
     * instead of sending.
     */
    private String startDate;
    private String endDate;

    /**
     * Chooses which criteria the query button sends: true means PNR plus surname, false means date
     * range. Only the radio group listener changes it.
     */
    private boolean pnrIsChecked = true;
    /**
     * Tells the shared calendar listener which field a picked date fills: true for start, false
     * for end. Clicking the matching date text sets it before the calendar opens.
     */
    private boolean startDateB = true;
    private boolean hideSorgula = false;

    /**
     * Used only to hide the soft keyboard for whatever view currently has focus.
     */
    private InputMethodManager imm;

    /**
     * Saved login read from PreferencesManager; null means guest, which hides the date-range
     * search and makes the initial query use locally stored PNRs.
     */
    private User userSaved;

    private View parentView;
    /**
     * Captured in initiateLayoutProperties and used by every callback for dialogs, focus, system
     * services and the window.
     */
    private Activity myActivity;

    /**
     * Empty public constructor, which the Fragment framework needs to recreate the fragment.
     */
    public TicketsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        parentView = inflater.inflate(R.layout.fragment_tickets_new, container, false);
        // The order matters: views must be bound before listeners are set and the calendar is
        // configured, since both dereference the fields filled here.
        initiateLayoutProperties();
        setOnClickListeners();
        initializeCalendar();

        // Any exception from the initial query is shown as a parse-error dialog naming the tickets
        // section, so the view is still returned.
        try {
            txtBaslik.setText(getString(R.string.bilet_sor));
            tvSorgula.setText(getString(R.string.bilet_sor));

            createInitialBiletSorgulaMethod();

        } catch (Exception e) {
            e.printStackTrace();
            String error_msg = String.format(this.getString(R.string.content_response_parse_error), this.getString(R.string.tickets), e.getMessage());
            DialogManager.showError(myActivity, this.getString(R.string.title_error), error_msg);
        }

        return parentView;
    }

    private void initiateLayoutProperties() {
        layoutSorgulaBaslik = parentView.findViewById(R.id.layout_sorgula_baslik);
        txtBaslik = parentView.findViewById(R.id.txt_baslik);
        layoutWrapper = parentView.findViewById(R.id.layout_wrapper);
        ivCaretUpDown = parentView.findViewById(R.id.iv_caret_up_down);

        radioGroup = parentView.findViewById(R.id.radio_group_sorgu);
        pnrno = parentView.findViewById(R.id.pnr_no);
        soyad = parentView.findViewById(R.id.soyad);
        radioButton_pnr = parentView.findViewById(R.id.radioButton_pnr);
        radioButton_date = parentView.findViewById(R.id.radioButton_date);
        layoutDate = parentView.findViewById(R.id.layout_date);
        layoutPnr = parentView.findViewById(R.id.layout_pnr);
        baslangicTarih = parentView.findViewById(R.id.start_date);
        bitisTarih = parentView.findViewById(R.id.end_date);
        bitisTarihTxt = parentView.findViewById(R.id.end_date_label);

        calendarView = parentView.findViewById(R.id.calendarView);

        tvSorgula = parentView.findViewById(R.id.tv_sorgula);

        // Assigned before getUser and getSystemService below, which both need the activity.
        myActivity = getActivity();

        userSaved = PreferencesManager.getUser(myActivity);
        // A guest has no member number for a date-range search, so that option and its layout are
        // removed from view. pnrIsChecked then stays true.
        if (userSaved == null) {
            radioButton_date.setVisibility(View.GONE);
            layoutDate.setVisibility(View.GONE);
        }

        biletlerimListView = parentView.findViewById(R.id.biletlerim_list_view);
        imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        progressBar = parentView.findViewById(R.id.progressBarTicket);
    }

    private int lastExpandedPosition = -1;

    /**
     * Shows the search panel and points the caret up. collapse reverses both and is called after
     * each successful response so the result list gets the space.
     */
    private void expand() {
        layoutWrapper.setVisibility(View.VISIBLE);
        ivCaretUpDown.setImageResource(R.drawable.icon_caret_up);
    }

    private void collapse() {
        layoutWrapper.setVisibility(View.GONE);
        ivCaretUpDown.setImageResource(R.drawable.icon_caret);

    }

    private void setOnClickListeners() {

        layoutSorgulaBaslik.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel header toggles visibility. When closing, the keyboard is hidden first
                // so it does not stay open over fields that are gone.
                if (layoutWrapper.getVisibility() == View.GONE)
                    expand();
                else {
                    View view = myActivity.getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    collapse();
                }
            }
        });

        // Validates the chosen criteria, builds the request JSON and sends it with isFromQuery
        // true, so the reply is read from "biletRezDetayList".
        tvSorgula.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared and the keyboard hidden before any warning dialog or request.
                View view = myActivity.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                JSONObject json = new JSONObject();
                if (pnrIsChecked) {
                    String pnr_no = pnrno.getText().toString(), soy_ad = soyad.getText().toString();
                    // Both PNR and surname are required; if either is empty only a warning is
                    // shown and nothing is sent.
                    if (Util.isEmptyString(pnr_no) || Util.isEmptyString(soy_ad))
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning),
                                getString(R.string.warning_emtpy_pnr_soyad));
                    else {
                        JSONObject json_sorgulama_kriteri = new JSONObject();
                        try {
                            // Common envelope shared by every request in this class: channel code
                            // "3", device details, language, and the ordinal of IslemTipi.SATIS.
                            json.put("kanalKodu", "3");
                            json.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                            json.put("dil", Util.getDil());
                            json.put("islemTipi", Constant.IslemTipi.SATIS.ordinal());
                            // Both values are upper-cased before sending, so a lower-case entry
                            // matches the same reservation.
                            json_sorgulama_kriteri.put("pnrNo", pnr_no.toUpperCase());
                            json_sorgulama_kriteri.put("soyad", soy_ad.toUpperCase());

                            // The criteria travel nested under "yolcuBiletRezSorgulamaKriterWSDVO"
                            // rather than at the top level of the body.
                            json.put("yolcuBiletRezSorgulamaKriterWSDVO", json_sorgulama_kriteri);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        createMyTicketsRequest(getString(R.string.bilet_sor),
                                Constant.URL_Bilet_Rez_Sorgula, json, true);
                    }
                } else {
                    // Start date is checked before end date, so with both missing only the
                    // start-date warning appears.
                    if (Util.isEmptyString(startDate))
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning),
                                getString(R.string.warning_start_date));
                    else if (Util.isEmptyString(endDate))
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning),
                                getString(R.string.warning_end_date));
                    else {
                        // The strings are parsed back with the same pattern and locale the
                        // calendar listener used to write them, so the comparison works on whole
                        // days.
                        Date t1 = DateTimeController.getDateLocale(startDate, "MMM dd, yyyy 00:00:00 a", Locale.US) ;
                        Date t2 = DateTimeController.getDateLocale(endDate, "MMM dd, yyyy 00:00:00 a", Locale.US);

                        // before is strict, so a range whose start and end are the same day is
                        // accepted and sent.
                        if (t2.before(t1))
                            DialogManager.showWarning(getActivity(), getString(R.string.title_warning),
                                    getString(R.string.startdate_enddate_var));
                        else {
                            JSONObject json_sorgulama_kriteri = new JSONObject();
                            try {
                                json.put("kanalKodu", "3");
                                json.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                                json.put("dil", Util.getDil());
                                json.put("islemTipi", Constant.IslemTipi.SATIS.ordinal());
                                // The member number comes from the saved user. This branch can
                                // only run for a logged-in user, because the date option is hidden
                                // otherwise.
                                json_sorgulama_kriteri.put("musteriNo", userSaved.crmMusteriDVO.getMusteriNo());
                                json_sorgulama_kriteri.put("seyahatBaslangicTarihi", startDate);
                                json_sorgulama_kriteri.put("seyahatBitisTarihi", endDate);

                                json.put("yolcuBiletRezSorgulamaKriterWSDVO", json_sorgulama_kriteri);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            createMyTicketsRequest(getString(R.string.bilet_sor),
                                    Constant.URL_Bilet_Rez_Sorgula, json, true);
                        }
                    }
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch swaps the visible input layout, sets pnrIsChecked, and highlights
                // the checked button's text while greying the other.
                if (radioButton_pnr.isChecked()) {
                    pnrIsChecked = true;

                    layoutPnr.setVisibility(View.VISIBLE);
                    layoutDate.setVisibility(View.GONE);

                    radioButton_pnr.setTextColor(ContextCompat.getColor(getContext(), R.color.white_one));
                    radioButton_date.setTextColor(ContextCompat.getColor(getContext(), R.color.battleship_grey));
                } else if (radioButton_date.isChecked()) {
                    // Leaving the PNR mode hides the keyboard because the date mode has no text
                    // fields.
                    View view = myActivity.getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    layoutPnr.setVisibility(View.GONE);
                    layoutDate.setVisibility(View.VISIBLE);
                    pnrIsChecked = false;

                    radioButton_pnr.setTextColor(ContextCompat.getColor(getContext(), R.color.battleship_grey));
                    radioButton_date.setTextColor(ContextCompat.getColor(getContext(), R.color.white_one));
                }

            }
        });

        calendarView.setCalendarListener(new CalendarListener() {
            public void onDateSelected(Date date) {
                // The same listener serves both date fields, and startDateB decides which one the
                // date fills. Display text uses the default locale "dd MMMM yyyy", while the
                // stored value uses the fixed US request pattern.
                if (startDateB) {
                    baslangicTarih.setText(DateTimeController.getDateText(date, "dd MMMM yyyy"));
                    // The end-date field and label appear only once a start date exists, so the
                    // end date cannot be picked first.
                    bitisTarih.setVisibility(View.VISIBLE);
                    bitisTarihTxt.setVisibility(View.VISIBLE);
                    // Redraws the calendar at the current month, so the end-date pick starts there
                    // rather than at the month last browsed.
                    calendarView.refreshCalendar(currentCalendar);
                    startDate = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", Locale.US);
                } else {
                    bitisTarih.setText(DateTimeController.getDateText(date, "dd MMMM yyyy"));
                    endDate = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", Locale.US);
                }

                // The calendar closes after every pick and is reopened only by clicking one of the
                // date fields.
                calendarView.setVisibility(View.GONE);
            }

            public void onMonthChanged(Date date) {
            }
        });

        baslangicTarih.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateB = true;
                baslangicTarih.setText("");
                // Only the start value is cleared; an already chosen end date is kept and checked
                // against the new start when the query runs.
                startDate = "";

                calendarView.setVisibility(View.VISIBLE);
            }
        });

        // Clears the end date and opens the calendar in end-date mode.
        bitisTarih.setOnClickListener(new OnClickListener() {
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
     * Configures the calendar with Monday as the first weekday, hides days from neighbouring
     * months, and draws the current month.
     */
    private void initializeCalendar() {
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setShowOverflowDate(false);

        calendarView.refreshCalendar(currentCalendar);
    }

    /**
     * Runs the query shown when the screen opens. A guest sends locally stored PNRs to the bulk
     * endpoint with no prior list. A member is queried by member number with isFromQuery false, so
     * the reply is read from "biletRezList".
     */
    private void createInitialBiletSorgulaMethod() throws JSONException {
        JSONObject json_bilet_sorgulama_kriteri = new JSONObject();
            // For a guest with no stored PNRs, the bulk call returns at once, so no request or
            // progress view starts.
            if (userSaved == null) {
                List<String> localPnrList = MainApp.getPnrNoListFromDB(myActivity, Constant.IslemTipi.SATIS);
                callBiletRezSorgulaAllByBiletRezListService(false,
                        localPnrList, null);
            } else {
                // The member number is read from Parameters, not from userSaved. When it is
                // missing or empty, the saved user is deleted, an error is shown, and no request
                // is sent.
                String musteriNo = Parameters.getParameterByName(getContext(), "musteriNo");

                if (musteriNo == null || musteriNo.equals("")) {
                    PreferencesManager.deleteUser(getContext());
                    DialogManager.showError(myActivity, getString(R.string.title_error), getString(R.string.uyelik_hatasi));
                    return;
                }

                try {
                    json_bilet_sorgulama_kriteri.put("kanalKodu", "3");
                    json_bilet_sorgulama_kriteri.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    json_bilet_sorgulama_kriteri.put("dil", Util.getDil());
                    json_bilet_sorgulama_kriteri.put("uyeNo", musteriNo);
                    json_bilet_sorgulama_kriteri.put("islemTipi", Constant.IslemTipi.SATIS.ordinal());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list endpoint is tagged with the tickets string, which is also the label
                // used if a later parse fails.
                createMyTicketsRequest(getString(R.string.tickets), Constant.URL_Bilet_Rez, json_bilet_sorgulama_kriteri, false);

            }
    }

   private boolean isMessageShown = false;
    /**
     * Sends one POST and handles its reply. On success it either shows the list or starts a bulk
     * follow-up for missing local PNRs. Otherwise it falls back to the local PNRs or shows the
     * server's message. The progress view started here is stopped by this request, or by the
     * follow-up when one was started.
     */
    private void createMyTicketsRequest(final String tag_string_req, String url,
                                        final JSONObject json_bilet_sorgulama_kriteri, final boolean isFromQuery) {

        // The window is captured once so the same one is unblocked in the listeners and getBody.
        final Window myWindow = myActivity.getWindow();
        Util.startProcessView(progressBar, myWindow);

        StringRequestWithPublicAuthNoDialog myTicketsReq = new StringRequestWithPublicAuthNoDialog(Request.Method.POST,
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null response ends the request quietly with only the progress view stopped.
                if (response == null) {
                    Util.stopProcessView(progressBar, myWindow);
                    return;
                }

                // Set only when a bulk follow-up is queued, so the finally block below leaves the
                // progress view running for it.
                boolean followUpStarted = false;
                try {
                    // Parsing json

                    JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                    // getJSONObject and getString throw when the keys are absent, which lands in
                    // the catch and shows the exception message.
                    String cevapKodu = cevapBilgileri.getString("cevapKodu");

                    // The local PNR list is read fresh on each response, so PNRs saved after the
                    // request was sent are also compared.
                    List<String> localPnrList = MainApp.getPnrNoListFromDB(myActivity, Constant.IslemTipi.SATIS);

                    // A response counts as usable when the code is "000" or when it carries a
                    // "detay" entry.
                    if (cevapKodu.equals("000") || response.has("detay")) {
                        collapse();
                        List<BiletRez> biletRezList;
                        // The two endpoints name the list differently: query replies use
                        // "biletRezDetayList" and the member list uses "biletRezList".
                        String key = (isFromQuery) ? "biletRezDetayList" : "biletRezList";
                        Gson gson = new Gson();
                        String biletRezDetayListJSON = response.getJSONArray(key).toString();
                        Type listType = new TypeToken<ArrayList<BiletRez>>() {
                        }.getType();
                        biletRezList = gson.fromJson(biletRezDetayListJSON, listType);

                        // PNRs stored locally but missing from the server response are queried separately
                        List<String> serverPnrListToAdd = new ArrayList<>();
                        boolean dbPnr_bulundu = false;
                        // For example, local [A, B] and server entries for A and C give
                        // serverPnrListToAdd [B]. The flag is reset after a match so the next
                        // local PNR starts unmatched.
                        for (String dbPnr : localPnrList) {
                            for (BiletRez biletRez : biletRezList) {
                                String ozetPnrNo = biletRez.biletRezOzeti.pnrNO;
                                if (ozetPnrNo.equals(dbPnr)) {
                                    dbPnr_bulundu = true;
                                    break;
                                }
                            }

                            if (!dbPnr_bulundu) {
                                serverPnrListToAdd.add(dbPnr);
                            } else {
                                dbPnr_bulundu = false;
                            }
                        }

                        // With nothing missing the server list is shown directly. Otherwise it is
                        // handed to the follow-up, which appends the extra results before showing
                        // them.
                        if (serverPnrListToAdd.size() > 0) {
                            callBiletRezSorgulaAllByBiletRezListService(true, serverPnrListToAdd, biletRezList);
                            followUpStarted = true;
                        } else {

                            parseBiletRez(tag_string_req, biletRezList);
                        }

                    } else if (localPnrList.size() > 0) {
                        // When the server gives no usable list but PNRs are stored locally, those
                        // are queried instead. biletRezList is null, so the follow-up shows only
                        // its own results.
                        callBiletRezSorgulaAllByBiletRezListService(true, localPnrList, null);
                        followUpStarted = true;
                    } else if (cevapKodu.equals("998")) {
                        DialogManager.showWarning(myActivity, TicketsFragment.this.getString(R.string.cevap), TicketsFragment.this.getString(R.string.cevap_998));
                    } else
                        DialogManager.showWarning(myActivity, getString(R.string.cevap), cevapBilgileri.getString("cevapMsj"));

                } catch (Exception e) {
                    // The dialog shows the raw exception message, for example from a missing JSON
                    // key.
                    DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();

                } finally {
                    // This runs on every path, including thrown exceptions. When a follow-up
                    // request was started above, that request stops the progress view itself.
                    if (!followUpStarted)
                        Util.stopProcessView(progressBar, myWindow);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors only stop the progress view; no dialog is shown.
                Util.stopProcessView(progressBar, myWindow);
            }
        }, myActivity) {
            @Override
            public String getBodyContentType() {
                // Declares the body as UTF-8 JSON to match the bytes produced by getBody.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String requestBody = json_bilet_sorgulama_kriteri.toString();
                    // The body is the JSON built by the caller, encoded as UTF-8. On failure the
                    // progress view is stopped and an empty body is returned.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (Exception uee) {
                    Util.stopProcessView(progressBar, myWindow);
                    uee.printStackTrace();
                    return new byte[0];
                }
            }
        };

        // Queued on the app's shared request queue under the caller's tag.
        MainApp.getInstance().addToRequestQueue(myTicketsReq, tag_string_req);
    }

    /**
     * Keeps only entries whose biletWSDVO is present, because the grouping step reads fields from
     * it. Any exception during filtering or grouping is shown as a parse error naming
     * tag_string_req.
     */
    private void parseBiletRez(String tag_string_req, List<BiletRez> biletRezList) {
        List<BiletRez> temp_biletRezList = new ArrayList<>();
        try {

            for (BiletRez biletRez : biletRezList) {

                if (biletRez.biletRezYerBilgileri.biletWSDVO != null) {
                    temp_biletRezList.add(biletRez);
                }
            }

            // The filtered list may be empty; getGrouppedBiletMap then shows the no-tickets
            // warning.
            getGrouppedBiletMap(temp_biletRezList);

        } catch (Exception e) {
            String error_msg = String.format(getString(R.string.content_response_parse_error), tag_string_req, e.getMessage());
            DialogManager.showError(myActivity, getString(R.string.title_error), error_msg);
            e.printStackTrace();
        }
    }

    /**
     * Builds three maps keyed by PNR number: all entries, outbound legs and return legs. The leg
     * maps are keyed by transfer order number. LinkedHashMap keeps the server's order, so PNRs and
     * legs appear in the order received. Every entry must have biletWSDVO set.
     */
    private void getGrouppedBiletMap(List<BiletRez> biletRezList) throws Exception {
        Map<String, List<BiletRez>> filledBiletRezler = new LinkedHashMap<>();//the key of map is pnr no
        Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap = new LinkedHashMap<>();//the key of map is pnr no
        Map<String, Map<Integer, BiletRezervasyon>> donusTripMap = new LinkedHashMap<>();//the key of map is pnr no

        // Each entry is added to its PNR's list, so a PNR with two passengers yields one key
        // holding two entries.
        for (BiletRez biletRez : biletRezList) {
            String ozetPnrNo = biletRez.biletRezOzeti.pnrNO;
            if (filledBiletRezler.containsKey(ozetPnrNo)) {
                filledBiletRezler.get(ozetPnrNo).add(biletRez);
            } else {
                List<BiletRez> biletRezs_for_each_pnr_no = new ArrayList<>();
                biletRezs_for_each_pnr_no.add(biletRez);
                filledBiletRezler.put(ozetPnrNo, biletRezs_for_each_pnr_no);
            }

            // The transfer order number keys the legs within one direction, for example 1 and 2
            // for a trip with one change.
            int aktarmaSiraNo = biletRez.biletRezYerBilgileri.biletWSDVO.getAktarmaSiraNo();

            // Entries with seyahatTur 0 or 2 are grouped into gidisTripMap. All other values go to
            // donusTripMap.
            if (biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 0 || biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 2) {

                // The first entry for a PNR creates its inner map; later entries add only transfer
                // numbers not yet present.
                if (gidisTripMap.containsKey(ozetPnrNo)) {
                    Map<Integer, BiletRezervasyon> temp_map_biletRezervasyon = gidisTripMap.get(ozetPnrNo);
                    // Several passengers share the same legs, so only the first entry per transfer
                    // number is kept. With two passengers on leg 1, the first passenger's leg is
                    // stored.
                    if (!temp_map_biletRezervasyon.containsKey(aktarmaSiraNo))
                        temp_map_biletRezervasyon.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                } else {
                    Map<Integer, BiletRezervasyon> temp_map_biletRezervasyon = new LinkedHashMap<>();
                    temp_map_biletRezervasyon.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                    gidisTripMap.put(ozetPnrNo, temp_map_biletRezervasyon);
                }
            } else {
                if (donusTripMap.containsKey(ozetPnrNo)) {
                    Map<Integer, BiletRezervasyon> temp_map_biletRezervasyon = donusTripMap.get(ozetPnrNo);
                    if (!temp_map_biletRezervasyon.containsKey(aktarmaSiraNo))
                        temp_map_biletRezervasyon.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                } else {
                    Map<Integer, BiletRezervasyon> temp_map_biletRezervasyon = new LinkedHashMap<>();
                    temp_map_biletRezervasyon.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                    donusTripMap.put(ozetPnrNo, temp_map_biletRezervasyon);
                }
            }
        }

        // An empty result, including one where every entry was filtered out, gives a warning and
        // leaves any earlier list unchanged.
        if (filledBiletRezler.size() == 0) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.no_tickets_to_show));
        } else {
            // The adapter receives the grouped entries, both leg maps and the progress bar; the
            // two boolean flags are passed as true.
            expandableTicketsListAdapter = new TicketsListAdapter(myActivity, filledBiletRezler, true
                    , gidisTripMap, donusTripMap, progressBar, true);
            // A vertical linear layout manager built on the application context is set up each
            // time new results arrive.
            LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
            biletlerimListView.setLayoutManager(llm);
            biletlerimListView.setItemAnimator(new DefaultItemAnimator());
            biletlerimListView.setAdapter(expandableTicketsListAdapter);
        }
    }

    /**
     * Posts a PNR list to the bulk endpoint. If uye is true and a prior list is given, the results
     * are appended to it; otherwise they are shown alone. An empty PNR list returns before any
     * progress view or request starts.
     */
    private void callBiletRezSorgulaAllByBiletRezListService(final boolean uye, final List<String> serverPnrList, final List<BiletRez> biletRezList) {
        if (serverPnrList.size() <= 0)
            return;

        final Window myWindow = myActivity.getWindow();
        Util.startProcessView(progressBar, myWindow);

        StringRequestWithPublicAuthNoDialog biletRezSorgulaAllByPnrListReq = new StringRequestWithPublicAuthNoDialog(Request.Method.POST,
                Constant.URL_Bilet_Rez_SorgulaAll, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response == null) {
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                    return;
                }

                try {
                    // This branch mutates the caller's list, so the first response's entries and
                    // the bulk results are shown together.
                    if (uye && biletRezList != null) {

                        Gson gson = new Gson();
                        String biletRezDetayListJSON = response.getJSONArray("biletRezDetayList").toString();
                        Type listType = new TypeToken<ArrayList<BiletRez>>() {
                        }.getType();
                        List<BiletRez> biletRezList_srv = gson.fromJson(biletRezDetayListJSON, listType);

                        biletRezList.addAll(biletRezList_srv);
                        collapse();
                        // removeUnusedPnrs receives the merged list and the PNRs just queried,
                        // before the list is filtered and grouped.
                        Util.removeUnusedPnrs(myActivity, biletRezList, serverPnrList, Constant.IslemTipi.SATIS);
                        parseBiletRez("BiletRezSorgulaAll", biletRezList);
                    } else {
                        Gson gson = new Gson();
                        String biletRezDetayListJSON = response.getJSONArray("biletRezDetayList").toString();
                        Type listType = new TypeToken<ArrayList<BiletRez>>() {
                        }.getType();
                        List<BiletRez> biletRezList_srv = gson.fromJson(biletRezDetayListJSON, listType);
                        collapse();
                        // Same flow as the merge branch, applied only to the bulk results.
                        Util.removeUnusedPnrs(myActivity, biletRezList_srv, serverPnrList, Constant.IslemTipi.SATIS);
                        parseBiletRez("BiletRezSorgulaAll", biletRezList_srv);
                    }
                } catch (Exception e) {
                    DialogManager.showError(myActivity, getString(R.string.title_error),
                            String.format(getString(R.string.content_response_parse_error), "BiletRezSorgulaAll", e.getMessage()));
                    e.printStackTrace();
                } finally {
                    // This runs on every path and ends the progress view, including a chain
                    // started in createMyTicketsRequest.
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only stop the progress view here as well.
                Util.stopProcessView(progressBar, myActivity.getWindow());
            }
        }, myActivity) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    // The body is built when Volley asks for it, from the same envelope plus a
                    // "pnrList" array. For example, PNRs A and B give "pnrList":["A","B"].
                    JSONObject json_pnr_sorgulama_kriteri = new JSONObject();
                    json_pnr_sorgulama_kriteri.put("kanalKodu", "3");
                    json_pnr_sorgulama_kriteri.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    json_pnr_sorgulama_kriteri.put("dil", Util.getDil());
                    json_pnr_sorgulama_kriteri.put("islemTipi", Constant.IslemTipi.SATIS.ordinal());
                    JSONArray pnrList = new JSONArray();
                    for (String pnrNo : serverPnrList) {
                        pnrList.put(pnrNo);
                    }
                    json_pnr_sorgulama_kriteri.put("pnrList", pnrList);
                    String requestBody = json_pnr_sorgulama_kriteri.toString();
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (Exception uee) {
                    Util.stopProcessView(progressBar, myWindow);

                    return null;
                }
            }
        };

        // Queued under the fixed tag "BiletRezSorgulaAll", the same label used in its error
        // dialogs.
        MainApp.getInstance().addToRequestQueue(biletRezSorgulaAllByPnrListReq, "BiletRezSorgulaAll");
    }
}
