/*
 * Runs a customer sign-up form: it wires the inputs, checks them in a fixed order, builds a nested
 * JSON payload and posts it through the app-wide request queue in MainApp. The nationality spinner
 * switches one shared ID field between two modes, and tcT and pasaportT keep the last text typed
 * in each mode so switching back restores it. The birth date lives in static fields that the
 * nested DatePickerFragment writes and onViewCreated resets. A progress view is started before the
 * post and stopped on the null-response, success, error and body-failure paths.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.ebilet.CustomMenuActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.searchablespinnerlibrary.SearchableSpinner;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Needs a CustomMenuActivity host, because onViewCreated casts getActivity() to it and the dialogs
 * and the progress window use that reference.
 */
public class UserFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private CustomMenuActivity myActivity;
    private EditText sifre, sifreYeniden, tcPasaport, ad, soyad, cepTel, eposta, adres;
    private LinearLayout layoutSifre, layoutSifreTekrar;
    /**
     * These are static so the static DatePickerFragment can write them. The picked date is cleared
     * whenever the view is created, so it does not carry over to another UserFragment.
     */
    private static TextView dogumTarihi;
    /**
     * Stays null until a date is picked, and a null value makes the required-field check fail, so
     * a date must be chosen before submit.
     */
    private static Date birthDate;
    private Spinner spinnerCinsiyet;
    private TextView txtTcPasaport;
    private SearchableSpinner uyrukSpinner;
    /**
     * Holds the code after " - " in the selected nationality entry. The value "TC" selects
     * ID-number mode and any other value selects passport mode, both for input limits and for
     * validation and payload keys.
     */
    private String uyrukBilgisi;
    private ProgressBar progressBar;
    String[] uyruklar = {"TC", "ABD", "DE", "FR", "NL", "GB"};

    public static UserFragment newInstance(String param1, String param2) {
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This cast must come before setSpinnerViews, which reads resources through myActivity.
        // Any other host type throws ClassCastException here.
        myActivity = (CustomMenuActivity) getActivity();
        setSpinnerViews(view);

        sifre = view.findViewById(R.id.sifre);
        sifreYeniden = view.findViewById(R.id.sifre_yeniden);
        tcPasaport = view.findViewById(R.id.tc_pasaport);
        txtTcPasaport = view.findViewById(R.id.txt_tc_pasaport);
        ad = view.findViewById(R.id.ad);
        soyad = view.findViewById(R.id.soyad);
        cepTel = view.findViewById(R.id.cep_tel);
        eposta = view.findViewById(R.id.eposta);
        dogumTarihi = view.findViewById(R.id.dogum_tarihi);
        // Clears the static date so a date picked in an earlier instance of this form does not
        // count as filled in.
        birthDate = null;
        adres = view.findViewById(R.id.address);
        progressBar = view.findViewById(R.id.progressBarRegister);

        dogumTarihi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

        // On focus, an empty phone field is pre-filled with "05", the prefix the submit regex
        // requires. On losing focus, text shorter than 3 characters, for example an untouched
        // "05", is wiped so the required-field check still catches it.
        cepTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (cepTel.getText().toString().length() == 0)
                        cepTel.setText("05");
                } else if (cepTel.getText().toString().length() < 3) {
                    cepTel.setText("");
                }
            }
        });


        // Each keystroke is copied into tcT or pasaportT, depending on the current mode. This lets
        // the spinner listener put back the right value when the mode changes.
        tcPasaport.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (uyrukBilgisi.equals("TC"))
                    tcT = s.toString();
                else
                    pasaportT = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        LinearLayout button_uye = view.findViewById(R.id.btn_uye_ol_ly);
        button_uye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequiredFieldsAndCheck();
            }
        });
    }

    //Validations and Mapping required fields an api entry
    String sifreT, sifreYenidenT, tcT, pasaportT, adT, soyadT, cepTelT, epostaT, adresT;

    /**
     * The checks run in this order and each failure shows its own dialog and stops: required
     * fields, e-mail format, phone pattern, ID or passport number, then password match. Only when
     * all pass is the payload built and sent.
     */
    private void setRequiredFieldsAndCheck() {
        sifreT = sifre.getText().toString();
        sifreYenidenT = sifreYeniden.getText().toString();
        String tcPasaportT = tcPasaport.getText().toString();
        adT = ad.getText().toString();
        soyadT = soyad.getText().toString();
        cepTelT = cepTel.getText().toString();
        epostaT = eposta.getText().toString();
        adresT = adres.getText().toString();


        // The address is not part of this required list, so it may be sent empty.
        if (sifreT.equalsIgnoreCase("") || sifreYenidenT.equalsIgnoreCase("") || tcPasaportT.equalsIgnoreCase("") || adT.equalsIgnoreCase("") || soyadT.equalsIgnoreCase("")
                || cepTelT.equalsIgnoreCase("") || epostaT.equalsIgnoreCase("") || birthDate == null) {
            DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.content_warning_all_required_fields));
            return;
        }

        if (!Util.isValidEmail(epostaT)) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_mail));
            return;
        }

        // The phone must be exactly "05" followed by nine digits, 11 characters in all.
        // "05321234567" passes, while "5321234567" and "053212345" are rejected.
        if (!Util.isEmptyString(cepTelT) && (!cepTelT.matches("^(05)[0-9]{9}$"))) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_cep));
            return;
        }

        // In "TC" mode the number goes through Util.tcknKontrol. In any other mode it goes through
        // Util.checkPassNO.
        if (uyrukBilgisi.equals("TC")) {
            if (!Util.tcknKontrol(tcPasaportT)) {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_tcno));
                return;
            }
        } else {
            if (!Util.isEmptyString(tcPasaportT))
                if (!Util.checkPassNO(tcPasaportT)) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_pasaport_no));
                    return;
                }
        }

        // The comparison is case-sensitive, so "Abc1" and "abc1" do not count as matching.
        if (!sifreT.equals(sifreYenidenT)) {
            DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.passwords_dont_match));
            return;
        }

        // jsonBody is the outer envelope with channel, device detail and language. crmMusteriDVO
        // carries the customer fields, and uyrukList nests a one-element array holding the
        // nationality code.
        JSONObject jsonBody = new JSONObject();
        JSONObject crmMusteriDVO = new JSONObject();
        JSONArray uyrukList = new JSONArray();
        JSONObject uyruk = new JSONObject();

        try {
            uyruk.put("uyrukKod", uyrukBilgisi);
            uyrukList.put(0, uyruk);

            crmMusteriDVO.put("ad", adT);
            crmMusteriDVO.put("soyad", soyadT);
            crmMusteriDVO.put("adres", adresT);
            crmMusteriDVO.put("cepTelNo", cepTelT);
            // Sends only the first character of the selected gender label, so the value depends on
            // how R.array.gender is spelled. An empty label would throw
            // StringIndexOutOfBoundsException.
            crmMusteriDVO.put("cinsiyet", spinnerCinsiyet.getSelectedItem().toString().substring(0, 1));
            crmMusteriDVO.put("eposta", epostaT);
            crmMusteriDVO.put("kayitTur", 1);
            crmMusteriDVO.put("durum", 1);
            crmMusteriDVO.put("sadakatVarMi", false);
            crmMusteriDVO.put("bilgilendir", false);
            crmMusteriDVO.put("uyrukList", uyrukList);

            // Exactly one ID key is sent: tckn in "TC" mode and pasaportNo otherwise, both with
            // the same field text.
            if (!uyrukBilgisi.equals("TC"))
                crmMusteriDVO.put("pasaportNo", tcPasaportT);
            else
                crmMusteriDVO.put("tckn", tcPasaportT);

            // The birth date is formatted with this pattern and Locale.US.
            crmMusteriDVO.put("dogumTar", DateTimeController.getDateText(birthDate, "MMM dd, yyyy 00:00:00 a", Locale.US));
            // The full spinner label goes here, while uyrukList above carries only the short code
            // split from it.
            crmMusteriDVO.put("uyrukBilgisi", uyrukSpinner.getSelectedItem().toString());
            crmMusteriDVO.put("sifre", sifreT);
            crmMusteriDVO.put("AKT_OK", false);
            crmMusteriDVO.put("sadakatTalepVarMi", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonBody.put("kanalKodu", "3");
            jsonBody.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            jsonBody.put("dil", Util.getDil());
            jsonBody.put("crmMusteriDVO", crmMusteriDVO);
            jsonBody.put("aktvKoduGonderilecekMi", true);
            jsonBody.put("ldapKayitYapilacakMi", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "crmMusteriDVO" is passed as the tag for the queued request.
        sendRegisterRequest(jsonBody, Constant.URL_Uye_Ol, "crmMusteriDVO");
    }

    //Sending Register Request
    private void sendRegisterRequest(JSONObject jsonReq, String URL, String tag_json_obj) {
        // The window is captured once so the same window is passed to both startProcessView and
        // every stopProcessView call in the callbacks below.
        Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        // The listener receives a JSONObject from StringRequestWithPublicAuth. A null response
        // only stops the progress view and shows nothing.
        final StringRequestWithPublicAuth jsObjRequest = new StringRequestWithPublicAuth(Request.Method.POST, URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }

                try {
                    // Shows the success dialog with the type value 2. Its button dismisses the
                    // dialog and triggers onBackPressed, which leaves the form.
                    DialogManager.show(myActivity, getString(R.string.process_success), getString(R.string.success_uye_kaydi), 2,
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    myActivity.onBackPressed();
                                }
                            });
                } catch (Exception e) {
                    // Any exception while building the success dialog is shown as an error dialog
                    // with its message. The finally block still stops the progress view.
                    DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                } finally {
                    Util.stopProcessView(progressBar, window);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the progress view is stopped; no dialog is
                // shown from here.
                Util.stopProcessView(progressBar, window);
            }
        }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The payload is serialized when the request asks for its body and sent as UTF-8
                // bytes. If that fails, an empty body is returned and the progress view is
                // stopped.
                try {
                    String requestBody = jsonReq.toString();
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                    return new byte[0];
                }
            }

            @Override
            public String getBodyContentType() {
                // Declares JSON in UTF-8, matching the encoding used in getBody.
                return "application/json; charset=utf-8";
            }
        };
        // Adding request to request queue
        MainApp.getInstance().addToRequestQueue(jsObjRequest, tag_json_obj);
    }

    private void setSpinnerViews(View view) {
        spinnerCinsiyet = view.findViewById(R.id.spinnerCinsiyet);

        String[] arraySpinner = myActivity.getResources().getStringArray(R.array.gender);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arraySpinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCinsiyet.setAdapter(adapter);
        // Preselecting the first gender entry means getSelectedItem is not null when the payload
        // reads it.
        spinnerCinsiyet.setSelection(0);

        uyrukSpinner = view.findViewById(R.id.uyrukSpinner);
        uyrukSpinner.setTitle(myActivity.getResources().getString(R.string.seciniz));
        uyrukSpinner.setPositiveButton(myActivity.getResources().getString(R.string.cancel));

        String[] ulkeler = myActivity.getResources().getStringArray(R.array.ulkeler);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, ulkeler);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        uyrukSpinner.setAdapter(adapter2);
        uyrukSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Entries in R.array.ulkeler must contain " - "; an entry such as "X - TC" yields
                // "TC". An entry without it throws ArrayIndexOutOfBoundsException.
                uyrukBilgisi = uyrukSpinner.getSelectedItem().toString().split(" - ")[1];

                // uyrukBilgisi is assigned before the setText calls below. The text watcher those
                // calls trigger then writes the restored value back into the variable for the new
                // mode.
                if (uyrukBilgisi.equals("TC")) {
                    txtTcPasaport.setText(getString(R.string.tc_kimlik_no_required));
                    // The length filter is set before the saved text is restored, so the restored
                    // value is cut to 11 characters in "TC" mode and 9 in passport mode.
                    tcPasaport.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    tcPasaport.setText(tcT);
                    tcPasaport.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    txtTcPasaport.setText(getString(R.string.pasaport_no_required));
                    tcPasaport.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                    // Switching away from "TC" puts back the last passport text, which is null
                    // until something has been typed in passport mode.
                    tcPasaport.setText(pasaportT);
                    tcPasaport.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        // Uses getFragmentManager(), the manager this fragment belongs to, and the tag
        // "datePicker".
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Kept static so it can be recreated without an outer instance. For that reason it reports the
     * choice through the static birthDate and dogumTarihi fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog always opens on today's date rather than on a previously picked one.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            // Only year, month and day are replaced, so birthDate keeps the current time of day
            // from getInstance().
            c.set(year, month, day);
            birthDate = new Date(c.getTimeInMillis());
            // Shows the picked date in the form as day, full month name and year.
            dogumTarihi.setText(DateTimeController.getDateText(birthDate, "dd MMMM yyyy"));
        }
    }

    public void onButtonPressed(Uri uri) {
        // The call is forwarded only when a listener is set. onDetach sets it back to null.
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
        // Dropping the reference on detach stops onButtonPressed from calling into a host this
        // fragment is no longer attached to.
        mListener = null;
    }

    /**
     * Callback through which onButtonPressed hands a Uri to whoever is set as the listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
