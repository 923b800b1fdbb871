/*
 * Shows the signed-in or anonymous user's tickets or reservations in a list, grouped by PNR, and
 * opens a detail screen for the group the user taps. The rows come from one of three places: a
 * JSON string passed in the arguments, an initial network load, or a query bottom sheet that
 * searches by PNR and surname or by a travel date range. Every path stores the rows in
 * biletRezList. parseBiletRez then filters those rows and getGrouppedBiletMap groups and sorts
 * them, refilling gidisTripMap and donusTripMap, which are shared with BiletAdapter and passed to
 * TicketsDetayFragment. The isOdeme argument decides, for the whole screen, whether each row's
 * biletWSDVO or its rezervasyonWSDVO is used and which islemTipi is sent to the server.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.BiletAdapter;
import tr.gov.sylevo.tasimacilik.database.Parameters;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyonSort;
import tr.gov.sylevo.tasimacilik.model.BiletWSDVO;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuthNoDialog;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * The fragment's fields hold one screen's state across callbacks: the mode flags come from the
 * arguments, the row list comes from the latest load or query, and the two trip maps are rebuilt
 * every time the rows are grouped.
 */
public class TicketsFragment extends Fragment {
    private MenuActivity myActivity;
    private LinearLayout kayitYokLL;
    private TextView kayitYokTxt;
    private TextView biletSorgula;
    private TextView label;

    private ListView biletlerimListView;
    private BiletAdapter biletAdapter;

    private ProgressBar progressBar;

    /**
     * Rows in the order the server or the argument gave them. This is null until the first load or
     * query succeeds. parseBiletRez removes rows from it in place, and follow-up PNR lookups may
     * append rows to it.
     */
    private List<BiletRez> biletRezList;
    private Map<String, List<BiletRez>> grouppedBiletMap;

    private User userSaved;
    /**
     * Both dates are kept as text in the "MMM dd, yyyy 00:00:00 a" pattern with Locale.US, which
     * is the form sent in the query body. Tapping a date field clears its value to "", and the
     * text watchers fill it again from the shown date.
     */
    private String startDate;
    private String endDate;

    private boolean pnrIsChecked = true;
    /**
     * Read from the arguments. True selects ticket records and IslemTipi.SATIS; false selects
     * reservation records and IslemTipi.REZERVASYON.
     */
    private boolean isOdeme = false;
    /**
     * When true, the query link is hidden. The flag is also forwarded to the detail fragment.
     */
    private boolean hideSorgula = false;
    private Constant.IslemTipi islemTipi = Constant.IslemTipi.REZERVASYON;

    private BottomSheetDialog bottomDailog;
    private InputMethodManager imm;

    private View parentView;

    /**
     * Keyed by PNR, then by aktarmaSiraNo. getGrouppedBiletMap fills the map for rows whose
     * seyahatTur is 0 or 2. The same map object is handed to every BiletAdapter, so the adapter
     * sees later refills. LinkedHashMap keeps the insertion order of both levels.
     */
    private final Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap = new LinkedHashMap<>();
    /**
     * Same layout as gidisTripMap, but it receives rows whose seyahatTur is any value other than 0
     * or 2.
     */
    private final Map<String, Map<Integer, BiletRezervasyon>> donusTripMap = new LinkedHashMap<>();

    public TicketsFragment() {
        // Required empty public constructor
    }

