/*
 * Lets a signed-in user edit and resubmit their stored customer profile on the same form used for
 * new users, with the password rows hidden. On view creation the saved user is loaded from
 * preferences, its fields fill the form, and then listeners are wired. On submit the inputs are
 * validated in order and merged with the saved record's unedited fields into a nested JSON body,
 * which is POSTed through the app's shared request queue. A success reply with code "000" copies
 * the returned values back into the in-memory user and pops the fragment. The nationality code in
 * uyrukBilgisi is shared state that decides whether the identity field is sent as tckn or
 * pasaportNo.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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
import tr.gov.sylevo.tasimacilik.model.CrmMusteriDVO;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.searchablespinnerlibrary.SearchableSpinner;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class UpdateUserFragmentNew extends Fragment{

    private NewUserFragment.OnFragmentInteractionListener mListener; // FragmentListener interface
    private CustomMenuActivity myActivity;

    private EditText tcPasaport,ad,soyad,cepTel,eposta,etUyruk;
    private TextView txtTcPasaport;
    private Button btnGuncelle;
    /**
     * Gender code sent in the body; starts as "E" and is changed only by the gender taps or by a
     * saved "K" value.
     */
    private String selectedCinsiyet="E";
    private TextView cinsiyetKadin,cinsiyetErkek;
    private EditText adres;
    private EditText dogumTarihiEdt;
    private LinearLayout layoutSifre , layoutSifreTekrar;

    String tcT,pasaportT,adT,soyadT,cepTelT,epostaT,adresT,sifreT,sifreYenidenT;

    private LinearLayout sifre;
    private LinearLayout sifreYeniden;

    /**
     * Placeholder values; onViewCreated replaces the array with the ulkeler resource, whose
     * entries are of the form "name - code".
     */
    String []uyruklar={"TC","ABD","DE","FR","NL","GB"};
    /**
     * Nationality code, not the display label; "TC" selects national-ID handling, and any other
     * value selects passport handling.
     */
    private String uyrukBilgisi="TC";

    private SearchableSpinner uyrukSpinner;
    /**
     * Full display label of the chosen nationality entry, sent as the body's uyrukBilgisi while
     * the code goes into uyrukList.
     */
    private String selectedUyruk;
    private ProgressBar progressBar;
    private Spinner spinnerCinsiyet;

    private User userSaved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_user, container, false);
    }

    /**
     * Order matters: views must be bound before the saved user fills them, and filling runs before
     * listeners are attached so the identity watcher does not fire on the initial setText and
     * selectedUyruk is already set when the listeners are wired.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myActivity = (CustomMenuActivity) getActivity();
        myActivity.showTopLayout(getString(R.string.update_info));
        uyruklar = myActivity.getResources().getStringArray(R.array.ulkeler);
        setViews(view);

        userSaved = PreferencesManager.getUser(myActivity);
        setLoggedInRelativeLayoutFields();
        setOnClickListeners();
    }

    /**
     * Wires every input handler; the nationality list is read once here and captured by the click
     * listener, and selectedUyruk falls back to the first entry only when the saved nationality
     * code matched no entry.
     */
    private void setOnClickListeners() {

        String[] ulkelerList = myActivity.getResources().getStringArray(R.array.ulkeler);
        if (selectedUyruk == null) {
            selectedUyruk = ulkelerList[0];
        }
        etUyruk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUyrukDialog(Arrays.asList(ulkelerList));
            }
        });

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
        // Prefills the "05" mobile prefix on focus; on losing focus, anything shorter than three
        // characters is cleared, so an untouched "05" (length 2) leaves the field empty again.
        cepTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (cepTel.getText().toString().length() == 0) {
                        cepTel.setText("05");
                    }
                } else {
                    if (cepTel.getText().toString().length() < 3) {
                        cepTel.setText("");
                    }

                }
            }
        });
        // Validation short-circuits at the first failure and shows one dialog per attempt:
        // required fields, then birth date, e-mail, mobile number, and finally the ID or passport
        // number for the current nationality.
        btnGuncelle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tcPass = tcPasaport.getText().toString();
                String ad2 = ad.getText().toString();
                String soyad2 = soyad.getText().toString();
                String telNo = cepTel.getText().toString();
                String eposta2 = eposta.getText().toString();

                String dogumTarihi = dogumTarihiEdt.getText().toString();

                // Address is not among the required fields, so an empty address is still
                // submitted.
                if (tcPass.equalsIgnoreCase("") || ad2.equalsIgnoreCase("") || soyad2.equalsIgnoreCase("")
                        || telNo.equalsIgnoreCase("") ||  eposta2.equalsIgnoreCase("") || dogumTarihi.equalsIgnoreCase("")) {
                    DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.content_warning_all_required_fields));
                } else {
                    if (!Util.isValidDogumTarihi(dogumTarihi)) {
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.dogum_tarihi_format_uyari));
                    } else if (!Util.isValidEmail(eposta.getText())) {
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_mail));
                    } else if (!Util.isEmptyString(telNo) && !telNo.matches("^(05)[0-9]{9}$")) {
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_cep));
                    } else {
                        //Tc no kontrol
                        if (uyrukBilgisi.equals("TC")) {
                            if (!Util.tcknKontrol(tcPass)) {
                                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_tcno));
                                return;
                            }
                        }
                        //Pasaport no kontrol
                        else {
                            if (!Util.isEmptyString(tcPass) && !Util.checkPassNO(tcPass)) {
                                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_pasaport_no));
                                return;
                            }
                        }

                        // The request goes to Constant.URL_Uye_Ol with tag "Uye_Ol"; the button
                        // stays enabled, and sendRequest only shows a progress view.
                        JSONObject jsonObject = buildRequestBody();
                        //Uye olma işlemi başlıyor
                        sendRequest(jsonObject.toString(), Constant.URL_Uye_Ol, "Uye_Ol");
                    }
                }
            }
        });

        /**
         * Girilen değer uyruk bilgisine göre tcT veya pasaportT alanında tutuluyor
         */
        tcPasaport.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The value is routed by the nationality code current at the moment of typing, so
                // text typed before a nationality change stays in the other field.
                if(uyrukBilgisi.equals("TC"))
                    tcT=s.toString();
                else
                    pasaportT=s.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Builds the update payload: a wrapper with channel, device detail and language, holding
     * crmMusteriDVO, which mixes edited form values with identifiers, status flags and loyalty
     * data copied unchanged from the saved record. On a JSONException the trace is printed, and
     * the partly filled object is still returned and sent.
     */
    private JSONObject buildRequestBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject crmMusteriJsonObject = new JSONObject();

            JSONArray uyrukArray = new JSONArray();

            JSONObject uyruk = new JSONObject();
            uyruk.put("uyrukKod", uyrukBilgisi);

            // A single-element list holding only the current nationality code.
            uyrukArray.put(0, uyruk);

            CrmMusteriDVO crmMusteriDVO = userSaved.crmMusteriDVO;

            crmMusteriJsonObject.put("musteriId", crmMusteriDVO.getMusteriId());
            crmMusteriJsonObject.put("musteriNo", crmMusteriDVO.getMusteriNo());
            crmMusteriJsonObject.put("cepTelNo", cepTel.getText());
            crmMusteriJsonObject.put("ad", ad.getText());
            crmMusteriJsonObject.put("soyad", soyad.getText());
            // Converts the form's dd.MM.yyyy text into the "MMM dd, yyyy 00:00:00 a" form with US
            // month names; the time part is fixed in the pattern rather than taken from the input.
            Date date = DateTimeController.getDateLocale(dogumTarihiEdt.getText().toString(), "dd.MM.yyyy", Locale.US);
            String dogumTar = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", Locale.US);

            crmMusteriJsonObject.put("dogumTar", dogumTar);
            crmMusteriJsonObject.put("adres", adres.getText());

            // Exactly one of pasaportNo or tckn is sent, chosen by the nationality code; the
            // identity input's text goes into that key.
            if (!uyrukBilgisi.equals("TC"))
                crmMusteriJsonObject.put("pasaportNo", tcPasaport.getText().toString()); //pasaport no
            else
                crmMusteriJsonObject.put("tckn", tcPasaport.getText().toString()); //tc kimlik no

            crmMusteriJsonObject.put("cinsiyet", selectedCinsiyet);
            crmMusteriJsonObject.put("eposta", eposta.getText());
            crmMusteriJsonObject.put("kayitTur", crmMusteriDVO.getKayitTur());
            crmMusteriJsonObject.put("durum", crmMusteriDVO.getDurum());
            crmMusteriJsonObject.put("aktKod", crmMusteriDVO.getAktKod());
            crmMusteriJsonObject.put("aktTar", crmMusteriDVO.getAktTar());
            crmMusteriJsonObject.put("sadakatVarMi", crmMusteriDVO.isSadakatVarMi());
            crmMusteriJsonObject.put("bilgilendir", crmMusteriDVO.isBilgilendir());

            // adSoyad is assembled from the saved record's name fields, not from the edited ad and
            // soyad inputs.
            String userName = crmMusteriDVO.getAd() + " " + crmMusteriDVO.getSoyad();
            crmMusteriJsonObject.put("adSoyad", userName);

            crmMusteriJsonObject.put("uyrukList", uyrukArray);
            crmMusteriJsonObject.put("uyrukBilgisi", selectedUyruk);
            crmMusteriJsonObject.put("AKT_OK", crmMusteriDVO.isAKT_OK());
            crmMusteriJsonObject.put("sadakatTalepVarMi", crmMusteriDVO.isSadakatTalepVarMi());
            crmMusteriJsonObject.put("kullanilabilirPuan", crmMusteriDVO.getKullanilabilirPuan());
            crmMusteriJsonObject.put("vergiDairesi", crmMusteriDVO.getVergiDairesi());
            crmMusteriJsonObject.put("prmSicilNo", crmMusteriDVO.getPrmSicilNo());

            // These wrapper values are constants in this fragment: channel "3", activation code
            // sending on, and LDAP registration off.
            jsonObject.put("kanalKodu", "3");
            jsonObject.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            jsonObject.put("dil", Util.getDil());
            jsonObject.put("crmMusteriDVO", crmMusteriJsonObject);

            jsonObject.put("aktvKoduGonderilecekMi", true);
            jsonObject.put("ldapKayitYapilacakMi", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Copies the saved customer record into the form; the identity input shows the passport number
     * unless the saved nationality code is "TC".
     */
    private void setLoggedInRelativeLayoutFields() {

        CrmMusteriDVO crmMusteriDVO = userSaved.crmMusteriDVO;
        ad.setText(crmMusteriDVO.getAd());

        if (!crmMusteriDVO.getUyrukBilgisi().equals("TC")) {
            pasaportT = crmMusteriDVO.getPasaportNo();
            tcPasaport.setText(pasaportT);
        } else {
            tcT = crmMusteriDVO.getTckn();
            tcPasaport.setText(crmMusteriDVO.getTckn());
        }

        soyad.setText(crmMusteriDVO.getSoyad());
        // Numbers stored without the leading zero get one prepended, for example "5xxxxxxxxx"
        // becomes "05xxxxxxxxx", so they match the submit-time pattern.
        if (crmMusteriDVO.getCepTelNo().charAt(0) == '0') {
            cepTel.setText(crmMusteriDVO.getCepTelNo(), TextView.BufferType.EDITABLE);
        } else {
            cepTel.setText("0" + crmMusteriDVO.getCepTelNo(), TextView.BufferType.EDITABLE);
        }
        eposta.setText(crmMusteriDVO.getEposta(), TextView.BufferType.EDITABLE);

        // The stored birth date is read as "MMM dd, yyyy" in US locale and shown as dd.MM.yyyy,
        // the format the submit check and buildRequestBody expect.
        if (crmMusteriDVO.getDogumTar() != null) {
            Date date = DateTimeController.getDateLocale(crmMusteriDVO.getDogumTar(), "MMM dd, yyyy", Locale.US);
            String DateResult = DateTimeController.getDateText(date, "dd.MM.yyyy");
            dogumTarihiEdt.setText(DateResult);
        }

        adres.setText(crmMusteriDVO.getAdres(), TextView.BufferType.EDITABLE);

        uyrukBilgisi = crmMusteriDVO.getUyrukBilgisi();
        // Finds the first entry whose part after " - " equals the saved code, ignoring case, and
        // shows that full label; if none matches, the field stays blank and selectedUyruk is set
        // later to the first entry.
        for (int i = 0; i < uyruklar.length; i++) {
            if (uyruklar[i].split(" - ")[1].equalsIgnoreCase(crmMusteriDVO.getUyrukBilgisi())) {
                etUyruk.setText(uyruklar[i]);
                selectedUyruk= uyruklar[i];
                break;
            }
        }
        // Empty or "E" selects the male option; "K" selects female and updates selectedCinsiyet;
        // any other value leaves both unselected while selectedCinsiyet keeps its "E" default.
        if (Util.isEmptyString(crmMusteriDVO.getCinsiyet()) || crmMusteriDVO.getCinsiyet().equalsIgnoreCase("E")) {
            cinsiyetKadin.setSelected(false);
            cinsiyetErkek.setSelected(true);
        } else if (crmMusteriDVO.getCinsiyet().equalsIgnoreCase("K")) {
            cinsiyetKadin.setSelected(true);
            cinsiyetErkek.setSelected(false);
            selectedCinsiyet = "K";
        }
    }

    /**
     * Binds views from the shared new-user layout and adapts it for editing by relabelling the
     * submit button and hiding both password rows.
     */
    private void setViews(View view) {

        tcPasaport = view.findViewById(R.id.etTcNo);
        ad= view.findViewById(R.id.etName);
        soyad=view.findViewById(R.id.etSurname);
        cepTel=view.findViewById(R.id.etCepTel);
        eposta=view.findViewById(R.id.etEmail);
        etUyruk = view.findViewById(R.id.etNationality);
        dogumTarihiEdt=view.findViewById(R.id.dogum_tarihi);
        adres= view.findViewById(R.id.etAdres);
        progressBar=view.findViewById(R.id.progressBarRegister);
        cinsiyetKadin= view.findViewById(R.id.cinsiyet_kadin);
        cinsiyetErkek= view.findViewById(R.id.cinsiyet_erkek);
        btnGuncelle = view.findViewById(R.id.btn_uye_ol_ly);
        btnGuncelle.setText(R.string.update);

        sifre = view.findViewById(R.id.layout_sifre);
        sifreYeniden = view.findViewById(R.id.layout_sifre_yeniden);
        sifre.setVisibility(View.GONE);
        sifreYeniden.setVisibility(View.GONE);

        // On API 23 and later, the visual format hint is removed when accessibility or touch
        // exploration is on; below API 23 the hint is left as the layout defines it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AccessibilityManager am = (AccessibilityManager) myActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am.isEnabled() || am.isTouchExplorationEnabled())
                dogumTarihiEdt.setHint("");
            else
                dogumTarihiEdt.setHint("gg.aa.yyyy");
        }

        // The watcher formats typed digits, and the length cap of 10 fits exactly "dd.MM.yyyy".
        dogumTarihiEdt.addTextChangedListener(new Util.DateTextFormatWatcher());
        dogumTarihiEdt.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(10)
        });

    }

    /**
     * Shows a searchable bottom sheet of nationality labels; the parameter hides the field of the
     * same name, so filtering works on the list passed in.
     */
    private void showUyrukDialog(List<String> uyruklar) {

        View bsView = LayoutInflater.from(myActivity).inflate(R.layout.dialog_uyruk, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bottomSheetDialog.setContentView(bsView);
        ListView listView = bsView.findViewById(R.id.uyruk_list);
        ImageView closeBtn = bsView.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        TextView titleTV = bsView.findViewById(R.id.titleTV);
        EditText etSearch = bsView.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit rebuilds the adapter from scratch, keeping entries whose name part, before
            // the first '-', contains the search text in a case-insensitive, locale-independent
            // match; an empty search text keeps every entry.
            @Override
            public void afterTextChanged(Editable editable) {

                List<String> temp=new ArrayList<>();
                for(String value:uyruklar){
                    if(value.split("-")[0].trim().toLowerCase(Locale.ROOT).contains(editable.toString().toLowerCase(Locale.ROOT))){
                        temp.add(value);
                    }
                }

                UyrukDialogAdapter uyrukDialogAdapter = new UyrukDialogAdapter(myActivity, temp, "uyruklar");
                listView.setAdapter(uyrukDialogAdapter);
                // The click listener must be set again on each new adapter, since it belongs to
                // the adapter instance rather than to the list view.
                uyrukDialogAdapter.setOnItemCliskListener(new UyrukDialogAdapter.OnItemCliskListener() {
                    @Override
                    public void uyrukSecinizClickListener(String uyruk) {
                        selectedUyruk = uyruk;
                        // Takes the text after the first '-' as the code, so an entry "name -
                        // code" yields "code" after trimming.
                        uyrukBilgisi = uyruk.split("-")[1].trim();
                        etUyruk.setText(uyruk);
                        bottomSheetDialog.dismiss();
                    }
                });
            }
        });

        // The list is hidden only when the initial list is empty; a search that matches nothing
        // just shows an empty adapter.
        if (uyruklar.size() > 0) {
            UyrukDialogAdapter uyrukDialogAdapter = new UyrukDialogAdapter(myActivity, uyruklar, "uyruklar");
            listView.setAdapter(uyrukDialogAdapter);
            uyrukDialogAdapter.setOnItemCliskListener(new UyrukDialogAdapter.OnItemCliskListener() {
                @Override
                public void uyrukSecinizClickListener(String uyruk) {
                    selectedUyruk = uyruk;
                    uyrukBilgisi = uyruk.split("-")[1].trim();
                    etUyruk.setText(uyruk);
                    bottomSheetDialog.dismiss();
                }
            });
        } else {
            listView.setVisibility(View.GONE);
        }
        bottomSheetDialog.show();
    }


    /**
     * POSTs the JSON string through the app-wide queue under the given tag; the progress view is
     * started here and stopped on every path: null reply, parse, error reply, or body encoding
     * failure.
     */
    private void sendRequest(final String sendingbody, String URL, final String TAG)  {

        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar,window);

        StringRequestWithPublicAuth jsonObjectRequest = new StringRequestWithPublicAuth(Request.Method.POST, URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null reply ends the request quietly, without any message to the user.
                if (response == null) {
                    Util.stopProcessView(progressBar,window);
                    return;
                }

                // Exceptions thrown while handling the reply are shown in an error dialog with
                // their message; JSON errors never reach this point because parseResult catches
                // them itself.
                try {
                    parseResult(response);
                } catch (Exception e) {
                    DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                }finally {
                    Util.stopProcessView(progressBar,window);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar,window);
            }
        }, myActivity) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                try {
                    // The body is encoded as UTF-8 so non-ASCII names and addresses survive,
                    // matching the charset in the content type below.
                    return sendingbody == null ? null : sendingbody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception uee) {
                    Util.stopProcessView(progressBar,window);
                    uee.printStackTrace();
                    return new byte[0];
                }
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Queued under TAG, so requests can be grouped by that tag in the shared queue.
        MainApp.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }

    /**
     * Güncelleme sonucu işleniyor
     */
    private void parseResult(JSONObject response) {
        // Only reply code "000" is handled; any other code, or a missing key, makes no change and
        // shows nothing, and JSON errors are printed and swallowed.
        try {
            JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
            String cevapKodu = cevapBilgileri.getString("cevapKodu");
            if (cevapKodu.equalsIgnoreCase("000")) {
                JSONObject crmMusteriJsonObject = response.getJSONObject("crmMusteriWSDVO");

                // Updates the in-memory saved user with the values the server returned rather than
                // the form text, including nationality list and code; only the identity field
                // matching the returned code is overwritten.
                userSaved.crmMusteriDVO.setAd(crmMusteriJsonObject.getString("ad"));
                userSaved.crmMusteriDVO.setSoyad(crmMusteriJsonObject.getString("soyad"));
                userSaved.crmMusteriDVO.setCepTelNo(crmMusteriJsonObject.getString("cepTelNo"));
                userSaved.crmMusteriDVO.setAdres(crmMusteriJsonObject.getString("adres"));
                userSaved.crmMusteriDVO.setCinsiyet(crmMusteriJsonObject.getString("cinsiyet"));
                userSaved.crmMusteriDVO.setEposta(crmMusteriJsonObject.getString("eposta"));
                List<CrmMusteriDVO.Uyruk> uyrukList = new Gson().fromJson(crmMusteriJsonObject.getJSONArray("uyrukList").toString(), new TypeToken<ArrayList<CrmMusteriDVO.Uyruk>>() {
                }.getType());
                userSaved.crmMusteriDVO.setUyrukList(uyrukList);
                userSaved.crmMusteriDVO.setUyrukBilgisi(crmMusteriJsonObject.getString("uyrukBilgisi"));
                if (crmMusteriJsonObject.getString("uyrukBilgisi").equals("TC")) {
                    userSaved.crmMusteriDVO.setTckn(crmMusteriJsonObject.getString("tckn"));
                } else {
                    userSaved.crmMusteriDVO.setPasaportNo(crmMusteriJsonObject.getString("pasaportNo"));
                }
                userSaved.crmMusteriDVO.setDogumTar(crmMusteriJsonObject.getString("dogumTar"));
                // The confirm button both dismisses the dialog and pops this fragment off the back
                // stack, returning the user to the previous screen.
                DialogManager.show(getContext(), "Başarılı", cevapBilgileri.getString("cevapMsj"), 2,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                dialog.dismiss();
                                myActivity.getSupportFragmentManager().popBackStack();
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a URI to the listener only when one is set; the listener field is cleared in
     * onDetach.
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
