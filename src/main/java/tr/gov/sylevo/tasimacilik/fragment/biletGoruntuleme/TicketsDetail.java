/*
 * Queries ticket reservations from a web service and shows them in an expandable list grouped by
 * PNR. On creation it runs a first query: by the stored customer number for a signed-in user, or
 * by the PNR list from MainApp.getPnrNoListFromDB for a guest. A collapsible form lets the user
 * query again by PNR and surname or, when signed in, by a start and end date picked on an inline
 * calendar. Responses fill the shared biletRezList, and stored PNRs missing from a first response
 * are fetched separately and appended. parseBiletRez then filters and groups that list, rebuilds
 * the outbound and return trip maps, and hands all three maps to a new list adapter.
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

/**
 * This is the tickets page. User fills the form
 * and get the tickets from service requests.
 * User sees the tickets in this page with expand and
 * collapse functionalities.
 */
public class TicketsDetail extends Fragment {

    private Activity myActivity;
    private View parentView;
    private RelativeLayout layoutSorgulaBaslik;
    private EditText pnrno, soyad;
    private TextView tvSorgula;
    private TextView txtBaslik;
    private RadioGroup radioGroup;
    private RadioButton radioButton_pnr, radioButton_date;
    private LinearLayout layoutWrapper, layoutPnr, layoutDate;
    private ImageView ivCaretUpDown;
    private TextView baslangicTarih, bitisTarih, bitisTarihTxt;
    /**
     * Dates in the server format "MMM dd, yyyy 00:00:00 a" in Locale.US, set by the calendar
     * listener; a date field's click handler empties its value until a new day is picked, and the
     * query handler treats an empty value as not chosen.
     */
    private String startDate, endDate;
    private InputMethodManager imm;
    private CustomCalendarView calendarView;
    private Calendar currentCalendar;
    /**
     * True while the PNR radio button is selected; it starts true to match the PNR form that is
     * visible at first.
     */
    private boolean pnrIsChecked = true;
    /**
     * Tells the calendar listener which field the next picked day fills: true for the start date,
     * false for the end date.
     */
    private boolean startDateB = true;
    private boolean hideSorgula = false;
    private User userSaved;

    private ExpandableListView biletlerimListView;
    private ExpandableTicketsListAdapter expandableTicketsListAdapter;

    /**
     * Reservations from the latest response; a follow-up request may replace it or append to it
     * before parseBiletRez filters it.
     */
    private List<BiletRez> biletRezList;
    /**
     * Index of the one expanded group, or -1 before any group has been expanded.
     */
    private int lastExpandedPosition = -1;

