/*
 * Builds a train search from user choices and posts it: boarding and alighting stations, a
 * departure date and an optional return date, one-way or round trip, sale or reservation, and one
 * tariff per passenger. Stations come from an in-layout searchable list whose recently picked
 * entries are kept in SharedPreferences and moved to the top. Dates come from a bottom-sheet
 * calendar. On a change (islemKodu 4), passengers and route are filled in from the tickets being
 * changed, and the operation type is locked. A valid answer is handed to the outbound SeferSec
 * screen as a Bundle holding the raw query string and the trip array.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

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
import tr.gov.sylevo.tasimacilik.calendardatepicker.CalendarPickerView;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.SearchableAdapter;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.model.CityDistrict;
import tr.gov.sylevo.tasimacilik.model.IstasyonBilgisi;
import tr.gov.sylevo.tasimacilik.model.SeferSorgulamaKriterWSDVO;
import tr.gov.sylevo.tasimacilik.model.Tarife;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithNoDataCheck;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Sefer sorgulama ekrani. Binis ve inis istasyonu, gidis ve donus tarihi, tek yon veya gidis-donus,
 * satis veya rezervasyon ile yolcu sayisi ve her yolcunun tarifesi secilir. seferSorgula cevabi
 * GIDIS_SEFER_SEC ekranina aktarilir. Sonraki adimlar secimleri bu fragmentten okur, bu yuzden
 * fragment alim sonuna kadar yoneticide kalir.
 */
public class SeferSorgula extends Fragment {

    /**
     * The host cast to BuyTicketActivity, set in onCreateView; every helper below reads tickets,
     * tags and preferences through it.
     */
    private BuyTicketActivity myActivity;
    private View fragmentView;
    private ProgressBar progressBar;

    private LinearLayout layoutFrom, layoutTo, layoutDepar, layoutArrival;
    private LinearLayout layoutStationChooser, layoutYolcular;
    private TextView txtFrom, txtTo, txtDeparDateNum, txtArrivalDateNum, tvYolcuSayisi;
    private RadioGroup rgIslemTipi, rgSeyahatTuru;
    private EditText etSearchStation;
    private ListView listViewStations;
    private SearchableAdapter stationsAdapter;
    /**
     * Rebuilt by setStaions on creation and after each pick; holds divider rows as well as
     * stations, so clicks must skip dividers.
     */
    private List<IstasyonBilgisi> stations;
    /**
     * Holds the most recent station first, as IstasyonSorgulaFragment does. Only the first five
     * are saved.
     */
    private final List<Long> selectedStationIds = new ArrayList<>();
    /**
     * City names keyed by numeric id, used only to fill each station's city from its bolgeKodu.
     */
    private List<CityDistrict> sehirList = new ArrayList<>();
    /**
     * The calendar sheet shown last; a new one is made on each showCalendarView and dismissed by
     * its close button or by a date pick.
     */
    private BottomSheetDialog bottomDailog;

    /**
     * The chooser that is open: the station list for FROM/TO, the calendar for
     * DEPARTURE/ARRIVAL.
     */
    private enum BUYSTATE {
        FROM, TO, DEPARTURE, ARRIVAL
    }

    /**
     * Set by showStationChooser or showCalendarView and read when the choice arrives; the station
     * click treats every state other than FROM as TO.
     */
    private BUYSTATE buyState;

    /**
     * Null until picked, or until the change prefill finds the station; the search button refuses
     * to query while either is null.
     */
    private IstasyonBilgisi selectedStationFrom;
    private IstasyonBilgisi selectedStationTo;
    /**
     * deparDate defaults to today at midnight; arrivalDate stays null until picked and is cleared
     * when a later departure passes it.
     */
    private Date deparDate, arrivalDate;

    /**
     * Defaults to sale; follows the radio group, except on a change, where it is copied from the
     * activity and the group is disabled.
     */
    private Constant.IslemTipi islemTipi = Constant.IslemTipi.SATIS;
    private Constant.SeyahatTuru seyahatTuru = Constant.SeyahatTuru.TEK_YON;
    /**
     * The master tariff list from preferences. Spinners show these objects, but passengers always
     * get copies made with the Tarife copy constructor.
     */
    private List<Tarife> tarifeList;
    /**
     * One tariff copy per passenger; the index is the passenger index.
     */
    private final List<Tarife> yolcuTarifeList = new ArrayList<>();
    /**
     * The floor for the minus button; set to the number of distinct passengers on a change.
     */
    private int minYolcuSayisi = 1;

