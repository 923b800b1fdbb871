/*
 * Requests a server-made Aztec payload for each selected ticket, turns each payload into a bitmap
 * and shows the bitmaps in a ViewPager once all of them have arrived. onCreate reads the ticket
 * list and the two trip maps from the arguments. onCreateView inflates the layout. onViewCreated
 * gives imageViewList one null slot per ticket and posts one request per ticket. Each response
 * passes its payload and slot through the shared aztecString and barcodeIndex fields to
 * generateBarcode, which builds the adapter only after the last slot is filled.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.BarcodePagerAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.CustomMenuActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Seçilen biletlere barkod ekrani açmak icin kullanilir. biletRezervasyonlar icin ayri ayri barkodlar bularak
 * arraye atiyoruz ve Viewpagerda ekranimiz olusturuyoruz.
 */
public class BarcodeFragment extends Fragment {
    /**
     * Argument keys that newInstance writes and onCreate reads back, so both sides must use these
     * same constants.
     */
    private static final String SELECTED_BILETREZMAP = "selectedBiletRezMap";
    private static final String DONUSMAP = "donusTripsMap";
    private static final String GIDISMAP = "gidisTripsMap";
    /**
     * Selected tickets. Their order fixes the slot order of imageViewList, and the response
     * handler searches them by ticket number.
     */
    public List<BiletRez> biletRezList = new ArrayList<>();
    /**
     * Holds one bitmap per ticket, at the same index as biletRezList. A null entry marks a ticket
     * whose barcode has not been made yet.
     */
    public List<Bitmap> imageViewList = new ArrayList<>();
    private Activity activity;
    /**
     * Payload and target slot of the latest response. onResponse sets them and generateBarcode
     * reads them straight away, so they only ever hold one response's values.
     */
    private String aztecString;
    private int barcodeIndex;
    private ProgressBar progressBar;
    private LinearLayout barcodeLL;
    private View view;
    private ImageView imageView;
    private LinearLayout linearLayout;
    private Map<String, Map<Integer, BiletRezervasyon>> donusTripMap;
    private Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap;

