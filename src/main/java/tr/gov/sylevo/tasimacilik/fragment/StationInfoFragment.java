/*
 * Shows the trains that serve one station on one date, fetched from a server and split into three
 * lists. onCreateView reads the station name and date from the arguments and posts a query through
 * sendRequest. The response list is kept in stationArrayGlobal and passed to groupJsonObjects,
 * which buckets and sorts the entries into grouppedObject, and then setAdapterSettings builds one
 * adapter per bucket. The radio-group filter regroups a subset of stationArrayGlobal, and tapping
 * a train posts a second query through the same sendRequest, whose answer opens a bottom sheet of
 * stops. The progress indicator is started in sendRequest and stopped on response, on error, or
 * once the adapters are set.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.IstasyonTrenAdapter;
import tr.gov.sylevo.tasimacilik.adapter.SeferIstasyonlarAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.SeferDetay;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Fragment that must be hosted by MenuActivity, because onCreateView casts getActivity() to it and
 * the callbacks use it for the window, resources and the dialog.
 */
public class StationInfoFragment extends Fragment {
    /**
     * Set once from the arguments; used in the request body, to bucket trains in groupJsonObjects
     * (case-insensitive match) and as the bold part of the three headings.
     */
    private String selecedStationName;
    private String selecedDate;

    private MenuActivity myActivity;

    private TextView tvIstasyonAdi;
    private TextView istasyonAdiGecisli;
    private TextView istasyonAdiBitisli;

    private RadioButton tumuButton;
    private RadioButton anahatButton;
    private RadioButton yhtButton;
    private RadioButton bolgeselButton;
    private RadioGroup filterRG;

    private LinearLayout trenHattiYokLL;

    private RelativeLayout kalkisliTrenlerBaslik;
    private RelativeLayout sonIstasyonluTrenlerBaslik;
    private RelativeLayout gecisliTrenlerBaslik;

    private ScrollView trenlerSV;

    private RecyclerView kalkisliTrenlerLV;
    private RecyclerView sonIstasyonluTrenlerLV;
    private RecyclerView gecisliTrenlerLV;

    private IstasyonTrenAdapter kalkisliTrenAdapter;
    private IstasyonTrenAdapter bitisliTrenAdapter;
    private IstasyonTrenAdapter gecisliTrenAdapter;

    /**
     * Rebuilt from scratch on every groupJsonObjects call and read only by setAdapterSettings,
     * under the keys "kalkisliTrenler", "sonIstasyonluTrenler" and "gecenTrenler".
     */
    private JSONObject grouppedObject;

    private ProgressBar progressBar;

    /**
     * Read only by onButtonPressed, which skips the call while it is null; onDetach resets it to
     * null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Full, unfiltered list from the latest response that carried "istasyonTrenList"; the filter
     * buttons always select from this, so a filter chosen before any response yields three empty
     * groups.
     */
    JSONArray stationArrayGlobal = new JSONArray();

