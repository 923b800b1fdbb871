/*
 * Fetches the logged-in customer's subscription card data and lists it. onCreateView inflates the
 * layout, finds the progress bar and list view, and calls searchAkilliKart right away. That method
 * posts a JSON request. Its listener turns the abonmanBilgiDatas array into AbonmanlikKartiSearch
 * objects with Gson and hands them, with the progress bar, to a new AbonmanListAdapter set on the
 * list.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.AbonmanListAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.AbonmanlikKartiSearch;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithProgress;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class AbonmanBilgileri extends Fragment {

    private MenuActivity myActivity;
    /**
     * Starts empty; a successful reply replaces it rather than appending to it.
     */
    private List<AbonmanlikKartiSearch> abonmanlikList = new ArrayList<>();
    private AbonmanListAdapter abonmanListAdapter;
    private ListView abonmanListView;
    private ProgressBar progressBar;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MenuActivity, or this cast throws ClassCastException.
        myActivity = ((MenuActivity) getActivity());
        myActivity.disableSwipeDirection();

        view = inflater.inflate(R.layout.abonman_bilgileri, container, false);
        progressBar = view.findViewById(R.id.progressBarAbonman);
        abonmanListView = view.findViewById(R.id.abonman_list_view);

        // The request runs on every view creation, so returning to this fragment fetches the data
        // again.
        searchAkilliKart();

        return view;
    }

    private void searchAkilliKart() {
        // The body is encoded up front and passed to the request's constructor, rather than
        // produced in a getBody override.
        byte[] body = null;
        try {
            JSONObject jsonReq = new JSONObject();

            jsonReq.put("kanalKodu", "3");

            jsonReq.put("mobilWsDetay", Util.getMobilWsDetayJObj());

            jsonReq.put("dil", Util.getDil());

            // A stored user is required. If PreferencesManager.getUser returns null, this line
            // throws, the catch shows an error dialog, and no request is queued.
            jsonReq.put("musteriId", PreferencesManager.getUser(myActivity).crmMusteriDVO.getMusteriId());

            String jsonString = jsonReq == null ? null : jsonReq.toString();
            body = jsonString == null ? null : jsonString.getBytes("utf-8");
        } catch (Exception e) {
            DialogManager.showError(myActivity, getString(R.string.title_error), String.format(getString(R.string.content_request_error), "searchAkilliKart\u200b", e.getMessage()));
            e.printStackTrace();
            return;
        }

        StringRequestWithProgress jsonObjectReq = new StringRequestWithProgress(Request.Method.POST,
                "https://api.example/WebServisWeb/rest/EybisRestApplication/searchAkilliKart", new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                    return;
                }

                try {
                    JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                    // A reply counts as a failure only when cevapKodu is not 000 and there is no
                    // detay key. Code 000, or any code with detay present, goes on to parse the
                    // list. This return still runs the finally block.
                    if (!cevapBilgileri.getString("cevapKodu").equals("000") && !response.has("detay")) {
                        DialogManager.showWarning(myActivity, getString(R.string.cevap), cevapBilgileri.getString("cevapMsj"));
                        return;
                    }
                    JSONObject uyelikBilgileriWSData = response.getJSONObject("uyelikBilgileriWSData");
                    // The TypeToken subclass carries the generic ArrayList element type, so Gson
                    // builds AbonmanlikKartiSearch objects instead of maps.
                    abonmanlikList = new Gson().fromJson(uyelikBilgileriWSData.getJSONArray("abonmanBilgiDatas").toString(), new TypeToken<ArrayList<AbonmanlikKartiSearch>>() {
                    }.getType());

                    abonmanListAdapter = new AbonmanListAdapter(myActivity, abonmanlikList, progressBar);
                    abonmanListView.setAdapter(abonmanListAdapter);

                } catch (Exception e) {
                    DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Stops the progress view on every path through the try, including the warning
                    // return and parse errors.
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                }
            }
        }, myActivity, progressBar, body) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "API_USER:API_PASSWORD");
                return headers;
            }
        };

        MainApp.getInstance().addToRequestQueue(jsonObjectReq, "searchAkilliKart\u200b");
    }
}
