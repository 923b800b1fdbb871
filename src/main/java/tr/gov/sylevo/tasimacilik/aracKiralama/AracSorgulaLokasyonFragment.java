/*
 * Runs a step-by-step picker in which the user chooses a pickup location, then a drop-off
 * location, then dates on a range calendar; the buyState enum records the current step and moves
 * FROM, TO, then DEPARTURE, while ARRIVAL is reached by tapping its layout. Typing at least three
 * characters in the search box posts the term to a location-search service, and the response
 * replaces locationModelList and refreshes its adapter. Tapping a list entry stores it as the
 * pickup or drop-off location and moves to the next step. Tapping the From, To, Departure or
 * Arrival layout rewinds to that step and resets that field and every field after it.
 * getSeferListCaptcha posts seferSorgulamaRaw and, when the response contains
 * seferSorgulamaSonucList, asks the host activity to open SeferSec; onCreateView must run first,
 * because it assigns every view, every animation and myActivity.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama;

import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.LocationModel;
import tr.gov.sylevo.tasimacilik.aracKiralama.request.StringRequestWithPublicAuthArac;
import tr.gov.sylevo.tasimacilik.calendardatepicker.CalendarPickerView;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.fragment.SeferSec;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithNoDataCheck;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Screen fragment for location and date selection, and the back-press handler for its own
 * overlays; it relies on AracKiralaActivity for the header, the fragment tags and fragment
 * creation.
 */
public class AracSorgulaLokasyonFragment extends Fragment implements Backpressedlistener{

    public static Backpressedlistener backpressedlistener;
    private AracKiralaActivity myActivity;
    private boolean setValuesFirst;
    private RelativeLayout layoutFrom, layoutTo, dayPickerViewRL;
    private RelativeLayout layoutDepar, layoutDeparDate, layoutArrival, layoutArrivalDate;
    private View fragmentView;

    /**
     * Despite their names, lastYear holds the moment the view is created and nextYear holds the
     * moment two months later; onCreateView passes both to the calendar as the bounds of its
     * selectable range.
     */
    private Calendar lastYear;
    private Calendar nextYear;
    private Calendar currentCalendar;

    private long initialDate;

    private ListView listViewLocations;
    private Date arrivalDate, deparDate;
    private CalendarPickerView dayPickerView;
    private TextView txtFrom, txtTo;
    private TextView txtFromLbl, txtToLbl, txtDeparLbl, txtArrivalLbl;
    private TextView txtDeparDateNum, txtArrivalDateNum;
    private ProgressBar progressBar;
    private SwitchCompat swFarkliYer;
    /**
     * JSON payload that getSeferListCaptcha serialises and sends, and that it copies as a string
     * into the bundle passed to SeferSec.
     */
    private JSONObject seferSorgulamaRaw;

    /**
     * Set to the fragment arguments, or to a new empty Bundle when there are none, so that
     * getSeferListCaptcha can always put the query into it before it navigates.
     */
    private Bundle aracSorgulamaRawBUNDLE;


    private ImageView deleteAllText;
    private int minYolcuSayisi;

    private List<BiletRezervasyon> biletRezList;

    private int requestCode;

    /**
     * Entries chosen from the search list in the FROM and TO steps; each is set only when the user
     * taps a list entry whose id is not "0".
     */
    private LocationModel selectedStationFrom;
    private LocationModel selectedStationTo;

    private LinearLayout layoutStationChooser;
    private LinearLayout layoutDate;
    private LinearLayout layoutStation;
    private LinearLayout layoutCalendar;
    private LinearLayout layoutWrapper;
    private EditText etSearchStation;

    /**
     * Each animation is a single shared object. setAnimationListener replaces the previous
     * listener, so when two click handlers reuse upDownAppear or bottomUpDisappear, only the
     * listener attached most recently runs when the animation ends.
     */
    private Animation bottomUpAppear, bottomUpDisappear, fadeIn, blinking, upDownAppear, upDownDisappear;

