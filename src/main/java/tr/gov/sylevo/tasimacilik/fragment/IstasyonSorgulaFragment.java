/*
 * Lets the user search stations and pick a date, then opens StationInfoFragment for the chosen
 * station and date. The station list is loaded from preferences, each station gets a city name
 * from its numeric region code, and recently chosen stations are moved to the top under their own
 * header. A tap records the station as the most recent one, saves up to five recent ids as a
 * comma-separated string, rebuilds the list and navigates. The search box filters the adapter. The
 * date comes from a bottom-sheet calendar and is kept as dd.MM.yyyy text until navigation, where
 * it is reformatted.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.calendardatepicker.CalendarPickerView;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.ebilet.SearchableAdapter;
import tr.gov.sylevo.tasimacilik.model.CityDistrict;
import tr.gov.sylevo.tasimacilik.model.IstasyonBilgisi;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class IstasyonSorgulaFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private ListView listViewStations;
    /**
     * Set just before the search box is cleared after a tap. The next onTextChanged call resets
     * the flag instead of filtering.
     */
    private boolean isSlectedListView;
    private MenuActivity myActivity;
    private List<IstasyonBilgisi> stations;
    private EditText etSearchStation;
    ProgressBar progressBar;
    private SearchableAdapter stationsAdapter;
    /**
     * Recent station ids, most recent first. setSelectedStations clears and refills this list from
     * preferences each time the station list is rebuilt.
     */
    private final List<Long> selectedStationIds = new ArrayList<>();
    private TextView tarihTxt;
    private BottomSheetDialog bottomDailog;
    /**
     * These live on the fragment, not the view. When the view is rebuilt, for example on returning
     * with back from the station info screen, the chosen date is shown again rather than reset to
     * today.
     */
    private String selecedStationName = "",selecedDate = "";
    List<CityDistrict> sehirList = new ArrayList<>();

    public IstasyonSorgulaFragment() {
        // Required empty public constructor
    }
    public static IstasyonSorgulaFragment newInstance() {
        return new IstasyonSorgulaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_istasyon_sorgula, container, false);
        myActivity = (MenuActivity) getActivity();
        myActivity.showTopLayout(getString(R.string.istasyon_sorgula));

        // The city list has to be loaded before setStaions, because setStaions reads it to fill in
        // each station's city name.
        this.sehirList = Util.getSehirIsimList(requireContext());

        progressBar = view.findViewById(R.id.pbSeferSorgula);
        listViewStations = view.findViewById(R.id.istasyon_sefer_list);
        etSearchStation = view.findViewById(R.id.etSearchStation);
        tarihTxt = view.findViewById(R.id.tarihTxt);

        setStaions();

        // The first time the view is built there is no date yet, so today's date is used, in the
        // same dd.MM.yyyy pattern the calendar writes.
        if (selecedDate.isEmpty()) {
            selecedDate = DateTimeController.getDateText(new Date(), "dd.MM.yyyy");
            tarihTxt.setText(selecedDate);
        } else {
            tarihTxt.setText(selecedDate);
        }
        stationsAdapter = new SearchableAdapter(myActivity, stations);
        listViewStations.setAdapter(stationsAdapter);
        listViewStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Util.hideKeyboard(myActivity, true);
                // The item is read through the list's current adapter contents, so a tap while
                // filtered gets the filtered station, not the one at that position in the full
                // list.
                IstasyonBilgisi item = (IstasyonBilgisi) listViewStations.getItemAtPosition(position);
                // Removing the id first and then inserting it at index 0 moves an id that is
                // already there instead of duplicating it. For example, picking 7 turns [12, 7,
                // 30] into [7, 12, 30]. Boxing to Long makes remove match by value rather than by
                // index.
                selectedStationIds.remove(Long.valueOf(item.getIstasyonId()));
                selectedStationIds.add( 0, Long.valueOf(item.getIstasyonId()));
                // Only the first five ids are saved. setStaions then rebuilds selectedStationIds
                // from preferences, so a sixth, older id also disappears from memory here.
                saveSelectedStations();

                setStaions();

                stationsAdapter.setData(stations);


                // The flag must be set before setText(""), so the watcher does not run a filter
                // for this programmatic clear.
                isSlectedListView = true;
                selecedStationName = item.getIstasyonAdi();
                etSearchStation.setText("");
                stationsAdapter.notifyDataSetChanged();
                // Navigation happens only when both a station name and a date are set.
                gotoStationInfoFragment();
            }
        });

        etSearchStation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isSlectedListView) {
                    isSlectedListView = false;
                } else {
                    (stationsAdapter).getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tarihTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendarView();

            }
        });

        return view;
    }

    /**
     * A new bottom sheet and calendar are built on every tap. The selectable range runs from now
     * to two months later, and only one date can be picked.
     */
    private void showCalendarView() {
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

        CalendarPickerView calendarView2 = calendarView.findViewById(R.id.calendar_view);
        Calendar nextYear = Calendar.getInstance();
        // Calendar.add moves the month and clamps the day when needed, so an end day that does not
        // exist in the target month becomes that month's last day.
        nextYear.add(Calendar.MONTH, 2);


        calendarView2.init(Calendar.getInstance().getTime(), nextYear.getTime(),
                        new SimpleDateFormat("MMMM yyyy", Locale.getDefault()))
                .inMode(CalendarPickerView.SelectionMode.SINGLE);

        calendarView2.scrollToDate(new Date());
        calendarView2.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // The date is stored as dd.MM.yyyy text because gotoStationInfoFragment parses it
                // back with that exact pattern.
                selecedDate = DateTimeController.getDateText(date, "dd.MM.yyyy");
                tarihTxt.setText(selecedDate);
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
     * The date text is parsed with dd.MM.yyyy and written again in a pattern with month name, time
     * and AM/PM marker. Locale.US keeps the month abbreviation and markers in English whatever the
     * device language is, so StationInfoFragment receives a fixed format.
     */
    private void gotoStationInfoFragment() {
            if (!selecedStationName.isEmpty() && !selecedDate.isEmpty()) {


                StationInfoFragment stationInfoFragment = new StationInfoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("selecedStationName", selecedStationName);
                Date dtNew = DateTimeController.getDate(selecedDate, "dd.MM.yyyy");
                String newDate = DateTimeController.getDateText(dtNew, "MMM dd, yyyy hh:mm:ss a", Locale.US);
                bundle.putString("selecedDate",newDate);
                stationInfoFragment.setArguments(bundle);
                myActivity.replaceFragmentWithBackStack(stationInfoFragment, "ISTASYON_BILGISI");
            }
    }

    /**
     * Joins up to the first five ids with commas and no trailing comma. For example, [7, 12, 30]
     * is saved as "7,12,30", and an empty list is saved as "", which setSelectedStations reads as
     * no recent stations.
     */
    private void saveSelectedStations() {
        String stationIds = "";
        int maxSelectCount = selectedStationIds.size() > 5 ? 5 : selectedStationIds.size();

        for (int i = 0; i < maxSelectCount; i++) {
            stationIds += String.valueOf(selectedStationIds.get(i));
            if (i != maxSelectCount - 1)
                stationIds += ",";
        }
        SharedPreferences.Editor editor = myActivity.getSharedPreferences("TCDD_PREFS", 0).edit();
        editor.putString("istasyon_idler", stationIds);
        editor.apply();
    }

    private void setStaions() {
        stations = new ArrayList<>();

        // The list is reloaded from preferences on every call, so the city names set below go onto
        // fresh objects each time.
        stations = PreferencesManager.getIstasyonList(myActivity);
        for (IstasyonBilgisi item : stations){
            for (CityDistrict district : sehirList){
                if (item.getBolgeKodu() != null){
                    try {
                        // The region code is parsed again for each city; a code that is not a
                        // number throws on every pass and is skipped each time. A station keeps no
                        // city name when no city id matches its code.
                        if (district.getId() == Integer.parseInt(item.getBolgeKodu())){
                            item.setIstasyonSehir(district.getDescription());
                        }
                    }catch (Exception e){
                        // Sayı olmayan bölge kodu atlanır
                    }

                }
            }
        }

        // The "all stations" header is put at index 0 first. setSelectedStations then inserts
        // recent stations in front of it and a "recent searches" header at the very top. With
        // saved ids "7,12" the list becomes: recent header, station 7, station 12, all-stations
        // header, then the rest.
        stations.add(0, new IstasyonBilgisi("divider", getString(R.string.tum_istasyonlar)));

        setSelectedStations();


    }

    /**
     * Stored ids are applied in saved order, and each station found moves just below the ones
     * already placed. Ids with no matching station are dropped here, so the next save omits them.
     */
    private void setSelectedStations() {
        // Kayıtlı listeden yeniden doldurulur, tekrar eden kayıt oluşmasın
        selectedStationIds.clear();
        SharedPreferences preferences = myActivity.getSharedPreferences("TCDD_PREFS", 0);
        String point = preferences.getString("istasyon_idler", "");
        if (!point.equals("")) {
            String[] strings = point.split(",");
            for (int i = 0; i < strings.length; i++) {
                // An entry that is not a number makes parseLong throw NumberFormatException, which
                // is not caught here.
                Long selectedId = Long.parseLong(strings[i]);

                for (int j = 0; j < stations.size(); j++) {
                    IstasyonBilgisi station = stations.get(j);
                    if (station.getIstasyonId() == selectedId.longValue()) {
                        System.out.println("station: " + station.getIstasyonAdi());
                        stations.remove(j);
                        // Inserting at the current size of selectedStationIds keeps the recent
                        // stations in saved order. The first match goes to index 0, the second to
                        // index 1, and so on.
                        stations.add(selectedStationIds.size(), station);
                        selectedStationIds.add(selectedId);
                        break;
                    }
                }
            }
            // The recent header is added only if at least one saved id matched a station. Saved
            // ids that match nothing leave no header and no empty section.
            if (!selectedStationIds.isEmpty()) {
                stations.add(0, new IstasyonBilgisi("divider", getString(R.string.son_aramalar)));
            }
        }

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener so it is not kept after the fragment is detached.
        mListener = null;
    }


    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }


}
