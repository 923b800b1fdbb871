/*
 * Renders one sub-region's regional train timetable as a grid with a frozen header and a frozen
 * first column. onCreate parses the two JSON strings passed as arguments. onCreateView then fills
 * four tables from them: a corner cell, a header row of train numbers sorted by value, a column of
 * station names, and one row of times per station whose cells follow the header order. Both
 * ObservableScrollViews report to onScrollChanged, which copies the position of whichever one
 * moved onto the other so the two moving parts stay aligned.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.ebilet.CustomMenuActivity;
import tr.gov.sylevo.tasimacilik.utility.ObservableScrollView;
import tr.gov.sylevo.tasimacilik.utility.ScrollViewListener;

public class RegionalTrainDetailFragment extends Fragment implements ScrollViewListener{


    /**
     * Stations in display order. Each entry needs istasyonAdi and an orerSaat object whose keys
     * are train numbers.
     */
    private JSONArray bolgeselDetayList;
    /**
     * The selected sub-region. It supplies altBolgeAdi for the title and trenList for the column
     * headers.
     */
    private JSONObject altBolge;
    private LinearLayout hourInfoRowLL;
    private TextView altBolgeAdi;

    /**
     * Paired with scrollView2. Both get this fragment as listener in onCreateView and are mirrored
     * in onScrollChanged.
     */
    private ObservableScrollView scrollView1 = null;
    private ObservableScrollView scrollView2 = null;

    TableLayout fixedHeader, fixedColumn;
    TableLayout scrollHeader, scrollablePart;
    private TableRow rowHeader;


    public RegionalTrainDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // Both arguments arrive as JSON text, put there by RegionalTrainsFragment under
                // these keys. A parse failure is only printed, so the field that failed, and any
                // parsed after it, stays null for onCreateView.
                altBolge = new JSONObject(getArguments().getString("altBolge"));
                bolgeselDetayList = new JSONArray(getArguments().getString("bolgeselDetayList"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regional_train_detail, container, false);
        // The host must be a CustomMenuActivity, or this cast throws ClassCastException.
        CustomMenuActivity customMenuActivity = (CustomMenuActivity) getActivity();
        customMenuActivity.disableSwipeDirection();

        scrollView1 = view.findViewById(R.id.scrollview1);
        scrollView1.setScrollViewListener(this);

        scrollView2 = view.findViewById(R.id.scrollview2);
        scrollView2.setScrollViewListener(this);

        altBolgeAdi = view.findViewById(R.id.alt_bolge);
        fixedHeader = view.findViewById(R.id.fixed_header);
        scrollHeader = view.findViewById(R.id.scroll_header);
        fixedColumn = view.findViewById(R.id.fixed_column);
        scrollablePart = view.findViewById(R.id.scrollable_part);

        // Filled in ascending numeric order by the header loop and then reused by every station
        // row. This is why cell j of each time row sits under header j.
        List<String> trenNoList = new ArrayList<>();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 0 , 0);


        // bu döngüde header için başla tr elementleri oluşturuluyor
        try {


            JSONArray trenList = altBolge.getJSONArray("trenList");
            altBolgeAdi.setText(altBolge.getString("altBolgeAdi"));


            // Train numbers are parsed to int so they sort by value: "12", "3" and "100" become 3,
            // 12, 100 rather than the string order 100, 12, 3. A trenNo that is not numeric throws
            // NumberFormatException, which the JSONException handler does not catch.
            int[] trenNumarasi = new int[trenList.length()];
            for (int k = 0; k < trenList.length(); k++) {
                JSONObject tren = trenList.getJSONObject(k);
                String trenNo = tren.getString("trenNo");
                trenNumarasi[k] =Integer.parseInt(trenNo);
            }
            Arrays.sort(trenNumarasi);



            // Top-left corner cell above the station column. It uses a different text and
            // background colour from station cells and is labelled with the sefer_no string.
            View stationView = inflater.inflate(R.layout.cell_bolgesel_istasyon, container, false);
            TextView stationName = stationView.findViewById(R.id.station_name);
            stationName.setTextColor(getResources().getColor(R.color.dusk_two));
            stationName.setBackgroundColor(getResources().getColor(R.color.cloudy_blue_n));
            stationName.setText(getResources().getString(R.string.sefer_no));
            fixedHeader.addView(stationView);


            // All train-number cells go into this one horizontal row, which becomes the only row
            // of scrollHeader.
            LinearLayout hourInfoRowLL = (LinearLayout) inflater.inflate(R.layout.item_orer_hour_ll, container, false);



            for (int j = 0 ; j < trenList.length() ; j++ )
            {
                // The number is turned back into a string from the sorted int, so "007" becomes
                // "7". This form is what later keys the orerSaat lookup.
                String trenNo = String.valueOf(trenNumarasi[j]);
                trenNoList.add(trenNo);


                View view3 = inflater.inflate(R.layout.tren_no_bolgesel_tv, container, false);
                TextView trenNumber = view3.findViewById(R.id.tren_no);
                trenNumber.setText(trenNo);

                hourInfoRowLL.addView(view3);
                hourInfoRowLL.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pale_grey));
            }
            scrollHeader.addView(hourInfoRowLL);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // bu döngüde ise dikeyde yine trenler bulunmakta olup altlarında istasyonlar eklenmekte ve
        // her istasyona ait sabah saatleri ilgili trenine ait kolonlara eklenmekte
        for(int i = 0 ; i < bolgeselDetayList.length() ; i ++) {
            try {
                JSONObject object = bolgeselDetayList.getJSONObject(i);
                String istasyonAdi = object.getString("istasyonAdi");

                View stationView = inflater.inflate(R.layout.cell_bolgesel_istasyon, container, false);
                TextView stationName = stationView.findViewById(R.id.station_name);
                stationName.setText(istasyonAdi);
                // Rows are striped by index: even rows are white and odd rows pale_grey_2, e.g.
                // station 0 is white and station 1 is grey. The time row uses the same rule so
                // both halves of a row match.
                stationName.setBackgroundColor(i%2 == 1 ?
                        ContextCompat.getColor(getContext(), R.color.pale_grey_2) :
                        ContextCompat.getColor(getContext(), R.color.white));
                fixedColumn.addView(stationView);



                // orerHour
                hourInfoRowLL = (LinearLayout) inflater.inflate(R.layout.item_orer_hour_ll, container, false);
                for(int j = 0 ; j < trenNoList.size() ; j++) {
                    String trenNo = trenNoList.get(j);
                    final JSONObject orerSaatObj = object.getJSONObject("orerSaat");
                    // Text shown when this station has no time for this train.
                    String orerSaat = "Yok";
                    if (orerSaatObj.has(trenNo)) {
                        String string = orerSaatObj.getString(trenNo);
                        // Keeps only the first two colon-separated fields, e.g. "07:45:00" becomes
                        // "07:45". The stored value must contain at least one colon.
                        orerSaat = string.split(":")[0] + ":" + string.split(":")[1];
                    }



                    View view3 = inflater.inflate(R.layout.tren_bolgesel_hour_tv, container, false);
                    TextView hourTextView = view3.findViewById(R.id.hour_tv);
                    hourTextView.setText(orerSaat);

                    hourInfoRowLL.addView(view3);
                    hourInfoRowLL.setBackgroundColor(i%2 == 1 ?
                            ContextCompat.getColor(getContext(), R.color.pale_grey_2) :
                            ContextCompat.getColor(getContext(), R.color.white));
                }

                scrollablePart.addView(hourInfoRowLL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {

        // Whichever view scrolled pushes its x and y onto the other, so the two stay in step in
        // both directions.
        if(scrollView == scrollView1){
            scrollView2.scrollTo(x, y);

        } else if(scrollView == scrollView2){
            scrollView1.scrollTo(x, y);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
