/*
 * Lets a signed-in user view and edit their stored customer profile. onViewCreated loads the
 * nationality list, binds the views, then fills them from the User held by PreferencesManager. The
 * save button checks the input, builds a JSON body that mixes the edited fields with unchanged
 * values from userSaved.crmMusteriDVO, and posts it. On a "000" reply, parseResult copies the
 * returned fields into userSaved and refills the form. The nationality code in uyrukBilgisi
 * decides whether the single ID field holds a TC number or a passport number. The static birthDate
 * and dogumTarihi are shared with the nested DatePickerFragment.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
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

public class UpdateUserFragment extends Fragment {


    private OnFragmentInteractionListener mListener;
    private Activity myActivity;
    private ProgressBar progressBar;
    private SharedPreferences pref;
    private User userSaved;


    private EditText tcPasaport,ad,soyad,cepTel,eposta,adres;
    private TextView txtTcPasaport,sifre;
    private Spinner  spinnerCinsiyet;
    private RelativeLayout   save;
    /**
     * Static so the static nested DatePickerFragment, which has no reference to this fragment, can
     * read and update them; the fragment whose views were bound most recently is the one whose
     * label the picker updates.
     */
    private static TextView dogumTarihi;
    private static Date birthDate;
    /**
     * The last value for each ID mode, so switching nationality back and forth puts the matching
     * number back into the shared tcPasaport field.
     */
    private String tcTxt, pasaportTxt;

    /**
     * The code after " - " in the selected nationality entry; "TC" selects Turkish ID mode. The
     * save handler and the text watcher call equals on it, so they rely on the spinner listener
     * having run once.
     */
    private String uyrukBilgisi;
    private SearchableSpinner uyrukSpinner;

    /**
     * Every entry must have the form "name - code"; split(" - ")[1] is read in two places and
     * throws if the separator is missing.
     */
    String[] uyruklar;

    public UpdateUserFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_update_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        myActivity = getActivity();

        // Must be loaded before setViews, because setSpinnerViews builds the nationality adapter
        // from this array.
        uyruklar = myActivity.getResources().getStringArray(R.array.ulkeler);

        setViews(view);

        // Loaded after the views are bound, because setLoggedInRelativeLayoutFields writes
        // straight into them; it requires a non-null crmMusteriDVO.
        userSaved = PreferencesManager.getUser(myActivity);
        setLoggedInRelativeLayoutFields();
        setOnClickListeners();
    }

    private void setOnClickListeners() {
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: all required fields, then email, phone and ID number. The
                // first failure shows a warning and returns, so no request is sent. The address is
                // not required.
                String _tcPasaportStr = tcPasaport.getText().toString();
                String _adStr = ad.getText().toString();
                String _soyadStr = soyad.getText().toString();
                String _cepStr = cepTel.getText().toString();
                String _epostaStr = eposta.getText().toString();

                if (!_tcPasaportStr.equalsIgnoreCase("") && !_adStr.equalsIgnoreCase("") && !_soyadStr.equalsIgnoreCase("") && !_cepStr.equalsIgnoreCase("") && !_epostaStr.equalsIgnoreCase("") && birthDate != null) {

                    if(!Util.isValidEmail(eposta.getText())){
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_mail));
                        return;
                    }

                    // The number must be "05" followed by exactly nine digits, 11 characters in
                    // total; a number starting with "5" or one digit short is rejected.
                    if(!Util.isEmptyString(_cepStr) && !_cepStr.matches("^(05)[0-9]{9}$")){
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_cep));
                        return;
                    }


                    // TC mode uses the Turkish ID check; every other nationality needs a non-empty
                    // value that passes checkPassNO.
                    if(uyrukBilgisi.equals("TC")){
                        if(!Util.tcknKontrol(_tcPasaportStr)){
                            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_tcno));
                            return;
                        }
                    }else{
                        if(Util.isEmptyString(_tcPasaportStr) || Util.checkPassNO(_tcPasaportStr) == false){
                            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_pasaport_no));
                            return;
                        }
                    }

                    JSONObject jsonObject = buildRequestBody();

                    // The tag is handed to the request queue together with the request.
                    sendRequest(jsonObject.toString(), Constant.URL_Uye_Ol, "Uye_Ol");
                } else {
                    DialogManager.showError(myActivity,getResources().getString(R.string.title_error),getResources().getString(R.string.content_warning_all_required_fields));
                }

            }
        });

        // Keeps the per-mode copy current as the user types. setText in the spinner listener also
        // fires this watcher, which stores the value it just restored.
        tcPasaport.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (uyrukBilgisi.equals("TC"))
                    tcTxt = charSequence.toString();
                else
                    pasaportTxt = charSequence.toString();


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });



        dogumTarihi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });
    }


    /**
     * The picker gets its start date from the static birthDate, so that field must already be set,
     * which setLoggedInRelativeLayoutFields does.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Edited values come from the views; everything the form cannot change is copied from
     * userSaved.crmMusteriDVO. adSoyad comes from the saved name, not the edited one. If a put
     * fails, the JSONException is only printed and the object built so far is returned.
     */
    private JSONObject buildRequestBody() {
        JSONObject jsonRequest = new JSONObject();
        try {
            // The nationality is sent twice: as a one-element uyrukList holding uyrukKod, and as
            // the plain uyrukBilgisi field below.
            JSONArray uyrukList = new JSONArray();
            JSONObject currentUyruk = new JSONObject();
            currentUyruk.put("uyrukKod",uyrukBilgisi);
            uyrukList.put(0,currentUyruk);

            JSONObject crmMusteriDVO = new JSONObject();
            crmMusteriDVO.put("musteriId",userSaved.crmMusteriDVO.getMusteriId());
            crmMusteriDVO.put("musteriNo",userSaved.crmMusteriDVO.getMusteriNo());
            crmMusteriDVO.put("cepTelNo",cepTel.getText());
            crmMusteriDVO.put("ad",ad.getText());
            crmMusteriDVO.put("soyad",soyad.getText());
            // Uses the same US-locale "MMM dd, yyyy" month-name form that
            // setLoggedInRelativeLayoutFields parses, with the time part written into the pattern.
            crmMusteriDVO.put("dogumTar", DateTimeController.getDateText(birthDate, "MMM dd, yyyy 00:00:00 a", Locale.US));
            crmMusteriDVO.put("adres",adres.getText());

            // Only one of pasaportNo or tckn is sent, chosen by the current nationality mode.
            if(!uyrukBilgisi.equals("TC"))
                 crmMusteriDVO.put("pasaportNo",tcPasaport.getText().toString());
            else
                 crmMusteriDVO.put("tckn",tcPasaport.getText().toString());

            // Relies on the gender array order: position 0 is sent as "E", and any other position
            // as "K".
            crmMusteriDVO.put("cinsiyet",spinnerCinsiyet.getSelectedItemPosition()==0?"E":"K");
            crmMusteriDVO.put("eposta",eposta.getText());
            crmMusteriDVO.put("kayitTur",userSaved.crmMusteriDVO.getKayitTur());
            crmMusteriDVO.put("durum",userSaved.crmMusteriDVO.getDurum());
            crmMusteriDVO.put("aktKod",userSaved.crmMusteriDVO.getAktKod());
            crmMusteriDVO.put("aktTar",userSaved.crmMusteriDVO.getAktTar());
            crmMusteriDVO.put("sadakatVarMi",userSaved.crmMusteriDVO.isSadakatVarMi());
            crmMusteriDVO.put("bilgilendir",userSaved.crmMusteriDVO.isBilgilendir());
            crmMusteriDVO.put("adSoyad",userSaved.crmMusteriDVO.getAd()+" "+ userSaved.crmMusteriDVO.getSoyad());
            crmMusteriDVO.put("uyrukList",uyrukList);
            crmMusteriDVO.put("uyrukBilgisi",uyrukBilgisi);
            crmMusteriDVO.put("AKT_OK",userSaved.crmMusteriDVO.isAKT_OK());
            crmMusteriDVO.put("sadakatTalepVarMi",userSaved.crmMusteriDVO.isSadakatTalepVarMi());
            crmMusteriDVO.put("kullanilabilirPuan",userSaved.crmMusteriDVO.getKullanilabilirPuan());
            crmMusteriDVO.put("vergiDairesi",userSaved.crmMusteriDVO.getVergiDairesi());
            crmMusteriDVO.put("prmSicilNo",userSaved.crmMusteriDVO.getPrmSicilNo());



            jsonRequest.put("kanalKodu","3");
            jsonRequest.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            jsonRequest.put("dil", Util.getDil());
            jsonRequest.put("crmMusteriDVO",crmMusteriDVO);
            jsonRequest.put("aktvKoduGonderilecekMi",true);
            jsonRequest.put("ldapKayitYapilacakMi",false);



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }


    /**
     * Copies the saved profile into the form. It runs when the view is created and again after a
     * successful update, so it always reflects the current userSaved.
     */
    private void setLoggedInRelativeLayoutFields(){

        CrmMusteriDVO crmMusteriDVO = userSaved.crmMusteriDVO;
        ad.setText(crmMusteriDVO.getAd());
        // getUyrukBilgisi must be non-null here. The matching tcTxt or pasaportTxt is set before
        // the text, so the spinner listener later restores that same value.
        if(!crmMusteriDVO.getUyrukBilgisi().equals("TC"))
        {
            pasaportTxt = crmMusteriDVO.getPasaportNo();
            tcPasaport.setText(pasaportTxt);
        }
        else {
            tcTxt = crmMusteriDVO.getTckn();
            tcPasaport.setText(crmMusteriDVO.getTckn());
        }
        soyad.setText(crmMusteriDVO.getSoyad());
        cepTel.setText(crmMusteriDVO.getCepTelNo(), TextView.BufferType.EDITABLE);
        eposta.setText(crmMusteriDVO.getEposta(), TextView.BufferType.EDITABLE);
        // If no birth date is stored, today is used, so the picker and the save check still have a
        // date.
        if(crmMusteriDVO.getDogumTar()!=null) {
            birthDate = DateTimeController.getDateLocale(crmMusteriDVO.getDogumTar(), "MMM dd, yyyy", Locale.US);
            dogumTarihi.setText(DateTimeController.getDateText(birthDate, "dd MMMM yyyy"));
        }else{
            birthDate = new Date();
            dogumTarihi.setText(DateTimeController.getDateText(birthDate, "dd MMMM yyyy"));
        }

        adres.setText(crmMusteriDVO.getAdres(), TextView.BufferType.EDITABLE);

        crmMusteriDVO.getUyrukList();
        // Selects the first entry whose code matches case-insensitively. If none matches, the
        // earlier selection of index 0 stays.
        for (int i = 0; i < uyruklar.length; i++) {
            if(uyruklar[i].split(" - ")[1].equalsIgnoreCase(crmMusteriDVO.getUyrukBilgisi())){
                uyrukSpinner.setSelection(i);
                break;
            }
        }

        // An empty value or "E" selects position 0 and "K" selects position 1; any other value
        // leaves the current selection.
        if(Util.isEmptyString(crmMusteriDVO.getCinsiyet()) || crmMusteriDVO.getCinsiyet().equalsIgnoreCase("E")){
            spinnerCinsiyet.setSelection(0);
        }else if (crmMusteriDVO.getCinsiyet().equalsIgnoreCase("K")) {
            spinnerCinsiyet.setSelection(1);
        }

    }

    private void setViews(View view) {
        // The nationality listener set here uses tcPasaport and txtTcPasaport, which are bound
        // below. It only runs on selection events, not when it is registered.
        setSpinnerViews(view);

        tcPasaport = view.findViewById(R.id.tc_pasaport);

        txtTcPasaport = view.findViewById(R.id.txt_tc_pasaport);
        ad = view.findViewById(R.id.ad);
        soyad = view.findViewById(R.id.soyad);
        cepTel = view.findViewById(R.id.cep_tel);
        eposta = view.findViewById(R.id.eposta);
        dogumTarihi = view.findViewById(R.id.dogum_tarihi);
        adres=view.findViewById(R.id.address);
        save = view.findViewById(R.id.save_rl);



        progressBar = view.findViewById(R.id.progressBar);


        // On focus, an empty field is prefilled with "05". On losing focus, anything shorter than
        // 3 characters is cleared. For example, an untouched "05" becomes "", so the
        // required-field check still catches it.
        cepTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if(cepTel.getText().toString().length()==0) {
                        cepTel.setText("05");
                    }
                }else{
                    if(cepTel.getText().toString().length()<3) {
                        cepTel.setText("");
                    }
                }
            }
        });
    }

    private void setSpinnerViews(View view) {
        spinnerCinsiyet =  view.findViewById(R.id.spinnerCinsiyet);

        String str [] = myActivity.getResources().getStringArray(R.array.gender);

        // The order in this array sets the mapping used by buildRequestBody and
        // setLoggedInRelativeLayoutFields: index 0 is "E" and index 1 is "K".
        ArrayAdapter<String> adapter1= new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, str);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCinsiyet.setAdapter(adapter1);
        spinnerCinsiyet.setSelection(0);


        uyrukSpinner =  view.findViewById(R.id.uyrukSpinner);
        uyrukSpinner.setTitle(myActivity.getResources().getString(R.string.seciniz));
        uyrukSpinner.setPositiveButton(myActivity.getResources().getString(R.string.cancel));

        ArrayAdapter<String> adp2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, uyruklar);
        adp2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        uyrukSpinner.setAdapter(adp2);


        uyrukSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // TC mode limits the field to 11 digits; other nationalities allow 9 characters of
                // text without suggestions. The filter is set before the stored text is restored,
                // so a longer value carried over from the other mode is cut to the new limit.
                uyrukBilgisi =  uyrukSpinner.getSelectedItem().toString().split(" - ")[1];
                if (uyrukBilgisi.equals("TC")) {
                    txtTcPasaport.setText(getString(R.string.tc_kimlik_no_required));
                    tcPasaport.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    tcPasaport.setText(tcTxt);
                    tcPasaport.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    txtTcPasaport.setText(getString(R.string.pasaport_no_required));
                    tcPasaport.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                    tcPasaport.setText(pasaportTxt);
                    tcPasaport.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts at index 0; setLoggedInRelativeLayoutFields later moves it to the user's stored
        // nationality.
        uyrukSpinner.setSelection(0);

    }


    /**
     * Makes the ID field editable again with the normal border and dark text.
     */
    private void enableTCPasaportNo(){

        tcPasaport.setEnabled(true);
        tcPasaport.setBackgroundResource(R.drawable.yolcu_bilgisi_border);

        tcPasaport.setTextColor(ContextCompat.getColor(myActivity, R.color.dark_grey_blue));
    }

    /**
     * Locks the ID field and shows it with the disabled border and white text.
     */
    private void disableTCPasaportNo(){

        tcPasaport.setEnabled(false);
        tcPasaport.setBackgroundResource(R.drawable.yolcu_bilgisi_border_disabled);
        tcPasaport.setTextColor(ContextCompat.getColor(myActivity, R.color.white));
    }





    /**
     * Shows the progress view over the window, then queues a POST. The progress view is stopped on
     * each path: a null response, after parseResult in the finally block, on a Volley error, and
     * when encoding the body fails. A Volley error shows no message to the user.
     */
    private void sendRequest(final String requestBody, String URL, String tag) {

        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth jsonObjectRequest = new StringRequestWithPublicAuth(Request.Method.POST, URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response==null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }

                try {
                    // Any exception thrown while handling the reply is shown in an error dialog
                    // with its message.
                    parseResult(response);
                } catch (Exception e) {
                    DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                }finally {
                    Util.stopProcessView(progressBar, window);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Util.stopProcessView(progressBar, window);
            }
        }, myActivity){

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is sent as UTF-8 bytes; if encoding throws, an empty body is sent
                    // instead.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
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

        MainApp.getInstance().addToRequestQueue(jsonObjectRequest, tag);
    }

    /**
     * Only cevapKodu "000" updates anything; any other code is ignored without a message. If a key
     * is missing, the JSONException is printed, and the fields set before that key keep their new
     * values.
     */
    private void parseResult(JSONObject responseObj) {

        try {
            JSONObject cevapBilgileri = responseObj.getJSONObject("cevapBilgileri");
            String result = cevapBilgileri.getString("cevapKodu");
            if (result.equalsIgnoreCase("000")) {

                JSONObject crmMusteriWSJObj = responseObj.getJSONObject("crmMusteriWSDVO");

                userSaved.crmMusteriDVO.setAd(crmMusteriWSJObj.getString("ad"));
                userSaved.crmMusteriDVO.setSoyad(crmMusteriWSJObj.getString("soyad"));
                userSaved.crmMusteriDVO.setCepTelNo(crmMusteriWSJObj.getString("cepTelNo"));
                userSaved.crmMusteriDVO.setAdres(crmMusteriWSJObj.getString("adres"));
                userSaved.crmMusteriDVO.setCinsiyet(crmMusteriWSJObj.getString("cinsiyet"));
                userSaved.crmMusteriDVO.setEposta(crmMusteriWSJObj.getString("eposta"));

                Gson gson = new Gson();
                TypeToken<ArrayList<CrmMusteriDVO.Uyruk>> token = new TypeToken<ArrayList<CrmMusteriDVO.Uyruk>>() {};
                // Gson turns the returned uyrukList array into CrmMusteriDVO.Uyruk objects through
                // the TypeToken, which keeps the generic element type.
                List<CrmMusteriDVO.Uyruk> uyrukDtoList = gson.fromJson(crmMusteriWSJObj.getJSONArray("uyrukList").toString(), token.getType());

                userSaved.crmMusteriDVO.setUyrukList(uyrukDtoList);
                userSaved.crmMusteriDVO.setUyrukBilgisi(crmMusteriWSJObj.getString("uyrukBilgisi"));
                if(crmMusteriWSJObj.getString("uyrukBilgisi").equals("TC"))
                    userSaved.crmMusteriDVO.setTckn(crmMusteriWSJObj.getString("tckn"));
                else
                    userSaved.crmMusteriDVO.setPasaportNo(crmMusteriWSJObj.getString("pasaportNo"));

                // Stored as the server's string; setLoggedInRelativeLayoutFields then parses it
                // with "MMM dd, yyyy" in the US locale, so the reply must start in that form.
                userSaved.crmMusteriDVO.setDogumTar(crmMusteriWSJObj.getString("dogumTar"));

                DialogManager.showSuccess(getContext(),"Başarılı", responseObj.getJSONObject("cevapBilgileri").getString("cevapMsj"));
                // Refills the form from the updated userSaved, which also re-runs the birth date,
                // nationality and gender selection.
                setLoggedInRelativeLayoutFields();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Forwards only when a listener is set; onDetach clears it.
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



    /**
     * Static nested dialog that reads and writes the outer class's static birthDate and
     * dogumTarihi instead of holding a reference to the fragment.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Start the picker at the current birth date
            final Calendar c = Calendar.getInstance();
            // birthDate must be non-null, or setTime fails before the dialog is built.
            c.setTime(birthDate);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(),android.R.style.Theme_Holo_Light_Dialog_NoActionBar, this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();
            // DatePicker months are zero-based, the same as Calendar, so they pass straight
            // through. Only the date changes; the time of day stays at the current time.
            c.set(year, month, day);
            birthDate = new Date(c.getTimeInMillis());
            dogumTarihi.setText(DateTimeController.getDateText(birthDate, "dd MMMM yyyy"));

        }
    }

    /**
     * Callback a host can provide to receive a Uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
