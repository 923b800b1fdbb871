/*
 * Lists the applications saved on the device and looks up one application's details on a helpdesk
 * service, opening them in a detail screen. On view creation it posts an authentication request
 * whose reply fills sessionId and originatorMemberId, which later lookups and the add screen read
 * from these fields. onResume rebuilds the list from BasvuruDB on every resume. Tapping a row and
 * submitting the query bottom sheet both lead to getTalep, which on code "0" turns the reply's
 * data into a BasvuruColculator and replaces this fragment with BasvuruGoster. Both requests share
 * one progress bar and stop it in each callback path.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.BasvurularimAdapter;
import tr.gov.sylevo.tasimacilik.database.BasvuruDB;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.Basvuru;
import tr.gov.sylevo.tasimacilik.model.BasvuruColculator;
import tr.gov.sylevo.tasimacilik.request.StringRequestTalep;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class BasvurularimFragment extends Fragment {

    /**
     * The cast in onCreateView fails with ClassCastException if the host is not a MenuActivity,
     * which supplies showTopLayout and replaceFragmentWithBackStack.
     */
    private MenuActivity myActivity;
    /**
     * Set only by the authanticate success callback; until that reply arrives, sessionId is null
     * and originatorMemberId is 0, and getTalep and the add-screen arguments send them unchanged.
     */
    private String sessionId;
    private int originatorMemberId;

    /**
     * Held as a field so getTalep can close the query sheet after a successful lookup; it is null
     * until the sheet is first opened and is replaced by a new dialog each time it opens.
     */
    private BottomSheetDialog bottomDailog;
    private BasvurularimAdapter basvurularimAdapter;
    private ListView lv_basvurular;
    private LinearLayout kayit_yok;
    private TextView textViewAddTalep;
    private ProgressBar progressBar;

    /**
     * Used only by the query sheet's confirm button to hide the soft keyboard.
     */
    private InputMethodManager imm;
    private TextView tv_sorgula;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cozum_merkezi, container, false);

        myActivity = (MenuActivity) getActivity();

        myActivity.showTopLayout(getString(R.string.requests));
        // initViews must run before authanticate, because authanticate starts progressBar and
        // initViews is what assigns it.
        initViews(view);
        authanticate();

        tv_sorgula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTalepSorgula();
            }
        });

        textViewAddTalep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideKeyboard(myActivity, true);
                // The arguments carry the session values as they stand when the row is tapped, so
                // a tap before the authentication reply passes null and 0.
                BasvuruEkle basvuruEkle = new BasvuruEkle();
                Bundle extras = new Bundle();
                extras.putSerializable("sessionId", sessionId);
                extras.putSerializable("originatorMemberId", originatorMemberId);
                basvuruEkle.setArguments(extras);
                myActivity.replaceFragmentWithBackStack(basvuruEkle, "BASVURU_EKLE");

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume, not once, so the list shows the store's current contents whenever
        // this screen comes back; a new adapter and click listener are built each time.
        List<Basvuru> basvuruList = BasvuruDB.getAllBasvurular(myActivity);
        // An empty store shows the kayit_yok placeholder and hides the list; any entry reverses
        // the two.
        if (basvuruList.size() > 0) {
            kayit_yok.setVisibility(View.GONE);
            lv_basvurular.setVisibility(View.VISIBLE);
            basvurularimAdapter = new BasvurularimAdapter(myActivity, basvuruList);
            lv_basvurular.setAdapter(basvurularimAdapter);

            basvurularimAdapter.setOnItemCliskListener(new BasvurularimAdapter.OnItemCliskListener() {
                @Override
                public void basvuruSecinizClickListener(Basvuru basvuru) {
                    // The stored application goes to getTalep as it is, so its identity and
                    // tracking values become the lookup parameters.
                    getTalep(basvuru);
                }
            });

        } else {
            kayit_yok.setVisibility(View.VISIBLE);
            lv_basvurular.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        lv_basvurular = view.findViewById(R.id.lv_basvurlar);
        kayit_yok = view.findViewById(R.id.kayit_yok);
        textViewAddTalep = view.findViewById(R.id.textViewAddTalep);
        tv_sorgula = view.findViewById(R.id.talepSorgulama);
        // myActivity is already set at this point, since onCreateView assigns it before calling
        // initViews.
        imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void showTalepSorgula() {
        // Inflated with no parent because setContentView at the end supplies the dialog's
        // container.
        final View bottomSheetView = LayoutInflater.from(myActivity).inflate(R.layout.dialog_talep_sorgula, null);
        bottomDailog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        bottomDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final EditText tcKimlikNo = bottomSheetView.findViewById(R.id.tcKimlikNo);
        final EditText takipNumarasi = bottomSheetView.findViewById(R.id.takipNumarasi);
        final TextView tv_iptal = bottomSheetView.findViewById(R.id.tv_iptal);
        final TextView tv_tamam = bottomSheetView.findViewById(R.id.tv_tamam);
        ImageView close_btn = bottomSheetView.findViewById(R.id.close_btn);


        tv_iptal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDailog.dismiss();
            }
        });

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDailog.dismiss();
            }
        });

        tv_tamam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears focus and hides the keyboard opened by the two fields before any warning
                // dialog or screen change follows.
                View focusedWindow = myActivity.getCurrentFocus();
                if (focusedWindow != null) {
                    focusedWindow.clearFocus();
                    imm.hideSoftInputFromWindow(focusedWindow.getWindowToken(), 0);
                }

                // Both fields are required after trimming, so whitespace-only input such as "   "
                // trims to "" and shows the required-fields error without sending anything.
                if (tcKimlikNo.getText().toString().trim().equalsIgnoreCase("")
                        || takipNumarasi.getText().toString().trim().equalsIgnoreCase(""))
                    DialogManager.showError(myActivity,
                            getResources().getString(R.string.title_error),
                            getResources().getString(R.string.content_warning_all_required_fields));
                else {
                    // The identity check receives the raw field text, not the trimmed value.
                    if (!Util.tcknKontrol(tcKimlikNo.getText().toString())) {
                        DialogManager.showWarning(myActivity,
                                getString(R.string.title_warning),
                                getString(R.string.warning_yanlis_tcno));
                    } else {
                        // Builds a temporary Basvuru from the two entered values with empty
                        // strings for the other two arguments; it is not written to BasvuruDB
                        // here, and the sheet stays open until getTalep succeeds.
                        Basvuru basvuru = new Basvuru(tcKimlikNo.getText().toString(),
                                takipNumarasi.getText().toString(), "", "");

                        getTalep(basvuru);
                    }

                }
            }
        });

        bottomDailog.setContentView(bottomSheetView);
        bottomDailog.show();
    }

    private void authanticate() {
        final Window window = myActivity.getWindow();
        // Starts the shared spinner; the null-response branch, the finally block and the error
        // listener each stop it again.
        Util.startProcessView(progressBar, window);
        StringRequestTalep request = new StringRequestTalep(
                Request.Method.POST, "https://helpdesk.example/http",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null reply only stops the spinner; the session fields stay unset.
                        if (null == response) {
                            Util.stopProcessView(progressBar, window);
                            return;
                        }
                        try {
                            String code = response.getString("code");
                            // Only code "0" stores the session values; any other code leaves them
                            // unchanged with no message, and the finally block stops the spinner.
                            if (code.equals("0")) {
                                JSONObject member = response.getJSONObject("data").getJSONObject("member");
                                sessionId = member.getString("sessionId");
                                originatorMemberId = member.getInt("id");

                                Util.stopProcessView(progressBar, window);
                            }
                        } catch (Exception e) {
                            // Reached when a key such as data, member, sessionId or id is missing
                            // or has the wrong type; the exception's message is shown as the error
                            // text.
                            DialogManager.showError(myActivity,
                                    getString(R.string.title_error),
                                    e.getMessage());
                            e.printStackTrace();
                        } finally {
                            Util.stopProcessView(progressBar, window);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures only stop the spinner, so the session fields
                        // stay at null and 0 and no dialog appears.
                        Util.stopProcessView(progressBar, window);
                    }
                },
                myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;

                JSONObject jsonReq = null;
                try {
                    jsonReq = new JSONObject();
                    jsonReq.put("action", "authenticateMemberForWebTicket");
                    jsonReq.put("params", new JSONObject());
                    JSONObject SP = new JSONObject();
                    SP.put("currentCompanyId", 602);
                    SP.put("platform", "webTicket");
                    // Util.getDil() returning 1 selects "en"; any other value, such as 0, selects
                    // "tr".
                    if (Util.getDil() == 1) {
                        SP.put("language", "en");
                    } else {
                        SP.put("language", "tr");
                    }
                    jsonReq.put("SP", SP);
                    String jsonString = jsonReq.toString();
                    body = jsonString == null ? null : jsonString.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    DialogManager.showError(myActivity,
                            getString(R.string.title_error),
                            String.format(getString(R.string.content_request_error),
                                    "authenticateMemberForWebTicket", e.getMessage()));
                    e.printStackTrace();
                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // The request goes onto the app-wide queue under the action name as its tag.
        MainApp.getInstance().addToRequestQueue(request,
                "authenticateMemberForWebTicket");


    }

    /**
     * Posts getTaskForWebTicket with the session values from authanticate and the given
     * application's identity and tracking number, then opens the detail screen when the reply
     * succeeds.
     */
    private void getTalep(final Basvuru basvuru) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestTalep request = new StringRequestTalep(
                Request.Method.POST, "https://helpdesk.example/http",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (null == response) {
                            Util.stopProcessView(progressBar, window);
                            return;
                        }
                        try {
                            String code = response.getString("code");
                            if (code.equals("0")) {
                                // On code "0", the whole data object is converted back to a JSON
                                // string and parsed by Gson into BasvuruColculator, then passed to
                                // BasvuruGoster as a Serializable argument.
                                BasvuruGoster basvuruGoster = new BasvuruGoster();
                                Bundle extras = new Bundle();
                                extras.putSerializable("basvuruColculator", new Gson().fromJson(response.getJSONObject("data").toString(), BasvuruColculator.class));
                                basvuruGoster.setArguments(extras);
                                myActivity.replaceFragmentWithBackStack(basvuruGoster, "BASVURU_GOSTER");

                                // Row taps never create the sheet, so the null check comes before
                                // isShowing; the sheet is dismissed only when it was opened and is
                                // still visible.
                                if (bottomDailog != null) {
                                    if (bottomDailog.isShowing()) {
                                        bottomDailog.dismiss();
                                    }
                                }

                                Util.stopProcessView(progressBar, window);
                            }
                        } catch (Exception e) {
                            // Reached when data is missing or Gson cannot map it; the exception
                            // message becomes the dialog text and no screen change happens.
                            DialogManager.showError(myActivity,
                                    getString(R.string.title_error),
                                    e.getMessage());
                            e.printStackTrace();
                        } finally {
                            Util.stopProcessView(progressBar, window);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, window);
                    }
                },
                myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;

                JSONObject jsonReq = null;
                try {
                    jsonReq = new JSONObject();
                    jsonReq.put("action", "getTaskForWebTicket");
                    // Parsing a literal keeps proxyMemberId in the output as JSON null; in
                    // org.json, put with a Java null removes the key instead.
                    JSONObject SP = new JSONObject("{\"proxyMemberId\": null}");
                    SP.put("currentCompanyId", 602);
                    SP.put("originatorMemberId", originatorMemberId);
                    SP.put("sessionId", sessionId);
                    SP.put("platform", "webTicket");
                    if (Util.getDil() == 1) {
                        SP.put("language", "en");
                    } else {
                        SP.put("language", "tr");
                    }
                    jsonReq.put("SP", SP);

                    JSONObject params = new JSONObject();
                    params.put("identityNumber", basvuru.getIdentity());
                    // The tracking text is trimmed and sent as an integer, so " 1234 " becomes
                    // 1234; non-numeric text throws NumberFormatException, and the catch below
                    // stops the spinner, shows an error naming getTaskForWebTicket and returns a
                    // null body.
                    params.put("trackingNumber", Integer.parseInt(basvuru.getTracking().trim()));
                    jsonReq.put("params", params);

                    String jsonString = jsonReq.toString();
                    body = jsonString == null ? null : jsonString.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    DialogManager.showError(myActivity,
                            getString(R.string.title_error),
                            String.format(getString(R.string.content_request_error),
                                    "getTaskForWebTicket", e.getMessage()));
                    e.printStackTrace();
                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(request,
                "getTaskForWebTicket");

    }
}
