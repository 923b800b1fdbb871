/*
 * Loads the permit list for the signed-in user and shows it in a ListView. onCreateView disables
 * swiping on the host MenuActivity, binds the views and calls searchPermiBilgileri at once, so the
 * request goes out each time the view is created. The response callback parses permiList with Gson
 * into PermiItem objects and sets a new PermiListAdapter, which also receives the progress bar.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.PermiListAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.PermiItem;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithProgress;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class PermiBilgileri extends Fragment {

    private View view;
    private ProgressBar progressBar;
    private MenuActivity myActivity;
    private ListView permiListView;
    private PermiListAdapter permiListAdapter;
    /**
     * Starts empty and is replaced as a whole by the parsed list on each successful response.
     */
    private List<PermiItem> permiItemList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException unless the host is a MenuActivity.
        myActivity = (MenuActivity) getActivity();

        myActivity.disableSwipeDirection();

        view = inflater.inflate(R.layout.permi_bilgileri, container, false);
        progressBar = view.findViewById(R.id.progressBarPermi);
        permiListView = view.findViewById(R.id.permi_list_view);

        searchPermiBilgileri();

        return view;
    }

    private void searchPermiBilgileri() {
        JSONObject jsonReq;
        byte[] body;
        try {
            jsonReq = new JSONObject();

            jsonReq.put("kanalKodu", "3");
            jsonReq.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            jsonReq.put("dil", Util.getDil());
            // The sicil number comes from the stored user's crmMusteriDVO. Any exception while
            // reading it or building the body shows the error dialog below, and no request is
            // sent.
            jsonReq.put("sicilNo", PreferencesManager.getUser(myActivity).crmMusteriDVO.getPrmSicilNo());

            String requestBody = jsonReq.toString();
            body = requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            DialogManager.showError(myActivity, getString(R.string.title_error), String.format(getString(R.string.content_request_error), "searchPermiBilgileri", e.getMessage()));
            e.printStackTrace();
            return;
        }

        StringRequestWithProgress jsonObjectRequest = new StringRequestWithProgress(Request.Method.POST, Constant.URL_PermiSorgula, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response == null) {
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                    return;
                }

                try {
                    JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                    // Success means cevapKodu is "000" or the response carries a "detay" key. A
                    // missing cevapBilgileri object or permiList array throws JSONException and
                    // reaches the error dialog.
                    if (cevapBilgileri.getString("cevapKodu").equals("000") || response.has("detay")) {
                        Gson gson = new Gson();

                        permiItemList = gson.fromJson(response.getJSONArray("permiList").toString(), new TypeToken<ArrayList<PermiItem>>() {}.getType());

                        permiListAdapter = new PermiListAdapter(myActivity, permiItemList, progressBar);
                        permiListView.setAdapter(permiListAdapter);
                    } else {
                        // Otherwise the server's cevapMsj is shown as a warning and the list is
                        // left unchanged.
                        DialogManager.showWarning(myActivity, getString(R.string.cevap), cevapBilgileri.getString("cevapMsj"));
                    }
                } catch (Exception e) {
                    DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Stopping in finally covers success, warning and parse failure alike.
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                }

            }
        }, myActivity, progressBar, body);

        MainApp.getInstance().addToRequestQueue(jsonObjectRequest, "searchPermiBilgileri");
    }
}
