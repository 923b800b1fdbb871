/*
 * Looks up a support request by identity number and tracking number, and lets the user open its
 * details. The search button checks both fields and the identity number, then getTalep() posts a
 * getTaskForWebTicket query and, on code 0, shows a one-row list built from the typed values.
 * Tapping that row calls getTalep(Basvuru), which sends the same query with the row's stored
 * values, copies the returned data into a BasvuruColculator and opens BasvuruEkle with it. Both
 * requests carry the sessionId and originatorMemberId read from the fragment arguments.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.BasvurularimAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.Basvuru;
import tr.gov.sylevo.tasimacilik.model.BasvuruColculator;
import tr.gov.sylevo.tasimacilik.request.StringRequestTalep;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * TCK ve takip numarası gönderilerek başvuruların sorgulandığı fragment. List<Basvurular> listesi oluşturuluyor ve geri dönen değere göre
 * ekranda listelenmesi sağlanıyor.
 */
public class BasvuruSorgula extends Fragment {
    /**
     * Backing list shared with basvurularimAdapter. It is changed in place and followed by
     * notifyDataSetChanged, so the adapter keeps seeing the same instance.
     */
    private List<Basvuru> basvuruList;
    private BasvurularimAdapter basvurularimAdapter;
    private EditText tcKimlikNo, takipNumarasi;
    private TextView talepAra, talepSayisi;
    private MenuActivity myActivity;
    private ProgressBar progressBar;
    private ListView listView;

    /**
     * Read from the arguments in onCreateView and sent inside the SP object of every request body.
     */
    private String sessionId;
    private int originatorMemberId;