    /**
     * Stops the success dialog from showing again when onCreateView runs a second time on the same
     * instance, for example when the user comes back from the detail screen on the back stack.
     */
    private boolean isMessageShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }// end onCreate

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are inflated and looked up before any argument is read, because the code below
        // writes text and visibility to them.
        parentView = inflater.inflate(R.layout.fragment_tickets, container, false);
        myActivity = (MenuActivity) getActivity();
        // A null saved user means anonymous use. Date-range search is then hidden, and the initial
        // load looks up PNRs stored on the device instead of a member list.
        userSaved = PreferencesManager.getUser(myActivity);

        label = parentView.findViewById(R.id.label);
        biletlerimListView = parentView.findViewById(R.id.lv_biletler);
        kayitYokLL = parentView.findViewById(R.id.kayit_yok_ll);
        kayitYokTxt = parentView.findViewById(R.id.kayit_yok_txt);
        biletSorgula = parentView.findViewById(R.id.bilet_sorgula);

        // The "no records" layout starts hidden. It is shown only by the network paths, when there
        // is nothing to list.
        kayitYokLL.setVisibility(View.GONE);
        imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        progressBar = parentView.findViewById(R.id.progressBarTicket);

        // Any exception from reading the arguments, parsing the passed list or starting the
        // initial request is reported by the catch below as a parse error dialog. The click
        // listeners are still attached after that.
        try {
            Bundle bun = getArguments();

            isOdeme = bun.getBoolean("isOdeme");

            // The enum's ordinal is sent as "islemTipi" in every request body built here, so each
            // request asks only for records of this screen's kind.
            islemTipi = isOdeme ? Constant.IslemTipi.SATIS : Constant.IslemTipi.REZERVASYON;

            //toplayout title set edildi
            myActivity.showTopLayout(
                    isOdeme ?
                            getString(R.string.biletlerim) :
                            getString(R.string.rezervasyonlarim)
            );

            hideSorgula = bun.getBoolean("hideSorgula");

            if (isOdeme) {
                kayitYokTxt.setText(getString(R.string.bilet_yok));
            } else {
                kayitYokTxt.setText(getString(R.string.rezervasyon_yok));
            }

            // When the caller passes the rows as a JSON string, the screen lists them directly and
            // makes no network call.
            if (bun.containsKey("biletRezList")) {
                String temp = bun.getString("biletRezList");

                // Gson rebuilds an ArrayList of BiletRez from the string. Grouping then also
                // refills both trip maps before the adapter is built. This adapter gets false as
                // its last argument, while the adapters built after a load get true.
                biletRezList = new Gson().fromJson(temp, new TypeToken<ArrayList<BiletRez>>() {
                }.getType());

                //groupla
                biletAdapter = new BiletAdapter(myActivity, getGrouppedBiletMap(), isOdeme, gidisTripMap, donusTripMap, progressBar, false);

                biletlerimListView.setAdapter(biletAdapter);
                // The empty view is shown by the ListView when the adapter has no groups.
                biletlerimListView.setEmptyView(parentView.findViewById(R.id.kayit_yok));

                // The success dialog appears only when at least one row was passed and it has not
                // been shown yet by this instance. Its text depends on isOdeme.
                if(biletRezList.size()>0 && !isMessageShown) {
                    if (isOdeme) {
                        DialogManager.showSuccess(myActivity,getString(R.string.process_success),  getString(R.string.bilet_basarili));
                    } else {
                        DialogManager.showSuccess(myActivity,getString(R.string.process_success),  getString(R.string.rezervasyon_basarili));
                    }
                    isMessageShown = true;
                }

            } else {
                // Without a passed list, the rows are fetched over the network. The member or
                // anonymous path is chosen inside that method.
                createInitialBiletSorgulaMethod();
            }

            // The section label is changed only for reservations. The ticket case keeps the label
            // set in the layout.
            if (!isOdeme) {
                label.setText(getString(R.string.reservations_s));
                biletSorgula.setText(getString(R.string.rez_sor));
            } else {
                biletSorgula.setText(getString(R.string.bilet_sor));
            }

            if (hideSorgula) {
                biletSorgula.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            String alertMessage = String.format(getString(R.string.content_response_parse_error), getString(R.string.tickets), e.getMessage());
            DialogManager.showError(myActivity, getString(R.string.title_error), alertMessage);
            e.printStackTrace();
        }

        // Each tap builds and shows a new query bottom sheet, and the bottomDailog field is
        // overwritten with it.
        biletSorgula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBiletrezerVasyonSorgula();
            }
        });

        // Each list item is one PNR group. Tapping it opens the detail fragment with that group's
        // rows, the flags, the adapter's edit mode and that PNR's entries from both trip maps.
        biletlerimListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {

                // The keyboard is hidden first, so it does not stay open over the detail screen.
                Util.hideKeyboard(myActivity,true);

                TicketsDetayFragment ticketsDetayFragment = new TicketsDetayFragment();
                Bundle bundle = new Bundle();

                bundle.putBoolean("isOdeme", isOdeme);
                bundle.putBoolean("hideSorgula", hideSorgula);
                bundle.putBoolean("editMode", biletAdapter.getEditMode());

                // getItem returns the rows that share a PNR. The first row's pnrNO is the key used
                // to look up both trip maps below.
                List<BiletRez> selectedBiletList = biletAdapter.getItem(pos);
                bundle.putSerializable("biletRezList", (Serializable) selectedBiletList);

                // If a PNR has no rows of one kind, get returns null and null is stored under that
                // key. The inner maps are LinkedHashMap instances built in getGrouppedBiletMap.
                bundle.putSerializable("gidisler", (Serializable) gidisTripMap.get(selectedBiletList.get(0).biletRezOzeti.pnrNO));
                bundle.putSerializable("donusler", (Serializable) donusTripMap.get(selectedBiletList.get(0).biletRezOzeti.pnrNO));

                ticketsDetayFragment.setArguments(bundle);
                // The detail screen is added to the back stack, so pressing Back returns to this
                // list and onCreateView runs again.
                myActivity.replaceFragmentWithBackStack(ticketsDetayFragment, "BILETLERIM_DETAY");
            }
        });

        return parentView;
    }// end onCreateView

    /**
     * Builds the query sheet. It has two modes, PNR with surname or a travel date range, and the
     * segmented control switches between them. Tamam validates the active mode, builds the request
     * body and sends it through createMyTicketsRequest with isFromQuery set to true. The sheet is
     * closed only by Iptal, the close icon, or parseBiletRez after a query that finds records.
     */
    private void showBiletrezerVasyonSorgula() {
        View view = LayoutInflater.from(myActivity).inflate(R.layout.dialog_bilet_sorgula, null);
        bottomDailog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        bottomDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView baslik = view.findViewById(R.id.txt_baslik);
        SegmentedButtonGroup rgSorgu = view.findViewById(R.id.radio_group_sorgu);
        pnrIsChecked = true;
        final EditText et_pnr = view.findViewById(R.id.pnr_no);
        final EditText et_soyad = view.findViewById(R.id.soyad);
        //no date bazlı sorgu için
        SegmentedButton rbSDate = view.findViewById(R.id.radioButton_date);

        final LinearLayout ll_tarih = view.findViewById(R.id.layout_date);
        final LinearLayout layoutPnr = view.findViewById(R.id.layout_pnr);

        final TextView tvStartDate = view.findViewById(R.id.start_date);
        final TextView tvEndDate = view.findViewById(R.id.end_date);
        final TextView endDatetxt = view.findViewById(R.id.end_date_label);
        TextView iptal = view.findViewById(R.id.tv_iptal);
        TextView tamam = view.findViewById(R.id.tv_tamam);
        ImageView closeBtn = view.findViewById(R.id.close_btn);
        Calendar.getInstance(Locale.getDefault());

        // Date search needs the member number from the saved user, so without a saved user the
        // date segment and its fields are hidden and only the PNR mode is offered.
        if (userSaved == null) {
            rbSDate.setVisibility(View.GONE);
            ll_tarih.setVisibility(View.GONE);
        }

        // The sheet title follows isOdeme, the same way the list's query link does.
        if (!isOdeme) {
            baslik.setText(getString(R.string.rez_sor));
        } else {
            baslik.setText(getString(R.string.bilet_sor));
        }

        iptal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottomDailog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bottomDailog.dismiss();
            }
        });

        tamam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears focus and hides the soft keyboard before validating, so the warning
                // dialogs and the results are not covered by it.
                View view = myActivity.getCurrentFocus();

                if (view != null) {
                    view.clearFocus();
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                JSONObject jsonObjectSend = new JSONObject();

                // pnrIsChecked is a field. It is reset to the PNR mode each time this sheet opens
                // and follows the segment chosen in it.
                if (pnrIsChecked) {
                    String bPnrNo = et_pnr.getText().toString();
                    String bSoyad = et_soyad.getText().toString();

                    // Both fields are required. If either is empty, a warning is shown and no
                    // request is sent.
                    if (Util.isEmptyString(bPnrNo) || Util.isEmptyString(bSoyad)) {
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.warning_emtpy_pnr_soyad));
                        return;
                    }

                    // A JSONException here is only printed, so the request is still sent with
                    // whatever fields were added before the failure.
                    JSONObject jsonObjectKriter = new JSONObject();
                    try {
                        jsonObjectSend.put("kanalKodu", "3");
                        jsonObjectSend.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                        jsonObjectSend.put("dil", Util.getDil());
                        jsonObjectSend.put("islemTipi", islemTipi.ordinal());

                        // The PNR and the surname are sent in upper case whatever case the user
                        // typed.
                        jsonObjectKriter.put("pnrNo", bPnrNo.toUpperCase());
                        jsonObjectKriter.put("soyad", bSoyad.toUpperCase());

                        jsonObjectSend.put("yolcuBiletRezSorgulamaKriterWSDVO", jsonObjectKriter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With isFromQuery set to true, the response is read from biletRezDetayList
                    // and it replaces the current rows. No follow-up lookup of stored PNRs is
                    // made.
                    createMyTicketsRequest("biletRezSorgula", Constant.URL_Bilet_Rez_Sorgula, jsonObjectSend, true);
                } else {

                    // The checks run in a fixed order: start date missing, end date missing, end
                    // before start, then a span longer than seven days. Each check stops at the
                    // first failure with its own warning.
                    if (Util.isEmptyString(startDate)) {
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.warning_start_date));
                        return;
                    }

                    if (Util.isEmptyString(endDate)) {
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.warning_end_date));
                        return;
                    }
                    // The stored request-format text is parsed back into dates to compare them,
                    // using the same pattern and locale the text watchers used to write it.
                    Date dateStart = DateTimeController.getDateLocale(startDate, "MMM dd, yyyy 00:00:00 a", Locale.US);
                    Date dateEnd = DateTimeController.getDateLocale(endDate, "MMM dd, yyyy 00:00:00 a", Locale.US);
                    long difference =  dateEnd.getTime() - dateStart.getTime();
                    // The millisecond gap is converted to whole days, and any fraction is cut off.
                    // For example, an end day eight days after the start gives 8 and is rejected,
                    // while seven days later gives 7 and passes.
                    long differenceDay = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
                    if (dateEnd.before(dateStart)){
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.startdate_enddate_var));
                        return;
                    }
                    if (differenceDay > 7){
                        DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.startdate_enddate_dif7));
                        return;
                    }

                    JSONObject jsonObjectKriterDate = new JSONObject();
                    try {
                        jsonObjectSend.put("kanalKodu", "3");
                        jsonObjectSend.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                        jsonObjectSend.put("dil", Util.getDil());
                        jsonObjectSend.put("islemTipi", islemTipi.ordinal());

                        // The date criteria carry the saved member's number together with the two
                        // date strings, in the same format they were validated in.
                        jsonObjectKriterDate.put("musteriNo", userSaved.crmMusteriDVO.getMusteriNo());
                        jsonObjectKriterDate.put("seyahatBaslangicTarihi", startDate);
                        jsonObjectKriterDate.put("seyahatBitisTarihi", endDate);

                        jsonObjectSend.put("yolcuBiletRezSorgulamaKriterWSDVO", jsonObjectKriterDate);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    createMyTicketsRequest("biletRezSorgula", Constant.URL_Bilet_Rez_Sorgula, jsonObjectSend, true);
                }
            }
        });

        // Position 0 shows the PNR fields and position 1 shows the date fields. pnrIsChecked
        // records which set Tamam validates.
        rgSorgu.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                if (position == 0) {
                    pnrIsChecked = true;
                    layoutPnr.setVisibility(View.VISIBLE);
                    ll_tarih.setVisibility(View.GONE);
                } else if (position == 1) {

                    // The keyboard is hidden when the user switches to date mode, because the date
                    // fields open pickers instead of taking typed input.
                    View currentFocusedView = myActivity.getCurrentFocus();

                    if (currentFocusedView != null) {
                        currentFocusedView.clearFocus();
                        imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                    }

                    layoutPnr.setVisibility(View.GONE);
                    ll_tarih.setVisibility(View.VISIBLE);
                    pnrIsChecked = false;
                }
            }
        });

        // Tapping clears the shown date and startDate first, so closing the picker without a
        // choice leaves both empty and Tamam then warns about the start date. The picker opens
        // only on API level M or higher.
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvStartDate.setText("");
                startDate = "";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AccessibilityManager am = (AccessibilityManager) myActivity
                            .getSystemService(Context.ACCESSIBILITY_SERVICE);
                    boolean isTouchExplorationEnabled = am.isTouchExplorationEnabled();

                    // When accessibility is enabled or touch exploration is on, the plain picker
                    // dialog is used. Otherwise the custom dialog with previous and next labels is
                    // used.
                    if (am.isEnabled() || isTouchExplorationEnabled) {
                        showDatePickerDialogAccess(myActivity, new Date(), tvStartDate,
                                myActivity.getString(R.string.start_date));
                    } else {
                        showDatePickerDialog(myActivity, new Date(), tvStartDate,
                                myActivity.getString(R.string.start_date));
                    }

                }
            }
        });

        // Turns the shown date into the request format whenever a picker writes one. It also makes
        // the end-date views visible once a start date exists.
        tvStartDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clearing on tap sets the text to empty and also fires this watcher. That
                // case is skipped, so startDate stays "" until a new date is picked.
                if (!tvStartDate.getText().toString().trim().isEmpty()) {

                    // The shown text is in "dd MMMM yyyy" form, as written by both pickers' OK
                    // buttons, and it is parsed with that same pattern.
                    Date date = DateTimeController.getDate(tvStartDate.getText().toString(), "dd MMMM yyyy");
                    tvEndDate.setVisibility(View.VISIBLE);
                    endDatetxt.setVisibility(View.VISIBLE);
                    startDate = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", Locale.US);
                }
            }
        });

        // Works the same way as the start field: it clears the shown end date and endDate before
        // opening a picker, and only on API level M or higher.
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvEndDate.setText("");
                endDate = "";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AccessibilityManager am = (AccessibilityManager) myActivity
                            .getSystemService(Context.ACCESSIBILITY_SERVICE);
                    boolean isTouchExplorationEnabled = am.isTouchExplorationEnabled();

                    if (am.isEnabled() || isTouchExplorationEnabled) {
                        showDatePickerDialogAccess(myActivity, new Date(), tvEndDate,
                                myActivity.getString(R.string.end_date));
                    } else {
                        showDatePickerDialog(myActivity, new Date(), tvEndDate,
                                myActivity.getString(R.string.end_date));
                    }

                }
            }
        });

        // Turns the shown end date into request format. Unlike the start watcher, it changes no
        // visibility.
        tvEndDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text from the clear on tap is skipped, so endDate stays "" until a new
                // date is picked.
                if (!tvEndDate.getText().toString().trim().isEmpty()) {

                    Date date = DateTimeController.getDate(tvEndDate.getText().toString(), "dd MMMM yyyy");
                    endDate = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", Locale.US);
                }
            }
        });

        // The content view is set after every listener is in place, then the sheet is shown.
        bottomDailog.setContentView(view);
        bottomDailog.show();
    }

    /**
     * The accessible date dialog is a plain DatePicker with close, cancel and OK. The picker
     * starts on the given date. OK writes the chosen day to the target TextView as "dd MMMM yyyy",
     * and that text change fires the field's watcher, which stores the request-format value.
     */
    private void showDatePickerDialogAccess(Context context, Date date, final TextView currentEditText, String title) {
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(date);

        final int currentDay = myCalendar.get(Calendar.DATE);
        final int currentMonth = myCalendar.get(Calendar.MONTH);
        final int currentYear = myCalendar.get(Calendar.YEAR);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_calendar_access, null);
        final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView btnClose = view.findViewById(R.id.close_btn);
        LinearLayout cancelButton = view.findViewById(R.id.cancel_button);
        LinearLayout okButton = view.findViewById(R.id.ok_button);
        DatePicker datePicker = view.findViewById(R.id.datePicker);

        // The picker starts on the given date's year, month and day. The listener copies each
        // change into myCalendar.
        datePicker.init(currentYear, currentMonth, currentDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(year, monthOfYear, dayOfMonth);
            }
        });

        // Closing or cancelling writes nothing, so the field stays empty after the clear on tap.
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh Calendar keeps the current time of day and only its year, month and day
                // are set from the picker. The "dd MMMM yyyy" format then drops the time.
                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

                Date pickedDate = calendar.getTime();
                currentEditText.setText(DateTimeController.getDateText(pickedDate, "dd MMMM yyyy"));

                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * The custom date dialog shows the chosen day, month and year, each with its previous and next
     * neighbour as labels around the picker. The labels are refreshed on every picker change, and
     * OK writes the result the same way as the accessible dialog.
     */
    private void showDatePickerDialog(Context context, Date date, final TextView currentEditText, String title) {
        // These formatters use the default locale. They cover only the on-screen labels, not the
        // value written to the field.
        SimpleDateFormat date_only_dd = new SimpleDateFormat("dd");
        SimpleDateFormat date_only_month = new SimpleDateFormat("MMMM");
        SimpleDateFormat date_only_year = new SimpleDateFormat("yyyy");

        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(date);

        final int currentDay = myCalendar.get(Calendar.DATE);
        final int currentMonth = myCalendar.get(Calendar.MONTH);
        final int currentYear = myCalendar.get(Calendar.YEAR);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_calendar, null);
        final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView btnClose = view.findViewById(R.id.close_btn);
        LinearLayout cancelButton = view.findViewById(R.id.cancel_button);
        LinearLayout okButton = view.findViewById(R.id.ok_button);
        DatePicker datePicker = view.findViewById(R.id.datePicker);

        TextView headerTitle = view.findViewById(R.id.header_title);
        final TextView currentDayTxt = view.findViewById(R.id.tv_current_day);
        final TextView currentMonthTxt = view.findViewById(R.id.tv_current_month);
        final TextView currentYearTxt = view.findViewById(R.id.tv_current_year);

        final TextView prevDay = view.findViewById(R.id.tv_prev_day);
        final TextView prevMonth = view.findViewById(R.id.tv_prev_month);
        final TextView prevYear = view.findViewById(R.id.tv_prev_year);

        final TextView nextDay = view.findViewById(R.id.tv_next_day);
        final TextView nextMonth = view.findViewById(R.id.tv_next_month);
        final TextView nextYear = view.findViewById(R.id.tv_next_year);

        // The header shows the caller's title, which is the start or end date label.
        headerTitle.setText(title);
        currentDayTxt.setText(date_only_dd.format(myCalendar.getTime()));
        currentMonthTxt.setText(date_only_month.format(myCalendar.getTime()));
        currentYearTxt.setText(date_only_year.format(myCalendar.getTime()));

        // The neighbour labels come from the Util helpers, which are given the current calendar
        // and the matching formatter.
        prevDay.setText(Util.getPrevDay(myCalendar, date_only_dd));
        prevMonth.setText(Util.getPrevMonth(myCalendar, date_only_month));
        prevYear.setText(Util.getPrevYear(myCalendar, date_only_year));

        nextDay.setText(Util.getNextDay(myCalendar, date_only_dd));
        nextMonth.setText(Util.getNextMonth(myCalendar, date_only_month));
        nextYear.setText(Util.getNextYear(myCalendar, date_only_year));

        // Keeps myCalendar and all nine labels in step with the picker, so the dialog header
        // always shows the date that OK would write.
        DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(year, monthOfYear, dayOfMonth);
                currentDayTxt.setText(date_only_dd.format(myCalendar.getTime()));
                currentMonthTxt.setText(date_only_month.format(myCalendar.getTime()));
                currentYearTxt.setText(date_only_year.format(myCalendar.getTime()));

                prevDay.setText(Util.getPrevDay(myCalendar, date_only_dd));
                prevMonth.setText(Util.getPrevMonth(myCalendar, date_only_month));
                prevYear.setText(Util.getPrevYear(myCalendar, date_only_year));

                nextDay.setText(Util.getNextDay(myCalendar, date_only_dd));
                nextMonth.setText(Util.getNextMonth(myCalendar, date_only_month));
                nextYear.setText(Util.getNextYear(myCalendar, date_only_year));
            }
        };

        // The picker starts on the given date, which the callers pass as today, and the listener
        // above is attached.
        datePicker.init(currentYear, currentMonth, currentDay, dateChangedListener);

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // OK reads the picker's own fields instead of myCalendar, and writes the date in the "dd
        // MMMM yyyy" form that the field watchers parse.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

                Date pickedDate = calendar.getTime();
                currentEditText.setText(DateTimeController.getDateText(pickedDate, "dd MMMM yyyy"));

                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Chooses the initial load. Without a saved user, it looks up the PNRs stored on the device
     * for this islemTipi with uye set to false. With a saved user, it needs the musteriNo
     * parameter: if the parameter is missing or empty, the saved user is deleted and an error is
     * shown. Otherwise the member's list is requested with isFromQuery set to false.
     */
    private void createInitialBiletSorgulaMethod() throws JSONException {
        JSONObject jsonObjectSend = new JSONObject();

        if (userSaved == null) {
            // With uye set to false, the follow-up replaces biletRezList instead of adding to it.
            // An empty PNR list only shows the "no records" layout.
            callBiletRezSorgulaAllByBiletRezListService(false, MainApp.getPnrNoListFromDB(myActivity, islemTipi));
        } else {
            String musteriNo = Parameters.getParameterByName(getContext(), "musteriNo");

            // A saved user without a stored member number is logged out here, and no request is
            // sent.
            if (musteriNo == null || musteriNo.equals("")) {
                PreferencesManager.deleteUser(getContext());
                DialogManager.showError(myActivity, getString(R.string.title_error), getString(R.string.uyelik_hatasi));
            } else {
                try {
                    jsonObjectSend.put("kanalKodu", "3");
                    jsonObjectSend.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    jsonObjectSend.put("dil", Util.getDil());
                    jsonObjectSend.put("uyeNo", musteriNo);
                    jsonObjectSend.put("islemTipi", islemTipi.ordinal());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With isFromQuery set to false, the response is read from biletRezList and
                // checked against the PNRs stored on the device.
                createMyTicketsRequest("biletRezList", Constant.URL_Bilet_Rez, jsonObjectSend, false);
            }
        }
    }

    /**
     * Sends a POST with the given JSON body and handles the reply. A query reply replaces the rows
     * and is shown directly. An initial member reply is compared with the stored PNRs, and any PNR
     * it did not return is fetched with a follow-up call. The progress view is started here and
     * stopped on every exit of both listeners. The request is queued under serviceName.
     */
    private void createMyTicketsRequest(final String serviceName, String url, final JSONObject jsonObject, final boolean isFromQuery) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        // Hides the empty-state layout while the request runs. Only the failure branches below
        // show it again.
        kayitYokLL.setVisibility(View.GONE);

        StringRequestWithPublicAuthNoDialog stringRequest = new StringRequestWithPublicAuthNoDialog(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseResultJSONObj) {
                        // A null reply only stops the progress view. The list and the sheet are
                        // left as they were.
                        if (responseResultJSONObj == null) {
                            Util.stopProcessView(progressBar, window);
                            return;
                        }
                        try {
                            JSONObject cevapBilgileriJSONObj = responseResultJSONObj.getJSONObject("cevapBilgileri");
                            String cevapKodu = cevapBilgileriJSONObj.getString("cevapKodu");
                            // The stored PNRs are read once. They are used both to find the PNRs
                            // the member list left out and as the fallback set when the member
                            // call fails.
                            List<String> pnrNoList = MainApp.getPnrNoListFromDB(myActivity, islemTipi);

                            // A reply counts as usable when its code is "000" or when it has a
                            // "detay" field.
                            if (cevapKodu.equals("000") || responseResultJSONObj.has("detay")) {

                                if (isFromQuery) {
                                    Gson gson = new Gson();
                                    biletRezList = gson.fromJson(responseResultJSONObj.getJSONArray("biletRezDetayList").toString(), new TypeToken<ArrayList<BiletRez>>() {
                                    }.getType());

                                    parseBiletRez(serviceName);

                                } else {
                                    // Initial member load: rows are read from the biletRezList
                                    // array, which is a different key from the one the query path
                                    // reads.
                                    Gson gson = new Gson();
                                    //getBiletRezList
                                    biletRezList = gson.fromJson(responseResultJSONObj.getJSONArray("biletRezList").toString(), new TypeToken<ArrayList<BiletRez>>() {
                                    }.getType());

                                    // Collects the stored PNRs that have no row in the member
                                    // reply. For example, stored PNRs A, B and C with reply rows
                                    // for A and C give [B]. Only B is then fetched, with uye set
                                    // to true, and its rows are added to the member rows.
                                    List<String> unUsedPnrNoList = new ArrayList<>();
                                    //check uyelik and non-uye pnrs.
                                    for (String pnr : pnrNoList) {
                                        boolean pnrFound = false;
                                        for (BiletRez biletRez : biletRezList) {
                                            if (biletRez.biletRezOzeti.pnrNO.equals(pnr)) {
                                                pnrFound = true;
                                                break;
                                            }
                                        }
                                        if (!pnrFound) {
                                            unUsedPnrNoList.add(pnr);
                                        }
                                    }
                                    //call non-uye pnrs.
                                    if (unUsedPnrNoList.size() > 0) {
                                        callBiletRezSorgulaAllByBiletRezListService(true, unUsedPnrNoList);
                                    } else {
                                        parseBiletRez(serviceName);
                                    }
                                }

                            } else if (pnrNoList.size() > 0 && !isFromQuery) {
                                // When the member call fails and the device has stored PNRs, all
                                // of them are looked up. With uye set to true, the found rows are
                                // added to any rows already in the list.
                                callBiletRezSorgulaAllByBiletRezListService(true, pnrNoList);
                            }else {
                                // For code 998, a query shows a warning, while an initial load
                                // only reveals the "no records" layout. Any other code shows the
                                // server's cevapMsj.
                                if (cevapKodu.equals("998")) {
                                    if(isFromQuery){
                                        DialogManager.showWarning(myActivity, getString(R.string.cevap), getString(R.string.cevap_998));
                                    }else {
                                        kayitYokLL.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    DialogManager.showWarning(myActivity, getString(R.string.cevap), cevapBilgileriJSONObj.getString("cevapMsj"));
                                }
                            }
                        } catch (Exception e) {
                            // Parse or JSON errors, such as a missing array key, end up here and
                            // show their message in an error dialog.
                            DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // This runs on every path, including right after a follow-up request
                            // has been queued.
                            Util.stopProcessView(progressBar, window);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only stops the progress view. No message is shown.
                Util.stopProcessView(progressBar, window);
            }
        }, myActivity) {

            // Volley calls this when sending. It returns the UTF-8 bytes of the JSON built by the
            // caller, or an empty body on failure.
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String requestBody = jsonObject.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception uee) {
                    Util.stopProcessView(progressBar, window);
                    uee.printStackTrace();
                    return new byte[0];
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // The request is tagged with serviceName on the app's shared queue.
        MainApp.getInstance().addToRequestQueue(stringRequest, serviceName);
    }

    /**
     * Looks up the given PNRs in one POST. With uye set to true and an existing biletRezList, the
     * found rows are added to it. Otherwise they replace it. Before display, the list and the
     * requested PNRs are passed to Util.removeUnusedPnrs, and then parseBiletRez shows the result.
     * An empty PNR list makes no request and only reveals the "no records" layout.
     */
    private void callBiletRezSorgulaAllByBiletRezListService(final boolean uye, final List<String> pnrNoList) {

        if (pnrNoList.size() <= 0) {
            kayitYokLL.setVisibility(View.VISIBLE);
        } else {
            kayitYokLL.setVisibility(View.GONE);

            final Window window = myActivity.getWindow();
            Util.startProcessView(progressBar, window);
            // The fixed tag names the request on the queue, and it is also used in parse error
            // messages and as parseBiletRez's service name.
            final String tag = "BiletRezSorgulaAll";

            final StringRequestWithPublicAuthNoDialog stringRequest = new StringRequestWithPublicAuthNoDialog(Request.Method.POST, Constant.URL_Bilet_Rez_SorgulaAll,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject responseResultJSONObj) {
                            try {
                                // A null reply in member mode still shows the rows the member call
                                // already returned, after the stored PNR list has been pruned.
                                if (responseResultJSONObj == null) {

                                    if (uye && biletRezList != null) {
                                        Util.removeUnusedPnrs(myActivity, biletRezList, pnrNoList, islemTipi);
                                        parseBiletRez(tag);
                                    }
                                } else {
                                    JSONObject cevapBilgileriJSONObj = responseResultJSONObj.getJSONObject("cevapBilgileri");
                                    String cevapKodu = cevapBilgileriJSONObj.getString("cevapKodu");
                                    MainApp.getPnrNoListFromDB(myActivity, islemTipi);

                                    // A reply without code "000" and without a "detay" field takes
                                    // this branch. Member mode still tries to show whatever rows
                                    // are available.
                                    if (!cevapKodu.equals("000") && !responseResultJSONObj.has("detay")) {
                                        // For code 998, member mode shows the member rows it
                                        // already has, while anonymous mode shows the 998 warning.
                                        if (cevapKodu.equals("998")) {
                                            if (uye && biletRezList != null) {
                                                Util.removeUnusedPnrs(myActivity, biletRezList, pnrNoList, islemTipi);
                                                parseBiletRez(tag);
                                            } else {

                                                DialogManager.showWarning(myActivity, getString(R.string.cevap), getString(R.string.cevap_998));
                                            }
                                        } else {
                                            // For other codes in member mode, biletRezDetayList is
                                            // still read and added. If the array is absent,
                                            // getJSONArray throws and the catch below shows the
                                            // parse error dialog.
                                            if (uye && biletRezList != null) {
                                                Type myType = new TypeToken<ArrayList<BiletRez>>() {
                                                }.getType();
                                                List<BiletRez> tempRezList = new Gson().fromJson(responseResultJSONObj.getJSONArray("biletRezDetayList").toString(), myType);
                                                biletRezList.addAll(tempRezList);
                                                Util.removeUnusedPnrs(myActivity, biletRezList, pnrNoList, islemTipi);
                                                parseBiletRez(tag);
                                            } else {
                                                DialogManager.showWarning(myActivity, getString(R.string.cevap), cevapBilgileriJSONObj.getString("cevapMsj"));
                                            }
                                        }

                                    } else {
                                        // On success, member mode adds the returned rows to the
                                        // member rows. Anonymous mode, or a missing list, replaces
                                        // biletRezList with the returned rows.
                                        if (uye && biletRezList != null) {
                                            Type myType = new TypeToken<ArrayList<BiletRez>>() {
                                            }.getType();
                                            final List<BiletRez> tempBiletRezList = new Gson().fromJson(responseResultJSONObj.getJSONArray("biletRezDetayList").toString(), myType);
                                            biletRezList.addAll(tempBiletRezList);
                                        } else {
                                            Gson gson = new Gson();
                                            biletRezList = gson.fromJson(responseResultJSONObj.getJSONArray("biletRezDetayList").toString(), new TypeToken<ArrayList<BiletRez>>() {
                                            }.getType());
                                        }
                                        // Every success path prunes the stored PNRs against the
                                        // final list before grouping and display.
                                        Util.removeUnusedPnrs(myActivity, biletRezList, pnrNoList, islemTipi);
                                        parseBiletRez(tag);
                                    }

                                }
                            } catch (Exception e) {
                                // The error dialog names the tag and the exception message.
                                String alertMessage = String.format(getString(R.string.content_response_parse_error), tag, e.getMessage());
                                DialogManager.showError(myActivity, getString(R.string.title_error), alertMessage);
                                e.printStackTrace();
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

                // The body is built when Volley sends the request: the common fields plus a
                // pnrList array of every requested PNR. If building fails, the body is null and
                // the progress view is stopped.
                @Override
                public byte[] getBody() {
                    byte[] bodyBytes = null;

                    try {
                        JSONObject jsonObjectSend = new JSONObject();
                        jsonObjectSend.put("kanalKodu", "3");
                        jsonObjectSend.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                        jsonObjectSend.put("dil", Util.getDil());
                        jsonObjectSend.put("islemTipi", islemTipi.ordinal());

                        JSONArray pnrNoListJsonArray = new JSONArray();

                        for (String pnrNo : pnrNoList) {
                            pnrNoListJsonArray.put(pnrNo);
                        }

                        jsonObjectSend.put("pnrList", pnrNoListJsonArray);
                        String body = jsonObjectSend.toString();
                        bodyBytes = body != null ? body.getBytes(StandardCharsets.UTF_8) : null;

                    } catch (Exception e) {
                        Util.stopProcessView(progressBar, window);
                    }
                    return bodyBytes;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // The request is queued under the fixed tag on the app's shared queue.
            MainApp.getInstance().addToRequestQueue(stringRequest, tag);
        }
    }

    /**
     * Prepares biletRezList for display. It drops rows that lack the record for the current mode,
     * groups what is left, and either warns that there is nothing to show or installs a new
     * adapter and closes an open query sheet. When nothing is shown, the previous adapter stays
     * and the sheet stays open. Any exception, such as a row without biletRezYerBilgileri, is
     * shown as a parse error naming serviceName.
     */
    private void parseBiletRez(String serviceName) {
        try {
            Iterator<BiletRez> biletRezListIterator = biletRezList.iterator();

            // The removal goes through the Iterator, which avoids a
            // ConcurrentModificationException. For example, in ticket mode three rows with one
            // null biletWSDVO leave two rows.
            while (biletRezListIterator.hasNext()) {
                BiletRez biletRez = biletRezListIterator.next();

                if (isOdeme) {
                    if (biletRez.biletRezYerBilgileri.biletWSDVO == null)
                        biletRezListIterator.remove();
                } else {
                    if (biletRez.biletRezYerBilgileri.rezervasyonWSDVO == null)
                        biletRezListIterator.remove();
                }
            }

            //get group biletRezList
            Map<String, List<BiletRez>> grouppedBiletMap = getGrouppedBiletMap();

            // An empty map means every row was filtered out or none were returned. The warning
            // text depends on isOdeme.
            if (grouppedBiletMap.size() == 0) {
                if (isOdeme) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.no_tickets_to_show));
                } else {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.no_reservations_to_show));
                }
            } else {
                // The new adapter gets the sorted groups and the shared trip maps, with true as
                // its last argument.
                biletAdapter = new BiletAdapter(myActivity, grouppedBiletMap, isOdeme, gidisTripMap, donusTripMap, progressBar, true);

                biletlerimListView.setAdapter(biletAdapter);
                biletlerimListView.setEmptyView(parentView.findViewById(R.id.kayit_yok));

                // The query sheet is closed only once results are installed, so a query that finds
                // no records leaves it open for another try.
                if (bottomDailog != null && bottomDailog.isShowing()) {
                    bottomDailog.dismiss();
                }
            }
        } catch (Exception e) {
            String alertMessage = String.format(getString(R.string.content_response_parse_error), serviceName, e.getMessage());
            DialogManager.showError(myActivity, getString(R.string.title_error), alertMessage);
            e.printStackTrace();
        }
    }

    /**
     * Groups biletRezList by pnrNO in first-seen order, refills both trip maps for each PNR found,
     * then reorders the groups by sorting one BiletRezervasyonSort key per PNR. A null
     * biletRezList or a row missing the record for the current mode throws, and the callers catch
     * it.
     */
    private Map<String, List<BiletRez>> getGrouppedBiletMap() throws Exception {
        final Map<String, List<BiletRez>> biletRezMap = new LinkedHashMap<>();

        for (BiletRez biletRez : biletRezList) {
            String pnrNo = biletRez.biletRezOzeti.pnrNO;

            if (biletRezMap.containsKey(pnrNo)) {
                biletRezMap.get(pnrNo).add(biletRez);
            } else {
                List<BiletRez> tempBiletRezList = new ArrayList<>();
                tempBiletRezList.add(biletRez);
                biletRezMap.put(pnrNo, tempBiletRezList);
                gidisTripMap.remove(pnrNo);
                donusTripMap.remove(pnrNo);
            }

            // Ticket mode reads each row's biletWSDVO. A seyahatTur of 0 or 2 goes to gidisTripMap
            // and any other value goes to donusTripMap. For example, rows of PNR X with (tur 0,
            // sira 1), (tur 0, sira 2) and (tur 1, sira 1) give gidisTripMap[X] with keys 1 and 2,
            // and donusTripMap[X] with key 1.
            if (isOdeme) {
                int aktarmaSiraNo = biletRez.biletRezYerBilgileri.biletWSDVO.getAktarmaSiraNo();

                if (biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 0 || biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 2) {
                    if (gidisTripMap.containsKey(pnrNo)) {
                        Map<Integer, BiletRezervasyon> biletRezervasyonMap = gidisTripMap.get(pnrNo);
                        // The first row seen for a PNR and aktarmaSiraNo is kept, and later rows
                        // with the same pair do not replace it. A PNR's entries in both trip maps
                        // are dropped when its first row in this load is seen, so values from an
                        // earlier load or query are replaced.
                        if (!biletRezervasyonMap.containsKey(aktarmaSiraNo)) {
                            biletRezervasyonMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                        }
                    } else {
                        Map<Integer, BiletRezervasyon> biletRezervasyonMap = new LinkedHashMap<>();
                        biletRezervasyonMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                        gidisTripMap.put(pnrNo, biletRezervasyonMap);
                    }
                } else {
                    if (donusTripMap.containsKey(pnrNo)) {
                        Map<Integer, BiletRezervasyon> biletRezervasyonMap = donusTripMap.get(pnrNo);
                        if (!biletRezervasyonMap.containsKey(aktarmaSiraNo)) {
                            biletRezervasyonMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                        }
                    } else {
                        Map<Integer, BiletRezervasyon> biletRezervasyonMap = new LinkedHashMap<>();
                        biletRezervasyonMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
                        donusTripMap.put(pnrNo, biletRezervasyonMap);
                    }
                }

            } else {
                // Reservation mode follows the same routing and first-row-wins rules, using
                // rezervasyonWSDVO in place of biletWSDVO.
                int aktarmaSiraNo = biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getAktarmaSiraNo();

                if (biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getSeyahatTur() == 0 || biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getSeyahatTur() == 2) {
                    if (gidisTripMap.containsKey(pnrNo)) {
                        Map<Integer, BiletRezervasyon> rezervasyonMap = gidisTripMap.get(pnrNo);
                        if (!rezervasyonMap.containsKey(aktarmaSiraNo)) {
                            rezervasyonMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                        }
                    } else {
                        Map<Integer, BiletRezervasyon> rezervasyonResultMap = new LinkedHashMap<>();
                        rezervasyonResultMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                        gidisTripMap.put(pnrNo, rezervasyonResultMap);
                    }
                } else {
                    if (donusTripMap.containsKey(pnrNo)) {
                        Map<Integer, BiletRezervasyon> rezervasyonMap = donusTripMap.get(pnrNo);
                        if (!rezervasyonMap.containsKey(aktarmaSiraNo)) {
                            rezervasyonMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                        }
                    } else {
                        Map<Integer, BiletRezervasyon> rezervasyonResultMap = new LinkedHashMap<>();
                        rezervasyonResultMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
                        donusTripMap.put(pnrNo, rezervasyonResultMap);
                    }
                }
            }
        }

        // One sort key is built per PNR from the first row of its group: the PNR, statu,
        // hareketTarihi and varisTarihi of that row's record for the current mode.
        final List<BiletRezervasyonSort> biletRezervasyonSortList = new ArrayList<>();

        BiletRez.BiletRezYerBilgileri.RezervasyonWSDVO rezervasyonWSDVO;
        for (String pnrNo1 : biletRezMap.keySet()) {
            if (isOdeme) {
                final BiletWSDVO biletWsdvo = biletRezMap.get(pnrNo1).get(0).biletRezYerBilgileri.biletWSDVO;
                biletRezervasyonSortList.add(new BiletRezervasyonSort(pnrNo1, biletWsdvo.getStatu(), biletWsdvo.getHareketTarihi(), biletWsdvo.getVarisTarihi()));
            } else {
                rezervasyonWSDVO = biletRezMap.get(pnrNo1).get(0).biletRezYerBilgileri.rezervasyonWSDVO;
                biletRezervasyonSortList.add(new BiletRezervasyonSort(pnrNo1, rezervasyonWSDVO.getStatu(), rezervasyonWSDVO.getHareketTarihi(), rezervasyonWSDVO.getVarisTarihi()));
            }
        }

        // The order comes from BiletRezervasyonSort's natural ordering. Keys that compare as equal
        // keep their first-seen order, because Collections.sort is stable.
        Collections.sort(biletRezervasyonSortList);
        final Map<String, List<BiletRez>> result_biletRezMap = new LinkedHashMap<>();

        // The groups are copied into a new LinkedHashMap in sorted order. The adapter shows the
        // list in this insertion order.
        for (BiletRezervasyonSort biletWSDVO : biletRezervasyonSortList) {
            result_biletRezMap.put(biletWSDVO.getPnrNo(), biletRezMap.get(biletWSDVO.getPnrNo()));
        }
        return result_biletRezMap;
    }
}
