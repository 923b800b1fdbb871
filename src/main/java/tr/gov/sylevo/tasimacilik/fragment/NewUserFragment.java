/*
 * Builds the sign-up form screen, checks the typed values and posts them as a JSON registration
 * request. onViewCreated binds the views and wires listeners that keep shared state current: the
 * gender code in selectedCinsiyet, and the nationality entry and its code in selectedUyruk and
 * uyrukBilgisi, which the bottom sheet from showUyrukDialog sets. The sign-up button runs
 * setRequiredFieldsAndCheck. That method reads every field, stops at the first failed check with a
 * dialog, and otherwise builds the body and hands it to sendRegisterRequest. On a non-null
 * response a success dialog is shown, and confirming it pops the fragment back stack.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.adapter.UyrukDialogAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.CustomMenuActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class NewUserFragment extends Fragment {

    /**
     * Text copies of the form fields. Submit fills most of them from the views, while tcT and
     * pasaportT are filled by the identity-number watcher instead.
     */
    String adT, soyadT, cepTelT, epostaT, sifreT, sifreYenidenT, adresT, dogumTarihiT, tcT, pasaportT;
    private EditText sifre, sifreYeniden, tcPasaport, ad, soyad, cepTel, eposta, adres, dogumTarihiEdt, etUyruk;
    private ProgressBar progressBar;
    private CustomMenuActivity myActivity;
    private OnFragmentInteractionListener mListener;
    /**
     * Gender code sent as cinsiyet. It starts as "E", the value the cinsiyetErkek view sets,
     * though neither view is marked selected until tapped.
     */
    private String selectedCinsiyet = "E";
    private TextView cinsiyetKadin, cinsiyetErkek;
    /**
     * selectedUyruk holds the whole chosen list entry and is sent under the key uyrukBilgisi. The
     * uyrukBilgisi field holds the code after the dash and starts as "TC". It picks the identity
     * check and whether the number goes out as tckn or pasaportNo.
     */
    private String selectedUyruk, uyrukBilgisi="TC";

    public NewUserFragment() {
        // Required empty public constructor
    }

    public static NewUserFragment newInstance(String param1, String param2) {
        NewUserFragment fragment = new NewUserFragment();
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast throws ClassCastException unless the host is a CustomMenuActivity. Every
        // dialog, resource lookup and request below goes through this reference.
        myActivity = (CustomMenuActivity) getActivity();

        myActivity.showTopLayout(getString(R.string.uye_ol));

        sifre = view.findViewById(R.id.etPass);
        sifreYeniden = view.findViewById(R.id.etPassAgain);
        tcPasaport = view.findViewById(R.id.etTcNo);
        ad = view.findViewById(R.id.etName);
        soyad = view.findViewById(R.id.etSurname);
        cepTel = view.findViewById(R.id.etCepTel);
        eposta = view.findViewById(R.id.etEmail);
        etUyruk = view.findViewById(R.id.etNationality);
        dogumTarihiEdt = view.findViewById(R.id.dogum_tarihi);
        adres = view.findViewById(R.id.etAdres);
        progressBar = view.findViewById(R.id.progressBarRegister);

        cinsiyetKadin = view.findViewById(R.id.cinsiyet_kadin);
        cinsiyetErkek = view.findViewById(R.id.cinsiyet_erkek);

        // The first resource entry becomes the default selectedUyruk even if the dialog is never
        // opened, while uyrukBilgisi keeps its own "TC" default.
        String[] ulkelerList = myActivity.getResources().getStringArray(R.array.ulkeler);
        selectedUyruk = ulkelerList[0];

        // Only on API 23 and up: with accessibility or touch exploration on, the placeholder hint
        // is cleared, otherwise "gg.aa.yyyy" is shown. On older versions the layout's hint is left
        // as is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            AccessibilityManager ac = (AccessibilityManager) myActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (ac.isEnabled()|| ac.isTouchExplorationEnabled()) {
                dogumTarihiEdt.setHint("");
            } else {
                dogumTarihiEdt.setHint("gg.aa.yyyy");
            }
        }

        etUyruk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUyrukDialog(Arrays.asList(ulkelerList));
            }
        });

        // Input is capped at 10 characters, the length of a dd.MM.yyyy value such as 05.03.1990,
        // which is the pattern the submit step parses.
        dogumTarihiEdt.addTextChangedListener(new Util.DateTextFormatWatcher());
        dogumTarihiEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        // The two gender views act as a radio pair: tapping one marks it selected, clears the
        // other and stores its code.
        cinsiyetKadin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cinsiyetKadin.setSelected(true);
                cinsiyetErkek.setSelected(false);
                selectedCinsiyet = "K";
            }
        });
        cinsiyetErkek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cinsiyetKadin.setSelected(false);
                cinsiyetErkek.setSelected(true);
                selectedCinsiyet = "E";
            }
        });

        // Gaining focus on an empty field pre-fills "05" so only the rest needs typing. Losing
        // focus with fewer than 3 characters, such as the bare "05", empties the field again so
        // the required-field check still reports it.
        cepTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    if (cepTel.getText().toString().length()==0){
                        cepTel.setText("05");
                    }
                }else {
                    if (cepTel.getText().toString().length()<3){
                        cepTel.setText("");
                    }
                }
            }
        });

        // Mirrors the identity text into tcT or pasaportT depending on uyrukBilgisi at the moment
        // of typing. Changing nationality later does not move text already stored.
        tcPasaport.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (uyrukBilgisi.equals("TC")){
                    tcT = s.toString();
                }else {
                    pasaportT = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Button uyeOlButton = view.findViewById(R.id.btn_uye_ol_ly);
        uyeOlButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setRequiredFieldsAndCheck();
            }
        });
    }

    /**
     * Checks run in a fixed order: all required fields filled (address is not required), birth
     * date, e-mail, mobile number, identity number, then matching passwords. Each failure shows
     * one dialog and returns, so no request is sent.
     */
    private void setRequiredFieldsAndCheck() {
        sifreT = sifre.getText().toString();
        sifreYenidenT = sifreYeniden.getText().toString();
        String identityNo = tcPasaport.getText().toString();
        adT = ad.getText().toString();
        soyadT = soyad.getText().toString();
        cepTelT = cepTel.getText().toString();
        epostaT = eposta.getText().toString();
        adresT = adres.getText().toString();
        dogumTarihiT = dogumTarihiEdt.getText().toString();

        if (sifreT.equalsIgnoreCase("") || sifreYenidenT.equalsIgnoreCase("") || identityNo.equalsIgnoreCase("") || adT.equalsIgnoreCase("") || soyadT.equalsIgnoreCase("") || cepTelT.equalsIgnoreCase("") || epostaT.equalsIgnoreCase("") || dogumTarihiT.equalsIgnoreCase("")){
            DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.content_warning_all_required_fields));
            return;
        }

        if (!Util.isValidDogumTarihi(dogumTarihiT)) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.dogum_tarihi_format_uyari));
            return;
        }

        if (!Util.isValidEmail(epostaT)) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_mail));
            return;
        }

        // The mobile number must be "05" plus exactly nine digits, 11 characters in all. For
        // example, "05321234567" passes and the ten-character "0532123456" fails.
        if (!(Util.isEmptyString(cepTelT)) && !cepTelT.matches("^(05)[0-9]{9}$")) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_cep));
            return;
        }

        // With the default "TC" the number must pass Util.tcknKontrol. Any other nationality code
        // uses Util.checkPassNO instead.
        if (uyrukBilgisi.equals("TC")){
            if (!Util.tcknKontrol(identityNo)) {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_tcno));
                return;
            }
        } else {
            if (!Util.isEmptyString(identityNo) && !Util.checkPassNO(identityNo)){
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_pasaport_no));
                return;
            }
        }

        if (!sifreT.equals(sifreYenidenT)) {
            DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.passwords_dont_match));
            return;
        }

        // The crmMusteriDVO object is nested in the top-level request. Its uyrukList is a
        // one-element array holding the nationality code at index 0.
        JSONObject jsonReq = new JSONObject();
        JSONObject jObjCrmMusteriDVO = new JSONObject();
        JSONArray jArrUyrukList = new JSONArray();
        JSONObject jObj = new JSONObject();
        // A JSONException here is only printed, so the request still goes out with whatever keys
        // were put before it.
        try {

            jObj.put("uyrukKod",uyrukBilgisi);
            jArrUyrukList.put(0,jObj);
            jObjCrmMusteriDVO.put("ad", adT);
            jObjCrmMusteriDVO.put("soyad", soyadT);
            jObjCrmMusteriDVO.put("adres", adresT);
            jObjCrmMusteriDVO.put("cepTelNo", cepTelT);
            jObjCrmMusteriDVO.put("cinsiyet", selectedCinsiyet);
            jObjCrmMusteriDVO.put("eposta", epostaT);
            jObjCrmMusteriDVO.put("kayitTur", 1);
            jObjCrmMusteriDVO.put("durum", 1);
            jObjCrmMusteriDVO.put("sadakatVarMi", false);
            jObjCrmMusteriDVO.put("bilgilendir", false);
            jObjCrmMusteriDVO.put("uyrukList", jArrUyrukList);

            // Exactly one of pasaportNo or tckn is sent, chosen by the same uyrukBilgisi test as
            // the identity check above.
            if (!uyrukBilgisi.equals("TC")) {
                jObjCrmMusteriDVO.put("pasaportNo", identityNo);
            }else {
                jObjCrmMusteriDVO.put("tckn", identityNo);
            }

            // The already-validated date is parsed with pattern dd.MM.yyyy and rewritten with
            // pattern "MMM dd, yyyy 00:00:00 a". Both steps use Locale.US, so month names and the
            // a marker don't follow the device language.
            jObjCrmMusteriDVO.put("dogumTar", DateTimeController.getDateText(DateTimeController.getDateLocale(dogumTarihiEdt.getText().toString(), "dd.MM.yyyy", Locale.US), "MMM dd, yyyy 00:00:00 a", Locale.US));
            jObjCrmMusteriDVO.put("uyrukBilgisi", selectedUyruk);
            jObjCrmMusteriDVO.put("sifre", sifreT);
            jObjCrmMusteriDVO.put("AKT_OK", false);
            jObjCrmMusteriDVO.put("sadakatTalepVarMi", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonReq.put("kanalKodu", "3");
            jsonReq.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            jsonReq.put("dil", Util.getDil());
            jsonReq.put("crmMusteriDVO", jObjCrmMusteriDVO);
            jsonReq.put("aktvKoduGonderilecekMi", true);
            jsonReq.put("ldapKayitYapilacakMi", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendRegisterRequest(jsonReq, Constant.URL_Uye_Ol, "crmMusteriDVO");
    }

    /**
     * Posts the body with StringRequestWithPublicAuth and keeps the progress view running until a
     * callback ends it. xmlParam is used only as the request queue tag.
     */
    private void sendRegisterRequest(JSONObject jsonReq, String sUrl, String xmlParam) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth stringRequest = new StringRequestWithPublicAuth(Request.Method.POST, sUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null response only stops the progress view; no dialog is shown.
                if (response == null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }

                // finally stops the progress view on both the success and the failure path.
                try {
                    DialogManager.show(myActivity, getString(R.string.process_success), getString(R.string.success_uye_kaydi), 2, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            // popBackStack only queues a pop, so the entry count in the loop
                            // condition does not shrink during the loop. One pop is queued per
                            // entry, emptying the stack once they run.
                            for (int i = 0; i < myActivity.getSupportFragmentManager().getBackStackEntryCount(); i++) {
                                FragmentManager.BackStackEntry backStackEntry = myActivity.getSupportFragmentManager().getBackStackEntryAt(i);
                                System.out.println(backStackEntry.getName());
                                myActivity.getSupportFragmentManager().popBackStack();
                            }
                        }
                    });
                } catch (Exception e) {
                    DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                } finally {
                    Util.stopProcessView(progressBar, window);
                }

            }
        }, new Response.ErrorListener() {
            // Errors only stop the progress view; the user sees no message.
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, window);
            }
        }, myActivity) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String requestBody = jsonReq.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception uee) {
                    Util.stopProcessView(progressBar, window);
                    uee.printStackTrace();
                    return new byte[0];
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        MainApp.getInstance().addToRequestQueue(stringRequest, xmlParam);

    }

    /**
     * Each entry is split on "-": search text is matched against the part before the first dash,
     * and the trimmed part after it becomes uyrukBilgisi. For an entry "Name - AB", typing "na"
     * keeps it. Picking it sets selectedUyruk and the field text to the whole entry and
     * uyrukBilgisi to "AB".
     */
    private void showUyrukDialog(List<String> uyruklar) {
        View layout = LayoutInflater.from(myActivity).inflate(R.layout.dialog_uyruk, null);
        BottomSheetDialog dialog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ListView listView = layout.findViewById(R.id.uyruk_list);
        ImageView closeBtn = layout.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView titleTV = layout.findViewById(R.id.titleTV);

        EditText etSearch = layout.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke rebuilds the filtered list with a fresh adapter and listener.
                // Matching ignores case using Locale.ROOT, and empty search text matches every
                // entry.
                List<String> filter = new ArrayList<>();
                for (String c: uyruklar) {
                    if (c.split("-")[0].trim().toLowerCase(Locale.ROOT).contains(s.toString().toLowerCase(Locale.ROOT))){
                        filter.add(c);
                    }
                }

                UyrukDialogAdapter searchAdapter = new UyrukDialogAdapter(myActivity, filter, "uyruklar");
                listView.setAdapter(searchAdapter);
                searchAdapter.setOnItemCliskListener(new UyrukDialogAdapter.OnItemCliskListener() {
                    @Override
                    public void uyrukSecinizClickListener(String name) {
                        selectedUyruk = name;
                        uyrukBilgisi = name.split("-")[1].trim();
                        etUyruk.setText(name);
                        dialog.dismiss();
                    }
                });
            }
        });

        // An empty list hides the list view; otherwise the full list shows until the user types.
        if (uyruklar.size() > 0) {
            UyrukDialogAdapter adapter = new UyrukDialogAdapter(myActivity, uyruklar, "uyruklar");
            listView.setAdapter(adapter);
            adapter.setOnItemCliskListener(new UyrukDialogAdapter.OnItemCliskListener() {
                @Override
                public void uyrukSecinizClickListener(String name) {
                    selectedUyruk = name;
                    uyrukBilgisi = name.split("-")[1].trim();
                    etUyruk.setText(name);
                    dialog.dismiss();
                }
            });
        } else {
            listView.setVisibility(View.GONE);
        }

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Forwards the uri only while a listener is set; onDetach clears it.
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
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