    /**
     * Outbound legs per PNR, keyed by aktarmaSiraNo; getGrouppedBiletMap replaces it with a new
     * map on every parse.
     */
    private Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap = new LinkedHashMap<>();
    /**
     * Return legs per PNR, with the same keys and rebuild rule as gidisTripMap.
     */
    private Map<String, Map<Integer, BiletRezervasyon>> donusTripMap = new LinkedHashMap<>();
    private boolean isMessageShown = false;
    private ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Views are bound first because the listeners, the calendar setup and the initial query all
     * use them; the initial query runs last because it also needs the saved user read during
     * binding. Any exception it throws is shown as a response-parse error under the tickets title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_tickets, container, false);

        initiateLayoutProperties();
        setOnClickListeners();
        initializeCalendar();

        try {
            txtBaslik.setText(getString(R.string.bilet_sor));
            tvSorgula.setText(getString(R.string.bilet_sor));
            this.createInitialBiletSorgulaMethod();

        } catch (Exception ex) {
            String detay = String.format(getString(R.string.content_response_parse_error), getString(R.string.tickets), ex.getMessage());
            DialogManager.showError(myActivity, getString(R.string.title_error), detay);
            ex.printStackTrace();
        }
        return parentView;
    }

    /**
     * Binds every view, reads the saved user and installs the list's expand listener; the other
     * methods of this class use the fields set here.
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

        // Later request and dialog code uses this activity reference, so it is set here before any
        // request can start.
        myActivity = getActivity();
        userSaved = PreferencesManager.getUser(myActivity);
        // Without a saved user the date-range query is hidden, so the date branch of the query
        // handler, which reads the customer number from userSaved, can be reached only when signed
        // in.
        if (userSaved == null) {
            radioButton_date.setVisibility(View.GONE);
            layoutDate.setVisibility(View.GONE);
        }
        biletlerimListView = parentView.findViewById(R.id.biletlerim_list_view);
        imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        progressBar = parentView.findViewById(R.id.progressBarTicket);

        // Keeps at most one group open, so the user sees the details of one PNR at a time.
        biletlerimListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // On the first expansion lastExpandedPosition is -1 and nothing is collapsed;
                // expanding a different group collapses the previous one and clears the adapter's
                // selections. Reopening the same group keeps them.
                if (lastExpandedPosition != -1 && i != lastExpandedPosition) {
                    biletlerimListView.collapseGroup(lastExpandedPosition);
                    expandableTicketsListAdapter.selectedBiletRezMap.clear();
                }
                lastExpandedPosition = i;
            }
        });

        biletlerimListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {

            }
        });

    }

    /**
     * Shows the query form and points the caret up; collapse hides the form and restores the plain
     * caret, and both are called after a successful response so the results are in view.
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

        // Tapping the header toggles the form, and on closing it first drops focus and hides the
        // soft keyboard so the keyboard does not stay over the list.
        layoutSorgulaBaslik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutWrapper.getVisibility() == View.GONE) {
                    expand();

                } else {
                    //hide keyboard
                    View view = myActivity.getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    collapse();
                }
            }
        });

        // Validates the form and posts a query to URL_Bilet_Rez_Sorgula, in PNR mode or date mode
        // according to pnrIsChecked; on a validation failure a warning is shown and no request is
        // sent.
        tvSorgula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard
                View view = myActivity.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                JSONObject yolcuBiletRezServisiParameters = new JSONObject();
                // PNR mode needs both the PNR and the surname; if either is empty only a warning
                // is shown.
                if (pnrIsChecked) {
                    String pnr = pnrno.getText().toString();
                    String soyadYolcu = soyad.getText().toString();
                    if (Util.isEmptyString(pnr) || Util.isEmptyString(soyadYolcu)) {
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.warning_emtpy_pnr_soyad));
                        return;
                    } else {
                        JSONObject yolcuBiletRezSorgulamaKriterWSDVO = new JSONObject();
                        try {
                            yolcuBiletRezServisiParameters.put("kanalKodu", "3");
                            yolcuBiletRezServisiParameters.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                            yolcuBiletRezServisiParameters.put("dil", Util.getDil());

                            yolcuBiletRezServisiParameters.put("islemTipi", Constant.IslemTipi.SATIS.ordinal());
                            // Both values are upper-cased before sending, so lower-case input
                            // becomes the same query as upper-case input.
                            yolcuBiletRezSorgulamaKriterWSDVO.put("pnrNo", pnr.toUpperCase());
                            yolcuBiletRezSorgulamaKriterWSDVO.put("soyad", soyadYolcu.toUpperCase());

                            yolcuBiletRezServisiParameters.put("yolcuBiletRezSorgulamaKriterWSDVO", yolcuBiletRezSorgulamaKriterWSDVO);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // fromDetail is true, so createMyTicketsRequest reads the reservations
                        // from the "biletRezDetayList" array of the response.
                        createMyTicketsRequest(getString(R.string.bilet_sor), Constant.URL_Bilet_Rez_Sorgula, yolcuBiletRezServisiParameters, true);
                    }
                } else {
                    //radio date selected
                    if (Util.isEmptyString(startDate)) {
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.warning_start_date));
                        return;
                    } else if (Util.isEmptyString(endDate)) {
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.warning_end_date));
                        return;
                    }
                    // The stored strings are parsed back with the same pattern and locale used to
                    // format them, so the range can be compared as Date values.
                    Date startDateValue = DateTimeController.getDateLocale(startDate, "MMM dd, yyyy 00:00:00 a", Locale.US);
                    Date endDateValue = DateTimeController.getDateLocale(endDate, "MMM dd, yyyy 00:00:00 a", Locale.US);
                    // An end date on the same day as the start date passes this check; only an end
                    // before the start is rejected.
                    if (endDateValue.before(startDateValue)) {
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.startdate_enddate_var));
                        return;
                    }
                    JSONObject yolcuBiletRezSorgulamaKriterWSDVO = new JSONObject();
                    try {
                        yolcuBiletRezServisiParameters.put("kanalKodu", "3");
                        yolcuBiletRezServisiParameters.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                        yolcuBiletRezServisiParameters.put("dil", Util.getDil());

                        yolcuBiletRezServisiParameters.put("islemTipi", Constant.IslemTipi.SATIS.ordinal());
                        // The customer number comes from the saved user, which the hidden date
                        // option guarantees is present here.
                        yolcuBiletRezSorgulamaKriterWSDVO.put("musteriNo", userSaved.crmMusteriDVO.getMusteriNo());
                        yolcuBiletRezSorgulamaKriterWSDVO.put("seyahatBaslangicTarihi", startDate);
                        yolcuBiletRezSorgulamaKriterWSDVO.put("seyahatBitisTarihi", endDate);
                        yolcuBiletRezServisiParameters.put("yolcuBiletRezSorgulamaKriterWSDVO", yolcuBiletRezSorgulamaKriterWSDVO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    createMyTicketsRequest(getString(R.string.bilet_sor), Constant.URL_Bilet_Rez_Sorgula, yolcuBiletRezServisiParameters, true);
                }
            }
        });


        // Switching the radio button shows the matching form, updates pnrIsChecked for the query
        // handler and swaps the highlight colour of the two labels; moving to date mode also hides
        // the keyboard because that form has no text input.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (radioButton_pnr.isChecked()) {
                    pnrIsChecked = true;
                    layoutPnr.setVisibility(View.VISIBLE);
                    layoutDate.setVisibility(View.GONE);
                    radioButton_pnr.setTextColor(ContextCompat.getColor(getContext(), R.color.white_one));
                    radioButton_date.setTextColor(ContextCompat.getColor(getContext(), R.color.battleship_grey));
                } else if (radioButton_date.isChecked()) {
                    //hide keyboard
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

        // Each picked day is written twice: as readable text in the tapped field and in the
        // US-locale server format in startDate or endDate. Picking a start date also reveals the
        // end-date field and its label, and the calendar is hidden after either pick.
        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                if (startDateB) {
                    //start date
                    baslangicTarih.setText(DateTimeController.getDateText(date, "dd MMMM yyyy"));
                    bitisTarih.setVisibility(View.VISIBLE);
                    bitisTarihTxt.setVisibility(View.VISIBLE);
                    calendarView.refreshCalendar(currentCalendar);
                    // The pattern gives the month abbreviation, a two-digit day, the year, a
                    // literal "00:00:00" and the AM/PM marker, and the Locale.US setting keeps
                    // English month names whatever the device language is.
                    startDate = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", Locale.US);
                } else {
                    //end date
                    bitisTarih.setText(DateTimeController.getDateText(date, "dd MMMM yyyy"));
                    endDate = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", Locale.US);
                }
                calendarView.setVisibility(View.GONE);
            }

            @Override
            public void onMonthChanged(Date date) {
            }
        });


        // Tapping the start field empties its text and value and opens the calendar in start mode,
        // so the query handler sees no start date until a new day is picked.
        baslangicTarih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDateB = true;
                baslangicTarih.setText("");
                startDate = "";
                calendarView.setVisibility(View.VISIBLE);
            }
        });

        // Same as the start field, but in end mode so the next pick fills endDate.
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
     * Shows the current month with weeks starting on Monday and without days from neighbouring
     * months; currentCalendar is kept so the calendar can be redrawn after a start date is picked.
     */
    private void initializeCalendar() {
        currentCalendar = Calendar.getInstance(Locale.getDefault());
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setShowOverflowDate(false);
        calendarView.refreshCalendar(currentCalendar);
    }

    /**
     * Runs the first query when the view is created. A guest's PNR list goes to the bulk lookup
     * with append false, and an empty list sends nothing. A signed-in user is looked up by the
     * stored customer number; if that number is missing or empty, the saved user is deleted and a
     * membership error is shown.
     */
    private void createInitialBiletSorgulaMethod() throws JSONException {
        JSONObject yolcuBiletRezSorgulamaKriterWSDVO = new JSONObject();
        if (userSaved == null) {
            List<String> pnrNoListFromDB = MainApp.getPnrNoListFromDB(myActivity, Constant.IslemTipi.SATIS);
            callBiletRezSorgulaAllByBiletRezListService(false, pnrNoListFromDB);
        } else {
            String musteriNo = Parameters.getParameterByName(getContext(), "musteriNo");
            if (musteriNo != null && !musteriNo.equals("")) {
                try {
                    yolcuBiletRezSorgulamaKriterWSDVO.put("kanalKodu", "3");
                    yolcuBiletRezSorgulamaKriterWSDVO.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    yolcuBiletRezSorgulamaKriterWSDVO.put("dil", Util.getDil());

                    // Here the channel, device details, language and customer number are sent as
                    // the top-level request body, without a nested criteria object like the one
                    // the form queries build.
                    yolcuBiletRezSorgulamaKriterWSDVO.put("uyeNo", musteriNo);
                    yolcuBiletRezSorgulamaKriterWSDVO.put("islemTipi", Constant.IslemTipi.SATIS.ordinal());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // fromDetail is false, so the response list is read from "biletRezList".
                createMyTicketsRequest(getString(R.string.tickets), Constant.URL_Bilet_Rez, yolcuBiletRezSorgulamaKriterWSDVO, false);
            } else {
                PreferencesManager.deleteUser(getContext());
                DialogManager.showError(myActivity, getString(R.string.title_error), getString(R.string.uyelik_hatasi));
            }
        }

    }

    /**
     * Posts the given JSON to url and turns the answer into the ticket list. The progress view
     * started here is stopped by this request unless the response hands over to the bulk lookup,
     * which then stops it. The tag names the request in the queue and in parse error messages.
     */
    private void createMyTicketsRequest(final String tag, final String url, final JSONObject yolcuBiletRezSorgulamaKriterParams, boolean fromDetail) {


        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        final StringRequestWithPublicAuthNoDialog stringRequestForTickets = new StringRequestWithPublicAuthNoDialog(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response only stops the progress view; nothing is shown and the list is
                // left as it was.
                if (response == null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }
                boolean followUpStarted = false;
                try {
                    JSONObject cevapObject = response.getJSONObject("cevapBilgileri");
                    String cevapKodu = cevapObject.getString("cevapKodu");
                    List<String> pnrNoListFromDB = MainApp.getPnrNoListFromDB(myActivity, Constant.IslemTipi.SATIS);
                    // A response counts as successful when its code is "000" or it carries a
                    // "detay" key; for example, code "998" with no "detay" key takes the failure
                    // branch.
                    if (!(cevapKodu.equals("000") || response.has("detay"))) {
                        // On failure the stored PNRs, if there are any, are looked up in bulk
                        // instead, and that request replaces the list rather than appending to it.
                        if (pnrNoListFromDB.size() > 0) {
                            callBiletRezSorgulaAllByBiletRezListService(false, pnrNoListFromDB);
                            followUpStarted = true;
                        } else {
                            //there is not recorded pnrs
                            if (cevapKodu.equals("998")) {
                                // Code "998" gets its own message; any other failure code shows
                                // the server's "cevapMsj" text.
                                DialogManager.showWarning(myActivity, getString(R.string.cevap), getString(R.string.cevap_998));
                            } else {
                                DialogManager.showWarning(myActivity, getString(R.string.cevap), cevapObject.getString("cevapMsj"));
                            }
                        }
                    } else {
                        collapse();
                        String key = "biletRezList";
                        // Form queries send fromDetail true and read "biletRezDetayList"; the
                        // initial customer query reads "biletRezList".
                        if (fromDetail) {
                            key = "biletRezDetayList";
                        }
                        String jsonString = response.getJSONArray(key).toString();
                        biletRezList = new Gson().fromJson(jsonString, new TypeToken<ArrayList<BiletRez>>() {
                        }.getType());
                        //find recorded pnrs missing from the response
                        List<String> notAvailableList = new ArrayList<>();
                        boolean contains;
                        // Collects stored PNRs that no returned reservation carries. For example,
                        // with stored A, B and C and a response containing only A, the list
                        // becomes B and C.
                        for (String pnrNoInDb : pnrNoListFromDB) {
                            contains = false;
                            for (BiletRez biletRez : biletRezList) {
                                if (biletRez.biletRezOzeti.pnrNO.equals(pnrNoInDb)) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (!contains) {
                                notAvailableList.add(pnrNoInDb);
                            }
                        }
                        // Missing PNRs are fetched with append true, so they are added to the
                        // reservations just read, and that request's handler parses the combined
                        // list.
                        if (notAvailableList.size() > 0) {
                            callBiletRezSorgulaAllByBiletRezListService(true, notAvailableList);
                            followUpStarted = true;
                        } else {
                            // With every stored PNR already present, the response list is parsed
                            // and shown at once.
                            parseBiletRez(tag);
                        }

                    }
                } catch (Exception e) {
                    DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                } finally {
                    // The progress view is stopped after every outcome of this handler, including
                    // exceptions, unless a follow-up request has started; that request stops it.
                    if (!followUpStarted)
                        Util.stopProcessView(progressBar, window);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, window);
            }
        }, myActivity) {
            // The body is the given criteria object serialised as UTF-8 JSON; if that fails the
            // progress view is stopped and an empty body is sent.
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String requestBody = yolcuBiletRezSorgulamaKriterParams.toString();
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                }
                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Adding request to request queue
        MainApp.getInstance().addToRequestQueue(stringRequestForTickets, tag);
    }

    /**
     * Drops reservations without ticket data, groups the rest and installs a new adapter; an empty
     * result shows a no-tickets warning, and a failure shows a parse error that names the tag.
     */
    private void parseBiletRez(String tag) {
        try {
            //remove entries without ticket info
            Iterator<BiletRez> iter = biletRezList.iterator();
            while (iter.hasNext()) {
                // Entries whose biletWSDVO is null are removed first, because getGrouppedBiletMap
                // reads aktarmaSiraNo and seyahatTur from it on every entry.
                if (iter.next().biletRezYerBilgileri.biletWSDVO == null) {
                    iter.remove();
                }
            }
            // The grouping must run before the adapter is built, because it replaces gidisTripMap
            // and donusTripMap and the adapter receives those new maps.
            Map<String, List<BiletRez>> mapAll = getGrouppedBiletMap();
            // When filtering leaves no reservations the previous adapter stays on the list and
            // only the warning is shown.
            if (mapAll.size() == 0) {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.no_tickets_to_show));
            } else {
                this.expandableTicketsListAdapter = new ExpandableTicketsListAdapter(myActivity, mapAll, true, gidisTripMap,
                        donusTripMap, progressBar, true);
                this.biletlerimListView.setAdapter(expandableTicketsListAdapter);
            }
        } catch (Exception ex) {
            String detay = String.format(getString(R.string.content_response_parse_error), tag, ex.getMessage());
            DialogManager.showError(myActivity, getString(R.string.title_error), detay);
            ex.printStackTrace();
        }
    }

    /**
     * Groups biletRezList by PNR in first-seen order and fills the outbound and return maps for
     * each PNR. For example, PNR X with entries (seyahatTur 0, aktarmaSiraNo 1), (0, 1) and (1, 1)
     * gives mapAll X with three entries, gidisTripMap X with one leg 1 and donusTripMap X with one
     * leg 1.
     */
    private Map<String, List<BiletRez>> getGrouppedBiletMap() throws Exception {
        Map<String, List<BiletRez>> mapAll = new LinkedHashMap<>();
        // New maps are created instead of clearing the old ones, so an adapter built from the old
        // maps keeps its own data.
        gidisTripMap = new LinkedHashMap<>();
        donusTripMap = new LinkedHashMap<>();
        for (BiletRez biletRez : this.biletRezList) {

            String pnrNO = biletRez.biletRezOzeti.pnrNO;
            // Every reservation goes into the PNR group, including repeated legs that the trip
            // maps skip.
            if (mapAll.containsKey(pnrNO)) {
                mapAll.get(pnrNO).add(biletRez);
            } else {
                List<BiletRez> tempListBiletRez = new ArrayList<>();
                tempListBiletRez.add(biletRez);
                mapAll.put(pnrNO, tempListBiletRez);
            }
            int aktarmaSiraNo = biletRez.biletRezYerBilgileri.biletWSDVO.getAktarmaSiraNo();

            // seyahatTur 0 or 2 counts as outbound; every other value goes to the return map.
            if (biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 0 || biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 2) {
                //BILET_TURU_GIDIS
                if (this.gidisTripMap.containsKey(pnrNO)) {
                    Map<Integer, BiletRezervasyon> tripMap = gidisTripMap.get(pnrNO);
                    // For a repeated leg number only the first reservation's ticket data is kept.
                    if (!tripMap.containsKey(aktarmaSiraNo)) {
                        tripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                    }

                } else {
                    Map<Integer, BiletRezervasyon> tripMap = new LinkedHashMap<>();
                    tripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                    gidisTripMap.put(pnrNO, tripMap);
                }
            } else {
                // Return legs follow the same rules as outbound legs: one map per PNR, and the
                // first entry wins for each leg number.
                if (this.donusTripMap.containsKey(pnrNO)) {
                    Map<Integer, BiletRezervasyon> tripMap = donusTripMap.get(pnrNO);
                    if (!tripMap.containsKey(aktarmaSiraNo)) {
                        tripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                    }

                } else {
                    Map<Integer, BiletRezervasyon> tripMap = new LinkedHashMap<>();
                    tripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                    donusTripMap.put(pnrNO, tripMap);
                }
            }

        }
        return mapAll;
    }

    /**
     * Posts a list of PNRs to URL_Bilet_Rez_SorgulaAll and parses the "biletRezDetayList" from the
     * answer. With append true and a list already present, the results are added to it; otherwise
     * they replace it. Success and failure both stop the progress view.
     */
    private void callBiletRezSorgulaAllByBiletRezListService(final boolean append, final List<String> pnrNoList) {
        // An empty list returns before the progress view is started, so no request is made and no
        // progress view is left running.
        if (pnrNoList.size() <= 0) {
            return;
        }
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        StringRequestWithPublicAuth stringRequestWithToken = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Bilet_Rez_SorgulaAll,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                            return;
                        }
                        try {
                            // Appending needs an existing list; if biletRezList is null the
                            // results become the new list even when append is true.
                            if (append && biletRezList != null) {
                                String jsonString = response.getJSONArray("biletRezDetayList").toString();
                                List<BiletRez> nextBiletRezDetayList = new Gson().fromJson(jsonString, new TypeToken<ArrayList<BiletRez>>() {
                                }.getType());
                                biletRezList.addAll(nextBiletRezDetayList);
                            } else {
                                String jsonString = response.getJSONArray("biletRezDetayList").toString();
                                //no existed bilet list
                                biletRezList = new Gson().fromJson(jsonString, new TypeToken<ArrayList<BiletRez>>() {
                                }.getType());
                            }
                            collapse();
                            // The requested PNRs are passed to Util.removeUnusedPnrs together with
                            // the combined reservations before parsing.
                            Util.removeUnusedPnrs(myActivity, biletRezList, pnrNoList, Constant.IslemTipi.SATIS);
                            // The fixed tag "BiletRezSorgulaAll" names this request in parse error
                            // messages.
                            parseBiletRez("BiletRezSorgulaAll");
                        } catch (Exception ex) {
                            DialogManager.showError(myActivity, getString(R.string.title_error), String.format(getString(R.string.content_response_parse_error), "BiletRezSorgulaAll", ex.getMessage()));
                            ex.printStackTrace();
                        } finally {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, myActivity.getWindow());
            }
        }, myActivity) {
            // The request body is built when the queue asks for it: channel, device details,
            // language, transaction type and the PNRs as a JSON array under "pnrList".
            @Override
            public byte[] getBody() {
                try {
                    JSONObject yolcuBiletRezSorgulamaKriterWSDVOPut = new JSONObject();
                    yolcuBiletRezSorgulamaKriterWSDVOPut.put("kanalKodu", "3");
                    yolcuBiletRezSorgulamaKriterWSDVOPut.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    yolcuBiletRezSorgulamaKriterWSDVOPut.put("dil", Util.getDil());
                    yolcuBiletRezSorgulamaKriterWSDVOPut.put("islemTipi", Constant.IslemTipi.SATIS.ordinal());
                    JSONArray pnrNoIdListParams = new JSONArray();
                    for (String pnrNo : pnrNoList) {
                        pnrNoIdListParams.put(pnrNo);
                    }
                    yolcuBiletRezSorgulamaKriterWSDVOPut.put("pnrList", pnrNoIdListParams);
                    String biletRezSorgulaAllRequestBody = yolcuBiletRezSorgulamaKriterWSDVOPut.toString();
                    return biletRezSorgulaAllRequestBody == null ? null : biletRezSorgulaAllRequestBody.getBytes("utf-8");
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                }
                // If building the body fails the progress view is stopped and a null body is
                // returned.
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // The request is queued under the same tag used in its error messages.
        MainApp.getInstance().addToRequestQueue(stringRequestWithToken, "BiletRezSorgulaAll");
    }


}
