/*
 * Collects renter, contact, identity and optional invoice details for a chosen rental car, checks
 * them, and passes them as a JSON request to the payment step. onCreateView restores the selected
 * car, the search data and the pickup location from the fragment arguments as Gson JSON, and
 * detects whether touch exploration is on. It then wires the views in initView and the input
 * behaviour in initChangeListener. Country and city come from bottom-sheet pickers that fill
 * selectedCountry and selectedCity, which the validation and the request builder read later.
 * Pressing next runs checkFieldSend, whose chain of checks ends in gotoOdeme; gotoOdeme builds the
 * request with getRequestJSONObject and opens AracOdemeFragment through the host activity, passing
 * the same argument keys plus the order and the email.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.UyrukDialogAdapter;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.CarSelected;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.DataModel;
import tr.gov.sylevo.tasimacilik.model.TextViewAvenir;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Must be hosted by AracKiralaActivity, because onCreateView casts the activity to it and the
 * dialogs and the navigation go through that instance.
 */
public class AracTeslimatFragment extends Fragment {

    /**
     * Decoded from the carSelectedStr argument. initView and the price dialog read it with no null
     * check, so that argument has to be present.
     */
    private CarSelected carSelected;
    private View view3;
    private NestedScrollView nestedScrollView;
    private LinearLayout layoutYolcuInfo, layoutAdSoyad, layoutIletisim;
    private LinearLayout layoutVergi, layoutCountry, layoutCity, humanLayout, layoutAdres, faturaLL;
    private ConstraintLayout layoutAracDetay;
    private LinearLayout layoutBottom, layoutBtnPrice, layoutBtnNext, humannLayout, dogumTarihiLll;
    private TextView spinnerContacts, tvEmail, tvCompanyName, tvCountry, tvCity, tvPostCode;
    private TextView txtCountry, txtCity;
    private EditText etAd, etSoyad, etEmail, etCepTel, etTcNoo, etCompanyName, etTaxAdministration, etTaxNumber, etCity, etAdres, etPostCode;
    SegmentedButtonGroup faturaGroup;
    private TextView toplamTutarGunTxt, toplamTutarFiyatTxt, txtKvkk, txtAydinlatma, txtTcknn;
    private TextViewAvenir tvContinue;
    private CheckBox swNoTcc;
    private SwitchCompat sw_fatura, swKvkk, swAydinlatma;
    private ImageView priceInfo;
    private RelativeLayout calendarIconRL;
    private EditText dogumTarihii;
    SegmentedButton bireyselBtn, kurumsalBtn;
    /**
     * True when touch exploration is on. It switches the identity field to the spaced-character
     * format and clears the date hint. It is set once in onCreateView, before any listener reads
     * it.
     */
    private boolean isVoiceOver = false;
    private ProgressBar progressBar;

    /**
     * Holds the country code and the full city entry picked in the dialogs, and empty means
     * nothing was chosen, which checkFieldSend reports. selectedCity keeps the whole "name-id"
     * entry so getRequestJSONObject can split out the numeric id.
     */
    private String selectedCountry = "", selectedCity = "";
    /**
     * Passed on unchanged from the arguments to the payment step in gotoOdeme.
     */
    String pickUplocation = "", aracSorgulamaRawSTR;
    private AracKiralaActivity myActivity;
    Context mContext;

    /**
     * Starts as an empty model and is replaced by the decoded dataModelStr argument whenever
     * arguments exist.
     */
    DataModel carDataModel = new DataModel();

