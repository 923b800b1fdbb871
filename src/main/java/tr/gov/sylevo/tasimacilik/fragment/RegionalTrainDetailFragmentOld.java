/*
 * Builds a sub-region timetable from the same two JSON arguments, using plain LinearLayouts
 * instead of tables: train numbers in one strip, station names in a column, and one row of times
 * per station. Train numbers are sorted by value before they are shown, and every time row reads
 * its cells in that same order. Header, station and time cells get the literal prefixes "A-", "B-"
 * and "C-". No scroll syncing is set up here, so each container scrolls on its own.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class RegionalTrainDetailFragmentOld extends Fragment{


    /**
     * Stations in display order. Each entry needs istasyonAdi and an orerSaat object whose keys
     * are train numbers.
     */
    private JSONArray bolgeselDetayList;
    private JSONObject altBolge;

    LinearLayout hourInfoRowLL;
    LinearLayout trainNumbersLL;
    LinearLayout trainNumbersLLBig;
    LinearLayout stationNamesLL;
    LinearLayout hourInfoLL;


    public RegionalTrainDetailFragmentOld() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // Expects JSON text under the keys altBolge and bolgeselDetayList. Parse errors
                // are printed, and the field that failed stays null.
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
        View view = inflater.inflate(R.layout.fragment_regional_train_detail_old, container, false);
        CustomMenuActivity customMenuActivity = (CustomMenuActivity) getActivity();
        // The host must be a CustomMenuActivity, or this cast throws ClassCastException.
        customMenuActivity.disableSwipeDirection();


        TextView altBolgeAdi = view.findViewById(R.id.alt_bolge);
        trainNumbersLL = view.findViewById(R.id.train_numbers_ll);
        trainNumbersLLBig = view.findViewById(R.id.train_numbers_ll_big);
        stationNamesLL = view.findViewById(R.id.station_names_ll);
        hourInfoLL = view.findViewById(R.id.hour_info_ll);

        inflater.inflate(R.layout.cell_bolgesel_istasyon, container, false);
        // Sorted train numbers as strings. Index j here is cell j in every time row.
        List<String> trenNoList = new ArrayList<>();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 0 , 0);

        // bu döngüde header için başla tr elementleri oluşturuluyor
        try {

            altBolgeAdi.setText(altBolge.getString("altBolgeAdi"));
            JSONArray trenList = altBolge.getJSONArray("trenList");

            // Parsing to int makes the sort go by value, e.g. "20", "5" gives 5 then 20. A trenNo
            // that is not numeric throws NumberFormatException, which this catch does not handle.
            int[] trenNumarasi = new int[trenList.length()];
            for (int k = 0; k < trenList.length(); k++) {
                JSONObject tren = trenList.getJSONObject(k);
                String trenNo = tren.getString("trenNo");
                trenNumarasi[k] =Integer.parseInt(trenNo);
            }
            Arrays.sort(trenNumarasi);


            for (int j = 0 ; j < trenList.length() ; j++ )
            {
                // The number is turned back into a string from the sorted int, and this form is
                // the key looked up in each station's orerSaat.
                String trenNo = String.valueOf(trenNumarasi[j]);
                trenNoList.add(trenNo);


                View view3 = inflater.inflate(R.layout.tren_no_bolgesel_tv, container, false);
                TextView trenNumber = view3.findViewById(R.id.tren_no);
                trenNumber.setText("A-" + trenNo);
                trainNumbersLL.addView(view3);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // bu döngüde ise dikeyde yine trenler bulunmakta olup altlarında istasyonlar eklenmekte ve
        // her istasyona ait sabah saatleri ilgili trenine ait kolonlara eklenmekte
        for(int i = 0 ; i < bolgeselDetayList.length() ; i ++) {
            try {
                JSONObject object = bolgeselDetayList.getJSONObject(i);
                String istasyonAdi = object.getString("istasyonAdi");

                View stationView2 = inflater.inflate(R.layout.cell_bolgesel_istasyon, container, false);
                TextView stationName = stationView2.findViewById(R.id.station_name);
                stationName.setText("B-" + istasyonAdi);
                stationNamesLL.addView(stationView2);

                // orerHour
                hourInfoRowLL = (LinearLayout) inflater.inflate(R.layout.item_orer_hour_ll, container, false);
                for(int j = 0 ; j < trenNoList.size() ; j++) {
                    String trenNo = trenNoList.get(j);
                    final JSONObject orerSaatObj = object.getJSONObject("orerSaat");
                    // Text shown when the station has no time for this train.
                    String orerSaat = "Yok";
                    if (orerSaatObj.has(trenNo)) {
                        String string = orerSaatObj.getString(trenNo);
                        // Keeps the first two colon-separated fields, e.g. "06:30:00" becomes
                        // "06:30". The stored value must contain at least one colon.
                        orerSaat = string.split(":")[0] + ":" + string.split(":")[1];
                    }
                    // Time cells reuse the train-number cell layout and read its tren_no view.
                    View view3 = inflater.inflate(R.layout.tren_no_bolgesel_tv, container, false);
                    TextView hourTextView = view3.findViewById(R.id.tren_no);
                    hourTextView.setText("C-" + orerSaat);

                    hourInfoRowLL.addView(view3);

                    // Odd rows get pale_grey and even rows white. The colour is set again for
                    // every cell, but it is the same for the whole row.
                    hourInfoRowLL.setBackgroundColor(i%2 == 1 ? ContextCompat.getColor(getContext(), R.color.pale_grey) : ContextCompat.getColor(getContext(), R.color.white));
                }
                hourInfoLL.addView(hourInfoRowLL);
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