    /**
     * Secilen biletler ve sefer haritalari ile yeni bir instance olusturmak icin kullanilir.
     */
    @NonNull
    public static BarcodeFragment newInstance(List<BiletRez> biletRezs, Map<String, Map<Integer, BiletRezervasyon>> donusTripMap, Map<String, Map<Integer, BiletRezervasyon>> gidisTripsMap) {
        BarcodeFragment fragment = new BarcodeFragment();
        Bundle args = new Bundle();
        // The list and maps are cast to Serializable, so the collections passed in must implement
        // it, as ArrayList and HashMap do, or the cast throws.
        args.putSerializable(SELECTED_BILETREZMAP, (Serializable) biletRezs);
        args.putSerializable(DONUSMAP, (Serializable) donusTripMap);
        args.putSerializable(GIDISMAP, (Serializable) gidisTripsMap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads back what newInstance stored. Without arguments the list keeps its empty
            // default and both maps stay null.
            biletRezList = (List<BiletRez>) getArguments().getSerializable(SELECTED_BILETREZMAP);
            donusTripMap = (Map<String, Map<Integer, BiletRezervasyon>>) getArguments().getSerializable(DONUSMAP);
            gidisTripMap = (Map<String, Map<Integer, BiletRezervasyon>>) getArguments().getSerializable(GIDISMAP);
        }
        activity = getActivity();
        // Created here because onCreateView, which runs after onCreate, sets its layout params.
        linearLayout = new LinearLayout(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses progressBar, set in onCreateView. onCreateView always runs before this method.
        Util.startProcessView(progressBar, activity.getWindow());
        ((CustomMenuActivity) getActivity()).disableSwipeDirection();
        // Pre-fills one null per ticket so that responses arriving in any order can set() their
        // own index. For example, two tickets give [null, null].
        imageViewList.clear();
        for (int i = 0; i < biletRezList.size(); i++) {
            imageViewList.add(null);
        }
        // Sends one POST per ticket, each carrying its own JSON string. The response handler
        // parses that string again to find the ticket's slot.
        for (BiletRez biletRez : biletRezList) {
            JSONObject jsonRequest = new JSONObject();
            try {
                String biletNO = biletRez.biletRezOzeti.biletNO;
                jsonRequest.put("kanalKodu", "3");
                jsonRequest.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                jsonRequest.put("biletNo", biletNO);
                jsonRequest.put("dil", Util.getDil());
                generateBarcodeService(jsonRequest.toString());
            } catch (JSONException e) {
                // If building the body fails, no request is sent for that ticket, so its slot
                // stays null and the pager is not built.
                e.printStackTrace();
            }
        }
    }

    /**
     * Response'tan donen string ile bitmap uretip arraye atiyoruz.
     * Daha sonra listeye atilan her barkodu viewpagerimiza ataterak ekranimizi olusturuyoruz.
     */
    private void generateBarcode() {
        Bitmap bitmap;
        try {
            // Renders the current payload as a 300x300 Aztec image. A WriterException leaves this
            // ticket's slot null.
            bitmap = Util.getBarcodeAsBitmap(aztecString, BarcodeFormat.AZTEC, 300, 300);
            // barcodeIndex is -1 when the ticket number matches no list entry. set then throws,
            // and the exception reaches the catch in onResponse, which shows an error dialog.
            imageViewList.set(barcodeIndex, bitmap);
            // Builds the pager only once every selected ticket has a bitmap, so three tickets give
            // one adapter after the third response. If any request fails or its response lacks
            // aztecString, a slot stays empty and no adapter is set.
            if (!imageViewList.contains(null)) {
                ViewPager pager = view.findViewById(R.id.pager);
                // Keeps every page alive, so three tickets give a limit of 2. A single ticket
                // gives 0, which ViewPager raises to its minimum of 1.
                pager.setOffscreenPageLimit(biletRezList.size() - 1);
                Util.startProcessView(progressBar, activity.getWindow());
                BarcodePagerAdapter barcodePagerAdapter = new BarcodePagerAdapter(this.activity, imageViewList, biletRezList, gidisTripMap, donusTripMap, this, progressBar, pager);
                // attaching adapter to view pager
                pager.setAdapter(barcodePagerAdapter);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_barcode, container, false);
        // Stored for onViewCreated and the request callbacks, which start and stop the progress
        // view with it.
        progressBar = view.findViewById(R.id.progressBar);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return view;
    }

    /**
     * Returns the first index whose ticket number equals biletNo, or -1. If two entries share a
     * ticket number, both responses fill the first slot and the later slot stays null.
     */
    private int indexOfBiletNo(String biletNo) {
        for (int i = 0; i < biletRezList.size(); i++) {
            if (biletNo.equals(biletRezList.get(i).biletRezOzeti.biletNO)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void generateBarcodeService(final String requestJson) {
        StringRequestWithPublicAuth requestWithPublicAuth;
        String tag_json_obj;
        tag_json_obj = "barkodUret";
        // Posts the prepared JSON to the barcode endpoint. The listener receives the response as a
        // JSONObject.
        requestWithPublicAuth = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Barkod_Uret,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response is dropped, which leaves that ticket's slot null.
                        if (response == null) {
                            return;
                        }
                        try {
                            aztecString = response.getString("aztecString");
                            // The slot comes from the biletNo in this request's own body rather
                            // than from response order, so responses that arrive out of order
                            // still land at the right index.
                            barcodeIndex = indexOfBiletNo(new JSONObject(requestJson).getString("biletNo"));
                            generateBarcode();
                        } catch (Exception e) {
                            // Covers a missing aztecString key and an out-of-range index from set.
                            // Either case shows the message in an error dialog and leaves the slot
                            // null.
                            DialogManager.showError(activity, activity.getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the progress view is stopped here; the request shows the error. That ticket
                // gets no bitmap.
                Util.stopProcessView(progressBar, activity.getWindow());
            }
        }, activity) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Sends requestJson, the string built in onViewCreated, as UTF-8 bytes.
                    return requestJson == null ? null : requestJson.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, activity.getWindow());
                    e.printStackTrace();
                    return new byte[0];
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Every barcode request is queued under the tag barkodUret.
        MainApp.getInstance().addToRequestQueue(requestWithPublicAuth, tag_json_obj);
    }

}