    public BasvuruSorgula() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basvuru_sorgula, container, false);
        // The host is cast to MenuActivity, which this fragment needs for showTopLayout and later
        // for replaceFragmentWithBackStack.
        myActivity = (MenuActivity) getActivity();
        myActivity.showTopLayout(getString(R.string.talep_sorgulama));
        initViews(view);
        Bundle args = getArguments();
        // Requires arguments: a fragment created without them fails at this call.
        sessionId = args.getString("sessionId");
        originatorMemberId = args.getInt("originatorMemberId");
        talepAra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-blank after trimming. The identity number must then pass
                // Util.tcknKontrol before any request is sent. Otherwise the user gets a warning
                // or an error dialog instead.
                if (!tcKimlikNo.getText().toString().trim().equalsIgnoreCase("") && !takipNumarasi.getText().toString().trim().equalsIgnoreCase("")) {
                    if (Util.tcknKontrol(tcKimlikNo.getText().toString())) {
                        getTalep();
                    } else
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_tcno));
                } else
                    DialogManager.showError(
                            myActivity,
                            getResources().getString(R.string.title_error),
                            getResources().getString(R.string.content_warning_all_required_fields)
                    );
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        tcKimlikNo = view.findViewById(R.id.tcKimlikNo);
        takipNumarasi = view.findViewById(R.id.takipNumarasi);
        talepAra = view.findViewById(R.id.talepAra);
        talepSayisi = view.findViewById(R.id.talepSayisi);
        listView = view.findViewById(R.id.lv_basvurlar);
        basvuruList = new ArrayList<>();
        // Created after myActivity is assigned in onCreateView, because the adapter receives the
        // activity.
        basvurularimAdapter = new BasvurularimAdapter(myActivity, basvuruList);
        listView.setAdapter(basvurularimAdapter);
        // A row tap queries again with that row's stored identity and tracking numbers, not with
        // the current field contents.
        basvurularimAdapter.setOnItemCliskListener(new BasvurularimAdapter.OnItemCliskListener() {
            @Override
            public void basvuruSecinizClickListener(Basvuru basvuru) {
                getTalep(basvuru);
            }
        });
    }

    /**
     * Talep sorgulama requesti. Gönderilen parametrelere göre talep bilgileri geri dönüyor.
     **/
    private void getTalep() {
        StringRequestTalep jsonObjectRequest;
        String tag_json_obj;
        tag_json_obj = "getTaskForWebTicket";
        final Window window = myActivity.getWindow();
        // The progress view started here is stopped on each path: a null response, the finally
        // block, the error listener, or a failure while building the body.
        Util.startProcessView(progressBar, window);
        jsonObjectRequest = new StringRequestTalep(Request.Method.POST, "https://support-api.example/http",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response ends the request quietly and leaves the list as it was.
                        if (response == null) {
                            Util.stopProcessView(progressBar, window);
                            return;
                        }
                        try {
                            // The code is compared as a string, so only the exact value 0 counts
                            // as a found request.
                            if (response.getString("code").equals("0")) {
                                basvuruList.clear();
                                // The row is built from the field contents at response time, not
                                // from the response body. A success therefore gives one row and a
                                // count of 1.
                                Basvuru basvuru = new Basvuru(tcKimlikNo.getText().toString(), takipNumarasi.getText().toString(), "", "");
                                basvuruList.add(basvuru);
                                basvurularimAdapter.notifyDataSetChanged();
                                talepSayisi.setText(String.format(getString(R.string.talep_sayisi), "1"));
                                talepSayisi.setVisibility(View.VISIBLE);
                            } else {
                                // Any other code clears earlier results and hides the count, so a
                                // failed search leaves no old row behind.
                                basvuruList.clear();
                                basvurularimAdapter.notifyDataSetChanged();
                                talepSayisi.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // A missing code key ends up here, and its message is shown in an
                            // error dialog.
                            DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        } finally {
                            Util.stopProcessView(progressBar, window);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only stop the progress view. The list keeps its previous contents.
                Util.stopProcessView(progressBar, window);
            }
        }, myActivity) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body holds an action, an SP object with session fields, and a params
                    // object with the identity and tracking numbers. The fields are read when the
                    // queue asks for the body.
                    JSONObject postdata = new JSONObject();
                    postdata.put("action", "getTaskForWebTicket");
                    // Parsing the literal keeps proxyMemberId present with a JSON null. Calling
                    // put with a null value would remove the key instead.
                    JSONObject json = new JSONObject("{\"proxyMemberId\": null}");
                    json.put("currentCompanyId", 602);
                    json.put("originatorMemberId", originatorMemberId);
                    json.put("sessionId", sessionId);
                    json.put("platform", "webTicket");
                    // Language is en only when Util.getDil() returns 1. Any other value sends tr.
                    if (Util.getDil() == 1)
                        json.put("language", "en");
                    else
                        json.put("language", "tr");
                    postdata.put("SP", json);
                    JSONObject paramsObj = new JSONObject();
                    paramsObj.put("identityNumber", tcKimlikNo.getText().toString());
                    // The tracking number is sent as an int. Non-numeric input, or a value above
                    // Integer.MAX_VALUE such as 3000000000, throws NumberFormatException and lands
                    // in the catch below.
                    paramsObj.put("trackingNumber", Integer.parseInt(takipNumarasi.getText().toString().trim()));
                    postdata.put("params", paramsObj);
                    String requestBody = postdata.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    // Stops the progress view, reports the action name and the message in a
                    // dialog, then returns null as the body.
                    Util.stopProcessView(progressBar, window);
                    DialogManager.showError(
                            myActivity,
                            getString(R.string.title_error),
                            String.format(getString(R.string.content_request_error), "getTaskForWebTicket", e.getMessage())
                    );
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Both lookups are queued under the same tag, getTaskForWebTicket.
        MainApp.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }

    /**
     * Talep sorgulama requesti. Gönderilen parametrelere göre talep bilgileri geri dönüyor.
     **/
    private void getTalep(final Basvuru basvuru) {
        // Uses the same endpoint, tag and body layout as getTalep(). Only the source of the params
        // and the handling of a successful response differ.
        StringRequestTalep jsonObjectRequest;
        String tag_json_obj;
        tag_json_obj = "getTaskForWebTicket";
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        jsonObjectRequest = new StringRequestTalep(Request.Method.POST, "https://support-api.example/http",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, window);
                            return;
                        }
                        try {
                            if (response.getString("code").equals("0")) {
                                // Each key below is read with getString, so a missing one throws.
                                // Navigation is then skipped and an error dialog shows the
                                // message.
                                JSONObject jsonObject = response.getJSONObject("data");
                                BasvuruColculator basvuruColculator = new BasvuruColculator();
                                BasvuruEkle basvuruEkle = new BasvuruEkle();
                                Bundle args = new Bundle();

                                // Copies nine string fields from data into the model that is
                                // handed to BasvuruEkle.
                                basvuruColculator.setTaskStatusDescription(jsonObject.getString("taskStatusDescription"));
                                basvuruColculator.setCollocutorTitle(jsonObject.getString("collocutorTitle"));
                                basvuruColculator.setCollocutorIdentityNumber(jsonObject.getString("collocutorIdentityNumber"));
                                basvuruColculator.setCollocutorBirthdate(jsonObject.getString("collocutorBirthdate"));
                                basvuruColculator.setCollocutorPhoneNumber(jsonObject.getString("collocutorPhoneNumber"));
                                basvuruColculator.setCollocutorEmailAddress(jsonObject.getString("collocutorEmailAddress"));
                                basvuruColculator.setLocationAddress(jsonObject.getString("locationAddress"));
                                basvuruColculator.setSubject(jsonObject.getString("subject"));
                                basvuruColculator.setContent(jsonObject.getString("content"));

                                args.putSerializable("basvuruColculator", basvuruColculator);
                                basvuruEkle.setArguments(args);
                                // Opens BasvuruEkle on the back stack under the tag BASVURU_EKLE,
                                // so Back returns to this list.
                                myActivity.replaceFragmentWithBackStack(basvuruEkle, "BASVURU_EKLE");
                                Util.stopProcessView(progressBar, window);
                            }
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // On a code other than 0, this stop is the only thing that runs, and
                            // the user stays on the list with no message.
                            Util.stopProcessView(progressBar, window);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, window);
            }
        }, myActivity) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject postdata = new JSONObject();
                    postdata.put("action", "getTaskForWebTicket");
                    JSONObject json = new JSONObject("{\"proxyMemberId\": null}");
                    json.put("currentCompanyId", 602);
                    json.put("originatorMemberId", originatorMemberId);
                    json.put("sessionId", sessionId);
                    json.put("platform", "webTicket");
                    if (Util.getDil() == 1)
                        json.put("language", "en");
                    else
                        json.put("language", "tr");
                    postdata.put("SP", json);
                    JSONObject paramsObj = new JSONObject();
                    paramsObj.put("identityNumber", basvuru.getIdentity());
                    // Parses the stored tracking string again. Non-numeric text throws and is
                    // handled by the catch below, which sends a null body.
                    paramsObj.put("trackingNumber", Integer.parseInt(basvuru.getTracking().trim()));
                    postdata.put("params", paramsObj);
                    String requestBody = postdata.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    DialogManager.showError(
                            myActivity,
                            getString(R.string.title_error),
                            String.format(getString(R.string.content_request_error), "getTaskForWebTicket", e.getMessage())
                    );
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }
}