    public StationInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_info, container, false);

        // Throws ClassCastException if the host activity is not a MenuActivity.
        myActivity = ((MenuActivity) getActivity());
        trenHattiYokLL = view.findViewById(R.id.tren_hatti_yok_ll);
        trenlerSV = view.findViewById(R.id.trenler_sv);

        // The empty-state layout starts hidden; only a null response from the station query shows
        // it again.
        trenHattiYokLL.setVisibility(View.GONE);
        trenlerSV.setVisibility(View.VISIBLE);

        kalkisliTrenlerLV = view.findViewById(R.id.kalkisli_trenler);
        sonIstasyonluTrenlerLV = view.findViewById(R.id.son_istasyonlu_trenler);
        gecisliTrenlerLV = view.findViewById(R.id.gecisli_trenler);

        progressBar = view.findViewById(R.id.pbSeferSorgula);
        istasyonAdiBitisli = view.findViewById(R.id.istasyon_adi_bitisli);
        istasyonAdiGecisli = view.findViewById(R.id.istasyon_adi_gecisli);
        tvIstasyonAdi = view.findViewById(R.id.istasyon_adi);

        tumuButton = view.findViewById(R.id.tumu_button);
        anahatButton = view.findViewById(R.id.anahat_button);
        yhtButton = view.findViewById(R.id.yht_button);
        bolgeselButton = view.findViewById(R.id.bolgesel_button);
        filterRG = view.findViewById(R.id.filter_button_group);

        kalkisliTrenlerBaslik = view.findViewById(R.id.kalkisli_trenler_baslik);
        sonIstasyonluTrenlerBaslik = view.findViewById(R.id.son_istasyonlu_trenler_baslik);
        gecisliTrenlerBaslik = view.findViewById(R.id.gecisli_trenler_baslik);

        // Both values must be read before buildJSONReqForStationInfo runs, since it copies them
        // into the body.
        selecedStationName = getArguments().getString("selecedStationName");
        selecedDate = getArguments().getString("selecedDate");

        myActivity.showTopLayout(selecedStationName);

        // A null result means building the body failed; then no request is sent and the progress
        // indicator is never started.
        JSONObject jsonObject = buildJSONReqForStationInfo();
        if (jsonObject != null) {
            sendRequest("Istasyon_Tren_Sorgula", Constant.URL_Istasyon_Tren_Sorgula, jsonObject.toString());
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOnClickListeners();
    }

    /**
     * Layout managers are attached on every resume; the adapters themselves arrive later, from
     * setAdapterSettings once the response has been grouped.
     */
    @Override
    public void onResume() {
        super.onResume();

        kalkisliTrenlerLV.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        sonIstasyonluTrenlerLV.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        gecisliTrenlerLV.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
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
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Each button's state is read instead of checkedId; since a RadioGroup keeps one button
     * checked, one branch runs per change, colouring the checked button white and the rest
     * greyblue.
     */
    private void setOnClickListeners() {
        filterRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (anahatButton.isChecked()) {
                    anahatButton.setTextColor(myActivity.getResources().getColor(R.color.white));
                    yhtButton.setTextColor(myActivity.getResources().getColor(R.color.greyblue));
                    bolgeselButton.setTextColor(myActivity.getResources().getColor(R.color.greyblue));
                    tumuButton.setTextColor(myActivity.getResources().getColor(R.color.greyblue));

                    JSONArray anahatTrenArray = new JSONArray();
                    // Keeps entries whose "trenTuru" equals "ANAHAT" ignoring case; an entry
                    // without "trenTuru" throws, is logged and skipped, so the loop still
                    // finishes. With 5 entries of which 2 match, groupJsonObjects receives 2.
                    for (int i = 0; i < stationArrayGlobal.length(); i++) {
                        try {
                            JSONObject jsonObject = stationArrayGlobal.getJSONObject(i);
                            if (jsonObject.getString("trenTuru").equalsIgnoreCase("ANAHAT")) {
                                anahatTrenArray.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    groupJsonObjects(anahatTrenArray);
                }

                if (bolgeselButton.isChecked()) {
                    anahatButton.setTextColor(myActivity.getResources().getColor(R.color.greyblue));
                    yhtButton.setTextColor(myActivity.getResources().getColor(R.color.greyblue));
                    bolgeselButton.setTextColor(myActivity.getResources().getColor(R.color.white));
                    tumuButton.setTextColor(myActivity.getResources().getColor(R.color.greyblue));

                    JSONArray bolgeselTrenArray = new JSONArray();
                    // Same filtering as the other branches, matching "BÖLGESEL"; equalsIgnoreCase
                    // also accepts other letter cases of the value.
                    for (int i = 0; i < stationArrayGlobal.length(); i++) {
                        try {
                            JSONObject jsonObject = stationArrayGlobal.getJSONObject(i);
                            if (jsonObject.getString("trenTuru").equalsIgnoreCase("BÖLGESEL")) {
                                bolgeselTrenArray.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    groupJsonObjects(bolgeselTrenArray);
                }

                if (yhtButton.isChecked()) {
                    anahatButton.setTextColor(myActivity.getResources().getColor(R.color.greyblue));
                    yhtButton.setTextColor(myActivity.getResources().getColor(R.color.white));
                    bolgeselButton.setTextColor(myActivity.getResources().getColor(R.color.greyblue));
                    tumuButton.setTextColor(myActivity.getResources().getColor(R.color.greyblue));

                    JSONArray yhtTrenArray = new JSONArray();
                    // Same filtering, matching "YHT".
                    for (int i = 0; i < stationArrayGlobal.length(); i++) {
                        try {
                            JSONObject jsonObject = stationArrayGlobal.getJSONObject(i);
                            if (jsonObject.getString("trenTuru").equalsIgnoreCase("YHT")) {
                                yhtTrenArray.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    groupJsonObjects(yhtTrenArray);
                }

                if (tumuButton.isChecked()) {
                    anahatButton.setTextColor(myActivity.getResources().getColor(R.color.greyblue));
                    yhtButton.setTextColor(myActivity.getResources().getColor(R.color.greyblue));
                    bolgeselButton.setTextColor(myActivity.getResources().getColor(R.color.greyblue));
                    tumuButton.setTextColor(myActivity.getResources().getColor(R.color.white));

                    // No filtering here: the whole stored list is regrouped.
                    groupJsonObjects(stationArrayGlobal);
                }
            }
        });
    }

    /**
     * Body for the station query; on JSONException the method returns null, which onCreateView
     * uses to skip sending.
     */
    private JSONObject buildJSONReqForStationInfo() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("kanalKodu", "3");
            jsonObject.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            jsonObject.put("tarih", selecedDate);
            jsonObject.put("stationName", selecedStationName);
            jsonObject.put("dil", Util.getDil());

        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Shared by the station query and the detail query; the response handler tells them apart only
     * by which key the answer holds, not by the tag, which is handed to the queue.
     */
    private void sendRequest(String tag, final String URL, final String requestBody) {
        // The window is captured now so getBody can stop the indicator on the same window if
        // encoding fails.
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth stringRequest = new StringRequestWithPublicAuth(Request.Method.POST, URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response != null) {
                        // A non-null response always restores the list layout, even one with
                        // neither key.
                        trenHattiYokLL.setVisibility(View.GONE);
                        trenlerSV.setVisibility(View.VISIBLE);

                        if (response.has("istasyonTrenList")) {
                            JSONArray jsonArray = response.getJSONArray("istasyonTrenList");

                            // Stored before grouping so later filter changes work on this new
                            // list; the new list is shown in full whichever filter button is
                            // checked.
                            stationArrayGlobal = jsonArray;
                            groupJsonObjects(jsonArray);
                        }

                        if (response.has("seferDetaySonucList")) {
                            JSONArray seferIstasyonlarArray = response.getJSONArray("seferDetaySonucList");
                            // The detail response opens the dialog; it does not touch
                            // stationArrayGlobal or the three lists.
                            showIstasyonlarDialog(seferIstasyonlarArray);
                        }
                    } else {
                        trenHattiYokLL.setVisibility(View.VISIBLE);
                        trenlerSV.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the views keep whatever they showed before.
                Util.stopProcessView(progressBar, myActivity.getWindow());
            }
        }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // UTF-8 keeps non-ASCII characters in station names intact; a null body sends
                    // no bytes.
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);

                } catch (Exception uee) {
                    Util.stopProcessView(progressBar, window);
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Declares the JSON body so the server reads the bytes from getBody as JSON.
                return "application/json; charset=utf-8";
            }

        };

        MainApp.getInstance().addToRequestQueue(stringRequest, tag);
    }

    /**
     * An entry whose "ilkIst" matches the station goes to the first bucket, otherwise one whose
     * "sonIst" matches goes to the second, and all others to the third; a train that both starts
     * and ends here lands only in the first. An entry missing either key throws and ends the whole
     * method, so setAdapterSettings is not reached and the previous adapters stay.
     */
    private void groupJsonObjects(JSONArray jsonArray) {
        grouppedObject = new JSONObject();

        List<JSONObject> kalkisList = new ArrayList<>();
        List<JSONObject> bitisList = new ArrayList<>();
        List<JSONObject> gecisList = new ArrayList<>();

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("ilkIst").equalsIgnoreCase(selecedStationName)) {
                    kalkisList.add(jsonObject);
                } else if (jsonObject.getString("sonIst").equalsIgnoreCase(selecedStationName)) {
                    bitisList.add(jsonObject);
                } else {
                    gecisList.add(jsonObject);
                }
            }

            // Sorts by "ilkIstCikis" parsed as a US-locale month abbreviation, day, year and
            // 12-hour time with AM/PM marker, comparing the resulting dates chronologically. A
            // string that fails to parse makes the pair compare as equal.
            Collections.sort(kalkisList, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    try {
                        return new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa", Locale.US).parse(a.getString("ilkIstCikis")).compareTo(new SimpleDateFormat("MMM dd, yyyy hh:mm:ss " +
                                "aaa", Locale.US).parse(b.getString("ilkIstCikis")));
                    } catch (ParseException | JSONException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            });
            // The sorted list is turned back into a JSONArray because grouppedObject and
            // IstasyonTrenAdapter both take JSONArray.
            JSONArray kalkisArray = new JSONArray(kalkisList);

            // Same parsing as above, but ordered by "sonIstVaris", the key relevant to trains
            // ending at this station.
            Collections.sort(bitisList, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    try {
                        return new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa", Locale.US).parse(a.getString("sonIstVaris")).compareTo(new SimpleDateFormat("MMM dd, yyyy hh:mm:ss " +
                                "aaa", Locale.US).parse(b.getString("sonIstVaris")));
                    } catch (ParseException | JSONException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            });
            JSONArray bitisArray = new JSONArray(bitisList);

            // Same parsing, ordered by "istasyonaGelis" for trains that only pass through.
            Collections.sort(gecisList, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    try {
                        return new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa", Locale.US).parse(a.getString("istasyonaGelis")).compareTo(new SimpleDateFormat("MMM dd, yyyy hh:mm:ss " +
                                "aaa", Locale.US).parse(b.getString("istasyonaGelis")));
                    } catch (ParseException | JSONException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            });
            JSONArray gecisArray = new JSONArray(gecisList);

            // These key names must match the ones setAdapterSettings reads back with getJSONArray.
            grouppedObject.put("kalkisliTrenler", kalkisArray);
            grouppedObject.put("sonIstasyonluTrenler", bitisArray);
            grouppedObject.put("gecenTrenler", gecisArray);

            setAdapterSettings();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows all three headings even when a group is empty, and replaces all three adapters on each
     * call.
     */
    private void setAdapterSettings() throws JSONException {
        kalkisliTrenlerBaslik.setVisibility(View.VISIBLE);
        sonIstasyonluTrenlerBaslik.setVisibility(View.VISIBLE);
        gecisliTrenlerBaslik.setVisibility(View.VISIBLE);

        // String.format places the station name into each resource string; getBoldSpannableString
        // then bolds that same name inside the result.
        String orasiKalkisli = String.format(getString(R.string.orasi_kalkisli_trenler), selecedStationName);
        String oradanGecen = String.format(getString(R.string.oradan_gecen_trenler), selecedStationName);
        String sonIst = String.format(getString(R.string.son_istasyonu_orasi_olan_trenler), selecedStationName);

        tvIstasyonAdi.setText(getBoldSpannableString(selecedStationName, orasiKalkisli));
        istasyonAdiGecisli.setText(getBoldSpannableString(selecedStationName, oradanGecen));
        istasyonAdiBitisli.setText(getBoldSpannableString(selecedStationName, sonIst));

        // Each adapter gets a click listener that posts the detail query for the tapped entry; its
        // answer comes back through sendRequest and opens the stop dialog.
        kalkisliTrenAdapter = new IstasyonTrenAdapter(getContext(), getActivity(), grouppedObject.getJSONArray("kalkisliTrenler"), selecedStationName);
        kalkisliTrenAdapter.setAdapterOnCLickListener(new IstasyonTrenAdapter.AdapterClickListener() {
            @Override
            public void viewDetailClicked(JSONObject jsonObject) {
                JSONObject rawJson = buildRequestForSeferDetay(jsonObject);
                sendRequest("SeferDetay_Sorgula", Constant.URL_SeferDetay_Sorgula, rawJson.toString());
            }
        });
        kalkisliTrenlerLV.setAdapter(kalkisliTrenAdapter);

        bitisliTrenAdapter = new IstasyonTrenAdapter(getContext(), getActivity(), grouppedObject.getJSONArray("sonIstasyonluTrenler"), selecedStationName);
        bitisliTrenAdapter.setAdapterOnCLickListener(new IstasyonTrenAdapter.AdapterClickListener() {
            @Override
            public void viewDetailClicked(JSONObject jsonObject) {
                JSONObject rawJson = buildRequestForSeferDetay(jsonObject);
                sendRequest("SeferDetay_Sorgula", Constant.URL_SeferDetay_Sorgula, rawJson.toString());
            }
        });
        sonIstasyonluTrenlerLV.setAdapter(bitisliTrenAdapter);

        gecisliTrenAdapter = new IstasyonTrenAdapter(getContext(), getActivity(), grouppedObject.getJSONArray("gecenTrenler"), selecedStationName);
        gecisliTrenAdapter.setAdapterOnCLickListener(new IstasyonTrenAdapter.AdapterClickListener() {
            @Override
            public void viewDetailClicked(JSONObject jsonObject) {
                JSONObject rawJson = buildRequestForSeferDetay(jsonObject);
                sendRequest("SeferDetay_Sorgula", Constant.URL_SeferDetay_Sorgula, rawJson.toString());
            }
        });
        gecisliTrenlerLV.setAdapter(gecisliTrenAdapter);

        // Stops the indicator as soon as the lists are filled, ahead of the finally in onResponse;
        // for filter changes, which start no indicator, this call has nothing to stop.
        Util.stopProcessView(progressBar, myActivity.getWindow());
    }

    /**
     * Builds the detail-query body, taking "seferId" from the entry's "seferBaslikId". If that key
     * is missing, the exception is only logged and the object is returned without "seferId", and
     * it is still sent.
     */
    private JSONObject buildRequestForSeferDetay(JSONObject jsonObject) {
        JSONObject rawJson = new JSONObject();
        try {
            rawJson.put("kanalKodu", "3");
            rawJson.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            rawJson.put("dil", Util.getDil());
            rawJson.put("seferId", jsonObject.getString("seferBaslikId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rawJson;
    }

    /**
     * Keeps only stops whose "durum" is exactly the string "1", in response order, and shows them
     * in a bottom sheet.
     */
    private void showIstasyonlarDialog(JSONArray seferIstasyonlarArray) {
        List<SeferDetay> seferDetayList = new ArrayList<>();

        for (int i = 0; i < seferIstasyonlarArray.length(); i++) {
            try {
                JSONObject istasyonSeferObject = seferIstasyonlarArray.getJSONObject(i);
                // equals rather than equalsIgnoreCase, and a missing "durum" throws, so such an
                // entry is logged and skipped along with the rest of its fields.
                if (istasyonSeferObject.getString("durum").equals("1")) {
                    SeferDetay seferDetay = new SeferDetay();
                    // without a departure time the arrival time is shown instead
                    if (!istasyonSeferObject.has("hareketSaati")) {
                        seferDetay.setHareketSaati(istasyonSeferObject.getString("varisSaati"));
                    } else {
                        seferDetay.setHareketSaati(istasyonSeferObject.getString("hareketSaati"));
                    }

                    seferDetay.setIstasyonAdi(istasyonSeferObject.getString("istasyonAdi"));
                    // A missing "istasyonAdi" or "istasyonId" also skips the stop, after the time
                    // has been read.
                    seferDetay.setIstasyonId(istasyonSeferObject.getLong("istasyonId"));

                    seferDetayList.add(seferDetay);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LayoutInflater inflater = LayoutInflater.from(myActivity);
        View dialogView = inflater.inflate(R.layout.sefer_istasyonlar, null);
        BottomSheetDialog dialog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);

        // The sheet has no title bar; the train line shown in tvTrenAdi plays that role.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView tvTrenAdi = dialogView.findViewById(R.id.tv_tren_adi);
        ListView lvIstasyonlar = dialogView.findViewById(R.id.lv_istasyonlar);
        ImageView closeBtn = dialogView.findViewById(R.id.close_btn);

        // The title joins the first and last kept stop names with a hyphen. With no kept stops
        // get(0) throws IndexOutOfBoundsException, which onResponse's catch absorbs, so no dialog
        // appears.
        tvTrenAdi.setText(seferDetayList.get(0).getIstasyonAdi() + "-" +
                seferDetayList.get(seferDetayList.size() - 1).getIstasyonAdi());

        // The adapter receives the ids of the first and last kept stops along with the list.
        SeferIstasyonlarAdapter adapter = new SeferIstasyonlarAdapter(getContext(), seferDetayList, seferDetayList.get(0).getIstasyonId(),
                seferDetayList.get(seferDetayList.size() - 1).getIstasyonId());
        lvIstasyonlar.setAdapter(adapter);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);

        // Besides the close button, the sheet can also be dismissed by back press or by tapping
        // outside.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Bolds the first occurrence of text inside hint; text must be present, since indexOf returns
     * -1 otherwise. For hint "Trains from ABC" and text "ABC", the span runs from index 12 up to,
     * not including, 15.
     */
    private SpannableString getBoldSpannableString(String text, String hint) {
        // locate text
        final String targetText = text;
        int targetStart = hint.indexOf(targetText);
        int targetEnd = targetStart + targetText.length();

        // style for target text
        SpannableString spannable = new SpannableString(hint);
        StyleSpan b = new StyleSpan(Typeface.BOLD);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps characters inserted at either edge from becoming bold.
        spannable.setSpan(b, targetStart, targetEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