    private boolean hasGidis = false;

    /**
     * Backing list owned by locationAdapter; getLocationList clears and refills this same instance
     * rather than replacing it, so the adapter always reads the current data after
     * notifyDataSetChanged.
     */
    private List<LocationModel> locationModelList = new ArrayList<>();
    private LocationAdapter locationAdapter;



    /**
     * Steps of the selection flow: the two location steps use layoutStationChooser and the two
     * date steps use layoutCalendar.
     */
    private enum BUYSTATE {
        FROM, TO, DEPARTURE, ARRIVAL
    }

    /**
     * Current step. It decides which overlay onBackPressed hides, which label stopBlinking clears
     * and which field a tapped list entry fills.
     */
    private BUYSTATE buyState;

    /**
     * Hides whichever overlay belongs to the current step, with the up-down disappear animation;
     * buyState itself is left unchanged, so the next list tap still fills the same step.
     */
    @Override
    public void onBackPressed() {
        if (buyState == BUYSTATE.FROM || buyState == BUYSTATE.TO) {
            this.layoutStationChooser.setVisibility(View.GONE);
            this.layoutStationChooser.startAnimation(upDownDisappear);
        } else if (buyState == BUYSTATE.DEPARTURE || buyState == BUYSTATE.ARRIVAL) {
            this.layoutCalendar.setVisibility(View.GONE);
            this.layoutCalendar.startAnimation(upDownDisappear);
        }
    }

