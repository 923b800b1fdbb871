/*
 * Lists top-level regions, each row showing the region name from "ustBolgeAdi" above one clickable
 * view per entry in its "altBolgeList". Tapping a sub-region records it in the adapter's fields
 * and builds a JSON body with channel code, device details, language, a current timestamp and the
 * sub-region id. That body is posted through the app-wide request queue while a progress view
 * blocks the window. The response's "bolgeselDetayList" array and the recorded sub-region are then
 * handed to the registered AdapterOnClickListener, so setAdapterOnClickListener must be called
 * before any request completes.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class RegionalTrainAdapter extends BaseAdapter {

    /**
     * Source data: one JSON object per top-level region, each expected to carry "ustBolgeAdi" and
     * "altBolgeList".
     */
    private final JSONArray bolgeselBolgeList;
    private final Context mContext;
    private final Activity activity;
    /**
     * Shown by sendRequest while a request is in flight and hidden by every path that ends that
     * request.
     */
    private final ProgressBar progressBar;
    /**
     * Holds the last detail array received; each successful response overwrites it.
     */
    private JSONArray bolgeselDetayList;
    private AdapterOnClickListener adapterOnClickListener;
    /**
     * Holds the sub-region of the most recent tap, and the response listener reads it. If two taps
     * overlap, both callbacks receive the later one.
     */
    private JSONObject altBolgeT;
    private TextView altBolgeAdiTVGlobal;

    public RegionalTrainAdapter(Context mContext, Activity activity, JSONArray bolgeselBolgeList, ProgressBar progressBar) {
        super();
        this.activity = activity;
        this.bolgeselBolgeList = bolgeselBolgeList;
        this.mContext = mContext;
        this.progressBar = progressBar;
    }

    @Override
    public int getCount() {
        return bolgeselBolgeList.length();
    }

    @Override
    public JSONObject getItem(int i) {
        // Returns an empty JSONObject rather than null when the element at i is missing or is not
        // an object.
        try {
            return bolgeselBolgeList.getJSONObject(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the recycled view is ignored, so sub-region
        // children added below never pile up on a reused row.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.item_regional_train, null);

        TextView bolgeTV = view.findViewById(R.id.bolge);
        LinearLayout bolgeseller = view.findViewById(R.id.bolgeseller);
        try {
            // A missing key stops the rest of this row: sub-regions already added stay, later ones
            // are skipped, and the partly filled row is still returned.
            JSONObject ustBolge = bolgeselBolgeList.getJSONObject(i);
            JSONArray altBolgeList = ustBolge.getJSONArray("altBolgeList");
            String ustBolgeAdi = ustBolge.getString("ustBolgeAdi");
            bolgeTV.setText(ustBolgeAdi);
            for (int j = 0; j < altBolgeList.length(); j++) {
                // Declared final for the anonymous listener; each iteration binds its own object,
                // so every tap targets the sub-region it was drawn for.
                final JSONObject altBolge = altBolgeList.getJSONObject(j);
                String altBolgeAdi = altBolge.getString("altBolgeAdi");
                View altBol = inflater.inflate(R.layout.text_view_bolgesel, null, false);
                final TextView altBolgeAdiTV = altBol.findViewById(R.id.bolge_adi);

                altBol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            altBolgeT = altBolge;
                            altBolgeAdiTVGlobal = altBolgeAdiTV;
                            // A missing "altBolgeId" throws here, so no request is sent and the
                            // recorded fields still change.
                            JSONObject jsonReq = buildRequestBody(altBolge.getLong("altBolgeId"));
                            sendRequest(jsonReq.toString(), Constant.URL_BolgeselDetay_Oku, "bolgeselDetayOku");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                altBolgeAdiTV.setText(altBolgeAdi);
                bolgeseller.addView(altBol);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    public void setAdapterOnClickListener(AdapterOnClickListener adapterOnClickListener) {
        this.adapterOnClickListener = adapterOnClickListener;
    }

    /**
     * The second argument is the tapped altBolge entry held in altBolgeT, not a top-level region
     * object.
     */
    public interface AdapterOnClickListener {
        void initiateAltBolge(JSONArray bolgeselDetayList, JSONObject ustBolge);
    }

    /**
     * Failures from put are only logged, so a partly filled object can be returned. The timestamp
     * uses a month abbreviation and a 12-hour clock with an AM/PM marker in US English, whatever
     * the device locale.
     */
    private JSONObject buildRequestBody(long altBolgeId) {
        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("kanalKodu", "3");
            jsonReq.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            jsonReq.put("dil", Util.getDil());
            String binisZamani = DateTimeController.getDateText(new Date(), "MMM dd, yyyy hh:mm:ss a", Locale.US);
            jsonReq.put("binisZamani", binisZamani);
            jsonReq.put("altBolgeId", altBolgeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonReq;
    }

    /**
     * Starts the progress view, then queues a POST whose body is jsonReq. Each ending path stops
     * the progress view so the window is released: a null response, a parsed response, an error,
     * or a body encoding failure.
     */
    private void sendRequest(final String jsonReq, String url, String tag) {
        final Window window = activity.getWindow();
        Util.startProcessView(progressBar, window);
        StringRequestWithPublicAuth postRequest = new StringRequestWithPublicAuth(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response calls no listener; it only stops the progress view.
                        if (response == null) {
                            Util.stopProcessView(progressBar, window);
                            return;
                        }
                        try {
                            // Any failure here, including a missing array or an unset listener, is
                            // shown to the user as an error dialog carrying the exception message.
                            bolgeselDetayList = response.getJSONArray("bolgeselDetayList");
                            adapterOnClickListener.initiateAltBolge(bolgeselDetayList, altBolgeT);
                        } catch (Exception e) {
                            DialogManager.showError(activity, activity.getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // The finally block stops the progress view whether the callback
                            // succeeded or threw.
                            Util.stopProcessView(progressBar, window);
                        }

                    }
                },
                // Create an error listener to handle errors appropriately.
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors only stop the progress view: nothing is shown and the listener is
                        // not called.
                        Util.stopProcessView(progressBar, window);

                    }
                }, activity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes the captured JSON text as UTF-8, matching the charset declared in
                    // getBodyContentType.
                    return jsonReq == null ? null : jsonReq.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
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
        // Queued on the application-wide instance under the given tag.
        MainApp.getInstance().addToRequestQueue(postRequest, tag);
    }
}
