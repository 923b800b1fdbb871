/*
 * Shows a member login screen inside MenuActivity, checks the entered e-mail and password, posts
 * them as JSON to the login endpoint and, when the reply reports success, stores the returned user
 * data before leaving the screen. onViewCreated runs setViews, attaches the click handlers and
 * prefills both fields from saved preferences. The login button calls setRequiredFieldsAndCheck,
 * which calls sendRegisterRequest, whose listener passes the JSON reply to parseLoginResponse. The
 * forgot-password link opens a bottom sheet whose OK button builds a request for sendRequest, and
 * that reply goes to parseResponse. Both request paths show the progress view before queueing and
 * hide it in their response and error callbacks.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.database.Kisiler;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.CrmMusteriDVO;
import tr.gov.sylevo.tasimacilik.model.Yolcu;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class LoginFragmentNew extends Fragment {
    private View viewGlobal;
    private EditText sifre;
    private EditText eposta;
    private Button butonGiris;
    private TextView forgotPass;
    private TextView newMember;
    private SwitchCompat switchCompat;
    /**
     * Assigned in setViews by casting the host activity, so the fragment must be hosted by a
     * MenuActivity or that cast throws ClassCastException.
     */
    private MenuActivity myActivity;
    private ProgressBar progressBar;
    private User userSaved;
    private OnFragmentInteractionListener mListener;
    private SharedPreferences pref;
    /**
     * Hold the trimmed values from the most recent login attempt; showForgetPassDialog prefills
     * its e-mail field from epostaT, which stays null until the login button has been pressed
     * once.
     */
    String epostaT;
    String sifreT;

    public LoginFragmentNew() {

    }

    /**
     * The arguments bundle is created empty; neither parameter is placed in it.
     */
    public static LoginFragmentNew newInstance(String param1, String param2) {
        LoginFragmentNew fragment = new LoginFragmentNew();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_new, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setViews must run first because it assigns myActivity and the view fields that the
        // listeners and the prefill below use.
        setViews(view);
        setOnClickListeners(view);

        // Reads the same preferences file that parseLoginResponse writes when the remember switch
        // is on; missing keys yield empty strings, so the fields start blank after a successful
        // login with the switch off.
        SharedPreferences sp = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);

        eposta.setText(sp.getString("eposta", ""));
        sifre.setText(sp.getString("sifre", ""));
    }

    private void setOnClickListeners(View view) {
        newMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the content of main_fragment with the registration screen and adds the
                // transaction to the back stack, so Back returns to this login screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new NewUserFragment()).addToBackStack("UserFragment").commit();
            }
        });

        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgetPassDialog();
            }
        });

        butonGiris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequiredFieldsAndCheck();
            }
        });

    }

    private void setViews(View view) {
        myActivity = ((MenuActivity) getActivity());
        myActivity.showTopLayout(getString(R.string.member_login));
        sifre = view.findViewById(R.id.etPass);
        eposta = view.findViewById(R.id.etEmail);
        butonGiris = view.findViewById(R.id.btn_giris_yap);
        forgotPass = view.findViewById(R.id.tv_forget_pass);
        newMember = view.findViewById(R.id.tv_new_member);
        switchCompat = view.findViewById(R.id.beniHatirlaSwitch);

        // The underline span runs from 0 to the full length, so the whole label is underlined.
        SpannableString spannable = new SpannableString(getString(R.string.new_member));
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
        newMember.setText(spannable);

        SpannableString spannable2 = new SpannableString(getString(R.string.forgot_password));
        spannable2.setSpan(new UnderlineSpan(), 0, spannable2.length(), 0);
        forgotPass.setText(spannable2);

        myActivity.showTopLayout(getString(R.string.member_login));
        progressBar = view.findViewById(R.id.progressBar);
        // Cached so that parseResponse can clear the saved credentials without looking up the
        // preferences again.
        pref = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Üye Girişi kontrolü (Gerekli alanlar)
     */
    private void setRequiredFieldsAndCheck() {
        sifreT = sifre.getText().toString().trim();
        epostaT = eposta.getText().toString().trim();

        if (sifreT.equalsIgnoreCase("") || epostaT.equalsIgnoreCase("")) {
            // zorunlu alanlar doldurulmadığından işleme devam edilemez
            DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.content_warning_all_required_fields));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(epostaT).matches()) {
            // girilen e posta adresi formatı uygun değilken işleme devam edilemez
            DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.e_posta_mismatch));
        } else {
            sendRegisterRequest(epostaT, sifreT);
        }

    }

    //region Request - Üye Girişi İsteği
    private void sendRegisterRequest(final String eposta, final String sifre) {
        // The window is captured once so that every callback below stops the same progress view
        // that was started here.
        final Window w = myActivity.getWindow();

        Util.startProcessView(progressBar, w);

        StringRequestWithPublicAuth req = new StringRequestWithPublicAuth(
                Request.Method.POST, Constant.URL_Oturum_Ac,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response == null) {
                                Util.stopProcessView(progressBar, w);
                            } else {
                                // Stopped before parsing, so the progress view is already gone
                                // when parseLoginResponse shows its dialogs. JSON errors are
                                // caught inside parseLoginResponse, so the catch below only sees
                                // other exceptions, such as ones from hideKeyboard.
                                Util.stopProcessView(progressBar, w);

                                Util.hideKeyboard(myActivity, true);

                                //Parse
                                parseLoginResponse(response, eposta, sifre);
                            }
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                            Util.stopProcessView(progressBar, w);
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, w);
            }
        }, myActivity) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley calls this to get the body, which is built from the final eposta and
                // sifre parameters rather than from the EditText fields. Any exception yields an
                // empty body and stops the progress view instead of failing the request.
                try {
                    JSONObject jObj = new JSONObject();

                    jObj.put("kanalKodu", "3");
                    jObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    jObj.put("dil", Util.getDil());
                    jObj.put("email", eposta);
                    jObj.put("sifre", sifre);

                    String requestBody = jObj.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception ex) {
                    Util.stopProcessView(progressBar, w);
                    ex.printStackTrace();
                    return new byte[0];
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Adding request to request queue
        MainApp.getInstance().addToRequestQueue(req, "crmOturumAc");
    }
    //endregion

    private void parseLoginResponse(JSONObject jObj, String eposta, String sifre) {
        try {
            // getInt throws JSONException when crmOturumSonuc is missing or not numeric; that
            // exception is only logged below, so no dialog appears. Only the value 1 counts as
            // success, and any other number, such as 0 or 2, shows the login-failed warning.
            int sonuc = jObj.getInt("crmOturumSonuc");
            if (sonuc == 1) {

                // The remember switch decides whether the credentials are stored for the prefill
                // in onViewCreated or removed. A failed login changes neither.
                if (switchCompat.isChecked()) {
                    SharedPreferences sp = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("eposta", eposta);
                    editor.putString("sifre", sifre);
                    editor.apply();
                } else {
                    SharedPreferences sp = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);
                    sp.edit().remove("eposta").remove("sifre").apply();
                }

                // The entire reply JSON is stored as the current user before the success dialog
                // appears.
                PreferencesManager.setUser(myActivity, jObj.toString());

                //Girişin başarılı olduğunu kullanıcıya bildirir
                DialogManager.show(myActivity, getString(R.string.success_login), getString(R.string.did_login), 2, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // Popping the back stack returns to the screen that opened the login.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.login_failed));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies customer fields into a Yolcu and inserts it through Kisiler. The TC flag is true only
     * when the TCKN is non-null and non-empty: null or "" give false, and "123" gives true. A
     * negative id from insertYolcu is treated as a failed insert and shown as an error.
     */
    private void saveYolcu(CrmMusteriDVO MusteriDVO) {
        Yolcu yolcuDAO = new Yolcu();

        yolcuDAO.setAd(MusteriDVO.getAd());
        yolcuDAO.setSoyad(MusteriDVO.getSoyad());

        if (MusteriDVO.getTckn() != null) {
            yolcuDAO.setTC(!MusteriDVO.getTckn().isEmpty());
        } else {
            yolcuDAO.setTC(false);
        }

        yolcuDAO.setTckn(MusteriDVO.getTckn());
        yolcuDAO.setPasaportNo(MusteriDVO.getPasaportNo());
        yolcuDAO.setCepTel(MusteriDVO.getCepTelNo());
        yolcuDAO.setePosta(MusteriDVO.getEposta());
        yolcuDAO.setDogumTarihi(MusteriDVO.getDogumTar());

        long id = Kisiler.insertYolcu(getContext(), yolcuDAO);

        //Yolcu Veritabanına kaydedilirken hata oluşursa
        if (id < 0) {
            DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.error_occured));
        }

    }

    /**
     * Forwards the URI only while a listener is set; onDetach clears the listener.
     */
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
        // Clearing the listener prevents callbacks into a host that is no longer attached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void showForgetPassDialog() {
        // Inflated with a null parent because the bottom sheet supplies the container when
        // setContentView is called below.
        View view = LayoutInflater.from(myActivity).inflate(R.layout.dialog_forgot_pass, null);
        BottomSheetDialog dialog;

        dialog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        // requestWindowFeature has to be called before content is set and the dialog is shown,
        // which is why it precedes setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView titleText = view.findViewById(R.id.titleTV);
        final EditText eposta = view.findViewById(R.id.etEmail);
        TextView okButton = view.findViewById(R.id.tv_tamam);
        TextView iptalButton = view.findViewById(R.id.tv_iptal);
        iptalButton.setOnClickListener(v -> dialog.dismiss());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String epostaText = String.valueOf(eposta.getText()).trim();
                try {
                    // Only emptiness is checked here, not e-mail format. The body sends the
                    // address under the key ePosta, while the login body uses email.
                    if (!epostaText.equalsIgnoreCase("")) {
                        JSONObject jObj = new JSONObject();

                        jObj.put("kanalKodu", "3");
                        jObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                        jObj.put("dil", Util.getDil());
                        jObj.put("ePosta", epostaText);

                        sendRequest(jObj, Constant.URL_CrmSifremiUnuttum, "crmSifremiUnuttum");
                        // The sheet closes as soon as the request is queued; the progress bar that
                        // sendRequest starts belongs to the fragment layout, not to the sheet.
                        dialog.dismiss();
                    } else
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), "E-posta alanı doldurulmadan işleme devam edilemez.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

        // Prefills the sheet with the e-mail from the last login attempt; before any attempt
        // epostaT is null.
        eposta.setText(epostaT);

        dialog.setContentView(view);
        dialog.show();
    }

    //region Request
    private void sendRequest(final JSONObject jsonReq, String URL, String TAG) {
        final Window w = myActivity.getWindow();

        // Follows the same pattern as sendRegisterRequest, but the body comes ready-made from the
        // caller and the tag comes from the TAG parameter.
        Util.startProcessView(progressBar, w);

        StringRequestWithPublicAuth req = new StringRequestWithPublicAuth(Request.Method.POST, URL,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, w);
                            return;
                        }

                        // The finally block stops the progress view whether parseResponse
                        // completes or throws; the null check above stops it on its own path
                        // before returning.
                        try {
                            //Parse
                            parseResponse(response);
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        } finally {
                            Util.stopProcessView(progressBar, w);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, w);

            }
        }, myActivity) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encoded as UTF-8 to match the charset declared in getBodyContentType.
                    String requestBody = jsonReq.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception ex) {
                    Util.stopProcessView(progressBar, w);
                    ex.printStackTrace();
                    return new byte[0];
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Adding request to request queue
        MainApp.getInstance().addToRequestQueue(req, TAG);
        //endregion

    }

    private void parseResponse(JSONObject jObj) {
        // The saved e-mail and password are overwritten with empty strings before the reply is
        // inspected, whatever the result code, so onViewCreated then prefills blank fields.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("eposta", "");
        editor.putString("sifre", "");
        editor.apply();

        try {
            JSONObject cevapBilgileri = jObj.getJSONObject("cevapBilgileri");
            String cevapKodu = cevapBilgileri.getString("cevapKodu");

            // Only the code "000" is treated as success, and its message comes from
            // cevapBilgileri.cevapMsj. For any other code the warning reads cevapMsj and detay
            // from the top level of the reply; if either key is missing, getString throws and the
            // exception is only logged.
            if (cevapKodu.equalsIgnoreCase("000")) {
                DialogManager.show(myActivity, getString(R.string.process_success), jObj.getJSONObject("cevapBilgileri").getString("cevapMsj"), 2, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // After the dialog is dismissed, the back stack is popped so the previous
                        // screen is shown again.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                DialogManager.showWarning(myActivity, jObj.getString("cevapMsj"), jObj.getString("detay"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
