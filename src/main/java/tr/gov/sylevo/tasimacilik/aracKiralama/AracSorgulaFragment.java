/*
 * Drives a car-rental screen with two modes, chosen by a segmented control: a rental search
 * (pickup and drop-off stations, a date range and two times) and a lookup of an existing
 * reservation by number and email. Station choice, calendar and time picking run as overlay panels
 * inside one layout. The buyState field records which step a station tap or calendar tap fills
 * next: FROM, then TO when a different drop-off place is switched on, then the dates. The shared
 * fields pickupDate, dropoffDate, pickuptime, dropofftime and the two selected stations feed both
 * the on-screen summaries and the JSON body that the search button hands to the car list fragment.
 * Station search and reservation lookup go out as Volley POST requests whose responses either
 * refill the station list or open the reservation detail fragment.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.LocationModel;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.orderResponse.OrderResponse;
import tr.gov.sylevo.tasimacilik.aracKiralama.request.StringRequestWithPublicAuthArac;
import tr.gov.sylevo.tasimacilik.calendardatepicker.CalendarPickerView;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Must be hosted by AracKiralaActivity: onCreateView casts getActivity() to it and relies on its
 * setHeader, createFragment and goToBack calls.
 */
public class AracSorgulaFragment extends Fragment {

    private ListView listViewLocations;
    private LocationAdapter locationAdapter;
    /**
     * Backing list for locationAdapter, which is built with this same instance. getLocationList
     * refills it in place with clear and addAll and then only notifies the adapter, so refills go
     * through this object rather than a new list.
     */
    private List<LocationModel> locationModelList = new ArrayList<>();
    /**
     * Loaded once in initAnimation and shared by many views. Setting a listener on upDownAppear or
     * bottomUpDisappear replaces the previous one, so the handler attached last is the one that
     * runs when the next playback ends.
     */
    private Animation upDownAppear, upDownDisappear, fadeIn, blinking, bottomUpAppear, bottomUpDisappear;
    /**
     * Static so it can be reached without a reference to the fragment. It is created in
     * onCreateView and set to null in onDestroyView. Its handler closes an open station or
     * calendar panel before falling back to the activity's goToBack.
     */
    public static Backpressedlistener backpressedlistener;
    private BUYSTATE buyState;
    /**
     * FROM and TO decide which station a list tap fills; ALIS and BIRAKIS are set by the two
     * calendar summary taps. stopBlinking acts only on FROM or TO.
     */
    private enum BUYSTATE {FROM, TO, ALIS, BIRAKIS}
    private AracKiralaActivity myActivity;
    private ProgressBar progressBar;
    private View fragmentView;
    private int requestCode;
    private EditText etSearchStation, rezervasyonNumarasi, rezervasyonMail;
    private SwitchCompat swFarkliYer;
    private ImageView deleteAllText, timePickerCloseBtn;
    private RelativeLayout layoutFrom, layoutTo, layoutAlisDate, layoutBirakisDate, layoutAracKiralama, dayPickerViewRL, layoutKiralamaBilgileri, layoutRezervasyonBilgileri;

    private LinearLayout layoutTimePicker, layoutCalendarUygula, layoutCalendarAlis, layoutCalendarBirakis, layoutStationChooser, layoutDate, layoutAlisCalendar, layoutBirakisCalendar, layoutCalendar, layoutAracAra, layoutRezervasyonAra, layoutStation;
    SegmentedButtonGroup kiralaRezervasonRG;
    SegmentedButton kiralaRB, rezerveRB;

    private TextView txtFrom, txtTo, txtFromLbl, txtToLbl, txtAlisDateLbl, txtBirakisDateLbl, txtAlisDateNum, txtBirakisDateNum, txtAlisTimeNum, txtBirakisTimeNum;
    private LocationModel selectedStationFrom, selectedStationTo;
    private CalendarPickerView dayPickerView;
    /**
     * Bounds passed to dayPickerView.init: lastYear is the current moment and nextYear is twelve
     * months later.
     */
    private Calendar nextYear, lastYear, currentCalendar;
    /**
     * firstDate and lastDate are re-read from the calendar selection on every date tap.
     * setCalendarTarih subtracts them to count days once a drop-off date exists.
     */
    private Date firstDate, lastDate, arrivalDate, deparDate;
    /**
     * Dates as yyyy-MM-dd strings. The empty string is the "not chosen" marker tested by
     * setCalendarTarih, checkFormValidAracSorgula and the same-date time checks.
     */
    public String pickupDate = "", dropoffDate = "";
    /**
     * Display forms of the same dates in the d MMMM EEEE pattern, shown in the summaries and also
     * sent with the search body.
     */
    public String pickupDay = "", dropoffDay = "";
    /**
     * Selected pickup time text and its index into pickupTimes. onDateSelected resets the index to
     * 1 for today and to 20 for other days, and the picker listener overwrites it with the chosen
     * position.
     */
    public String pickuptime ="10:00";
    public int pickupTimeInt = 20;
    /**
     * Drop-off counterparts of the pickup time fields, indexing into dropOffTimes with the same 1
     * or 20 reset rule.
     */
    public String dropofftime ="10:00";
    public int dropoffTimeInt = 20;
    /**
     * times is the full list from the arac_teslim_saatleri resource. pickupTimes and dropOffTimes
     * are either that same array or a filtered copy from removePastTimes, and the picker positions
     * index into these two arrays.
     */
    private String[] times, dropOffTimes, pickupTimes;
    /**
     * Rental day count shown in gunSayisiTxt. The value -1 means no drop-off date yet and is
     * displayed as a dash.
     */
    public int gunSayisi = -1;

