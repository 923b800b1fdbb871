/*
 * Shows the user's tickets or reservations in an expandable list grouped by PNR. More records can
 * be queried by PNR plus surname or, when a user is saved, by a travel date range picked on a
 * calendar. On creation the fragment either reads a JSON record list passed in its arguments or
 * starts an initial lookup: a request by uyeNo for a saved user, otherwise a bulk lookup of PNRs
 * stored on the device. Responses go into biletRezList; parseBiletRez filters that list, and
 * getGrouppedBiletMap groups it and rebuilds the outbound and return maps handed to the adapter.
 * The isOdeme argument decides which record part is read and which islemTipi is sent.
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

public class Tickets3dFragment extends Fragment {
    private CustomCalendarView calendarView;
    private RadioGroup radioGroup;
    private RadioButton radioButton_pnr;
    private RadioButton radioButton_date;
    private TextView baslangicTarih;
    private TextView bitisTarih;
    private TextView bitisTarihTxt;
    private TextView tvSorgula;
    private EditText pnrno;
    private EditText soyad;
    private Calendar currentCalendar;
    private String startDate;
    private String endDate;
    private LinearLayout layoutDate;
    private LinearLayout layoutPnr;
    private LinearLayout layoutWrapper;
    private TextView txtBaslik;
    private ImageView ivCaretUpDown;
    private RelativeLayout layoutSorgulaBaslik;
    /**
     * Starts true, so a query made before any radio change takes the PNR and surname branch.
     */
    private boolean pnrIsChecked = true;
    /**
     * Chooses which field the next calendar pick fills: true for the start date, false for the end
     * date. The two date text views set it when clicked.
     */
    private boolean startDateB = true;
    private ExpandableTicketsListAdapter expandableTicketsListAdapter;
    private View parentView;
    private ExpandableListView biletlerimListView;
    /**
     * Holds the records from the latest response or argument. parseBiletRez removes entries from
     * it in place, and a member follow-up lookup appends to it.
     */
    private List<BiletRez> biletRezList;
    /**
     * Comes from the "isOdeme" argument. It picks SATIS or REZERVASYON for islemTipi and selects
     * which part of each record is read, biletWSDVO or rezervasyonWSDVO.
     */
    private boolean isOdeme = false;
    private boolean hideSorgula = false;
    private Map<String, List<BiletRez>> grouppedBiletMap;
    private User userSaved;
    private Activity myActivity;
    /**
     * Its ordinal is sent as "islemTipi" in every request body and is also used to read stored
     * PNRs from the database.
     */
    private Constant.IslemTipi islemTipi = Constant.IslemTipi.REZERVASYON;
    private InputMethodManager imm;
    private ProgressBar progressBar;
    /**
     * Index of the group that is currently open, or -1 when no group has been opened yet.
     */
    private int lastExpandedPosition = -1;
    /**
     * Keyed by PNR, with inner maps keyed by aktarmaSiraNo. getGrouppedBiletMap replaces both maps
     * with new instances, so an adapter keeps the instances it was given when it was built.
     */
    private Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap = new LinkedHashMap<>();
    private Map<String, Map<Integer, BiletRezervasyon>> donusTripMap = new LinkedHashMap<>();
    /**
     * Lets the success dialog for passed-in records appear at most once per fragment instance,
     * even if the view is created again.
     */
    private boolean isMessageShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The call order matters: initiateLayoutProperties binds every view and sets myActivity, which
     * setOnClickListeners and initializeCalendar then use. Any exception thrown while reading the
     * arguments or building the list is reported in one error dialog, and the inflated view is
     * still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_tickets, container, false);

        initiateLayoutProperties();
        setOnClickListeners();

        initializeCalendar();

        try {
            TextView txt = parentView.findViewById(R.id.label);
            Bundle bundle = getArguments();
            // Missing keys read as false, so without these arguments the fragment works in
            // reservation mode and keeps the query panel visible.
            isOdeme = bundle.getBoolean("isOdeme");
            islemTipi = isOdeme ? Constant.IslemTipi.SATIS : Constant.IslemTipi.REZERVASYON;
            hideSorgula = bundle.getBoolean("hideSorgula");
            if (bundle.containsKey("biletRezList")) {
                String jsonBiletRezMainList = bundle.getString("biletRezList");
                Gson gson = new Gson();
                // Records passed in are shown directly without the ticket or reservation filter
                // that parseBiletRez applies, and the adapter gets false as its last argument,
                // whereas parseBiletRez passes true.
                biletRezList = gson.fromJson(jsonBiletRezMainList, new TypeToken<ArrayList<BiletRez>>() {
                }.getType());
                // Java evaluates arguments left to right, so getGrouppedBiletMap runs and replaces
                // gidisTripMap and donusTripMap before those fields are read, and the adapter
                // receives the freshly built maps.
                expandableTicketsListAdapter = new ExpandableTicketsListAdapter(myActivity, getGrouppedBiletMap(), isOdeme, gidisTripMap, donusTripMap , progressBar ,false);
                biletlerimListView.setAdapter(expandableTicketsListAdapter);
                // An empty passed-in list shows no success message and leaves isMessageShown
                // false.
                if (biletRezList.size() > 0 && !isMessageShown) {
                    if (isOdeme)
                        DialogManager.showSuccess(myActivity, getString(R.string.process_success), getString(R.string.bilet_basarili));
                    else
                        DialogManager.showSuccess(myActivity, getString(R.string.process_success), getString(R.string.rezervasyon_basarili));
                    isMessageShown = true;
                }
            } else {
                // Without passed-in records an initial lookup runs; its results arrive later
                // through the network callbacks.
                createInitialBiletSorgulaMethod();
            }

            // Only reservation mode changes the R.id.label text; in ticket mode that label keeps
            // its layout text.
            if (!isOdeme) {
                txt.setText(getString(R.string.reservations));
                txtBaslik.setText(getString(R.string.rez_sor));
                tvSorgula.setText(getString(R.string.rez_sor));
            } else {
                txtBaslik.setText(getString(R.string.bilet_sor));
                tvSorgula.setText(getString(R.string.bilet_sor));
            }

            // When hideSorgula is set, both the header and the query panel are removed, so no new
            // query can be started from this screen.
            if (hideSorgula) {
                layoutSorgulaBaslik.setVisibility(View.GONE);
                layoutWrapper.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            String errorMessage = String.format(getString(R.string.content_response_parse_error), getString(R.string.tickets), e.getMessage());
            DialogManager.showError(myActivity, getString(R.string.title_error), errorMessage);
            e.printStackTrace();
        }
        return parentView;
    }

    /**
     * Binds the views, stores the hosting activity and the saved user, and sets up the
     * one-open-group rule for the list. It must run before any other method that touches these
     * fields.
     */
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

        myActivity = getActivity();
        userSaved = PreferencesManager.getUser(myActivity);
        // With no saved user the date-range option is hidden. This keeps pnrIsChecked true, so the
        // date branch, which reads userSaved.crmMusteriDVO, is reached only when userSaved is set.
        if (userSaved == null) {
            radioButton_date.setVisibility(View.GONE);
            layoutDate.setVisibility(View.GONE);
        }

        biletlerimListView = parentView.findViewById(R.id.biletlerim_list_view);
        // Used by every handler that hides the keyboard before changing the layout.
        imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        progressBar = parentView.findViewById(R.id.progressBarTicket);
        biletlerimListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps only one group open. Opening another group collapses the previous one and
                // clears the adapter's selectedBiletRezMap, so selections from the old group do
                // not carry over. Reopening the same group keeps the selections.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    biletlerimListView.collapseGroup(lastExpandedPosition);
                    expandableTicketsListAdapter.selectedBiletRezMap.clear();
                }
                lastExpandedPosition = groupPosition;
            }
        });

        biletlerimListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });


    }

    /**
     * Shows the query panel and flips the caret icon to point up. collapse below does the reverse.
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
        // The header toggles the query panel. Before hiding it, any focused field loses focus and
        // the keyboard is closed, so the keyboard is not left open over a hidden field.
        layoutSorgulaBaslik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutWrapper.getVisibility() == View.GONE)
                    expand();
                else {
                    View view1 = myActivity.getCurrentFocus();
                    if (view1 != null) {
                        view1.clearFocus();
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                    collapse();
                }
            }
        });

        // Validates the chosen criteria, builds the request body and sends it to
        // URL_Bilet_Rez_Sorgula with isFromQuery true, so the records are read from
        // "biletRezDetayList".
        tvSorgula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View view1 = myActivity.getCurrentFocus();
                if (view1 != null) {
                    view1.clearFocus();
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }

                JSONObject jsonBody = new JSONObject();
                if (pnrIsChecked) {
                    String pnr = pnrno.getText().toString();
                    String surname = soyad.getText().toString();
                    // Both fields must be non-empty. A warning ends the click without sending a
                    // request.
                    if (Util.isEmptyString(pnr) || Util.isEmptyString(surname)) {
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.warning_emtpy_pnr_soyad));
                        return;
                    }

                    JSONObject yolcuBiletRezSorgulamaKriterWSDVO = new JSONObject();
                    try {
                        // A JSONException here is only printed, so the request is still sent with
                        // whatever fields were put before the failure.
                        jsonBody.put("kanalKodu", "3");
                        jsonBody.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                        jsonBody.put("dil", Util.getDil());
                        jsonBody.put("islemTipi", islemTipi.ordinal());

                        // PNR and surname are upper-cased before sending, so lower-case input
                        // gives the same query.
                        yolcuBiletRezSorgulamaKriterWSDVO.put("pnrNo", pnr.toUpperCase());
                        yolcuBiletRezSorgulamaKriterWSDVO.put("soyad", surname.toUpperCase());
                        jsonBody.put("yolcuBiletRezSorgulamaKriterWSDVO", yolcuBiletRezSorgulamaKriterWSDVO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String url = Constant.URL_Bilet_Rez_Sorgula;
                    String tag = "biletRezSorgula";
                    createMyTicketsRequest(tag, url, jsonBody, true);
                } else {
                    // Clicking a date field clears its stored value, so a range that is being
                    // re-edited is caught here until a new date is picked.
                    if (Util.isEmptyString(startDate)) {
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.warning_start_date));
                        return;
                    } else if (Util.isEmptyString(endDate)) {
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.warning_end_date));
                        return;
                    }

                    // Parses the strings with the same pattern and Locale.US that the calendar
                    // listener used to build them, so the text reads back into the picked dates.
                    Date stDate = DateTimeController.getDateLocale(startDate, "MMM dd, yyyy 00:00:00 a", java.util.Locale.US);
                    Date eDate = DateTimeController.getDateLocale(endDate, "MMM dd, yyyy 00:00:00 a", java.util.Locale.US);
                    // Only an end date strictly earlier than the start date is rejected; a range
                    // where both dates are the same is sent.
                    if (eDate.before(stDate)) {
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.startdate_enddate_var));
                        return;
                    }

                    JSONObject yolcuBiletRezSorgulamaKriterWSDVO = new JSONObject();
                    try {
                        jsonBody.put("kanalKodu", "3");
                        jsonBody.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                        jsonBody.put("dil", Util.getDil());
                        jsonBody.put("islemTipi", islemTipi.ordinal());

                        // The date query is tied to the saved user's customer number, with both
                        // date strings sent unchanged in their stored format.
                        yolcuBiletRezSorgulamaKriterWSDVO.put("musteriNo", userSaved.crmMusteriDVO.getMusteriNo());
                        yolcuBiletRezSorgulamaKriterWSDVO.put("seyahatBaslangicTarihi", startDate);
                        yolcuBiletRezSorgulamaKriterWSDVO.put("seyahatBitisTarihi", endDate);
                        jsonBody.put("yolcuBiletRezSorgulamaKriterWSDVO", yolcuBiletRezSorgulamaKriterWSDVO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String url = Constant.URL_Bilet_Rez_Sorgula;
                    String tag = "biletRezSorgula";
                    createMyTicketsRequest(tag, url, jsonBody, true);
                }
            }
        });

        // Switches between the PNR and date panels, updates pnrIsChecked and swaps the text
        // colours of the two radio buttons. The keyboard is closed only when moving to the date
        // panel, because that panel has no text inputs.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (radioButton_pnr.isChecked()) {
                    pnrIsChecked = true;
                    layoutPnr.setVisibility(View.VISIBLE);
                    layoutDate.setVisibility(View.GONE);
                    radioButton_pnr.setTextColor(ContextCompat.getColor(getContext(), R.color.white_one));
                    radioButton_date.setTextColor(ContextCompat.getColor(getContext(), R.color.battleship_grey));
                } else if (radioButton_date.isChecked()) {
                    View view1 = myActivity.getCurrentFocus();
                    if (view1 != null) {
                        view1.clearFocus();
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                    }
                    layoutPnr.setVisibility(View.GONE);
                    layoutDate.setVisibility(View.VISIBLE);
                    pnrIsChecked = false;
                    radioButton_pnr.setTextColor(ContextCompat.getColor(getContext(), R.color.battleship_grey));
                    radioButton_date.setTextColor(ContextCompat.getColor(getContext(), R.color.white_one));
                }
            }
        });

        // A picked date is saved twice: once as display text in the chosen field, and once in the
        // "MMM dd, yyyy 00:00:00 a" Locale.US form that is both sent and parsed back on query. The
        // calendar is hidden after each pick.
        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {

                if (startDateB) {
                    baslangicTarih.setText(DateTimeController.getDateText(date, "dd MMMM yyyy"));
                    // The end-date field and its label are shown after the first start-date pick
                    // and stay visible afterwards.
                    bitisTarih.setVisibility(View.VISIBLE);
                    bitisTarihTxt.setVisibility(View.VISIBLE);
                    calendarView.refreshCalendar(currentCalendar);
                    startDate = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", java.util.Locale.US);

                } else {
                    bitisTarih.setText(DateTimeController.getDateText(date, "dd MMMM yyyy"));
                    endDate = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", java.util.Locale.US);
                }
                calendarView.setVisibility(View.GONE);
            }

            @Override
            public void onMonthChanged(Date date) {
            }
        });

        // Clears the start date and opens the calendar to pick a new one. bitisTarih's listener
        // below does the same for the end date.
        baslangicTarih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDateB = true;
                baslangicTarih.setText("");
                startDate = "";
                calendarView.setVisibility(View.VISIBLE);
            }
        });

        bitisTarih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDateB = false;
                bitisTarih.setText("");
                endDate = "";
                calendarView.setVisibility(View.VISIBLE);
            }
        });

    }


    /**
     * Starts the calendar on the current date in the default locale. currentCalendar is kept so
     * the start-date pick can refresh the calendar back to it.
     */
    private void initializeCalendar() {
        currentCalendar = Calendar.getInstance(Locale.getDefault());

        calendarView.setFirstDayOfWeek(Calendar.MONDAY); // Monday first
        calendarView.setShowOverflowDate(false); // hide overflow dates

        calendarView.refreshCalendar(currentCalendar);
    }

    /**
     * Posts jsonBody to url and handles the reply. Records are read from "biletRezDetayList" when
     * isFromQuery is true and from "biletRezList" otherwise. The progress view is started here and
     * stopped either in the callbacks or by the follow-up lookup when one is queued.
     */
    private void createMyTicketsRequest(String tag_string_req, String url, final JSONObject jsonBody, boolean isFromQuery) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        // A one-element array lets the anonymous request class assign the body string from inside
        // getBody.
        final String[] jsonRegustString = {""};
        StringRequestWithPublicAuthNoDialog strReq = new StringRequestWithPublicAuthNoDialog(Request.Method.POST,
                url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObject) {
                // A null reply only stops the progress view; the list and the query panel stay as
                // they were.
                if (jObject == null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }

                // Declared before the try so the finally block can see whether a follow-up request
                // now owns the progress view.
                boolean followUpQueued = false;
                try {
                    JSONObject cevapBilgileri = jObject.getJSONObject("cevapBilgileri");
                    String cevapKodu = cevapBilgileri.getString("cevapKodu");
                    // Loads the PNRs stored on the device for the current islemTipi. They are
                    // compared against the reply, or looked up on their own when the reply does
                    // not match.
                    List<String> pnrNoList = MainApp.getPnrNoListFromDB(myActivity, islemTipi);

                    // The record list is read when cevapKodu is "000" or the reply has a "detay"
                    // key. A missing list key then throws, and the catch shows the error.
                    if (cevapKodu.equals("000") || jObject.has("detay")) {
                        collapse();

                        String listKey = isFromQuery ? "biletRezDetayList" : "biletRezList";
                        Gson gson = new Gson();
                        JSONArray biletRezArray = jObject.getJSONArray(listKey);
                        biletRezList = gson.fromJson(biletRezArray.toString(), new TypeToken<ArrayList<BiletRez>>() {
                        }.getType());

                        // Collects every stored PNR that has no record in the reply. For example,
                        // stored PNRs X and Y with a reply holding only X's records give [Y]. Y is
                        // then looked up with uye true, so its records are added to the X records
                        // already in biletRezList.
                        List<String> missingPnrList = new ArrayList<>();
                        for (String pnr : pnrNoList) {
                            boolean found = false;
                            for (BiletRez biletRez : biletRezList) {
                                if (biletRez.biletRezOzeti.pnrNO.equals(pnr)) {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found)
                                missingPnrList.add(pnr);
                        }

                        // With nothing missing, the reply alone is parsed and shown.
                        followUpQueued = missingPnrList.size() > 0;
                        if (missingPnrList.size() > 0)
                            callBiletRezSorgulaAllByBiletRezListService(true, missingPnrList);
                        else
                            parseBiletRez(tag_string_req);
                    } else {
                        // On a non-success code, stored PNRs are still looked up. Their records
                        // replace any earlier query's records in biletRezList.
                        followUpQueued = pnrNoList.size() > 0;
                        if (pnrNoList.size() > 0)
                            callBiletRezSorgulaAllByBiletRezListService(false, pnrNoList);
                        else {
                            // When there are no stored PNRs, the warning shows a fixed string for
                            // code "998" and the server's cevapMsj text for any other code.
                            if (cevapKodu.equals("998"))
                                DialogManager.showWarning(myActivity, getString(R.string.cevap), getString(R.string.cevap_998));
                            else
                                DialogManager.showWarning(myActivity, getString(R.string.cevap), cevapBilgileri.getString("cevapMsj"));
                        }
                    }
                } catch (Exception e) {
                    // JSON, parsing and grouping failures all end up here, and the raw exception
                    // message is shown.
                    DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Runs on every path that reaches the try. When a follow-up request has been
                    // queued, that request stops the progress view instead.
                    if (!followUpQueued)
                        Util.stopProcessView(progressBar, window);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only stops the progress view; no dialog is shown from
                // this listener.
                Util.stopProcessView(progressBar, window);
            }
        }, myActivity) {

            // Declares the body as UTF-8 JSON, and getBody below encodes it to match.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // If encoding fails, the progress view is stopped here and an empty body is
                // returned, so the request is still sent.
                try {
                    jsonRegustString[0] = jsonBody.toString();
                    return jsonRegustString[0] == null ? null : jsonRegustString[0].getBytes("utf-8");
                } catch (Exception uee) {
                    Util.stopProcessView(progressBar, window);
                    uee.printStackTrace();
                    return new byte[0];
                }
            }

        };
        // Adding request to request queue
        MainApp.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Keeps only the records that have the part this mode needs, groups them, and either warns
     * that there is nothing to show or installs a new adapter. The old adapter stays in place when
     * the result is empty.
     */
    private void parseBiletRez(String tag_string_req) {
        try {
            // Removing through the iterator edits biletRezList in place without a
            // ConcurrentModificationException. This filter also ensures that getGrouppedBiletMap
            // reads a non-null biletWSDVO or rezervasyonWSDVO for every remaining record.
            Iterator<BiletRez> iter = biletRezList.iterator();

            while (iter.hasNext()) {
                BiletRez biletRez = iter.next();
                if (isOdeme) {
                    if (biletRez.biletRezYerBilgileri.biletWSDVO == null) {
                        iter.remove();
                    }
                } else {
                    if (biletRez.biletRezYerBilgileri.rezervasyonWSDVO == null) {
                        iter.remove();
                    }
                }
            }

            // Calling this also replaces gidisTripMap and donusTripMap, which the adapter below
            // receives.
            Map<String, List<BiletRez>> grouppedBiletMap = getGrouppedBiletMap();

            // An empty map means either no records came back or the filter removed them all.
            if (grouppedBiletMap.size() == 0) {
                if (isOdeme) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.no_tickets_to_show));
                } else {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.no_reservations_to_show));
                }
            } else {
                // The last argument is true here, while the passed-in records path in onCreateView
                // uses false.
                expandableTicketsListAdapter = new ExpandableTicketsListAdapter(myActivity, grouppedBiletMap, isOdeme, gidisTripMap, donusTripMap,  progressBar ,true);
                biletlerimListView.setAdapter(expandableTicketsListAdapter);
            }
        } catch (Exception e) {
            // tag_string_req names the request in the error text, for example "biletRezList" or
            // "BiletRezSorgulaAll".
            String errorMessage = String.format(getString(R.string.content_response_parse_error), tag_string_req, e.getMessage());
            DialogManager.showError(myActivity, getString(R.string.title_error), errorMessage);
            e.printStackTrace();
        }
    }

    /**
     * Groups biletRezList by PNR in first-seen order and, as a side effect, rebuilds gidisTripMap
     * and donusTripMap from the same records. For example, PNR A with outbound legs 1 and 2 and a
     * return leg 1 gives map A to three records, gidisTripMap A to {1, 2} and donusTripMap A to
     * {1}.
     */
    private Map<String, List<BiletRez>> getGrouppedBiletMap() throws Exception {
        Map<String, List<BiletRez>> map = new LinkedHashMap<String, List<BiletRez>>();
        // New instances, not cleared ones, so an adapter built earlier keeps its own maps.
        gidisTripMap = new LinkedHashMap<>();
        donusTripMap = new LinkedHashMap<>();
        for (BiletRez biletRez : biletRezList) {
            String key = biletRez.biletRezOzeti.pnrNO;

            if (map.containsKey(key)) {
                List<BiletRez> list = map.get(key);
                list.add(biletRez);
            } else {
                List<BiletRez> list = new ArrayList<>();
                list.add(biletRez);
                map.put(key, list);
            }

            //------------------------------------------------------------------------
            if (isOdeme) {
                // aktarmaSiraNo is the inner map key, which orders the legs of one PNR in each
                // direction.
                int aktarmaSiraNo = biletRez.biletRezYerBilgileri.biletWSDVO.getAktarmaSiraNo();

                // seyahatTur values 0 and 2 go into gidisTripMap; every other value goes into
                // donusTripMap.
                if (biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 0 || biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 2) { //GİDİŞ
                    if (gidisTripMap.containsKey(key)) {
                        Map<Integer, BiletRezervasyon> gidisMap = gidisTripMap.get(key);
                        // When two records share a PNR, direction and aktarmaSiraNo, the first one
                        // is kept and later ones are skipped. Every record still goes into the PNR
                        // group list.
                        if (!gidisMap.containsKey(aktarmaSiraNo))
                            gidisMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                    } else {
                        Map<Integer, BiletRezervasyon> gidisMap = new LinkedHashMap<>();
                        gidisMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                        gidisTripMap.put(key, gidisMap);
                    }
                } else { //DÖNÜŞ
                    if (donusTripMap.containsKey(key)) {
                        Map<Integer, BiletRezervasyon> donusMap = donusTripMap.get(key);
                        if (!donusMap.containsKey(aktarmaSiraNo))
                            donusMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                    } else {
                        Map<Integer, BiletRezervasyon> donusMap = new LinkedHashMap<>();
                        donusMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                        donusTripMap.put(key, donusMap);
                    }
                }

            } else {
                // Same grouping as the ticket branch above, but it reads rezervasyonWSDVO.
                int aktarmaSiraNo = biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getAktarmaSiraNo();

                if (biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getSeyahatTur() == 0 || biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getSeyahatTur() == 2) { //GİDİŞ
                    if (gidisTripMap.containsKey(key)) {
                        Map<Integer, BiletRezervasyon> gidisMap = gidisTripMap.get(key);
                        if (!gidisMap.containsKey(aktarmaSiraNo))
                            gidisMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                    } else {
                        Map<Integer, BiletRezervasyon> gidisMap = new LinkedHashMap<>();
                        gidisMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                        gidisTripMap.put(key, gidisMap);
                    }
                } else { //DÖNÜŞ
                    if (donusTripMap.containsKey(key)) {
                        Map<Integer, BiletRezervasyon> donusMap = donusTripMap.get(key);
                        if (!donusMap.containsKey(aktarmaSiraNo))
                            donusMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                    } else {
                        Map<Integer, BiletRezervasyon> donusMap = new LinkedHashMap<>();
                        donusMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                        donusTripMap.put(key, donusMap);
                    }
                }
            }
            //------------------------------------------------------------------------
        }

        return map;
    }

    /**
     * Runs when no records were passed in. Without a saved user, the stored PNRs are looked up
     * with uye false, which replaces biletRezList. With a saved user, the list is requested by the
     * stored customer number.
     */
    private void createInitialBiletSorgulaMethod() throws JSONException {
        JSONObject jsonBody = new JSONObject();
        String url;
        String tag_string_req;
        if (userSaved == null) {
            // An empty stored list makes the lookup return at once, so the list stays empty and no
            // dialog is shown.
            List<String> pnrNoList = MainApp.getPnrNoListFromDB(myActivity, islemTipi);
            callBiletRezSorgulaAllByBiletRezListService(false, pnrNoList);
        } else {
            // The customer number is read from the Parameters store, not from userSaved, and must
            // be non-null and non-empty.
            String uyeNo = Parameters.getParameterByName(getContext(), "musteriNo");
            if (uyeNo != null && !uyeNo.equals("")) {
                try {
                    jsonBody.put("kanalKodu", "3");
                    jsonBody.put("mobilWsDetay", Util.getMobilWsDetayJObj(getActivity()));
                    jsonBody.put("dil", Util.getDil());
                    jsonBody.put("uyeNo", uyeNo);
                    jsonBody.put("islemTipi", islemTipi.ordinal());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                url = Constant.URL_Bilet_Rez;
                tag_string_req = "biletRezList";
                createMyTicketsRequest(tag_string_req, url, jsonBody, false);
            } else {
                // A saved user without a stored customer number is deleted from preferences and an
                // error is shown, so on the next creation the fragment takes the no-user path.
                PreferencesManager.deleteUser(getContext());
                DialogManager.showError(myActivity, getString(R.string.title_error), getString(R.string.uyelik_hatasi));
            }
        }
    }


    /**
     * Posts the given PNRs to URL_Bilet_Rez_SorgulaAll and shows the results. When uye is true and
     * a list already exists, the results are appended; otherwise they replace biletRezList. An
     * empty list returns before the progress view starts.
     */
    private void callBiletRezSorgulaAllByBiletRezListService(final boolean uye, final List<String> pnrNoList) throws JSONException {

        if (pnrNoList.size() <= 0)
            return;

        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        Response.Listener<JSONObject> objectListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jObject) {
                if (jObject == null) {
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                    return;
                }

                try {
                    Gson iGson = new Gson();

                    // biletRezList is still null only if no earlier reply or argument filled it.
                    // In that case the branch falls back to replacing the list.
                    if (uye && biletRezList != null) {
                        JSONArray jsonArray = jObject.getJSONArray("biletRezDetayList");
                        List<BiletRez> tempBiletRezList = iGson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<BiletRez>>() {
                        }.getType());
                        biletRezList.addAll(tempBiletRezList);
                    } else {
                        JSONArray jsonArray = jObject.getJSONArray("biletRezDetayList");
                        biletRezList = iGson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<BiletRez>>() {
                        }.getType());
                    }


                    // The list, together with the PNRs that were asked for, goes to
                    // Util.removeUnusedPnrs before parseBiletRez filters and displays it.
                    collapse();
                    Util.removeUnusedPnrs(myActivity, biletRezList, pnrNoList, islemTipi);
                    parseBiletRez("BiletRezSorgulaAll");

                } catch (Exception e) {
                    DialogManager.showError(myActivity, getString(R.string.title_error), String.format(getString(R.string.content_response_parse_error), "BiletRezSorgulaAll", e.getMessage()));
                    e.printStackTrace();
                } finally {
                    // Stops the progress view that was started here and any left running by
                    // createMyTicketsRequest when it queued this lookup.
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                }
            }
        };

        // The body is built in getBody from pnrNoList and islemTipi at send time, not up front.
        StringRequestWithPublicAuth stringRequest = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Bilet_Rez_SorgulaAll,
                objectListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                    }
                }, myActivity) {

            @Override
            public byte[] getBody() {
                try {
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("kanalKodu", "3");
                    jsonBody.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    jsonBody.put("dil", Util.getDil());
                    jsonBody.put("islemTipi", islemTipi.ordinal());

                    JSONArray array = new JSONArray();
                    for (String string : pnrNoList) {
                        array.put(string);
                    }

                    jsonBody.put("pnrList", array);
                    final String jsonRequestString = jsonBody.toString();
                    return jsonRequestString == null ? null : jsonRequestString.getBytes("utf-8");
                } catch (Exception uee) {
                    // If building the body fails, the progress view is stopped and a null body is
                    // returned.
                    Util.stopProcessView(progressBar, window);
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // The tag "BiletRezSorgulaAll" is the same one used in this lookup's error text.
        MainApp.getInstance().addToRequestQueue(stringRequest, "BiletRezSorgulaAll");
    }

}
