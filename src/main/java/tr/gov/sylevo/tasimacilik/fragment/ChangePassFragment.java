/*
 * Lets a logged-in customer change their password, then returns to the login screen on success.
 * onViewCreated runs setViews to find the fields, open the TCDD_PREFS preferences and read the
 * current user, then wires the button. The click handler validates the input, builds a JSON body
 * and calls sendChangePassRequest. That method posts the body and passes any non-null reply to
 * parseResponse. On success, the new password is saved under sifre, and the next local
 * old-password check compares against it.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.model.CrmMusteriDVO;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class ChangePassFragment extends Fragment {

    private EditText newPass;
    private EditText newPassAgain;
    private EditText oldPass;
    private RelativeLayout changePassButton;
    private CrmMusteriDVO loggedInUser;
    private Activity myActivity;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_pass, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setViews must run first, because the click handler uses the fields and preferences it
        // fills.
        setViews(view);
        setOnClickListeners();
    }

    private void setViews(View view) {
        newPass = view.findViewById(R.id.new_pass);
        newPassAgain = view.findViewById(R.id.new_pass_again);
        oldPass = view.findViewById(R.id.old_pass);
        changePassButton = view.findViewById(R.id.change_pass_button);
        myActivity = getActivity();
        progressBar = view.findViewById(R.id.progressBarLogin);

        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = myActivity.getSharedPreferences("TCDD_PREFS", 0);

        User currentUser = PreferencesManager.getUser(myActivity);
        // If no user is stored, loggedInUser stays null. The request body reads its e-mail, so a
        // user must be logged in before the button is used.
        if (currentUser != null) {
            loggedInUser = currentUser.crmMusteriDVO;
        }
    }

    private void setOnClickListeners() {
        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentPass = String.valueOf(oldPass.getText());
                String newPassValue = String.valueOf(newPass.getText());
                String newPassAgainValue = String.valueOf(newPassAgain.getText());

                try {
                    // The new password and its repeat must match exactly, case included, before
                    // anything else is checked.
                    if (newPassValue.equals(newPassAgainValue)) {
                        // The old password is checked locally only when a non-empty sifre value is
                        // stored. With none stored, the request goes out and the server decides.
                        if (!sharedPreferences.getString("sifre", "").isEmpty() && !currentPass.equals(sharedPreferences.getString("sifre", ""))) {
                            DialogManager.showWarning(myActivity, getString(R.string.title_warning), "Eski şifrenizi yanlış girdiniz. Lütfen tekrar deneyin");
                        } else {
                            JSONObject jsonReq = new JSONObject();

                            jsonReq.put("kanalKodu", "3");
                            jsonReq.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                            jsonReq.put("dil", Util.getDil());
                            jsonReq.put("ePosta", loggedInUser.getEposta());
                            jsonReq.put("eskiSfire", currentPass);
                            jsonReq.put("yeniSifre", newPassValue);

                            // The new value is passed along separately so that parseResponse can
                            // store it once the server accepts it.
                            sendChangePassRequest(jsonReq, Constant.URL_Change_Password, "crmSifreDegistir", newPassValue);
                        }
                    } else {
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning),
                                "Lütfen yeni şifre ve yeni şifre tekrar alanlarının aynı olduğundan emin olduktan sonra tekrar deneyin");
                    }
                } catch (JSONException error) {
                    // A JSON error is only printed: no dialog appears and no request is sent.
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts the progress view before queueing. Every callback path stops it: the null reply, the
     * finally after parsing, the network error, and a failed body encoding.
     */
    private void sendChangePassRequest(final JSONObject jsonReq, String url, String tag, final String newPassValue) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth jsonObjectReq = new StringRequestWithPublicAuth(Request.Method.POST,
                url, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }

                try {
                    // The finally below stops the progress view whether parsing succeeds or
                    // throws.
                    parseResponse(response, newPassValue);
                } catch (Exception e) {
                    DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                } finally {
                    Util.stopProcessView(progressBar, window);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only stops the progress view; no message is shown to the user.
                Util.stopProcessView(progressBar, window);
            }
        }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Serialises jsonReq as UTF-8. If encoding throws, the progress view is stopped
                // and an empty array is returned as the body.
                try {
                    String jsonString = jsonReq == null ? null : jsonReq.toString();
                    return jsonString == null ? null : jsonString.getBytes("utf-8");
                } catch (Exception ex) {
                    Util.stopProcessView(progressBar, window);
                    ex.printStackTrace();
                }
                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(jsonObjectReq, tag);
    }

    /**
     * A cevapKodu of 000, compared ignoring case, means success. Any other code shows a warning. A
     * JSON error in either branch is only printed.
     */
    private void parseResponse(JSONObject response, String newPassValue) {
        try {
            JSONObject resultObj = response.getJSONObject("cevapBilgileri");
            if (resultObj.getString("cevapKodu").equalsIgnoreCase("000")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("sifre", newPassValue);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();

                // Confirming this dialog dismisses it and swaps main_fragment for a new
                // LoginFragment, recorded on the back stack under LoginFragment.
                DialogManager.show(myActivity, getString(R.string.process_success), response.getJSONObject("cevapBilgileri").getString("cevapMsj"), 2, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // getActivity() is read only when the button is pressed, so the fragment
                        // must still be attached at that point.
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.main_fragment, new LoginFragment())
                                .addToBackStack("LoginFragment")
                                .commit();
                    }
                });

            } else {
                // On failure, cevapMsj and detay are read from the top level of the reply, not
                // from cevapBilgileri. If either is missing, the exception is only printed.
                DialogManager.showWarning(myActivity, response.getString("cevapMsj"), response.getString("detay"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