    public SeferSorgula() {
        // Required empty public constructor
    }

    public Constant.IslemTipi getIslemTipi() {
        return islemTipi;
    }

    public Constant.SeyahatTuru getSeyahatTuru() {
        return seyahatTuru;
    }

    /**
     * The count is the size of the per-passenger tariff list, so adding or removing a row changes
     * it directly.
     */
    public int getPassengerCount() {
        return yolcuTarifeList.size();
    }

    /**
     * On a change (requestCode 4) the number of passengers of the tickets being changed; the
     * passenger count cannot go below it. Otherwise 1.
     */
    public int getMinYolcuSayisi() {
        // Read by later steps; setDegistirilecekBiletler is the only place in this class that
        // raises it above 1.
        return minYolcuSayisi;
    }

    /**
     * The tariff chosen for each passenger, in passenger order.
     */
    public List<Tarife> getTarifeList() {
        // Returns the list itself rather than a copy, so edits made on this screen after the call
        // are seen by the caller.
        return yolcuTarifeList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_sefer_sorgula, container, false);
        // The host must be a BuyTicketActivity, or this cast throws ClassCastException.
        myActivity = (BuyTicketActivity) getActivity();

        // The city list must be loaded before setStaions, which uses it to fill in each station's
        // city.
        sehirList = Util.getSehirIsimList(requireContext());

        progressBar = fragmentView.findViewById(R.id.pbSeferSorgula);
        rgIslemTipi = fragmentView.findViewById(R.id.rg_islem_tipi);
        rgSeyahatTuru = fragmentView.findViewById(R.id.rg_seyahat_turu);
        layoutFrom = fragmentView.findViewById(R.id.layoutFrom);
        txtFrom = fragmentView.findViewById(R.id.txtFrom);
        layoutTo = fragmentView.findViewById(R.id.layoutTo);
        txtTo = fragmentView.findViewById(R.id.txtTo);
        layoutDepar = fragmentView.findViewById(R.id.layoutDepar);
        txtDeparDateNum = fragmentView.findViewById(R.id.txtDeparDateNum);
        layoutArrival = fragmentView.findViewById(R.id.layoutArrivalDate);
        txtArrivalDateNum = fragmentView.findViewById(R.id.txtArrivalDateNum);
        tvYolcuSayisi = fragmentView.findViewById(R.id.tv_yolcu_sayisi);
        layoutYolcular = fragmentView.findViewById(R.id.layout_yolcular);
        TextView tvYolcuEksi = fragmentView.findViewById(R.id.tv_yolcu_eksi);
        TextView tvYolcuArti = fragmentView.findViewById(R.id.tv_yolcu_arti);
        TextView tvSorgula = fragmentView.findViewById(R.id.tv_sorgula);

        layoutStationChooser = fragmentView.findViewById(R.id.layoutStationChooser);
        etSearchStation = fragmentView.findViewById(R.id.etSearchStation);
        listViewStations = fragmentView.findViewById(R.id.istasyon_sefer_list);
        ImageView btnClose = fragmentView.findViewById(R.id.close_btn);

        // Loaded before setDegistirilecekBiletler and setYolcular, which both look tariffs up in
        // it.
        tarifeList = PreferencesManager.getTarifeList(myActivity);

        // The station list must exist before the adapter wraps it; the chooser stays hidden until
        // a station field is tapped.
        setStaions();
        stationsAdapter = new SearchableAdapter(myActivity, stations);
        listViewStations.setAdapter(stationsAdapter);
        layoutStationChooser.setVisibility(View.GONE);

        // Departure defaults to today, at midnight, as the calendar gives its days.
        deparDate = DateTimeController.getStartOfDay(new Date());
        txtDeparDateNum.setText(DateTimeController.getDateText(deparDate, "dd.MM.yyyy"));
        // Hidden because the travel type starts as one-way; the seyahatTuru listener shows it
        // again.
        layoutArrival.setVisibility(View.GONE);

