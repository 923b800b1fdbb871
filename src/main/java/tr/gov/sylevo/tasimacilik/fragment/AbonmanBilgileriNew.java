/*
 * Shows the logged-in customer's subscription cards and discount cards in two panes, switched by a
 * segmented control. When the view is created it binds the views, sets the header title and name,
 * and posts a search request built from the stored customer id. The response callback parses both
 * card arrays with Gson. It groups the discount cards by name into an ordered map and installs new
 * adapters on the list and the expandable list. The views and lists are fields shared between view
 * creation and that callback.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.AbonmanListAdapter;
import tr.gov.sylevo.tasimacilik.adapter.IndirimExpandableListAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.AbonmanlikKartiSearch;
import tr.gov.sylevo.tasimacilik.model.IndirimKarti;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithProgress;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class AbonmanBilgileriNew extends Fragment {

    private MenuActivity myActivity;
    private View view;
    private ProgressBar progressBar;
    private TextView adiSoyadi;
    private AbonmanListAdapter abonmanListAdapter;
    private IndirimExpandableListAdapter indirimExpandableListAdapter;
    private ExpandableListView indirimExpLv;
    /**
     * Replaced by a new list on each successful response, not added to.
     */
    private List<AbonmanlikKartiSearch> abonmanlikList = new ArrayList<>();
    private List<IndirimKarti> indirimBilgiList = new ArrayList<>();
    /**
     * Final map that is cleared and refilled on each response, so a repeated response does not
     * duplicate groups; LinkedHashMap keeps discount names in the order they first appear.
     */
    private final Map<String, List<IndirimKarti>> indirimListMap = new LinkedHashMap<>();
    private ListView abonmanListView;

    public AbonmanBilgileriNew() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // myActivity must be set before searchAkilliKart runs, because it reads the stored user
        // and shows dialogs through it; the cast throws ClassCastException if the host is not a
        // MenuActivity.
        myActivity = ((MenuActivity) getActivity());
        myActivity.disableSwipeDirection();
        myActivity.showTopLayout(getString(R.string.abonman_info));
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.abonman_bilgileri_new, container, false);
        progressBar = view.findViewById(R.id.progressBarAbonman);
        SegmentedButtonGroup segmentedButtonGroup = view.findViewById(R.id.rg_abonman_indirim);
        abonmanListView = view.findViewById(R.id.abonman_list_view);
        RelativeLayout layoutIndirim = view.findViewById(R.id.layout_indirim);
        indirimExpLv = view.findViewById(R.id.indirim_explv);
        adiSoyadi = view.findViewById(R.id.tv_ad_soyad);
        // Called only after every view lookup above, so the response callback always finds the
        // list views and progress bar bound.
        searchAkilliKart();
        User user = PreferencesManager.getUser(myActivity);
        adiSoyadi.setText(user.getCrmMusteriDVO().getAdSoyad());
        // The initial selection is made before the listener is attached, so it does not go through
        // the listener; the starting pane visibility comes from the layout.
        segmentedButtonGroup.setPosition(0, true);
        segmentedButtonGroup.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                // Position 0 shows the subscription list; any other position hides it and shows
                // the discount layout.
                if (position == 0) {
                    abonmanListView.setVisibility(View.VISIBLE);
                    layoutIndirim.setVisibility(View.GONE);
                } else {
                    abonmanListView.setVisibility(View.GONE);
                    layoutIndirim.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }

    private void searchAkilliKart() {
        byte[] searchAkilliKartRequestBody = null;
        try {
            JSONObject searchAkilliKartJObj = new JSONObject();
            searchAkilliKartJObj.put("kanalKodu", "3");
            searchAkilliKartJObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            searchAkilliKartJObj.put("dil", Util.getDil());
            // The customer id is read fresh from the stored user each time the body is built.
            searchAkilliKartJObj.put("musteriId", PreferencesManager.getUser(myActivity).getCrmMusteriDVO().getMusteriId());

            String requestBody = searchAkilliKartJObj.toString();
            // The body is sent as UTF-8 bytes; it would stay null only if toString returned null.
            searchAkilliKartRequestBody = requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure while building the body shows an error dialog naming the operation and
            // returns before a request is queued.
            DialogManager.showError(myActivity, getString(R.string.title_error), String.format(getString(R.string.content_request_error), "searchAkilliKart\u200b", e.getMessage()));
            e.printStackTrace();
            return;
        }

        StringRequestWithProgress searchAkilliKartReq = new StringRequestWithProgress(Request.Method.POST, "https://tickets.example/WebServisWeb/rest/EybisRestApplication/searchAkilliKart", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response only stops the progress view; no dialog is shown.
                if (response == null) {
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                } else {
                    try {
                        JSONObject cevapBilgileriJObj = response.getJSONObject("cevapBilgileri");
                        // The success branch runs when cevapKodu equals "000" or when the
                        // top-level object has a "detay" key; otherwise the server's cevapMsj is
                        // shown as a warning. A missing cevapBilgileri object throws and is
                        // handled by the catch below.
                        if (cevapBilgileriJObj.getString("cevapKodu").equals("000") || response.has("detay")) {
                            // If either array is missing under uyelikBilgileriWSData, getJSONArray
                            // throws before any adapter is set, so the views keep their previous
                            // adapters.
                            abonmanlikList = new Gson().fromJson(response.getJSONObject("uyelikBilgileriWSData").getJSONArray("abonmanBilgiDatas").toString(), new TypeToken<ArrayList<AbonmanlikKartiSearch>>() {
                            }.getType());
                            indirimBilgiList = new Gson().fromJson(response.getJSONObject("uyelikBilgileriWSData").getJSONArray("indirimBilgiDatas").toString(), new TypeToken<ArrayList<IndirimKarti>>() {
                            }.getType());

                            // Group discount cards by discount name
                            indirimListMap.clear();
                            for (IndirimKarti item : indirimBilgiList) {
                                // get returns null for a name not seen yet, which starts a new
                                // group. For example, cards named A, B, A give {A: [first, third],
                                // B: [second]}.
                                if (indirimListMap.get(item.indirimAdi) == null) {
                                    List<IndirimKarti> list = new ArrayList<>();
                                    list.add(item);
                                    indirimListMap.put(item.indirimAdi, list);
                                } else {
                                    indirimListMap.get(item.indirimAdi).add(item);
                                }
                            }
                            // New adapters are built on every successful response instead of
                            // updating the existing ones.
                            abonmanListAdapter = new AbonmanListAdapter(myActivity, abonmanlikList, progressBar);
                            abonmanListView.setAdapter(abonmanListAdapter);
                            indirimExpandableListAdapter = new IndirimExpandableListAdapter(getActivity(), indirimListMap, progressBar);
                            indirimExpLv.setAdapter(indirimExpandableListAdapter);
                        } else {
                            DialogManager.showWarning(myActivity, myActivity.getString(R.string.cevap), cevapBilgileriJObj.getString("cevapMsj"));
                        }
                    } catch (Exception e) {
                        DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), e.getMessage());
                        e.printStackTrace();
                    } finally {
                        // The finally block stops the progress view on the success, warning and
                        // exception paths alike.
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                    }
                }
            }
        }, myActivity, progressBar, searchAkilliKartRequestBody) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The request headers are only this single Authorization entry.
                Map<String, String> param = new HashMap<>();
                param.put("Authorization", "AUTH_USER_PLACEHOLDER:AUTH_PASSWORD_PLACEHOLDER");
                return param;
            }
        };
        // Queued on the app-wide request queue under the same tag string that the body-building
        // error message uses.
        MainApp.getInstance().addToRequestQueue(searchAkilliKartReq, "searchAkilliKart\u200b");
    }

}