    /**
     * Returns a deep copy made by serialising the field and parsing the result again, so callers
     * can edit the copy without changing the stored query; if parsing throws JSONException, the
     * trace is printed and null is returned.
     */
    public JSONObject getSeferSorgulamaRaw() {
        JSONObject seferSorgulamaRaw = null;
        try {
            seferSorgulamaRaw = new JSONObject(this.seferSorgulamaRaw.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return seferSorgulamaRaw;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.arac_kirala_sorgula, container, false);

        // The host must be an AracKiralaActivity; any other host makes this cast throw
        // ClassCastException.
        myActivity = (AracKiralaActivity) this.getActivity();

        bottomUpAppear = AnimationUtils.loadAnimation(myActivity, R.anim.bottom_up_appear);
        bottomUpDisappear = AnimationUtils.loadAnimation(myActivity, R.anim.bottom_up_disappear);
        upDownAppear = AnimationUtils.loadAnimation(myActivity, R.anim.up_down_appear);
        upDownDisappear = AnimationUtils.loadAnimation(myActivity, R.anim.up_down_disappear);
        fadeIn = AnimationUtils.loadAnimation(myActivity, R.anim.fade_in);
        blinking = AnimationUtils.loadAnimation(myActivity, R.anim.blinking);

        // Every newly created view starts the flow at the pickup step.
        buyState = BUYSTATE.FROM;

        layoutWrapper = fragmentView.findViewById(R.id.layout_wrapper);
        layoutStationChooser = fragmentView.findViewById(R.id.layoutStationChooser);
        layoutStation = fragmentView.findViewById(R.id.layoutStation);
        layoutCalendar = fragmentView.findViewById(R.id.layout_calendar);
        layoutFrom = fragmentView.findViewById(R.id.layoutFrom);
        layoutTo = fragmentView.findViewById(R.id.layoutTo);
        swFarkliYer = fragmentView.findViewById(R.id.sw_farkli_yer);

        // swFarkliYer controls the drop-off row: switching it on shows layoutTo with the bottom-up
        // animation, and switching it off hides it again.
        swFarkliYer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    layoutTo.setVisibility(View.VISIBLE);
                    layoutTo.startAnimation(bottomUpAppear);
                } else {
                    layoutTo.setVisibility(View.GONE);
                    layoutTo.startAnimation(upDownDisappear);
                }
            }
        });

        txtFromLbl = fragmentView.findViewById(R.id.txtFromLbl);
        txtFrom = fragmentView.findViewById(R.id.txtFrom);
        txtToLbl = fragmentView.findViewById(R.id.txtToLbl);
        txtTo = fragmentView.findViewById(R.id.txtTo);

        layoutDate = fragmentView.findViewById(R.id.layoutDate);
        layoutDepar = fragmentView.findViewById(R.id.layoutDepar);
        txtDeparLbl = fragmentView.findViewById(R.id.txtDeparLbl);
        layoutDeparDate = fragmentView.findViewById(R.id.layoutDeparDate);
        txtDeparDateNum = fragmentView.findViewById(R.id.txtDeparDateNum);

        txtArrivalLbl = fragmentView.findViewById(R.id.txtArrivalLbl);
        layoutArrival = fragmentView.findViewById(R.id.layoutDrop);
        layoutArrivalDate = fragmentView.findViewById(R.id.layoutArrivalDate);
        txtArrivalDateNum = fragmentView.findViewById(R.id.txtArrivalDateNum);

        listViewLocations = fragmentView.findViewById(R.id.location_list);
        layoutStationChooser = fragmentView.findViewById(R.id.layoutStationChooser);
        etSearchStation = fragmentView.findViewById(R.id.etSearchStation);
        deleteAllText = fragmentView.findViewById(R.id.delete_all);
        dayPickerViewRL = fragmentView.findViewById(R.id.pickerView_rl);
        dayPickerView = fragmentView.findViewById(R.id.calendar_view);

        nextYear = Calendar.getInstance();
        nextYear.add(Calendar.MONTH, 2);
        lastYear = Calendar.getInstance();

        // RANGE mode lets the user select a start and an end day between the two bounds above;
        // month headers are formatted with the pattern "MMMM yyyy" in the device locale.
        dayPickerView.init(lastYear.getTime(), nextYear.getTime(), new SimpleDateFormat("MMMM yyyy", Locale.getDefault())).inMode(CalendarPickerView.SelectionMode.RANGE);

        dayPickerView.scrollToDate(new Date());

        dayPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Date date) {

                Date startDate = dayPickerView.getSelectedFirstDate();
                Date endDate = dayPickerView.getSelectedLastDate();
                List<Date> selectedDates = dayPickerView.getSelectedDates();

                Calendar c = Calendar.getInstance();
                c.setTime(date);

                int i = selectedDates.size();


            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });


        // Both overlays start hidden; they open only from the click handlers on layoutFrom,
        // layoutTo, layoutDepar and layoutArrival.
        layoutStationChooser.setVisibility(View.GONE);

        layoutCalendar.setVisibility(View.GONE);

        progressBar = fragmentView.findViewById(R.id.pbSeferSorgula);

        // The operation code comes from the host activity; only the SATIS value gets the initial
        // highlight below, and other codes leave the From and To labels in their layout defaults.
        requestCode = this.myActivity.getIslemKodu();

        // Sale mode highlights the first step: the From label blinks, uses the dark colour and its
        // layout is marked selected, while the To label gets the lighter colour.
        if (requestCode == Constant.IslemTipi.SATIS.ordinal()) { //Satış
            txtFromLbl.startAnimation(blinking);
            txtFromLbl.setTextColor(Color.parseColor("#0c0236"));
            txtToLbl.setTextColor(Color.parseColor("#8488c0"));
            layoutFrom.setSelected(true);
            layoutTo.setSelected(false);
        }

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

                // A search is sent only when the text has three or more characters: "an" sends
                // nothing, and "ank" sends a request for "ank". Each later keystroke sends a new
                // request. Clearing the box with setText("") also calls this method, but with
                // length 0, so clearing never starts a search.
                if (editable.toString().length() > 2) {
                    getLocationList(editable.toString());
                }

            }
        });



        listViewLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The keyboard is hidden before the entry is handled so that it does not cover the
                // labels being animated.
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(fragmentView.getWindowToken(),0);

                final LocationModel selected = (LocationModel) listViewLocations.getItemAtPosition(i);

                // Entries whose id is "0" are ignored: nothing is stored and the step does not
                // change.
                if (!selected.getId().equals("0")) {

                    // Pickup step finished: re-enables layoutFrom, which resetFrom had disabled,
                    // moves to TO and clears the search box. The chooser overlay stays open, so
                    // the next tap on the same list fills the drop-off location.
                    if (buyState == BUYSTATE.FROM) {  //First step completed

                        layoutFrom.setEnabled(true);
                        stopBlinking();
                        buyState = BUYSTATE.TO;
                        txtFromLbl.startAnimation(bottomUpDisappear);
                        txtFromLbl.setTextColor(Color.parseColor("#8488c0"));
                        selectedStationFrom = selected;
                        etSearchStation.setText("");
                        // The listener is attached after startAnimation, and the end callback
                        // still runs because the animation finishes on a later frame. Only then is
                        // the chosen name shown in txtFrom and copied into
                        // AracKiralaActivity.carRentalListSearch.pickupLocationFullName.
                        bottomUpDisappear.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationEnd(Animation animation) {
                                txtFrom.startAnimation(fadeIn);
                                txtFrom.setText(selected.getFullName());
                                convertToLeftSelectedView(txtFromLbl, txtFrom, layoutFrom);
                                AracKiralaActivity.carRentalListSearch.pickupLocationFullName = selected.getFullName();

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        });

                        // Moves the highlight to the drop-off row: the To label starts blinking
                        // and takes the dark colour, and the From label takes the lighter one.
                        txtToLbl.startAnimation(blinking);
                        layoutFrom.setSelected(false);
                        layoutTo.setSelected(true);
                        txtFromLbl.setTextColor(Color.parseColor("#8488c0"));
                        txtToLbl.setTextColor(Color.parseColor("#0c0236"));

                        inputManager.hideSoftInputFromWindow(etSearchStation.getWindowToken(), 0);

                    } else if (buyState == BUYSTATE.TO) { //Second step completed

                        layoutTo.setEnabled(true);
                        stopBlinking();
                        buyState = BUYSTATE.DEPARTURE;
                        txtToLbl.startAnimation(bottomUpDisappear);
                        layoutTo.setSelected(false);
                        txtToLbl.setTextColor(Color.parseColor("#8488c0"));
                        selectedStationTo = selected;
                        etSearchStation.setText("");
                        bottomUpDisappear.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationEnd(Animation animation) {
                                txtTo.startAnimation(fadeIn);
                                txtTo.setText(selected.getFullName());
                                convertToRightSelectedView(txtToLbl, txtTo, layoutTo);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        });
                        inputManager.hideSoftInputFromWindow(etSearchStation.getWindowToken(), 0);
                        // The departure label starts blinking to point the user to the next step;
                        // the calendar itself opens only when layoutDepar is tapped.
                        txtDeparLbl.startAnimation(blinking);


                        // Closes the station chooser and keeps the calendar hidden, so no overlay
                        // stays open between the location steps and the date steps.
                        layoutStationChooser.setVisibility(View.GONE);
                        layoutStationChooser.startAnimation(upDownDisappear);
                        layoutCalendar.setVisibility(View.GONE);


                    }

                }

            }
        });
        // Tapping the pickup row restarts the whole flow: buyState goes back to FROM, all four
        // fields are reset, and the station chooser opens with the keyboard showing.
        layoutFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                layoutDate.startAnimation(upDownDisappear);
                stopBlinking();
                buyState = BUYSTATE.FROM;
                txtFromLbl.startAnimation(upDownAppear);
                // Once the label's appear animation ends, the label starts blinking and the From
                // and To rows get the same highlight and colours as the initial sale-mode state.
                upDownAppear.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {

                        // Start the next one here
                        txtFromLbl.startAnimation(blinking);
                        layoutFrom.setSelected(true);
                        txtFromLbl.setTextColor(Color.parseColor("#0c0236"));

                        layoutTo.setSelected(false);
                        txtToLbl.setTextColor(Color.parseColor("#8488c0"));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });

                // The reset calls disable layoutFrom and layoutTo. A disabled view receives no
                // clicks, so layoutFrom cannot be tapped again until a list entry chosen in the
                // FROM step enables it again.
                resetFrom();
                resetTo();
                resetDeparture();
                resetArrival();


                layoutStationChooser.setVisibility(View.VISIBLE);
                layoutStationChooser.startAnimation(bottomUpAppear);
                layoutCalendar.setVisibility(View.GONE);

                myActivity.setHeader(getString(R.string.alis_yeri_secin));

                // Focus is given to the search box first, because showSoftInput only opens the
                // keyboard for the view that has focus.
                etSearchStation.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etSearchStation, InputMethodManager.SHOW_IMPLICIT);

            }

        });

        // Tapping the drop-off row keeps the pickup selection but clears the drop-off and both
        // dates, then reopens the chooser in the TO step.
        layoutTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                layoutDate.startAnimation(upDownDisappear);
                stopBlinking();
                buyState = BUYSTATE.TO;
                txtToLbl.startAnimation(upDownAppear);
                // This replaces any listener left on the shared upDownAppear object, so at the end
                // of the animation the drop-off row is highlighted and the pickup row is dimmed.
                upDownAppear.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {

                        txtToLbl.startAnimation(blinking);
                        layoutFrom.setSelected(false);
                        txtFromLbl.setTextColor(Color.parseColor("#8488c0"));

                        layoutTo.setSelected(true);
                        txtToLbl.setTextColor(Color.parseColor("#0c0236"));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });

                resetTo();
                resetDeparture();
                resetArrival();


                layoutStationChooser.setVisibility(View.VISIBLE);
                layoutStationChooser.startAnimation(bottomUpAppear);
                layoutCalendar.setVisibility(View.GONE);

                myActivity.setHeader(getString(R.string.birakis_yer_secin));

                etSearchStation.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etSearchStation, InputMethodManager.SHOW_IMPLICIT);

            }

        });

        // Tapping the departure row clears both dates and opens the range calendar; unlike the
        // arrival row, it stays enabled after the reset.
        layoutDepar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                stopBlinking();
                buyState = BUYSTATE.DEPARTURE;
                txtDeparLbl.startAnimation(upDownAppear);
                upDownAppear.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        txtDeparLbl.startAnimation(blinking);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                resetDeparture();
                resetArrival();

                layoutStationChooser.setVisibility(View.GONE);
                layoutCalendar.setVisibility(View.VISIBLE);
                layoutCalendar.startAnimation(bottomUpAppear);

            }
        });


        // Tapping the arrival row clears only the arrival date before opening the calendar;
        // resetArrival disables layoutArrival, so it takes no more taps until something enables it
        // again.
        layoutArrival.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                stopBlinking();
                buyState = BUYSTATE.ARRIVAL;
                txtArrivalLbl.startAnimation(upDownAppear);
                upDownAppear.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationEnd(Animation animation) {
                        txtArrivalLbl.startAnimation(blinking);
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                resetArrival();


                layoutStationChooser.setVisibility(View.GONE);
                layoutCalendar.setVisibility(View.VISIBLE);
                layoutCalendar.startAnimation(bottomUpAppear);

            }
        });

        aracSorgulamaRawBUNDLE = getArguments();
        if (aracSorgulamaRawBUNDLE == null) {
            aracSorgulamaRawBUNDLE = new Bundle();
        }

        return fragmentView;
    }

    /**
     * The label goes back to the large unselected style and the value view is hidden before the
     * text is cleared; layoutDepar stays enabled.
     */
    private void resetDeparture() {
        convertToLeftUnselectedView(txtDeparLbl, layoutDeparDate,layoutDepar);
        txtDeparDateNum.setText("");

    }

    /**
     * The same reset as resetDeparture, except that layoutArrival is also disabled.
     */
    private void resetArrival() {
        convertToRightUnselectedView(txtArrivalLbl, layoutArrivalDate,layoutArrival);
        txtArrivalDateNum.setText("");
        layoutArrival.setEnabled(false);
    }

    /**
     * Clears the pickup text and disables the row; the FROM branch of the list click listener
     * enables it again.
     */
    private void resetFrom() {
        convertToLeftUnselectedView(txtFromLbl, txtFrom, layoutFrom);
        txtFrom.setText("");
        layoutFrom.setEnabled(false);
    }

    private void resetTo() {
        convertToRightUnselectedView(txtToLbl, txtTo,layoutTo);
        txtTo.setText("");
        layoutTo.setEnabled(false);
    }


    private void stopBlinking() {
        if (buyState == BUYSTATE.FROM)
            txtFromLbl.clearAnimation();
        else if (buyState == BUYSTATE.TO)
            txtToLbl.clearAnimation();
        else if (buyState == BUYSTATE.DEPARTURE)
            txtDeparLbl.clearAnimation();
        else if (buyState == BUYSTATE.ARRIVAL)
            txtArrivalLbl.clearAnimation();

    }

    /**
     * The selected style shrinks the label to 13sp and shows the value view beneath it;
     * convertToUnselectedView reverses both changes with 17sp and GONE.
     */
    private void convertToSelectedView(TextView lbl, View dateNum) {
        lbl.setTextSize(13);
        lbl.setSelected(true);
        dateNum.setVisibility(View.VISIBLE);

    }

    /**
     * The Left and Right variants take a layout argument they do not use and call the same shared
     * helper, so pickup-side and drop-off-side fields look the same.
     */
    private void convertToLeftSelectedView(TextView lbl, View dateNum, RelativeLayout layout) {
        convertToSelectedView(lbl, dateNum);
    }

    private void convertToRightSelectedView(TextView lbl, View dateNum, RelativeLayout layout) {

        convertToSelectedView(lbl, dateNum);
    }

    private void convertToUnselectedView(TextView lbl, View dateNum) {
        lbl.setTextSize(17);
        lbl.setSelected(false);
        dateNum.setVisibility(View.GONE);
    }

    private void convertToLeftUnselectedView(TextView lbl, View dateNum, RelativeLayout layout) {
        convertToUnselectedView(lbl, dateNum);
    }

    private void convertToRightUnselectedView(TextView lbl, View dateNum, RelativeLayout layout) {

        convertToUnselectedView(lbl, dateNum);
    }

    /**
     * Converts dp values to pixels with the screen density and truncates the results: at density
     * 1.5, a margin of 3 becomes 4.5 and is set as 4px. The view must sit in a RelativeLayout, or
     * the cast throws ClassCastException.
     */
    private void setMargins(TextView txtView, int left, int top, int right, int bottom) {
        float density = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtView.getLayoutParams();
        params.setMargins((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
        txtView.setLayoutParams(params);

    }

    /**
     * Shows the progress view, then queues a POST whose JSON body holds the search term and the
     * current language. On success the list is replaced; on a null response or a network error the
     * progress view is stopped and the previous list stays as it was.
     */
    public void getLocationList(final String term) {
        Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuthArac stringRequestWithPrivateAuth = new StringRequestWithPublicAuthArac(Request.Method.POST,
                "https://api-yebsp.tcddtasimacilik.gov.tr/car-rental/location-search/",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, window);
                            return;
                        }

                        try {
                            // The list is cleared before the new entries are added, so the adapter
                            // shows only the results of the latest response rather than a merge of
                            // several searches.
                            locationModelList.clear();
                            JSONArray locationJSONArray = response.getJSONArray("data");
                            locationModelList.addAll(LocationModel.jsonArrayToList(locationJSONArray));
                            locationAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            // A parsing failure shows the exception message in an error dialog;
                            // the finally block stops the progress view on every path through this
                            // handler.
                            DialogManager.showError(getContext(), getContext().getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        } finally {
                            Util.stopProcessView(progressBar, window);
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, window);
                    }
                }, getContext()) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is built when Volley calls getBody, using the term captured when
                // getLocationList was called, so each request carries its own term even when
                // several are in flight.
                try {
                    JSONObject _body = new JSONObject();
                    _body.put("term", term);
                    _body.put("lang", Util.getLang());

                    String requestBody = _body.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    // If building the body throws, the progress view is stopped and an empty body
                    // is sent instead of failing the request.
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                    return new byte[0];
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Uses the request queue for this area of the app; the tag "Car_Rental_Location_Search"
        // groups these requests under a single name.
        MainApp.getInstance().addToRequestQueueArac(stringRequestWithPrivateAuth, "Car_Rental_Location_Search");
    }


    /**
     * Serialises seferSorgulamaRaw once and posts it as UTF-8 JSON. If the response has a
     * seferSorgulamaSonucList array, the query string is put into the bundle and SeferSec is
     * opened with the header text for the trip list; otherwise an error dialog is shown.
     */
    public void getSeferListCaptcha() {
        Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithNoDataCheck stringRequest = null;
        // A one-element array holds the encoded body, so the anonymous request subclass below can
        // read a value assigned inside the try block.
        final byte[][] requestBody = new byte[1][1];

        try {
            String _body = seferSorgulamaRaw.toString();
            requestBody[0] = _body == null ? null : _body.getBytes("utf-8");
            // The exact body sent is recorded as a Crashlytics custom key, so later crash reports
            // include the last query.
            FirebaseCrashlytics.getInstance().setCustomKey("Sefer Sorgulama", _body);
        } catch(UnsupportedEncodingException e) {
            DialogManager.showError(myActivity
                    , getString(R.string.title_error)
                    , String.format(getString(R.string.content_request_error), "SeferSorgula", e.getMessage()));
            e.printStackTrace();
            Util.stopProcessView(progressBar, window);
            return;
        }

        // StringRequestWithNoDataCheck is also given the no-data message and the string "998",
        // after the activity.
        stringRequest = new StringRequestWithNoDataCheck(Request.Method.POST,
                "https://ebilet.tcddtasimacilik.gov.tr/WebServisWeb/rest/EybisRestApplication/seferSorgula",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, window);
                            return;
                        }

                        try {
                            // The array is read only to check that it exists; if the key is
                            // missing, JSONException is thrown and caught below, so an error
                            // dialog appears and no navigation happens.
                            JSONArray seferSorgulamaSonucJA = response.getJSONArray("seferSorgulamaSonucList");
                            String FRAGMENT_TAG = myActivity.getFragmentTag("SEFER_SEC", Constant.SeyahatYonu.GIDIS, -1);
                            // The original query string is passed on in the bundle, so SeferSec
                            // receives the same request that produced this response.
                            aracSorgulamaRawBUNDLE.putString("seferSorgulamaRaw", seferSorgulamaRaw.toString());
                            myActivity.createFragment(SeferSec.class.getName(), FRAGMENT_TAG, aracSorgulamaRawBUNDLE, getString(R.string.sefer_listeleme));

                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        } finally {
                            Util.stopProcessView(progressBar, window);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, window);
                    }
                }, myActivity, getString(R.string.sefer_sec_no_data), "998") {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Queued with addToRequestQueue under the tag "SeferSorgula", unlike the location search,
        // which uses addToRequestQueueArac.
        MainApp.getInstance().addToRequestQueue(stringRequest, "SeferSorgula");
    }

    private JSONObject buildRestRequestForAracSorgulama(int calledService) {
        JSONObject jsonRequest = null;

        return jsonRequest;
    }

}