        // Runs before the radio listeners are attached, so the programmatic check below does not
        // trigger them; islemTipi is already set on the line before.
        if (myActivity.getIslemKodu() == 4) {
            // A change keeps the operation type of the tickets or reservations being changed.
            islemTipi = myActivity.getIslemTipi();
            rgIslemTipi.check(islemTipi == Constant.IslemTipi.REZERVASYON ? R.id.rb_rezervasyon : R.id.rb_satis);
            Util.setEnabledChildElements(rgIslemTipi, false);
            // Needs tarifeList and the txtFrom/txtTo views, which are both set above.
            setDegistirilecekBiletler();
        } else {
            // Normal start: one passenger with the first tariff, or a null entry when no tariffs
            // are stored; the search check rejects a null entry.
            yolcuTarifeList.add(getVarsayilanTarife());
        }
        // Draws one row per entry of yolcuTarifeList, whichever branch filled it.
        setYolcular();

        rgIslemTipi.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                islemTipi = checkedId == R.id.rb_rezervasyon ? Constant.IslemTipi.REZERVASYON : Constant.IslemTipi.SATIS;
            }
        });

        rgSeyahatTuru.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Going back to one-way hides the return row but keeps arrivalDate;
                // buildSeferSorgulamaRaw simply leaves the return date out for one-way.
                if (checkedId == R.id.rb_gidis_donus) {
                    seyahatTuru = Constant.SeyahatTuru.GIDIS_DONUS;
                    layoutArrival.setVisibility(View.VISIBLE);
                } else {
                    seyahatTuru = Constant.SeyahatTuru.TEK_YON;
                    layoutArrival.setVisibility(View.GONE);
                }
            }
        });

        layoutFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FROM and TO share one chooser; buyState decides which field the picked station
                // fills.
                showStationChooser(BUYSTATE.FROM);
            }
        });

        layoutTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStationChooser(BUYSTATE.TO);
            }
        });

        layoutDepar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCalendarView(BUYSTATE.DEPARTURE);
            }
        });

        layoutArrival.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCalendarView(BUYSTATE.ARRIVAL);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only hides the chooser; the current selection is kept.
                Util.hideKeyboard(myActivity, true);
                layoutStationChooser.setVisibility(View.GONE);
            }
        });

        listViewStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read through the list view so the position matches the filtered rows the adapter
                // is showing.
                IstasyonBilgisi item = (IstasyonBilgisi) listViewStations.getItemAtPosition(position);
                // Divider rows are headings, not stations.
                if (item.getIstasyonKodu().equals("divider"))
                    return;
                Util.hideKeyboard(myActivity, true);
                // Long.valueOf makes this remove(Object); a station picked again moves to the
                // front without a duplicate.
                selectedStationIds.remove(Long.valueOf(item.getIstasyonId()));
                selectedStationIds.add(0, Long.valueOf(item.getIstasyonId()));
                // Saved at once, so recent stations survive even if no search is made.
                saveSelectedStations();

                // The chooser is opened only with FROM or TO, so the else branch always means the
                // destination.
                if (buyState == BUYSTATE.FROM) {
                    selectedStationFrom = item;
                    txtFrom.setText(item.getIstasyonAdi());
                } else {
                    selectedStationTo = item;
                    txtTo.setText(item.getIstasyonAdi());
                }

                // The list is rebuilt so the new recent order shows next time.
                setStaions();
                stationsAdapter.setData(stations);
                // Clearing the field fires the TextWatcher, which resets the filter to an empty
                // query before the next opening.
                etSearchStation.setText("");
                layoutStationChooser.setVisibility(View.GONE);
            }
        });

        etSearchStation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke through the adapter's own Filter.
                stationsAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvYolcuEksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes only the last passenger and stops at minYolcuSayisi, so on a change the
                // passengers of the old tickets cannot be dropped.
                if (yolcuTarifeList.size() > minYolcuSayisi) {
                    yolcuTarifeList.remove(yolcuTarifeList.size() - 1);
                    setYolcular();
                }
            }
        });

        tvYolcuArti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New passengers start with the default tariff; this handler sets no upper limit.
                yolcuTarifeList.add(getVarsayilanTarife());
                setYolcular();
            }
        });

        tvSorgula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.hideKeyboard(myActivity, true);
                // Both stations, the return date of a round trip and a tariff for every passenger
                // are required.
                if (selectedStationFrom == null || selectedStationTo == null
                        || (seyahatTuru == Constant.SeyahatTuru.GIDIS_DONUS && arrivalDate == null)
                        || yolcuTarifeList.contains(null)) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.content_warning_all_fields));
                    return;
                }
                try {
                    // A JSONException while building the body lands in the catch and shows an
                    // error dialog; no request is sent.
                    getSeferList(buildSeferSorgulamaRaw());
                } catch (JSONException e) {
                    DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        return fragmentView;
    }

    private Tarife getVarsayilanTarife() {
        // A copy, so edits to one passenger's tariff never touch the master list or another
        // passenger; null when the stored list is empty.
        return tarifeList.isEmpty() ? null : new Tarife(tarifeList.get(0));
    }

    /**
     * Change (requestCode 4): one passenger per distinct yolcuSiraNo of the tickets being changed,
     * each with that ticket's tariff, and the route of the first passenger's first direction.
     * The list is sorted by passenger, direction and leg.
     */
    private void setDegistirilecekBiletler() {
        // The list comes sorted by passenger, direction and leg, which the route lookup below
        // relies on.
        List<BiletRezervasyon> biletRezervasyonList = myActivity.getBiletRezervasyonList();
        List<Integer> yolcuSiraNoList = new ArrayList<>();
        for (BiletRezervasyon biletRezervasyon : biletRezervasyonList) {
            // For example, tickets with yolcuSiraNo 1, 1, 2, 2 give two passengers; each takes the
            // tariff of its first ticket seen, or the default when that tariff id is not in the
            // stored list.
            if (!yolcuSiraNoList.contains(biletRezervasyon.getYolcuSiraNo())) {
                yolcuSiraNoList.add(biletRezervasyon.getYolcuSiraNo());
                Tarife tarife = Util.findTarifeById(biletRezervasyon.getTarifeId(), tarifeList);
                yolcuTarifeList.add(tarife != null ? new Tarife(tarife) : getVarsayilanTarife());
            }
        }
        // With the example above this is 2, and the minus button stops there.
        minYolcuSayisi = yolcuSiraNoList.size();

        if (biletRezervasyonList.size() > 0) {
            BiletRezervasyon ilkBilet = biletRezervasyonList.get(0);
            // sonBilet ends as the last leg of the first passenger's first direction. For legs A-B
            // and B-C the route becomes A to C, which spans any transfer.
            BiletRezervasyon sonBilet = ilkBilet;
            for (BiletRezervasyon biletRezervasyon : biletRezervasyonList) {
                if (biletRezervasyon.getYolcuSiraNo() == ilkBilet.getYolcuSiraNo() && biletRezervasyon.getSeyahatTur() == ilkBilet.getSeyahatTur())
                    sonBilet = biletRezervasyon;
            }
            selectedStationFrom = findStationById(ilkBilet.getBinisIstasyonId());
            selectedStationTo = findStationById(sonBilet.getInisIstasyonId());
            // A station id missing from the stored list leaves its field empty and the field null,
            // so the user must pick it before searching.
            if (selectedStationFrom != null)
                txtFrom.setText(selectedStationFrom.getIstasyonAdi());
            if (selectedStationTo != null)
                txtTo.setText(selectedStationTo.getIstasyonAdi());
        }
    }

    private IstasyonBilgisi findStationById(long istasyonId) {
        // Reads the stored station list on every call and returns the first station with a
        // matching id, or null.
        for (IstasyonBilgisi istasyonBilgisi : PreferencesManager.getIstasyonList(myActivity)) {
            if (istasyonBilgisi.getIstasyonId() == istasyonId)
                return istasyonBilgisi;
        }
        return null;
    }

    /**
     * Rebuilds one row per passenger: its number and a tariff spinner showing its tariff.
     */
    private void setYolcular() {
        // Rows are rebuilt from scratch after each count change, so each row's captured index
        // always matches its list position.
        layoutYolcular.removeAllViews();
        tvYolcuSayisi.setText(String.valueOf(yolcuTarifeList.size()));
        for (int i = 0; i < yolcuTarifeList.size(); i++) {
            final int index = i;
            View yolcuView = LayoutInflater.from(myActivity).inflate(R.layout.fragment_sefer_sorgula_yolcu, layoutYolcular, false);
            TextView tvYolcuSira = yolcuView.findViewById(R.id.tv_yolcu_sira);
            Spinner spinnerTarife = yolcuView.findViewById(R.id.spinner_tarife);
            // Passenger numbers shown to the user are 1-based.
            tvYolcuSira.setText(getString(R.string.yolcu_sira_1, i + 1));

            // Each row has its own adapter over the shared master list, so positions in every
            // spinner map straight to tarifeList indexes.
            ArrayAdapter<Tarife> tarifeAdapter = new ArrayAdapter<>(myActivity, android.R.layout.simple_spinner_item, tarifeList);
            tarifeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTarife.setAdapter(tarifeAdapter);
            Tarife tarife = yolcuTarifeList.get(i);
            if (tarife != null) {
                // Matched by tariffId because the passenger holds a copy, not the same object as
                // the list entry.
                for (int j = 0; j < tarifeList.size(); j++) {
                    if (tarifeList.get(j).getTariffId() == tarife.getTariffId()) {
                        spinnerTarife.setSelection(j);
                        break;
                    }
                }
            }
            spinnerTarife.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each passenger gets its own copy, so later steps may change it freely.
                    yolcuTarifeList.set(index, new Tarife(tarifeList.get(position)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            layoutYolcular.addView(yolcuView);
        }
    }

    private void showStationChooser(BUYSTATE state) {
        buyState = state;
        // Clearing the search text makes the full station list show when the chooser opens.
        etSearchStation.setText("");
        layoutStationChooser.setVisibility(View.VISIBLE);
    }

    private void showCalendarView(BUYSTATE state) {
        buyState = state;
        // Inflated without a parent; the bottom sheet becomes its parent in setContentView below.
        View calendarView = LayoutInflater.from(myActivity).inflate(R.layout.dialog_istasyon_sorgula, null);
        bottomDailog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        bottomDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView btnClose = calendarView.findViewById(R.id.close_btn);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDailog.dismiss();
            }
        });

        CalendarPickerView dayPickerView = calendarView.findViewById(R.id.calendar_view);
        // Dates can be chosen up to two months ahead; the return date not before the departure.
        Calendar nextYear = Calendar.getInstance();
        // The latest selectable day is two months from now. The earliest is now for departure and
        // deparDate for the return: with departure on the 10th, the return calendar starts on the
        // 10th.
        nextYear.add(Calendar.MONTH, 2);
        Date minDate = state == BUYSTATE.ARRIVAL ? deparDate : Calendar.getInstance().getTime();

        dayPickerView.init(minDate, nextYear.getTime(), new SimpleDateFormat("MMMM yyyy", Locale.getDefault()))
                .inMode(CalendarPickerView.SelectionMode.SINGLE);
        // Opens on the chosen return date if there is one, otherwise on the departure date.
        dayPickerView.scrollToDate(state == BUYSTATE.ARRIVAL && arrivalDate != null ? arrivalDate : deparDate);

        dayPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // Uses the state saved when the sheet was opened, not the calendar's own state.
                if (buyState == BUYSTATE.DEPARTURE) {
                    deparDate = date;
                    txtDeparDateNum.setText(DateTimeController.getDateText(deparDate, "dd.MM.yyyy"));
                    // A return date before the new departure is dropped.
                    if (arrivalDate != null && arrivalDate.before(deparDate)) {
                        arrivalDate = null;
                        txtArrivalDateNum.setText("");
                    }
                } else {
                    // The return date needs no check against the departure here, because the
                    // calendar's minimum already rules out earlier days.
                    arrivalDate = date;
                    txtArrivalDateNum.setText(DateTimeController.getDateText(arrivalDate, "dd.MM.yyyy"));
                }
                // Single selection mode, so the sheet closes after one pick.
                bottomDailog.dismiss();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
        bottomDailog.setContentView(calendarView);
        bottomDailog.show();
    }

    /**
     * The query: kanalKodu, mobilWsDetay, dil and seferSorgulamaKriterWSDVO. Dates are sent as
     * "MMM dd, yyyy 00:00:00 AM" (Locale.US); donusTarih only on a round trip.
     */
    private JSONObject buildSeferSorgulamaRaw() throws JSONException {
        SeferSorgulamaKriterWSDVO seferSorgulamaKriterWSDVO = new SeferSorgulamaKriterWSDVO();
        seferSorgulamaKriterWSDVO.satisKanali = 3;
        seferSorgulamaKriterWSDVO.binisIstasyonu = selectedStationFrom.getIstasyonAdi();
        seferSorgulamaKriterWSDVO.binisIstasyonId = selectedStationFrom.getIstasyonId();
        seferSorgulamaKriterWSDVO.inisIstasyonu = selectedStationTo.getIstasyonAdi();
        seferSorgulamaKriterWSDVO.inisIstasyonId = selectedStationTo.getIstasyonId();
        // Turned into the US-locale string that SeferSec later parses back with the "MMM dd, yyyy"
        // pattern for its title.
        seferSorgulamaKriterWSDVO.gidisTarih = DateTimeController.getGidisDonusUSDateText(deparDate, true);
        if (seyahatTuru == Constant.SeyahatTuru.GIDIS_DONUS)
            seferSorgulamaKriterWSDVO.donusTarih = DateTimeController.getGidisDonusUSDateText(arrivalDate, true);
        seferSorgulamaKriterWSDVO.bolgeselGelsin = true;
        seferSorgulamaKriterWSDVO.aktarmalarGelsin = true;
        // 1: one-way, 0: round trip (as seyahatSorgulamaTuru of the price request)
        seferSorgulamaKriterWSDVO.seyahatTuru = seyahatTuru == Constant.SeyahatTuru.TEK_YON ? 1 : 0;
        // The passenger count sent equals the number of tariff rows on screen.
        seferSorgulamaKriterWSDVO.yolcuSayisi = getPassengerCount();
        // Reservation is sent as 1 and sale as 0.
        seferSorgulamaKriterWSDVO.islemTipi = islemTipi == Constant.IslemTipi.REZERVASYON ? 1 : 0;

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("kanalKodu", "3");
        jsonObject.put("mobilWsDetay", Util.getMobilWsDetayJObj());
        jsonObject.put("dil", Util.getDil());
        // Gson writes the criteria object's fields as JSON keys; SeferSec reads gidisTarih,
        // donusTarih, binisIstasyonu and inisIstasyonu from this object by those names.
        jsonObject.put("seferSorgulamaKriterWSDVO", new JSONObject(new Gson().toJson(seferSorgulamaKriterWSDVO)));
        return jsonObject;
    }

    /**
     * Posts the query and, on a valid answer, opens GIDIS_SEFER_SEC with the query
     * ("seferSorgulamaRaw") and the answer's trips ("seferSorgulamaSonucList"). Code 998 shows
     * sefer_sec_no_data.
     */
    private void getSeferList(JSONObject seferSorgulamaRaw) {
        final Window window = myActivity.getWindow();
        // Every path below stops this view again: the null response, the finally block and the
        // error listener.
        Util.startProcessView(progressBar, window);

        // Kept as a final string so both the request body and the Bundle for SeferSec use the same
        // text.
        final String requestBody = seferSorgulamaRaw.toString();

        StringRequestWithNoDataCheck stringRequest = new StringRequestWithNoDataCheck(Request.Method.POST,
                Constant.URL_Sefer_Sorgula,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null answer only ends the progress view; no screen is opened.
                        if (response == null) {
                            Util.stopProcessView(progressBar, window);
                            return;
                        }

                        try {
                            // getJSONArray throws when the key is missing; the catch below shows
                            // that as an error dialog.
                            JSONArray seferSorgulamaSonucJA = response.getJSONArray("seferSorgulamaSonucList");
                            Bundle bundle = new Bundle();
                            // SeferSec reads the query back from this string to build its
                            // direction, date and route title.
                            bundle.putString("seferSorgulamaRaw", requestBody);
                            bundle.putString("seferSorgulamaSonucList", seferSorgulamaSonucJA.toString());
                            // Opened under the GIDIS tag; the return-direction SeferSec falls back
                            // to this Bundle when it is opened without arguments.
                            String FRAGMENT_TAG = myActivity.getFragmentTag("SEFER_SEC", Constant.SeyahatYonu.GIDIS, -1);
                            myActivity.createFragment(SeferSec.class.getName(), FRAGMENT_TAG, bundle, getString(R.string.sefer_listeleme));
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
                        // The request class shows the message.
                        Util.stopProcessView(progressBar, window);
                    }
                }, myActivity, getString(R.string.sefer_sec_no_data), "998") {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is the JSON query in UTF-8, matching the content type below.
                return requestBody.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // The request is queued under the tag SeferSorgula.
        MainApp.getInstance().addToRequestQueue(stringRequest, "SeferSorgula");
    }

    /**
     * Stores up to five ids, newest first, joined by commas, under the key IstasyonSorgulaFragment
     * uses.
     */
    private void saveSelectedStations() {
        String stationIds = "";
        // Only the first five ids are written: from 12, 7, 30, 5, 9, 4 it stores "12,7,30,5,9".
        int maxSelectCount = selectedStationIds.size() > 5 ? 5 : selectedStationIds.size();

        for (int i = 0; i < maxSelectCount; i++) {
            stationIds += String.valueOf(selectedStationIds.get(i));
            if (i != maxSelectCount - 1)
                stationIds += ",";
        }
        // Mode 0 is Context.MODE_PRIVATE; setSelectedStations reads the same file and key back.
        SharedPreferences.Editor editor = myActivity.getSharedPreferences("TCDD_PREFS", 0).edit();
        editor.putString("istasyon_idler", stationIds);
        editor.apply();
    }

    /**
     * Rebuilds the list from preferences: city names, the "all stations" divider, then the recent
     * stations moved in front of it.
     */
    private void setStaions() {
        // Read fresh each time, so city names and dividers from an earlier build are not carried
        // over.
        stations = PreferencesManager.getIstasyonList(myActivity);
        for (IstasyonBilgisi item : stations) {
            for (CityDistrict district : sehirList) {
                // Each station is checked against every city; a station whose bolgeKodu parses to
                // a city id takes that city's name.
                if (item.getBolgeKodu() != null) {
                    try {
                        if (district.getId() == Integer.parseInt(item.getBolgeKodu())) {
                            item.setIstasyonSehir(district.getDescription());
                        }
                    } catch (Exception e) {
                        // Sayı olmayan bölge kodu atlanır
                    }
                }
            }
        }

        // The "all stations" divider goes in first, so the recent stations placed above it end up
        // before the full list.
        stations.add(0, new IstasyonBilgisi("divider", getString(R.string.tum_istasyonlar)));

        setSelectedStations();
    }

    /**
     * Stored ids are applied in saved order, and each station found moves right after the ones
     * found before it; a "recent searches" divider goes on top.
     */
    private void setSelectedStations() {
        // Refilled from storage, so the in-memory list holds only ids whose stations still exist
        // in the stored list.
        selectedStationIds.clear();
        SharedPreferences preferences = myActivity.getSharedPreferences("TCDD_PREFS", 0);
        String point = preferences.getString("istasyon_idler", "");
        if (!point.equals("")) {
            // The string is the comma-joined id list written by saveSelectedStations.
            String[] strings = point.split(",");
            for (int i = 0; i < strings.length; i++) {
                Long selectedId = Long.parseLong(strings[i]);

                for (int j = 0; j < stations.size(); j++) {
                    IstasyonBilgisi station = stations.get(j);
                    if (station.getIstasyonId() == selectedId.longValue()) {
                        stations.remove(j);
                        // Each found station goes to the index equal to the number found so far.
                        // With saved "12,7" and [all, A(7), B(12)], the list becomes [B, all, A]
                        // and then [B, A, all].
                        stations.add(selectedStationIds.size(), station);
                        selectedStationIds.add(selectedId);
                        break;
                    }
                }
            }
            // The "recent searches" heading is added only when at least one stored id matched a
            // station.
            if (!selectedStationIds.isEmpty()) {
                stations.add(0, new IstasyonBilgisi("divider", getString(R.string.son_aramalar)));
            }
        }
    }
}
