/*
 * Changes a logged-in user's password by posting the old and new passwords, with the stored user's
 * e-mail, to the password-change service. onViewCreated binds the views, reads the stored user and
 * the preferences file, and then attaches the button handler. The handler checks the input locally
 * and builds the request JSON, sendChangePassRequest posts it while the spinner runs, and
 * parseResponse reads the reply. The "sifre" preference is the state they share: the handler
 * compares it with the old password, and parseResponse rewrites it after success only when it
 * already holds a value. After a successful change, confirming the dialog pops this fragment off
 * the back stack.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.CrmMusteriDVO;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class ChangePassFragmentNew extends Fragment {
    private MenuActivity myActivity;
    private ProgressBar progressBar;
    private EditText oldPass, newPassAgain, newPass;
    private Button changePassButton;
    private SharedPreferences sharedPreferences;
    /**
     * Stays null when PreferencesManager has no stored user; otherwise its e-mail identifies the
     * account in the request.
     */
    private CrmMusteriDVO loggedInUser;

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; views are bound in onViewCreated, once the view exists.
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews(view);
        setOnClickListeners();
    }

    private void setViews(View view) {
        // Assigned here rather than in onCreateView, before the click handler and the request code
        // use it.
        myActivity = (MenuActivity) getActivity();
        myActivity.showTopLayout(getString(R.string.sifre_degis));
        newPass = view.findViewById(R.id.new_pass);
        newPassAgain = view.findViewById(R.id.new_pass_again);
        oldPass = view.findViewById(R.id.old_pass);
        changePassButton = view.findViewById(R.id.change_pass_button);
        progressBar = view.findViewById(R.id.progressBarLogin);
        // The same preferences file is read by the click handler and updated by parseResponse
        // through the "sifre" key.
        sharedPreferences = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);
        User user = PreferencesManager.getUser(myActivity);
        if(user != null){
            loggedInUser = user.crmMusteriDVO;
        }

    }

    private void setOnClickListeners() {
        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = String.valueOf(oldPass.getText());
                String newPasswordString = String.valueOf(newPass.getText());
                String newPassAgainString = String.valueOf(newPassAgain.getText());
                try {
                    // Checks run in order: first the two new-password fields must match, so "abc"
                    // against "abd" warns and sends nothing, and only then comes the stored
                    // old-password check.
                    if (!newPasswordString.equals(newPassAgainString)) {
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), "Lütfen yeni şifre ve yeni şifre tekrar alanlarının aynı olduğundan emin olduktan sonra tekrar deneyin");
                    // "sifre" is stored only with remember-me; without it the server checks the old password
                    } else if (!sharedPreferences.getString("sifre", "").isEmpty() && !oldPassword.equals(sharedPreferences.getString("sifre", ""))) {
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), "Eski şifrenizi yanlış girdiniz. Lütfen tekrar deneyin");
                    } else {
                        // The request carries the channel code, the mobilWsDetay object from Util,
                        // the language value, the account e-mail and both passwords.
                        JSONObject jsonReq = new JSONObject();
                        jsonReq.put("kanalKodu", "3");
                        jsonReq.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                        jsonReq.put("dil", Util.getDil());
                        jsonReq.put("ePosta", loggedInUser.getEposta());
                        jsonReq.put("eskiSfire", oldPassword);
                        jsonReq.put("yeniSifre", newPasswordString);


                        // The new password is passed separately so that parseResponse can store it
                        // once the server accepts the change.
                        sendChangePassRequest(jsonReq, Constant.URL_Change_Password, "crmSifreDegistir", newPasswordString);

                    }
                } catch (JSONException e) {
                    // A JSONException while building the request is only printed; no dialog
                    // appears and no request is sent.
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendChangePassRequest(final JSONObject jsonReq, String url,
                                       String tag, final String newPass) {
        final Window window = myActivity.getWindow();
        // Started before the request is queued; the null branch, the finally block and the error
        // listener each stop it.
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(
                Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (null == response) {
                            Util.stopProcessView(progressBar, window);
                            return;
                        }
                        try {

                            // parseResponse catches its own JSONException, so this catch only sees
                            // other runtime exceptions.
                            parseResponse(response, newPass);

                        } catch (Exception e) {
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
                // On a serialization failure the body becomes an empty array, not null, and the
                // spinner stops.
                byte[] body = null;
                try {
                    String json = jsonReq.toString();
                    body = json == null ? null : json.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                    body = new byte[0];
                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        MainApp.getInstance().addToRequestQueue(request,
                tag);
    }


    private void parseResponse(JSONObject jsonObject, String newPass) {

        try {
            // Success means cevapBilgileri.cevapKodu equals "000", ignoring case; a missing
            // cevapBilgileri throws JSONException, which is printed with no dialog.
            if (jsonObject.getJSONObject("cevapBilgileri").getString("cevapKodu").equalsIgnoreCase("000")) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Updates the saved password only if one was stored before, so stored "old1"
                // becomes the new value, while an empty or absent entry stays that way.
                if (!sharedPreferences.getString("sifre", "").isEmpty()) {
                    editor.putString("sifre", newPass);
                }
                editor.apply();
                DialogManager.show(myActivity, getString(R.string.process_success),
                        jsonObject.getJSONObject("cevapBilgileri").getString("cevapMsj"),
                        2, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // Runs after the user confirms the success dialog and returns to
                                // the previous screen on the back stack.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
            } else {
                // On failure, the warning's title and text come from cevapMsj and detay at the top
                // level of the reply; if either key is missing, the JSONException is only printed.
                DialogManager.showWarning(myActivity, jsonObject.getString("cevapMsj"), jsonObject.getString("detay"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