    private TextView tv_prev_hour_pickup, tv_prev_hour_drop, tv_next_hour_pickup, tv_next_hour_drop;
    private TextView tv_current_hour_pickup, tv_current_hour_drop;
    private TextView alisTarihi, alisSaati, birakisTarihi, birakisSaati, gunSayisiTxt;
    private NumberPicker numberpicker_pickup, numberpicker_drop;
    /**
     * aracSorgulamaRaw keeps the last search body. aracSorgulamaRawBUNDLE is this fragment's own
     * arguments bundle, or a new one; the search adds the body to it and passes that same bundle
     * on.
     */
    private JSONObject aracSorgulamaRaw;
    private Bundle aracSorgulamaRawBUNDLE;
    private OrderResponse orderResponse;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.arac_kirala_sorgula, container, false);
        // Cast first, because initAnimation and initStationSearh use myActivity as their context.
        myActivity = (AracKiralaActivity) getActivity();
        backpressedlistener = new Backpressedlistener() {
            @Override
            public void onBackPressed() {
                // Back closes the station chooser first, then the calendar, and only leaves the
                // screen when neither panel is open. Each closing path refreshes the header and
                // the search button.
                if (layoutStationChooser.getVisibility() == View.VISIBLE) {
                    layoutStationChooser.setVisibility(View.GONE);
                    layoutStationChooser.startAnimation(upDownDisappear);
                    setHeaderByVisibility();
                }else if (layoutCalendar.getVisibility() == View.VISIBLE) {
                    layoutCalendar.setVisibility(View.GONE);
                    layoutCalendar.startAnimation(upDownDisappear);
                    setHeaderByVisibility();
                } else {
                    myActivity.goToBack();
                }
            }
        };
        // The form starts at the pickup station step; initView makes the pickup label blink to
        // match.
        buyState = BUYSTATE.FROM;
        initAnimation();
        // initView must run before the listeners below are attached, because it is what assigns
        // kiralaRezervasonRG and layoutAracAra.
        initView(fragmentView);
        aracSorgulamaRawBUNDLE = getArguments();
        if (aracSorgulamaRawBUNDLE == null)
            aracSorgulamaRawBUNDLE = new Bundle();

        // Position 0 shows the rental form and position 1 the reservation lookup; any other
        // position leaves the visibility unchanged.
        kiralaRezervasonRG.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                if (position == 0){
                    layoutKiralamaBilgileri.setVisibility(View.VISIBLE);
                    layoutRezervasyonBilgileri.setVisibility(View.GONE);
                }
                else if (position == 1){
                    layoutKiralamaBilgileri.setVisibility(View.GONE);
                    layoutRezervasyonBilgileri.setVisibility(View.VISIBLE);
                }
            }
        });

        layoutAracAra.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The button is enabled only while checkFormValidAracSorgula passes, so both
                // stations are set here; buildRequestForCarlist dereferences both of them.
                aracSorgulamaRaw = buildRequestForCarlist();
                // Stored as a string under the key aracSorgulamaRaw, so the list fragment receives
                // the whole search body inside its arguments.
                aracSorgulamaRawBUNDLE.putString("aracSorgulamaRaw", aracSorgulamaRaw.toString());
                myActivity.createFragment(AracSecListFragment.class.getName(), "AracSecList", aracSorgulamaRawBUNDLE, getString(R.string.car_list));
            }
        });

        return fragmentView;
    }

    /**
     * Picks the header from the open panel: calendar first, then the station chooser, whose text
     * depends on buyState and the switch, otherwise the default title. Every call also re-runs
     * checkFormValidAracSorgula, which is how station and date changes reach the search button.
     */
    private void setHeaderByVisibility() {
        if (layoutCalendar.getVisibility() == View.VISIBLE){
            myActivity.setHeader(getString(R.string.alis_birakis_tarih_secin));
        } else if (layoutStationChooser.getVisibility() == View.VISIBLE){
            if (buyState == BUYSTATE.TO){
                myActivity.setHeader(getString(R.string.birakis_yer_secin));
            } else {
                if(swFarkliYer.isChecked()){
                    myActivity.setHeader(getString(R.string.alis_yeri_secin));
                } else {
                    myActivity.setHeader(getString(R.string.alis_birakis_yeri_secin));
                }
            }
        } else {
            myActivity.setHeader(getString(R.string.car_rental));
        }

        checkFormValidAracSorgula();
    }

    /**
     * Needs myActivity to be set, since it is the context the animations are loaded with.
     */
    private void initAnimation() {
        bottomUpAppear = AnimationUtils.loadAnimation(myActivity, R.anim.bottom_up_appear);
        bottomUpDisappear = AnimationUtils.loadAnimation(myActivity, R.anim.bottom_up_disappear);
        upDownAppear = AnimationUtils.loadAnimation(myActivity, R.anim.up_down_appear);
        upDownDisappear = AnimationUtils.loadAnimation(myActivity, R.anim.up_down_disappear);
        fadeIn = AnimationUtils.loadAnimation(myActivity, R.anim.fade_in);
        blinking = AnimationUtils.loadAnimation(myActivity, R.anim.blinking);

    }

    /**
     * The init calls must finish before setHeaderByVisibility runs, because it reads swFarkliYer,
     * layoutAracAra and the time labels that initAracKirala and initCalenderView look up.
     */
    private void initView(View view) {

        kiralaRezervasonRG = view.findViewById(R.id.kira_rezervayon_rg);

        layoutAracKiralama = view.findViewById(R.id.layoutAracKirala);
        layoutStationChooser = view.findViewById(R.id.layoutStationChooser);
        layoutCalendar = view.findViewById(R.id.layout_calendar);
        progressBar = view.findViewById(R.id.pbSeferSorgula);
        // Both panels start hidden, so the first header is the default title and the rental form
        // is on top.
        layoutStationChooser.setVisibility(View.GONE);
        layoutCalendar.setVisibility(View.GONE);

        initAracKirala(view);
        initRezervasyonSorgula(view);
        initStationSearh(view);
        initCalenderView(view);

        setHeaderByVisibility();
        // The first color marks the active label and the second the inactive one; starting with
        // the pickup label active matches buyState FROM.
        txtFromLbl.startAnimation(blinking);
        txtFromLbl.setTextColor(Color.parseColor("#0c0236"));
        txtToLbl.setTextColor(Color.parseColor("#8488c0"));
    }

    /**
     * Binds the station and date summary views and wires the taps that open the station chooser or
     * the calendar.
     */
    private void initAracKirala(View view) {
        layoutKiralamaBilgileri = view.findViewById(R.id.arac_sorgula_rl);
        layoutRezervasyonBilgileri = view.findViewById(R.id.rezervasyon_bilgileri_rl);
        layoutStation = view.findViewById(R.id.layoutStation);
        layoutFrom = view.findViewById(R.id.layoutFrom);
        layoutTo = view.findViewById(R.id.layoutTo);
        txtFromLbl = view.findViewById(R.id.txtFromLbl);
        txtFrom = view.findViewById(R.id.txtFrom);
        txtToLbl = view.findViewById(R.id.txtToLbl);
        txtTo = view.findViewById(R.id.txtTo);
        swFarkliYer = view.findViewById(R.id.sw_farkli_yer);

        layoutDate = view.findViewById(R.id.layoutDate);
        layoutAlisCalendar = view.findViewById(R.id.layoutAlisCalendar);
        layoutBirakisCalendar = view.findViewById(R.id.layoutBirakisCalendar);
        // The date summaries stay disabled until setKiralaTarih enables them after a confirmed
        // range, so they cannot reopen the calendar before any dates exist.
        layoutAlisCalendar.setEnabled(false);
        layoutBirakisCalendar.setEnabled(false);
        txtAlisDateLbl = view.findViewById(R.id.txtAlisDateLbl);
        layoutAlisDate = view.findViewById(R.id.layoutAlisDate);
        txtAlisDateNum = view.findViewById(R.id.txtAlisDateNum);
        txtAlisTimeNum = view.findViewById(R.id.txtAlisTimeNum);
        txtBirakisDateLbl = view.findViewById(R.id.txtBirakisDateLbl);
        layoutBirakisDate = view.findViewById(R.id.layoutBirakisDate);
        txtBirakisDateNum = view.findViewById(R.id.txtBirakisDateNum);
        txtBirakisTimeNum = view.findViewById(R.id.txtBirakisTimeNum);

        layoutAracAra = view.findViewById(R.id.layout_arac_ara);

        // Only shows or hides the drop-off station row. It does not clear selectedStationTo, which
        // a pickup choice made with the switch off has already set to the pickup station.
        swFarkliYer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    layoutTo.setVisibility(View.VISIBLE);
                    layoutTo.startAnimation(bottomUpAppear);
                } else {
                    layoutTo.setVisibility(View.GONE);
                    layoutTo.startAnimation(upDownDisappear);
                }
            }
        });

        // A new pickup station invalidates everything after it, so this tap resets both stations
        // and both dates, opens the chooser and raises the keyboard on the search field.
        layoutFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopBlinking();
                buyState = BUYSTATE.FROM;
                txtFromLbl.startAnimation(upDownAppear);
                // Replaces any earlier listener on the shared upDownAppear, so the blink started
                // when it ends lands on the pickup label.
                upDownAppear.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        txtFromLbl.startAnimation(blinking);
                        txtFromLbl.setTextColor(Color.parseColor("#0c0236"));
                        txtToLbl.setTextColor(Color.parseColor("#8488c0"));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // resetAlis runs before resetBirakis, whose setCalendarTarih call then refreshes
                // the pickup summary as well.
                resetFrom();
                resetTo();
                resetAlis();
                resetBirakis();
                layoutStationChooser.setVisibility(View.VISIBLE);
                layoutStationChooser.startAnimation(bottomUpAppear);
                layoutCalendar.setVisibility(View.GONE);
                setHeaderByVisibility();

                if (swFarkliYer.isChecked()){
                    myActivity.setHeader(getString(R.string.alis_yeri_secin));
                } else {
                    myActivity.setHeader(getString(R.string.alis_birakis_yeri_secin));
                }

                etSearchStation.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etSearchStation,InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Keeps the pickup station and clears only the drop-off station and the dates, then opens
        // the chooser for the TO step.
        layoutTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopBlinking();
                buyState = BUYSTATE.TO;
                txtToLbl.startAnimation(upDownAppear);
                upDownAppear.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        txtToLbl.startAnimation(blinking);
                        txtFromLbl.setTextColor(Color.parseColor("#8488c0"));
                        txtToLbl.setTextColor(Color.parseColor("#0c0236"));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                resetTo();
                resetAlis();
                resetBirakis();
                layoutStationChooser.setVisibility(View.VISIBLE);
                layoutStationChooser.startAnimation(bottomUpAppear);
                layoutCalendar.setVisibility(View.GONE);
                setHeaderByVisibility();
                etSearchStation.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etSearchStation,InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Both summary taps only record the step and open the calendar. The date fields stay as
        // they are until a new selection or apply changes them.
        layoutAlisCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyState = BUYSTATE.ALIS;
                layoutStationChooser.setVisibility(View.GONE);
                layoutCalendar.setVisibility(View.VISIBLE);
                layoutCalendar.startAnimation(bottomUpAppear);
                setHeaderByVisibility();
            }
        });

        layoutBirakisCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyState = BUYSTATE.BIRAKIS;
                layoutStationChooser.setVisibility(View.GONE);
                layoutCalendar.setVisibility(View.VISIBLE);
                layoutCalendar.startAnimation(bottomUpAppear);
                setHeaderByVisibility();
            }
        });

    }

    /**
     * Binds the reservation lookup fields and enables its button from their content.
     */
    private void initRezervasyonSorgula(View view) {
        rezervasyonNumarasi = view.findViewById(R.id.rezervasyon_numarasi);
        rezervasyonMail = view.findViewById(R.id.rezervasyon_mail);
        layoutRezervasyonAra = view.findViewById(R.id.layout_rezervasyon_ara);

        // Both fields re-run checkFormValidRezervasyonSorgula after every edit, so the lookup
        // button follows what is typed.
        rezervasyonNumarasi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkFormValidRezervasyonSorgula();
            }
        });

        rezervasyonMail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkFormValidRezervasyonSorgula();
            }
        });

        layoutRezervasyonAra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The email format is checked only at tap time; the button state itself needs only
                // both fields to be non-blank.
                if (!Util.isValidEmail(rezervasyonMail.getText().toString())){
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_mail));
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);
                    getOrderView();
                }
            }
        });


    }

    /**
     * Binds the station search field and list. Typed text drives getLocationList, and a tapped row
     * fills the station that buyState names.
     */
    private void initStationSearh(View view) {
        listViewLocations = view.findViewById(R.id.location_list);
        layoutStationChooser = view.findViewById(R.id.layoutStationChooser);
        etSearchStation = view.findViewById(R.id.etSearchStation);
        deleteAllText = view.findViewById(R.id.delete_all);

        locationAdapter = new LocationAdapter(myActivity, locationModelList);
        listViewLocations.setAdapter(locationAdapter);

        etSearchStation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Queries start at three characters; shorter text leaves the current list as it
                // is. Each further change sends a new request with the text in upper case.
                if (editable.toString().length() > 2)
                    getLocationList(editable.toString().toUpperCase());
            }
        });

        listViewLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The keyboard is hidden before the selection is handled, whichever step the tap
                // fills.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragmentView.getWindowToken(), 0);
                LocationModel selected = (LocationModel) listViewLocations.getItemAtPosition(i);
                // Rows whose id is "0" are ignored; any other row is applied to the FROM or TO
                // step. In the ALIS or BIRAKIS states a tap does nothing else.
                if (!selected.getId().equals("0")){
                    if (buyState == BUYSTATE.FROM){
                        layoutFrom.setEnabled(true);
                        stopBlinking();
                        txtFromLbl.startAnimation(bottomUpDisappear);
                        txtFromLbl.setTextColor(Color.parseColor("#8488c0"));
                        // Set before the animation ends, so the station is already stored even
                        // while its name is still fading in.
                        selectedStationFrom = selected;
                        etSearchStation.setText("");
                        // When the label's exit animation ends, the chosen name fades into txtFrom
                        // and the label shrinks to its selected form.
                        bottomUpDisappear.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                txtFrom.startAnimation(fadeIn);
                                txtFrom.setText(selected.getFullName());
                                convertToSelectedView(txtFromLbl, txtFrom);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // Moves the highlight to the drop-off label right away, even when the
                        // drop-off row is hidden.
                        txtToLbl.startAnimation(blinking);
                        txtFromLbl.setTextColor(Color.parseColor("#8488c0"));
                        txtToLbl.setTextColor(Color.parseColor("#0c0236"));

                        // With a different drop-off place, the chooser stays open for the TO step.
                        // Otherwise the pickup station doubles as the drop-off station, the form
                        // jumps straight to the calendar, and buyState stays FROM.
                        if (swFarkliYer.isChecked()){
                            buyState = BUYSTATE.TO;
                            myActivity.setHeader(getString(R.string.birakis_yer_secin));
                            etSearchStation.requestFocus();
                            imm.hideSoftInputFromWindow(etSearchStation.getWindowToken(), 0);
                        } else {
                            imm.hideSoftInputFromWindow(etSearchStation.getWindowToken(), 0);
                            selectedStationTo = selected;
                            layoutStationChooser.setVisibility(View.GONE);
                            layoutStationChooser.startAnimation(upDownDisappear);
                            layoutCalendar.setVisibility(View.VISIBLE);
                            setHeaderByVisibility();
                        }

                    } else if (buyState == BUYSTATE.TO){
                        // Choosing the drop-off station moves buyState to ALIS, clears the search
                        // text and hands over to the calendar.
                        stopBlinking();
                        buyState = BUYSTATE.ALIS;
                        txtToLbl.startAnimation(bottomUpDisappear);
                        txtToLbl.setTextColor(Color.parseColor("#8488c0"));
                        etSearchStation.setText("");

                        bottomUpDisappear.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                txtTo.startAnimation(fadeIn);
                                txtTo.setText(selected.getFullName());
                                convertToSelectedView(txtToLbl, txtTo);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        imm.hideSoftInputFromWindow(etSearchStation.getWindowToken(), 0);
                        // Stored immediately; only the displayed name waits for the label
                        // animation to finish.
                        selectedStationTo = selected;
                        layoutStationChooser.setVisibility(View.GONE);
                        layoutStationChooser.startAnimation(upDownDisappear);
                        layoutCalendar.setVisibility(View.VISIBLE);
                        setHeaderByVisibility();
                    }
                }
            }
        });
    }

    /**
     * Sets up the range calendar, the two time pickers and the apply and close controls. All of
     * them write the shared date and time fields.
     */
    private void initCalenderView(View view){
        dayPickerViewRL = view.findViewById(R.id.pickerView_rl);
        dayPickerView = view.findViewById(R.id.calendar_view);
        layoutCalendarUygula = view.findViewById(R.id.layout_uygula);
        layoutCalendarUygula.setEnabled(false);
        layoutTimePicker = view.findViewById(R.id.layoutTimePicker);
        layoutCalendarAlis = view.findViewById(R.id.layoutCalendarAlis);
        layoutCalendarBirakis = view.findViewById(R.id.layoutCalendarBirakis);
        timePickerCloseBtn = view.findViewById(R.id.timePickerCloseBtn);
        numberpicker_pickup = view.findViewById(R.id.numberpicker_pickup);
        tv_prev_hour_pickup = view.findViewById(R.id.tv_prev_hour_pickup);
        tv_current_hour_pickup = view.findViewById(R.id.tv_current_hour_pickup);
        tv_next_hour_pickup = view.findViewById(R.id.tv_next_hour_pickup);
        numberpicker_drop = view.findViewById(R.id.numberpicker_drop);
        tv_prev_hour_drop = view.findViewById(R.id.tv_prev_hour_drop);
        tv_current_hour_drop = view.findViewById(R.id.tv_current_hour_drop);
        tv_next_hour_drop = view.findViewById(R.id.tv_next_hour_drop);
        alisTarihi = view.findViewById(R.id.alis_tarihi);
        alisSaati = view.findViewById(R.id.alis_saati);
        birakisTarihi = view.findViewById(R.id.birakis_tarihi);
        birakisSaati = view.findViewById(R.id.birakis_saati);
        gunSayisiTxt = view.findViewById(R.id.gun_sayisi);

        nextYear = Calendar.getInstance();
        nextYear.add(Calendar.MONTH, 12);
        lastYear = Calendar.getInstance();

        // RANGE mode, whose first and last selected dates onDateSelected reads back after every
        // tap.
        dayPickerView.init(lastYear.getTime(), nextYear.getTime(), new SimpleDateFormat("MMMM yyyy", Locale.getDefault()))
                .inMode(CalendarPickerView.SelectionMode.RANGE);
        dayPickerView.scrollToDate(new Date());
        // Fills the summary labels with the choose-date prompt before any selection is made.
        setCalendarTarih();

        dayPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                firstDate = dayPickerView.getSelectedFirstDate();
                lastDate = dayPickerView.getSelectedLastDate();
                List<Date> listDates = dayPickerView.getSelectedDates();

                pickupDate = DateTimeController.getDateText(firstDate, "yyyy-MM-dd");
                pickupDay = DateTimeController.getDateText(firstDate, "d MMMM EEEE");

                if (listDates.size()>1){
                    dropoffDate = DateTimeController.getDateText(lastDate, "yyyy-MM-dd");
                    dropoffDay = DateTimeController.getDateText(lastDate, "d MMMM EEEE");
                    layoutTimePicker.setVisibility(View.VISIBLE);
                    layoutTimePicker.setAnimation(bottomUpAppear);
                    layoutCalendarUygula.setBackgroundColor(myActivity.getResources().getColor(R.color.tomato));
                    layoutCalendarUygula.setEnabled(true);
                }else {
                    layoutCalendarUygula.setBackgroundColor(myActivity.getResources().getColor(R.color.cloudy_blue_n));
                    layoutCalendarUygula.setEnabled(false);
                    dropoffDate = "";
                    dropoffDay = "";
                    gunSayisi = -1;
                }
                // A pickup date that Util.isToday accepts uses a list with past times removed and
                // index 1. Any other date uses the full list and index 20.
                try {
                    if (Util.isToday(pickupDate)){
                        pickupTimes = removePastTimes(times);
                        pickupTimeInt = 1;
                    } else {
                        pickupTimes = times;
                        pickupTimeInt = 20;
                    }
                    // This branch shows neighbours on both sides of the index, so the index must
                    // lie between 1 and length minus 2. Worked example: with five entries and
                    // index 1, the labels show entries 0, 1 and 2. An index outside the array
                    // throws out of the whole block, and the catch still lets setCalendarTarih
                    // run.
                    if (pickupTimes.length >= 3){
                        numberpicker_pickup.setMinValue(0);
                        numberpicker_pickup.setMaxValue(pickupTimes.length-1);
                        numberpicker_pickup.setDisplayedValues(pickupTimes);
                        numberpicker_pickup.setValue(pickupTimeInt);
                        tv_current_hour_pickup.setText(pickupTimes[pickupTimeInt]);
                        alisSaati.setText(pickupTimes[pickupTimeInt]);
                        pickuptime = pickupTimes[pickupTimeInt];
                        tv_prev_hour_pickup.setText(pickupTimes[pickupTimeInt-1]);
                        tv_next_hour_pickup.setText(pickupTimes[pickupTimeInt+1]);
                    } else if (pickupTimes.length == 2) {
                        numberpicker_pickup.setMinValue(0);
                        numberpicker_pickup.setMaxValue(1);
                        numberpicker_pickup.setDisplayedValues(pickupTimes);
                        numberpicker_pickup.setValue(pickupTimeInt);
                        tv_current_hour_pickup.setText(pickupTimes[1]);
                        alisSaati.setText(pickupTimes[1]);
                        pickuptime = pickupTimes[pickupTimeInt];
                        tv_prev_hour_pickup.setText(pickupTimes[0]);
                        tv_next_hour_pickup.setText("");
                    } else if (pickupTimes.length == 1) {
                        numberpicker_pickup.setMinValue(0);
                        numberpicker_pickup.setMaxValue(0);
                        numberpicker_pickup.setDisplayedValues(pickupTimes);
                        numberpicker_pickup.setValue(0);
                        tv_current_hour_pickup.setText(pickupTimes[0]);
                        alisSaati.setText(pickupTimes[0]);
                        pickuptime = pickupTimes[0];
                        tv_prev_hour_pickup.setText("");
                        tv_next_hour_pickup.setText("");
                    } else {
                        numberpicker_pickup.setMinValue(0);
                        numberpicker_pickup.setMaxValue(0);
                        numberpicker_pickup.setDisplayedValues(null);
                        tv_prev_hour_pickup.setText("");
                        tv_next_hour_pickup.setText("");
                        tv_current_hour_pickup.setText("");
                    }

                    // The same rule applies to the drop-off date. When only one date is selected,
                    // dropoffDate is empty here.
                    if (Util.isToday(dropoffDate)){
                        dropOffTimes = removePastTimes(times);
                        dropoffTimeInt = 1;
                    } else {
                        dropOffTimes = times;
                        dropoffTimeInt = 20;
                    }
                    if (dropOffTimes.length >= 3){
                        numberpicker_drop.setMinValue(0);
                        numberpicker_drop.setMaxValue(dropOffTimes.length-1);
                        numberpicker_drop.setDisplayedValues(dropOffTimes);
                        numberpicker_drop.setValue(dropoffTimeInt);
                        tv_prev_hour_drop.setText(dropOffTimes[dropoffTimeInt-1]);
                        tv_current_hour_drop.setText(dropOffTimes[dropoffTimeInt]);
                        birakisSaati.setText(dropOffTimes[dropoffTimeInt]);
                        dropofftime = dropOffTimes[dropoffTimeInt];
                        tv_next_hour_drop.setText(dropOffTimes[dropoffTimeInt+1]);
                    } else if (dropOffTimes.length == 2) {
                        numberpicker_drop.setMinValue(0);
                        numberpicker_drop.setMaxValue(1);
                        numberpicker_drop.setDisplayedValues(dropOffTimes);
                        numberpicker_drop.setValue(dropoffTimeInt);
                        tv_current_hour_drop.setText(dropOffTimes[dropoffTimeInt]);
                        birakisSaati.setText(dropOffTimes[1]);
                        dropofftime = dropOffTimes[1];
                        tv_prev_hour_drop.setText(dropOffTimes[0]);
                        tv_next_hour_drop.setText("");
                    } else if (dropOffTimes.length == 1) {
                        numberpicker_drop.setMinValue(0);
                        numberpicker_drop.setMaxValue(0);
                        numberpicker_drop.setDisplayedValues(dropOffTimes);
                        numberpicker_drop.setValue(0);
                        tv_current_hour_drop.setText(dropOffTimes[0]);
                        birakisSaati.setText(dropOffTimes[0]);
                        dropofftime = dropOffTimes[0];
                        tv_prev_hour_drop.setText("");
                        tv_next_hour_drop.setText("");
                    } else {
                        numberpicker_drop.setMinValue(0);
                        numberpicker_drop.setMaxValue(0);
                        numberpicker_drop.setDisplayedValues(null);
                        tv_prev_hour_drop.setText("");
                        tv_next_hour_drop.setText("");
                        tv_current_hour_drop.setText("");
                    }
                } catch (IndexOutOfBoundsException e){

                }
                // Runs after the times are set, because the day count compares dropofftime with
                // pickuptime.
                setCalendarTarih();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });


        // Both summary rows reopen the time picker without touching the selected dates.
        layoutCalendarAlis.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                layoutTimePicker.setVisibility(View.VISIBLE);
                layoutTimePicker.setAnimation(bottomUpAppear);
            }
        });
        layoutCalendarBirakis.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                layoutTimePicker.setVisibility(View.VISIBLE);
                layoutTimePicker.setAnimation(bottomUpAppear);
            }
        });

        // Warns when drop-off is not after pickup on the same date but hides the picker anyway;
        // only the apply button refuses to continue. Comparing indices matches comparing times
        // because, on a single date, both arrays come from the same branch of onDateSelected.
        timePickerCloseBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (pickupDate.equals(dropoffDate) && dropoffTimeInt <= pickupTimeInt) {
                    DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.birakis_alis_kucuk_olamaz));
                }
                layoutTimePicker.setVisibility(View.GONE);
                layoutTimePicker.setAnimation(upDownDisappear);
            }
        });

        // The date listener reads times, so the array is loaded here before any tap can fire it.
        // The two working arrays start as the full list.
        times = myActivity.getResources().getStringArray(R.array.arac_teslim_saatleri);
        dropOffTimes = myActivity.getResources().getStringArray(R.array.arac_teslim_saatleri);
        pickupTimes = myActivity.getResources().getStringArray(R.array.arac_teslim_saatleri);

        numberpicker_pickup.setMinValue(0);
        numberpicker_pickup.setMaxValue(times.length-1);
        numberpicker_pickup.setDisplayedValues(times);
        // With wrapping off, the value listener only sees positions 0 to length minus 1, whose two
        // ends are handled separately below.
        numberpicker_pickup.setWrapSelectorWheel(false);
        numberpicker_pickup.setValue(pickupTimeInt);
        numberpicker_pickup.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                //Display the newly selected value from picker

                pickupTimeInt = newVal;
                tv_current_hour_pickup.setText(pickupTimes[pickupTimeInt]);
                alisSaati.setText(pickupTimes[pickupTimeInt]);
                pickuptime = pickupTimes[pickupTimeInt];
                if (pickupTimeInt == 0){
                    tv_prev_hour_pickup.setText("");
                    tv_next_hour_pickup.setText(pickupTimes[pickupTimeInt+1]);
                } else if (pickupTimeInt < pickupTimes.length-1){
                    tv_prev_hour_pickup.setText(pickupTimes[pickupTimeInt-1]);
                    tv_next_hour_pickup.setText(pickupTimes[pickupTimeInt+1]);
                } else {
                    tv_prev_hour_pickup.setText(pickupTimes[pickupTimeInt-1]);
                    tv_next_hour_pickup.setText("");
                }

                // Refreshes the day count, since a later drop-off time than pickup time adds a
                // day.
                setCalendarTarih();
            }
        });

        numberpicker_drop.setMinValue(0);
        numberpicker_drop.setMaxValue(dropOffTimes.length-1);
        numberpicker_drop.setDisplayedValues(dropOffTimes);
        numberpicker_drop.setWrapSelectorWheel(false);
        numberpicker_drop.setValue(dropoffTimeInt);
        // Mirrors the pickup picker for the drop-off side, keeping dropoffTimeInt, dropofftime and
        // the labels in step.
        numberpicker_drop.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                //Display the newly selected value from picker

                dropoffTimeInt = newVal;
                tv_current_hour_drop.setText(dropOffTimes[dropoffTimeInt]);
                birakisSaati.setText(dropOffTimes[dropoffTimeInt]);
                dropofftime = dropOffTimes[dropoffTimeInt];
                if (dropoffTimeInt == 0){
                    tv_prev_hour_drop.setText("");
                    tv_next_hour_drop.setText(dropOffTimes[dropoffTimeInt+1]);
                } else if (dropoffTimeInt < dropOffTimes.length-1){
                    tv_prev_hour_drop.setText(dropOffTimes[dropoffTimeInt-1]);
                    tv_next_hour_drop.setText(dropOffTimes[dropoffTimeInt+1]);
                } else {
                    tv_prev_hour_drop.setText(dropOffTimes[dropoffTimeInt-1]);
                    tv_next_hour_drop.setText("");
                }

                setCalendarTarih();
            }
        });

        // The only path that closes the calendar with dates written into the form. It refuses
        // while the same-date times are not increasing. setHeaderByVisibility then re-runs the
        // search button check with the new dates.
        layoutCalendarUygula.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (pickupDate.equals(dropoffDate) && dropoffTimeInt <= pickupTimeInt) {
                    DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.birakis_alis_kucuk_olamaz));
                }else{
                    layoutTimePicker.setVisibility(View.GONE);
                    layoutTimePicker.setAnimation(upDownDisappear);
                    layoutCalendar.setVisibility(View.GONE);
                    layoutCalendar.startAnimation(upDownDisappear);
                    setHeaderByVisibility();
                    setKiralaTarih();
                }
            }
        });

    }

    /**
     * Empty date strings show the choose-date prompt in the warning color; chosen ones show the
     * display day in the normal color. When dropoffDate is empty, gunSayisi keeps the value the
     * caller left, and the reset paths set that value to -1 first.
     */
    private void setCalendarTarih() {
        if (pickupDate.isEmpty()){
            alisTarihi.setText(getString(R.string.tarih_secin));
            alisTarihi.setTextColor(ContextCompat.getColor(getContext(), R.color.tomato));
        } else {
            alisTarihi.setText(pickupDay);
            alisTarihi.setTextColor(ContextCompat.getColor(getContext(), R.color.lightblue));
        }

        if (dropoffDate.isEmpty()){
            birakisTarihi.setText(getString(R.string.tarih_secin));
            birakisTarihi.setTextColor(ContextCompat.getColor(getContext(), R.color.tomato));
        } else {
            birakisTarihi.setText(dropoffDay);
            birakisTarihi.setTextColor(ContextCompat.getColor(getContext(), R.color.lightblue));
            // The day count is the whole-day span between the first and last selected dates, with
            // any fraction truncated. Worked example: dates three days apart give 3. If the
            // drop-off time is later than the pickup time, the increment below turns that into 4.
            gunSayisi = (int) TimeUnit.MILLISECONDS.toDays(lastDate.getTime() - firstDate.getTime());
        }

        if (gunSayisi < 0){
            gunSayisiTxt.setText("-");
        } else {
            // The count is recomputed from the dates above before this increment, so repeated
            // calls do not add up. Equal times, such as 10:00 and 10:00 giving 600 against 600,
            // add nothing.
            if (toMinuteOfDay(dropofftime) > toMinuteOfDay(pickuptime))
                gunSayisi++;
            gunSayisiTxt.setText(gunSayisi + "");
        }
    }

    /**
     * Expects hh:mm text. Worked example: "09:30" splits into 9 and 30, giving 9 × 60 + 30 = 570.
     * Text without a colon or with non-digits makes the indexing or parseInt throw.
     */
    private int toMinuteOfDay(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * Copies the confirmed dates and times into the rental form summaries and enables the two date
     * rows so the calendar can be reopened from them.
     */
    private void setKiralaTarih() {
        convertToSelectedView(txtAlisDateLbl, layoutAlisDate);
        txtAlisDateNum.setText(pickupDay);
        txtAlisTimeNum.setText(pickuptime);
        convertToSelectedView(txtBirakisDateLbl, layoutBirakisDate);
        txtBirakisDateNum.setText(dropoffDay);
        txtBirakisTimeNum.setText(dropofftime);
        layoutAlisCalendar.setEnabled(true);
        layoutBirakisCalendar.setEnabled(true);
    }

    /**
     * Clears the drop-off date, sets the day count back to -1 and disables apply, then refreshes
     * the calendar summaries so both show the prompt again.
     */
    private void resetBirakis() {
        convertToUnselectedView(txtBirakisDateLbl, layoutBirakisDate);
        txtBirakisDateNum.setText("");
        dropoffDate = "";
        dropoffDay = "";
        gunSayisi = -1;
        layoutCalendarUygula.setEnabled(false);
        layoutCalendarUygula.setBackgroundColor(myActivity.getResources().getColor(R.color.cloudy_blue_n));
        setCalendarTarih();
    }
    /**
     * Does not refresh the calendar summaries itself; callers run resetBirakis afterwards, which
     * does.
     */
    private void resetAlis() {
        convertToUnselectedView(txtAlisDateLbl, layoutAlisDate);
        txtAlisDateNum.setText("");
        pickupDate = "";
        pickupDay = "";
    }

    /**
     * Clears the pickup station and hides its name row, which makes checkFormValidAracSorgula fail
     * until a station is picked again.
     */
    private void resetFrom() {
        convertToUnselectedView(txtFromLbl, txtFrom);
        txtFrom.setText("");
        selectedStationFrom = null;
    }

    private void resetTo() {
        convertToUnselectedView(txtToLbl, txtTo);
        txtTo.setText("");
        selectedStationTo = null;
    }

    /**
     * Stops only the label tied to the current FROM or TO step; in the date states no label is
     * touched.
     */
    private void stopBlinking() {
        if (buyState == BUYSTATE.FROM){
            txtFromLbl.clearAnimation();
        } else if (buyState == BUYSTATE.TO){
            txtToLbl.clearAnimation();
        }
    }

    /**
     * setTextSize takes scaled pixels here, so the label shrinks to 13 when a value is shown and
     * returns to 17 in convertToUnselectedView.
     */
    private void convertToSelectedView(TextView mLabel, View mRelative) {
        mLabel.setTextSize(13);
        mLabel.setSelected(true);
        mRelative.setVisibility(View.VISIBLE);
    }

    private void convertToUnselectedView(TextView mLabel, View mRelative) {
        mLabel.setTextSize(17);
        mLabel.setSelected(false);
        mRelative.setVisibility(View.GONE);
    }

    /**
     * Posts the typed term to the location search service and replaces the station list with the
     * returned data array.
     */
    public void getLocationList(String query) {

        final Window window = myActivity.getWindow();
        // The progress view started here is stopped on every exit: null response, parse success or
        // failure, Volley error, and body build failure.
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuthArac req = new StringRequestWithPublicAuthArac(Request.Method.POST, "https://api-yebsp.tcddtasimacilik.gov.tr/car-rental/location-search/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null){
                    Util.stopProcessView(progressBar, window);
                    return;
                }
                try {
                    // The list is cleared first and then refilled from the data array. A parse
                    // failure is shown in an error dialog with the exception's message.
                    locationModelList.clear();
                    JSONArray mDataArray = response.getJSONArray("data");
                    locationModelList.addAll(LocationModel.jsonArrayToList(mDataArray));
                    locationAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    DialogManager.showError(getContext(), getContext().getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                } finally {
                    Util.stopProcessView(progressBar, window);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, window);
            }
        }, getContext()) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject innerObject = new JSONObject();
                    innerObject.put("term", query);
                    innerObject.put("lang", Util.getLang());

                    final String requestBody = innerObject.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception exp) {
                    Util.stopProcessView(progressBar, window);
                    exp.printStackTrace();
                    // On a build failure an empty body is returned, so the request still goes out.
                    return new byte[0];
                }
            }
        };

        // The tag names this request in the rental request queue.
        MainApp.getInstance().addToRequestQueueArac(req, "Car_Rental_Location_Search");
    }

    /**
     * The car search is enabled only when both stations are chosen, both dates are set and the
     * time labels are non-blank.
     */
    public void checkFormValidAracSorgula(){
        // Called from setHeaderByVisibility, so every panel change and date confirmation
        // re-evaluates it.
        if ((selectedStationFrom != null && selectedStationTo != null)
                && (!pickupDate.isEmpty() && !dropoffDate.isEmpty())
                && (!alisSaati.getText().toString().trim().isEmpty() && !birakisSaati.getText().toString().trim().isEmpty())
        ){
            layoutAracAra.setEnabled(true);
            layoutAracAra.setBackgroundColor(getResources().getColor(R.color.tomato));
        } else {
            layoutAracAra.setEnabled(false);
            layoutAracAra.setBackgroundColor(getResources().getColor(R.color.cloudy_blue_n));
        }
    }

    public void checkFormValidRezervasyonSorgula(){
        // Only checks that both fields are non-blank after trimming; the email format is checked
        // when the button is tapped.
        if (!rezervasyonNumarasi.getText().toString().trim().isEmpty() && !rezervasyonMail.getText().toString().trim().isEmpty()){
            layoutRezervasyonAra.setEnabled(true);
            layoutRezervasyonAra.setBackgroundColor(getResources().getColor(R.color.tomato));
        } else {
            layoutRezervasyonAra.setEnabled(false);
            layoutRezervasyonAra.setBackgroundColor(getResources().getColor(R.color.cloudy_blue_n));
        }
    }

    /**
     * Looks up a reservation by its number and email and, on any non-null response, opens the
     * detail fragment with the raw JSON.
     */
    public void getOrderView() {

        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuthArac req = new StringRequestWithPublicAuthArac(Request.Method.POST, "https://api-yebsp.tcddtasimacilik.gov.tr/car-rental/order-view", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null){
                    Util.stopProcessView(progressBar, window);
                    return;
                }
                try {
                    Bundle bundle = new Bundle();
                    // The whole response is passed as a string under orderResponseRAW, so the
                    // detail fragment parses it itself.
                    bundle.putString("orderResponseRAW", response.toString());
                    myActivity.createFragment(AracRezervasyonDetayFragment.class.getName(), "OrderView", bundle, getString(R.string.rez_sor));

                } catch (Exception e) {
                    DialogManager.showError(getContext(), getContext().getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                } finally {
                    Util.stopProcessView(progressBar, window);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As in the station search, an error only stops the progress view.
                Util.stopProcessView(progressBar, window);
            }
        }, getContext()) {

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject innerObject = new JSONObject();
                    // Both values are sent as typed, without the trimming used by the button
                    // check.
                    innerObject.put("carRentalOrderId", rezervasyonNumarasi.getText().toString());
                    innerObject.put("email", rezervasyonMail.getText().toString());

                    final String requestBody = innerObject.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception exp) {
                    Util.stopProcessView(progressBar, window);
                    exp.printStackTrace();
                    return new byte[0];
                }
            }
        };

        MainApp.getInstance().addToRequestQueueArac(req, "Car_Rental_Order_View");
    }


    /**
     * Builds the search body from the shared fields. Both stations must be set, since their ids
     * and names are read directly, and a JSONException is rethrown as a RuntimeException.
     */
    private JSONObject buildRequestForCarlist() {
        JSONObject object = new JSONObject();


        try{
            object.put("pickupLocationSlug", "");
            // Each datetime joins the yyyy-MM-dd date, "T", the hh:mm time label and the literal
            // suffix ":000Z", so a 10:00 time ends in "T10:00:000Z".
            String mPikcupTime = pickupDate + "T" + pickuptime +":000Z";
            String mDroffTime = dropoffDate + "T" + dropofftime +":000Z";
            object.put("pickupLocationId", selectedStationFrom.getId());
            object.put("pickupLocationFullName", selectedStationFrom.getFullName());
            object.put("dropoffLocationId", selectedStationTo.getId());
            object.put("dropupLocationFullName", selectedStationTo.getFullName());
            object.put("dropoffLocationSlug", "");
            object.put("pickupDatetime", mPikcupTime);
            object.put("pickupDate", pickupDate);
            object.put("pickupTime", pickuptime);
            object.put("pickupDay", pickupDay);
            object.put("dropoffDatetime", mDroffTime);
            object.put("dropoffDate", dropoffDate);
            object.put("dropoffTime", dropofftime);
            object.put("dropoffDay", dropoffDay);
            // Zero price and provision bounds, an empty promotion code and descending score
            // ordering are sent on every search.
            object.put("pricemin", 0);
            object.put("pricemax", 0);
            object.put("provisionmin", 0);
            object.put("provisionmax", 0);
            object.put("promotionCode", "");
            object.put("ordering", "-score");

            //FILTER
            JSONObject filter = new JSONObject();
            // Every filter list is sent empty, so the first search carries no brand, vendor,
            // class, fuel, transmission, model or delivery filter.
            filter.put("brandList", new JSONArray ("[]"));
            filter.put("vendorList", new JSONArray ("[]"));
            filter.put("classList", new JSONArray ("[]"));
            filter.put("fuelList", new JSONArray ("[]"));
            filter.put("transmissionList", new JSONArray ("[]"));
            filter.put("modelList", new JSONArray ("[]"));
            filter.put("deliveryType", new JSONArray ("[]"));
            object.put("filter", filter);

        }catch (JSONException e){
            throw new RuntimeException(e);
        }

        return object;
    }

    /**
     * Şu anki saatten önceki saatleri listeden çıkarır.
     */
    private String[] removePastTimes(String[] source) {
        // Compares each entry's minute of day with the current one and keeps equal or later
        // entries. Worked example: at 14:20 the current value is 860, so "14:00" (840) is dropped
        // and "15:00" (900) is kept.
        Calendar now = Calendar.getInstance();
        int currentMinute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        List<String> valid = new ArrayList<>();
        for (String s : source) {
            if (toMinuteOfDay(s) >= currentMinute) valid.add(s);
        }
        return valid.toArray(new String[0]);
    }

    /**
     * Clears the static back handler before the view goes away, since the handler reads this
     * view's panels.
     */
    @Override
    public void onDestroyView() {
        backpressedlistener = null;
        super.onDestroyView();
    }
}