    /**
     * Created in initView and shared by every date picker opened from the calendar icon; it writes
     * the picked date into the birth-date field.
     */
    DatePickerDialog.OnDateSetListener dateSelectListener;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.arac_teslimat_bilgisi, container, false);
        mContext = getContext();
        myActivity = (AracKiralaActivity) getActivity();


        // gotoOdeme writes these same keys for the next fragment, so a renamed key must change in
        // both places.
        Bundle bundle = getArguments();
        if (bundle != null) {
            carSelected = new Gson().fromJson(bundle.getString("carSelectedStr"), new TypeToken<CarSelected>() {
            }.getType());
            pickUplocation = bundle.getString("pickUplocation", "");
            carDataModel = new Gson().fromJson(bundle.getString("dataModelStr"), new TypeToken<DataModel>() {
            }.getType());
            aracSorgulamaRawSTR = bundle.getString("aracSorgulamaRaw");
        }

        // This must run before initView and initChangeListener, because the hints, the length
        // filters and the identity text watcher read isVoiceOver. Below API 23 the flag stays
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AccessibilityManager am = (AccessibilityManager) myActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am.isEnabled() && am.isTouchExplorationEnabled()) {
                isVoiceOver = true;
            }
        }
        // initView must come first, since initChangeListener attaches listeners to fields that
        // initView looks up.
        initView(view);
        initChangeListener();

        priceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAracInfoDialog();
            }
        });

        // The next button only starts validation; navigation happens inside checkFieldSend, and
        // only when every check passes.
        layoutBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFieldSend();
            }
        });
        return view;
    }

    /**
     * Attaches the input behaviour for the identity, phone, birth-date, country, city and
     * invoice-type controls. Several branches depend on isVoiceOver, so this runs after that flag
     * is set.
     */
    private void initChangeListener() {
        etTcNoo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With touch exploration on, the characters are kept one space apart. A typed
                // space is dropped; otherwise a space is inserted at each odd index that lacks
                // one. Editing the Editable re-enters this watcher, so the text settles once every
                // odd index holds a space. Typing 1 then 2 gives "12", then "1 2"; eleven digits
                // become 21 characters, which matches the length filter set for that mode.
                if (isVoiceOver) {
                    if (s.length() > 0) {
                        if (s.charAt(s.length() - 1) == ' ') {
                            //yazdıgımız karakter bosluksa kaldır.
                            s.delete(s.length() - 1, s.length());
                        } else {
                            //bir basamak bosluk birakıp yazmaya devama izin ver.
                            for (int i = 1; i < s.length(); i += 2) {
                                if (s.toString().charAt(i) != ' ') {
                                    s.insert(i, " ");
                                }
                            }
                        }
                    }
                }
            }
        });

        // When the empty field gains focus it is pre-filled with "05" and the cursor is placed
        // after it. When focus leaves and fewer than three characters remain, such as the bare
        // "05", the field is emptied, so the prefix alone is never left behind.
        etCepTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (etCepTel.getText().toString().length() == 0) {
                        etCepTel.setText("05");
                        etCepTel.setSelection(2);
                    }
                } else {
                    if (etCepTel.getText().toString().length() < 3) {
                        etCepTel.setText("");
                        etCepTel.setSelection(0);
                    }
                }
            }
        });

        // Checked means passport mode: the label, the length limit and the input type switch over,
        // and getRequestJSONObject sends isTcCitizen as false. TC mode allows 11 digits, or 21
        // characters when spaced for touch exploration. Passport mode allows 9 characters, or 17
        // when spaced. The field is cleared on every toggle, so text from one mode never carries
        // into the other.
        swNoTcc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    txtTcknn.setText(myActivity.getString(R.string.tc_kimlik_no));
                    swNoTcc.setText(myActivity.getResources().getString(R.string.not_tc));
                    if (isVoiceOver) {
                        // The allowed characters include the space, so the spaces inserted by the
                        // watcher are accepted.
                        etTcNoo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
                        etTcNoo.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
                    } else {
                        etTcNoo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                        etTcNoo.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    etTcNoo.setContentDescription(myActivity.getString(R.string.tc_kimlik_no_girin));
                    etTcNoo.setText("");
                } else {
                    txtTcknn.setText(myActivity.getString(R.string.pasaport_no));
                    swNoTcc.setText(myActivity.getResources().getString(R.string.is_tc));
                    if (isVoiceOver) {
                        etTcNoo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
                        etTcNoo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    } else {
                        etTcNoo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                        etTcNoo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    }
                    etTcNoo.setContentDescription(myActivity.getString(R.string.pasaport_no_girin));
                    etTcNoo.setText("");
                }
            }
        });

        // Input is capped at ten characters, the length of the gg.aa.yyyy form shown as the hint
        // and written by the date picker.
        dogumTarihii.addTextChangedListener(new Util.DateTextFormatWatcher());
        dogumTarihii.setFilters( new InputFilter[] {new InputFilter.LengthFilter(10)});
        if (isVoiceOver) {
            dogumTarihii.setHint("");
        } else {
            dogumTarihii.setHint("gg.aa.yyyy");
        }

        txtCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUyrukDialog();
            }
        });

        txtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityDialog();
            }
        });

        // Position 0 hides the tax fields and position 1 shows them. checkFieldSend and
        // getRequestJSONObject read the same position to decide whether company data applies.
        faturaGroup.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                if(position == 0)
                {
                    layoutVergi.setVisibility(View.GONE);
                }
                else if(position == 1)
                {
                    layoutVergi.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Looks up every view, fills the price summary from carSelected, and wires the legal texts,
     * the birth-date picker and the invoice switch. It reads carSelected and mContext, so
     * onCreateView must set both before calling it.
     */
    private void initView(@NonNull View view) {
        layoutAracDetay = view.findViewById(R.id.layout_arac_detay);
        view3 = view.findViewById(R.id.view3);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        layoutYolcuInfo = view.findViewById(R.id.layout_yolcu_info);
        spinnerContacts = view.findViewById(R.id.spinner_contacts);
        layoutAdSoyad = view.findViewById(R.id.layout_ad_soyad);
        etAd = view.findViewById(R.id.etAd);
        etSoyad = view.findViewById(R.id.etSoyad);
        layoutIletisim = view.findViewById(R.id.layout_iletisim);
        tvEmail = view.findViewById(R.id.tvEmail);
        etEmail = view.findViewById(R.id.etEmail);
        etCepTel = view.findViewById(R.id.etCepTel);
        humannLayout = view.findViewById(R.id.humann_layout);
        txtTcknn = view.findViewById(R.id.txtTcknn);
        etTcNoo = view.findViewById(R.id.etTcNoo);
        swNoTcc = view.findViewById(R.id.sw_no_tcc);
        dogumTarihiLll = view.findViewById(R.id.dogum_tarihi_lll);
        dogumTarihii = view.findViewById(R.id.dogum_tarihii);
        layoutVergi = view.findViewById(R.id.layout_vergi);
        tvCompanyName = view.findViewById(R.id.tvCompanyName);
        etCompanyName = view.findViewById(R.id.etCompanyName);
        etTaxAdministration = view.findViewById(R.id.etTaxAdministration);
        etTaxNumber = view.findViewById(R.id.etTaxNumber);
        layoutCountry = view.findViewById(R.id.layoutCountry);
        tvCountry = view.findViewById(R.id.tvCountry);
        txtCountry = view.findViewById(R.id.txtCountry);
        layoutCity = view.findViewById(R.id.layoutCity);
        tvCity = view.findViewById(R.id.tvCity);
        txtCity = view.findViewById(R.id.txtCity);
        etCity = view.findViewById(R.id.etCity);
        humanLayout = view.findViewById(R.id.human_layout);
        layoutAdres = view.findViewById(R.id.layout_adres);
        etAdres = view.findViewById(R.id.etAdres);
        tvPostCode = view.findViewById(R.id.tvPostCode);
        etPostCode = view.findViewById(R.id.etPostCode);
        swKvkk = view.findViewById(R.id.sw_kvkk);
        swAydinlatma = view.findViewById(R.id.sw_aydinlatma);
        txtKvkk = view.findViewById(R.id.txtKvkk);
        txtAydinlatma = view.findViewById(R.id.txtAydinlatmaMetni);
        layoutBottom = view.findViewById(R.id.layout_bottom);
        layoutBtnPrice = view.findViewById(R.id.layoutBtnPrice);
        toplamTutarGunTxt = view.findViewById(R.id.toplam_tutar_gun_txt);
        toplamTutarFiyatTxt = view.findViewById(R.id.toplam_tutar_fiyat_txt);
        priceInfo = view.findViewById(R.id.priceInfo);
        layoutBtnNext = view.findViewById(R.id.layoutBtnNext);
        tvContinue = view.findViewById(R.id.tvContinue);
        progressBar = view.findViewById(R.id.progressBar);
        faturaGroup = view.findViewById(R.id.fatura_rg);
        bireyselBtn = view.findViewById(R.id.bireysel_btn);
        kurumsalBtn = view.findViewById(R.id.kurumsal_btn);
        calendarIconRL = view.findViewById(R.id.calendarIconRL);
        sw_fatura = view.findViewById(R.id.sw_fatura);
        faturaLL = view.findViewById(R.id.faturaLL);

        // The format string takes the rental period count first and the period unit second.
        toplamTutarGunTxt.setText(String.format(mContext.getString(R.string.toplam_tutar_gun), carSelected.carRentalPeriodCount, carSelected.carRentalPeriodUnit));
        toplamTutarFiyatTxt.setText(Util.getMoneyText(carSelected.carPricingTotal));

        // Both legal texts are resource strings parsed as HTML. Tapping either one opens its full
        // text through a Util dialog that receives the activity window.
        txtKvkk.setText(Html.fromHtml(getString(R.string.kvkk_uyari)));
        txtAydinlatma.setText(Html.fromHtml(getString(R.string.aydinlatma_metni)));

        txtKvkk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.showSatisKurallariDialog(myActivity.getWindow(), myActivity);
            }
        });

        txtAydinlatma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.showAydinlatmaMetniDialog(myActivity.getWindow(), myActivity);
            }
        });

        // monthOfYear is zero-based, hence the +1, and the day and the month are padded to two
        // digits. Picking day 5 of month index 2 in 1990 gives "05.03.1990", which
        // getRequestJSONObject later sends as "05/03/1990".
        dateSelectListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String day, month;
                month = String.valueOf(monthOfYear + 1);
                day = String.valueOf(dayOfMonth);
                if (month.length() == 1) {
                    month = "0" + month;
                }
                if (day.length() == 1) {
                    day = "0" + day;
                }

                dogumTarihii.setText(day + "." + month + "." + year);
            }
        };

        // Each tap builds a new picker that opens on today's date.
        calendarIconRL.setOnClickListener(v -> {

            final Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, dateSelectListener, year, month, day);
            datePickerDialog.show();
        });

        // The invoice switch only toggles the visibility of the invoice block here. Its checked
        // state is what validation and the request builder read.
        sw_fatura.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    faturaLL.setVisibility(View.VISIBLE);
                } else {
                    faturaLL.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Builds a new bottom sheet on every tap and shows the brand, image, gearbox, fuel and prices
     * from carSelected.
     */
    private void showAracInfoDialog() {
        View aracInfoView = LayoutInflater.from(myActivity).inflate(R.layout.dialog_arac_fiyat_bilgisi, null);
        final BottomSheetDialog aracDialog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        aracDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aracDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView txtBaslik;
        ImageView closeBtn;
        LinearLayout carLl;
        TextView aracMarkasi;
        ImageView carIv;
        TextView vitesTxt;
        TextView fuelTxt;
        TextView classTxt;
        LinearLayout kartinizdanCekilecekTutarLl;
        TextView kartinizdanCekilecekTutarHeader;
        TextView kartinizdanCekilecekTutarTxt;
        LinearLayout kiralamaBedeliLl;
        TextView kiralamaBedeliHeader;
        TextView kiralamaBedeliTxt;
        LinearLayout kartinizdanCekilecekTutarToplamLl;
        TextView kartinizdanCekilecekTutarToplamHeader;
        TextView kartinizdanCekilecekTutarToplamTxt;

        txtBaslik = aracInfoView.findViewById(R.id.txt_baslik);
        closeBtn = aracInfoView.findViewById(R.id.close_btn);
        carLl = aracInfoView.findViewById(R.id.car_ll);
        aracMarkasi = aracInfoView.findViewById(R.id.arac_markasi);
        carIv = aracInfoView.findViewById(R.id.car_iv);
        vitesTxt = aracInfoView.findViewById(R.id.vites_txt);
        fuelTxt = aracInfoView.findViewById(R.id.fuel_txt);
        classTxt = aracInfoView.findViewById(R.id.class_txt);
        kartinizdanCekilecekTutarLl = aracInfoView.findViewById(R.id.kartinizdan_cekilecek_tutar_ll);
        kartinizdanCekilecekTutarHeader = aracInfoView.findViewById(R.id.kartinizdan_cekilecek_tutar_header);
        kartinizdanCekilecekTutarTxt = aracInfoView.findViewById(R.id.kartinizdan_cekilecek_tutar_txt);
        kiralamaBedeliLl = aracInfoView.findViewById(R.id.kiralama_bedeli_ll);
        kiralamaBedeliHeader = aracInfoView.findViewById(R.id.kiralama_bedeli_header);
        kiralamaBedeliTxt = aracInfoView.findViewById(R.id.kiralama_bedeli_txt);
        kartinizdanCekilecekTutarToplamLl = aracInfoView.findViewById(R.id.kartinizdan_cekilecek_tutar_toplam_ll);
        kartinizdanCekilecekTutarToplamHeader = aracInfoView.findViewById(R.id.kartinizdan_cekilecek_tutar_toplam_header);
        kartinizdanCekilecekTutarToplamTxt = aracInfoView.findViewById(R.id.kartinizdan_cekilecek_tutar_toplam_txt);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aracDialog.dismiss();
            }
        });

        aracMarkasi.setText(carSelected.carBrandName);

        Picasso.get().load(carSelected.carImage).into(carIv);

        // Only "automatic"/"manual" and "diesel"/"gas" are mapped to Turkish labels. Any other
        // value leaves the text set in the layout.
        if (carSelected.carTransmission.equals("automatic")) {
            vitesTxt.setText("Otomatik");
        } else if (carSelected.carTransmission.equals("manual")) {
            vitesTxt.setText("Manuel");
        }

        if (carSelected.carFuel.equals("diesel")) {
            fuelTxt.setText("Dizel");
        } else if (carSelected.carFuel.equals("gas")) {
            fuelTxt.setText("Benzin");
        }

        // The card-charge row and the total row both show carPricingTotal, while the rental-fee
        // row shows carPricingPeriod.
        kartinizdanCekilecekTutarTxt.setText(Util.getMoneyText(carSelected.carPricingTotal));

        kiralamaBedeliTxt.setText(Util.getMoneyText(carSelected.carPricingPeriod));

        kartinizdanCekilecekTutarToplamTxt.setText(Util.getMoneyText(carSelected.carPricingTotal));

        aracDialog.setContentView(aracInfoView);
        aracDialog.show();

    }

    /**
     * Lists the R.array.ulkeler entries in a bottom sheet. Each entry is split on '-': the part
     * before it is the name that is searched, and the part after it is the country code stored in
     * selectedCountry. Picking an entry that has no '-' would throw at index 1.
     */
    private void showUyrukDialog() {
        List<String> uyruklar = Arrays.asList(myActivity.getResources().getStringArray(R.array.ulkeler));

        View uyrukView = LayoutInflater.from(myActivity).inflate(R.layout.dialog_uyruk, null);
        BottomSheetDialog dialog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final ListView listView = uyrukView.findViewById(R.id.uyruk_list);
        ImageView closeBtn = uyrukView.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView titleTV = uyrukView.findViewById(R.id.titleTV);
        titleTV.setText(getString(R.string.ulke_seciniz));

        EditText etSearch = uyrukView.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke rebuilds the list from entries whose name part contains the
                // query, compared in upper case with the default locale, and installs a new
                // adapter and click handler. An empty query matches every entry.
                List<String> filteredUyruklar = new ArrayList<>();
                for (String uyruk : uyruklar) {
                    if (uyruk.split("-")[0].trim().toUpperCase().contains(editable.toString().toUpperCase())) {
                        filteredUyruklar.add(uyruk);
                    }
                }
                UyrukDialogAdapter adapter = new UyrukDialogAdapter(myActivity, filteredUyruklar, "uyruklar");
                listView.setAdapter(adapter);
                adapter.setOnItemCliskListener(new UyrukDialogAdapter.OnItemCliskListener() {
                    @Override
                    public void uyrukSecinizClickListener(String uyruk) {
                        selectedCountry = uyruk.split("-")[1].trim();
                        txtCountry.setText(uyruk);
                        if (selectedCountry.equals("TR")) {
                            txtCity.setVisibility(View.VISIBLE);
                            etCity.setVisibility(View.GONE);
                        } else {
                            txtCity.setVisibility(View.GONE);
                            etCity.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

        // This handler is used until the user types into the search box. It shows the city picker
        // for "TC" or "TR" and the free-text city field for any other code.
        if (uyruklar.size() > 0) {

            UyrukDialogAdapter adapter = new UyrukDialogAdapter(myActivity, uyruklar, "uyruklar");
            listView.setAdapter(adapter);
            adapter.setOnItemCliskListener(new UyrukDialogAdapter.OnItemCliskListener() {
                @Override
                public void uyrukSecinizClickListener(String uyruk) {
                    selectedCountry = uyruk.split("-")[1].trim();
                    txtCountry.setText(uyruk);
                    if (selectedCountry.equals("TC") || selectedCountry.equals("TR")) {
                        txtCity.setVisibility(View.VISIBLE);
                        etCity.setVisibility(View.GONE);
                    } else {
                        txtCity.setVisibility(View.GONE);
                        etCity.setVisibility(View.VISIBLE);
                    }

                    dialog.dismiss();
                }
            });
        } else {
            // When the array is empty the list is hidden, and the filter handler never makes it
            // visible again.
            listView.setVisibility(View.GONE);
        }

        dialog.setContentView(uyrukView);
        dialog.show();
    }

    /**
     * Uses the same sheet layout as the country picker, filled from R.array.sehirler with the
     * FullscreenDialog style. Picking an entry stores the whole entry in selectedCity; the request
     * later takes the part before '-' as the city name and the part after it as the numeric city
     * id.
     */
    private void showCityDialog() {
        List<String> sehirler = Arrays.asList(myActivity.getResources().getStringArray(R.array.sehirler));

        View uyrukView = LayoutInflater.from(myActivity).inflate(R.layout.dialog_uyruk, null);
        BottomSheetDialog dialog = new BottomSheetDialog(myActivity, R.style.FullscreenDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final ListView listView = uyrukView.findViewById(R.id.uyruk_list);
        listView.getLayoutParams();
        ImageView closeBtn = uyrukView.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView titleTV = uyrukView.findViewById(R.id.titleTV);
        titleTV.setText(getString(R.string.il_seciniz));

        EditText etSearch = uyrukView.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                List<String> filteredUyruklar = new ArrayList<>();
                for (String sehir : sehirler) {
                    // Upper-casing with the Turkish locale maps "i" to "İ" and "ı" to "I", so a
                    // query typed in lower case still matches names stored in upper-case Turkish
                    // spelling.
                    if (sehir.split("-")[0].trim().toUpperCase(new Locale("tr")).contains(editable.toString().toUpperCase(new Locale("tr")))) {
                        filteredUyruklar.add(sehir);
                    }
                }
                UyrukDialogAdapter adapter = new UyrukDialogAdapter(myActivity, filteredUyruklar, "şehirler");
                listView.setAdapter(adapter);
                adapter.setOnItemCliskListener(new UyrukDialogAdapter.OnItemCliskListener() {
                    @Override
                    public void uyrukSecinizClickListener(String uyruk) {
                        selectedCity = uyruk;
                        txtCity.setText(uyruk);

                        dialog.dismiss();
                    }
                });
            }
        });

        if (sehirler.size() > 0) {
            UyrukDialogAdapter adapter = new UyrukDialogAdapter(myActivity, sehirler, "şehirler");
            listView.setAdapter(adapter);
            adapter.setOnItemCliskListener(new UyrukDialogAdapter.OnItemCliskListener() {
                @Override
                public void uyrukSecinizClickListener(String uyruk) {
                    selectedCity = uyruk;
                    // The label shows only the name part, while selectedCity keeps the full entry
                    // so the city id can be read later.
                    if (uyruk.contains("-")) {
                        txtCity.setText(uyruk.split("-")[0]);
                    } else {
                        txtCity.setText(uyruk);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            listView.setVisibility(View.GONE);
        }

        dialog.setContentView(uyrukView);

        // open the sheet at the full height of its content
        uyrukView.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) uyrukView.getParent();
                CoordinatorLayout.LayoutParams coordinatorParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                BottomSheetBehavior behavior = (BottomSheetBehavior) coordinatorParams.getBehavior();
                behavior.setPeekHeight(uyrukView.getHeight());
            }
        });
        dialog.show();
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure with one error or warning.
     * The order is: required personal fields; the invoice address and, at position 1, the company
     * fields; the identity number; birth date; phone; email; country; city for TC/TR; and the two
     * consent switches. gotoOdeme is called only when all of them pass.
     */
    public void checkFieldSend(){
        String cepTel = etCepTel.getText().toString();
        // A field counts as blank when it is empty after trimming, so whitespace-only input is
        // treated as missing.
        if (etAd.getText().toString().trim().equalsIgnoreCase("") ||
                etSoyad.getText().toString().trim().equalsIgnoreCase("") ||
                etEmail.getText().toString().trim().equalsIgnoreCase("") ||
                etCepTel.getText().toString().trim().equalsIgnoreCase("") ||
                etTcNoo.getText().toString().trim().equalsIgnoreCase("") ||
                dogumTarihii.getText().toString().trim().equalsIgnoreCase("")) {

            DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.content_warning_all_fields));
        } else {
            if (sw_fatura.isChecked()) {
                if (selectedCountry.trim().equalsIgnoreCase("") ||
                        selectedCity.trim().equalsIgnoreCase("") ||
                        etAdres.getText().toString().trim().equalsIgnoreCase("") ||
                        etAdres.getText().toString().trim().equalsIgnoreCase("") ||
                        etPostCode.getText().toString().trim().equalsIgnoreCase("")) {

                    DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.content_warning_all_fields));
                    return;
                }

                if (faturaGroup.getPosition() == 1) {
                    if (etCompanyName.getText().toString().trim().equalsIgnoreCase("") ||
                        etTaxAdministration.getText().toString().trim().equalsIgnoreCase("") ||
                        etTaxNumber.getText().toString().trim().equalsIgnoreCase("")) {
                        DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.content_warning_all_fields));
                        return;
                    }
                }
            }

            // In passport mode no identity check runs, so any non-blank text passes. The phone
            // must be "05" followed by exactly nine digits, eleven characters in all.
            if (swNoTcc.isChecked() || Util.tcknKontrol(etTcNoo.getText().toString())) {
                if (Util.isValidDogumTarihi(dogumTarihii.getText().toString())) {
                    if (Util.isEmptyString(cepTel) || cepTel.matches("^(05)[0-9]{9}$")) {
                        if (Util.isValidEmail(etEmail.getText().toString())) {

                            if (sw_fatura.isChecked()) {
                                if (selectedCountry.trim().isEmpty()) {
                                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.ulke_secilmedi));
                                    return;
                                }

                            }

                            // This city check runs whether or not the invoice switch is on.
                            // selectedCountry only changes through the country dialog.
                            if (selectedCountry.equals("TC") || selectedCountry.equals("TR")) {
                                if (selectedCity.trim().isEmpty()) {
                                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.il_secilmedi));
                                    return;
                                }
                            }

                            // The KVKK consent is checked before the aydınlatma consent, and each
                            // one shows its own warning.
                            if (!swKvkk.isChecked()) {
                                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.kvkk_kabul_edilmedi));
                            } else if (!swAydinlatma.isChecked()) {
                                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.aydinlatma_metni_kabul_edilmedi));
                            } else {
                                gotoOdeme();
                            }

                        } else {
                            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_mail));
                        }


                    } else {
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_cep));
                    }
                } else {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.dogum_tarihi_format_uyari));
                }
            } else {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_tcno));
            }
        }
    }

    /**
     * Passes the built request, the car and the data model re-encoded with Gson, and the pickup
     * location, email and raw search string on to the payment fragment.
     */
    private void gotoOdeme() {
        JSONObject requestjsonObject = getRequestJSONObject();

        Bundle bundle = new Bundle();
        bundle.putString("orderPaymentStr", requestjsonObject.toString());
        bundle.putString("carSelectedStr", new Gson().toJson(carSelected, new TypeToken<CarSelected>() {
        }.getType()));
        bundle.putString("pickUplocation", pickUplocation);
        bundle.putString("email", etEmail.getText().toString());
        bundle.putString("aracSorgulamaRaw", aracSorgulamaRawSTR);
        bundle.putString("dataModelStr", new Gson().toJson(carDataModel, new TypeToken<DataModel>() {
        }.getType()));

        // The host activity performs the fragment change, given the class name, a tag and the
        // odeme_bilgileri string.
        myActivity.createFragment(AracOdemeFragment.class.getName(), "AracOdemeFragment", bundle, getString(R.string.odeme_bilgileri));
    }

    /**
     * Builds the order request from carSelected and the form. The renter holds the contact
     * information (phone, and the address only with the invoice switch on) and the user identity.
     * billingInformation holds the invoice data or fixed no-invoice values.
     */
    private JSONObject getRequestJSONObject() {
        JSONObject jsnobject = null;
        try {
            jsnobject = new JSONObject();
            jsnobject.put("carRentalSearchId", carSelected.carRentalSearchId);
            jsnobject.put("listingId", carSelected.listingId);
            // The order is always sent with an empty product list.
            jsnobject.put("orderedProducts", new JSONArray("[]"));

            JSONObject renter = new JSONObject();

            JSONObject contactInformation = new JSONObject();

            JSONObject address = new JSONObject();

            // Without the invoice switch a fixed address is still built, but it is attached only
            // when the switch is on. In that case contactInformation carries just the phone.
            if (sw_fatura.isChecked()) {
                address.put("country", selectedCountry);
                address.put("city", selectedCity.split("-")[0]);
                address.put("zip", etPostCode.getText().toString());
                address.put("line", etAdres.getText().toString());
            } else {
                address.put("country", "null");
                address.put("city", "İstanbul");
                address.put("zip", "");
                address.put("line", "İstanbul");
            }

            if (sw_fatura.isChecked()) {
                contactInformation.put("address", address);
            }

            JSONObject phone = new JSONObject();
            // The phone country is always "TR" and dialCode is always 0. The number is the trimmed
            // field text, already checked as 05 followed by nine digits.
            phone.put("country", "TR");
            phone.put("number", etCepTel.getText().toString().trim());
            phone.put("dialCode", 0);
            contactInformation.put("phone", phone);

            renter.put("contactInformation", contactInformation);

            JSONObject user = new JSONObject();
            user.put("firstName", etAd.getText().toString());
            user.put("lastName", etSoyad.getText().toString());
            user.put("email", etEmail.getText().toString());
            user.put("isTcCitizen", !swNoTcc.isChecked());
            // org.json's put with a null value removes the key, so tcddPnr is absent from the
            // output. The same applies to taxOffice below.
            user.put("tcddPnr", null);
            // Turns the dotted birth date into a slash-separated one, so "05.03.1990" is sent as
            // "05/03/1990".
            user.put("birthDate", dogumTarihii.getText().toString().replaceAll("\\."	, "/"));

            // The same text field goes to identityNumber in TC mode and to passportNo in passport
            // mode, with the other key set to an empty string.
            if (swNoTcc.isChecked()) {
                user.put("identityNumber", "");
                user.put("passportNo", etTcNoo.getText().toString());
            } else {
                user.put("identityNumber", etTcNoo.getText().toString());
                user.put("passportNo", "");
            }

            renter.put("user", user);

            jsnobject.put("renter", renter);

            JSONObject billingInformation = new JSONObject();
            billingInformation.put("id", 0);
            billingInformation.put("name", etAd.getText().toString());
            billingInformation.put("surname", etSoyad.getText().toString());
            // identifierNumber takes the identity field text in either mode.
            billingInformation.put("identifierNumber", etTcNoo.getText().toString());
            billingInformation.put("countryName", selectedCountry);

            if (sw_fatura.isChecked()) {
                // Requires selectedCity in "name-id" form with an integer after the dash. A
                // NumberFormatException or ArrayIndexOutOfBoundsException raised here is not a
                // JSONException, so it escapes the catch below.
                billingInformation.put("cityId", Integer.parseInt(selectedCity.split("-")[1]));
                billingInformation.put("zipCode", etPostCode.getText().toString());
                billingInformation.put("address", etAdres.getText().toString());

                if (faturaGroup.getPosition() == 0) {
                    billingInformation.put("isCompany", false);
                    // Individuals get a numeric taxNumber of 0, while company invoices send
                    // taxNumber as the field's string.
                    billingInformation.put("taxNumber", 0);
                    billingInformation.put("taxOffice", null);
                    billingInformation.put("billingRequest", true);
                }else if(faturaGroup.getPosition() == 1){
                    billingInformation.put("isCompany", true);
                    billingInformation.put("billingRequest", true);
                    billingInformation.put("taxNumber", etTaxNumber.getText().toString());
                    billingInformation.put("taxOffice", etTaxAdministration.getText().toString());
                }
            } else {
                // Without an invoice, cityId is an empty string rather than a number, and
                // billingRequest is false.
                billingInformation.put("cityId", "");
                billingInformation.put("zipCode", "");
                billingInformation.put("address", "");
                billingInformation.put("isCompany", false);
                billingInformation.put("taxNumber", 0);
                billingInformation.put("taxOffice", null);
                billingInformation.put("billingRequest", false);
            }


            jsnobject.put("billingInformation", billingInformation);

            return jsnobject;
        } catch (JSONException e) {
            // Wrapping the exception means callers such as gotoOdeme need no checked-exception
            // handling.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        // Only defers to the base class; nothing is reloaded or revalidated on resume.
        super.onResume();

    }

}
