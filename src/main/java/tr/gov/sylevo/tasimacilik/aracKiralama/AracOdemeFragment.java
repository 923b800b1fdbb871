/*
 * Runs the card payment step of a car rental order: it collects card details, validates them,
 * posts them with the order to an order-payment endpoint, and shows the returned 3-D page in a
 * WebView. onCreateView reads the selected car, order JSON, car data model and raw query from the
 * arguments, initView binds the form, and the pay button runs the name, card and agreement checks
 * before calling callOdemeService. setWebViewScreen watches the redirects of the 3-D page: a
 * "bref" URL shows a confirmation dialog whose button calls getOrderView, which opens the
 * reservation detail fragment, and an "err" URL shows an error dialog. The orderPayment object is
 * shared: the agreement link reads it, and each payment request writes the card into it.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.CarSelected;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.DataModel;
import tr.gov.sylevo.tasimacilik.aracKiralama.request.StringRequestWithPublicAuthArac;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.model.TextViewAvenir;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.SoftKeyboardStateWatcher;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Works only inside AracKiralaActivity, because onCreateView casts getActivity() to that type and
 * every dialog and request uses it.
 */
public class AracOdemeFragment extends Fragment {

    Context mContext;
    private LinearLayout layoutCreditCard;
    private EditText etAdSoyad;
    private EditText creditCardEt;
    private LinearLayout layoutDue;
    private Spinner spinnerMonth;
    private View divide;
    private Spinner spinnerYear;
    private EditText etSecurityNumber;
    private LinearLayout disableCard;
    private RelativeLayout layoutAggreement;
    private TextView tvAgree;
    private SwitchCompat swAgree;
    private LinearLayout layoutBottom;
    private LinearLayout layoutBtnPrice;
    private TextViewAvenir toplamTutarGunTxt;
    private TextViewAvenir toplamTutarFiyatTxt;
    private ImageView priceInfo;
    private LinearLayout layoutBtnPay;
    private TextViewAvenir tvContinue;
    private ProgressBar progressBar;
    private WebView webview3d;
    /**
     * Parsed from the "aracSorgulamaRaw" argument by getAracSorgulamaRawSTR, so it is null when
     * that string is not valid JSON; the agreement link reads "pickupLocationFullName" from it.
     */
    private JSONObject aracSorgulamaRaw;
    private SoftKeyboardStateWatcher.SoftKeyboardStateListener listener;
    private SoftKeyboardStateWatcher softKeyboardStateWatcher;
    /**
     * Replaced by the Gson result of "dataModelStr" when arguments exist; the agreement link reads
     * its car, pricing, rules, vendor and office parts.
     */
    DataModel carDataModel = new DataModel();
    String aracSorgulamaRawSTR;
    /**
     * True only on API 23 or later with accessibility and touch exploration both on; it switches
     * the card field between plain digits and the grouped format.
     */
    private boolean isVoiceOver = false;
    /**
     * Position 0 holds the placeholder label and positions 1 to 12 hold "01" to "12", so a
     * selected position of 0 means no month was chosen.
     */
    private final String[] months = new String[13];
    /**
     * Position 0 holds the placeholder label and positions 1 to 10 hold the current year and the
     * nine after it, so position 1 is always the current year.
     */
    private final String[] years = new String[11];
    /**
     * Default to empty strings and fill the last two slots of the success message after the 3-D
     * redirect.
     */
    private String pickUplocation = "";
    private String email = "";
    private CarSelected carSelected;
    /**
     * The order body built by earlier steps; getBody puts a "payment" key into this same object
     * before each send, replacing any card written by an earlier try.
     */
    private JSONObject orderPayment;
    private AracKiralaActivity myActivity;
    /**
     * Set by the keyboard registration in initView and released in onDestroyView.
     */
    private Unregistrar keyboardUnregistrar;

    public AracOdemeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments, detects touch exploration, binds the views and attaches the
        // price-info and pay listeners; the arguments must hold "carSelectedStr", because initView
        // reads carSelected right away.
        View view = inflater.inflate(R.layout.arac_odeme, container, false);
        mContext = getContext();
        myActivity = (AracKiralaActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            Gson gson = new Gson();
            carSelected = gson.fromJson(bundle.getString("carSelectedStr"), new TypeToken<CarSelected>() {
            }.getType());
            try {
                // Bad order JSON is rethrown unchecked, so the screen cannot open without a
                // parseable "orderPaymentStr".
                orderPayment = new JSONObject(bundle.getString("orderPaymentStr"));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            pickUplocation = bundle.getString("pickUplocation", "");
            email = bundle.getString("email", "");

            carDataModel = gson.fromJson(bundle.getString("dataModelStr"), new TypeToken<DataModel>() {
            }.getType());
            aracSorgulamaRawSTR = bundle.getString("aracSorgulamaRaw");
            // Must come after aracSorgulamaRawSTR is set, because getAracSorgulamaRawSTR parses
            // that field rather than taking a parameter.
            aracSorgulamaRaw = getAracSorgulamaRawSTR();
        }
        // Below API 23 this check is skipped and isVoiceOver stays false, so the grouped card
        // format is used.
        if (Build.VERSION.SDK_INT >= 23) {
            final AccessibilityManager am = (AccessibilityManager) myActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am.isEnabled() && am.isTouchExplorationEnabled()) {
                isVoiceOver = true;
            }
        }
        // Created before initView because initView registers a listener on this watcher.
        softKeyboardStateWatcher = new SoftKeyboardStateWatcher(view);
        initView(view);
        priceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAracInfoDialog();
            }
        });
        // The button is disabled first so a second tap cannot start another payment; each failing
        // branch stops the progress view and enables it again. The checks run in order: name, card
        // details, then the agreement switch.
        layoutBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutBtnPay.setEnabled(false);
                if (Util.isEmptyString(etAdSoyad.getText().toString())) {
                    DialogManager.showWarning(myActivity,
                            getString(R.string.title_warning),
                            getString(R.string.bos_owner_adi));
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                    layoutBtnPay.setEnabled(true);
                } else {
                    // checkCreditCardInfo shows its own warning, so the else branch here only
                    // resets the UI.
                    if (checkCreditCardInfo()) {
                        if (swAgree.isChecked()) {
                            // The button stays disabled here; callOdemeService's callbacks decide
                            // when it comes back.
                            callOdemeService();
                        } else {
                            DialogManager.showWarning(myActivity,
                                    getString(R.string.title_warning),
                                    getString(R.string.sozlesme_kabul_edilmedi));
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                            layoutBtnPay.setEnabled(true);
                        }
                    } else {
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                        layoutBtnPay.setEnabled(true);
                    }
                }

            }
        });
        return view;
    }

    /**
     * Binds every view, writes the rental period and total from carSelected, sets up the card
     * field for the accessibility mode, fills both expiry spinners and wires the agreement link,
     * so mContext, myActivity and carSelected must already be set.
     */
    private void initView(View view) {
        layoutCreditCard = view.findViewById(R.id.layout_credit_card);
        etAdSoyad = view.findViewById(R.id.et_ad_soyad);
        creditCardEt = view.findViewById(R.id.credit_card_et);
        layoutDue = view.findViewById(R.id.layout_due);
        spinnerMonth = view.findViewById(R.id.spinner_month);
        divide = view.findViewById(R.id.divide);
        spinnerYear = view.findViewById(R.id.spinner_year);
        etSecurityNumber = view.findViewById(R.id.et_security_number);
        disableCard = view.findViewById(R.id.disable_card);
        layoutAggreement = view.findViewById(R.id.layout_aggreement);
        tvAgree = view.findViewById(R.id.tv_agree);
        swAgree = view.findViewById(R.id.sw_agree);
        layoutBottom = view.findViewById(R.id.layout_bottom);
        layoutBtnPrice = view.findViewById(R.id.layoutBtnPrice);
        toplamTutarGunTxt = view.findViewById(R.id.toplam_tutar_gun_txt);
        toplamTutarFiyatTxt = view.findViewById(R.id.toplam_tutar_fiyat_txt);
        priceInfo = view.findViewById(R.id.priceInfo);
        layoutBtnPay = view.findViewById(R.id.layoutBtnPay);
        tvContinue = view.findViewById(R.id.tvContinue);
        progressBar = view.findViewById(R.id.progress_bar);
        webview3d = view.findViewById(R.id.webview_3d);
        // The format string gets the period count and then its unit, both taken from carSelected.
        toplamTutarGunTxt.setText(String.format(mContext.getString(R.string.toplam_tutar_gun), carSelected.carRentalPeriodCount, carSelected.carRentalPeriodUnit));
        toplamTutarFiyatTxt.setText(Util.getMoneyText(carSelected.carPricingTotal));

        creditCardEt.setContentDescription(myActivity.getString(R.string.kart_numarası_girin));
        disableCard = view.findViewById(R.id.disable_card);
        // With touch exploration the hint is empty, so a screen reader announces the content
        // description instead of the asterisk mask.
        if (isVoiceOver) {
            creditCardEt.setHint("");
        } else {
            creditCardEt.setHint("**** **** **** ****");
        }
        // In screen-reader mode only 16 raw digits are allowed; otherwise the limit is 19, room
        // for 16 digits plus three single spaces, which getCardNumber removes again before
        // validation and sending.
        if (isVoiceOver) {
            creditCardEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        } else {
            creditCardEt.addTextChangedListener(new Util.FourDigitCardFormatWatcher());
            creditCardEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        }
        // Hides the bottom bar holding the price and pay button while the soft keyboard is open
        // and shows it again when the keyboard closes.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(myActivity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                System.out.println(isOpen);
                if (isOpen) {
                    layoutBottom.setVisibility(View.GONE);
                } else {
                    layoutBottom.setVisibility(View.VISIBLE);
                }
            }
        });
        softKeyboardStateWatcher.addSoftKeyboardStateListener(listener);

        months[0] = getString(R.string.ay);
        // Writes two-digit, zero-padded months: i = 0 gives "01" at position 1, and i = 11 gives
        // "12" at position 12.
        for (int i = 0; i < 12; i++) {
            months[i + 1] = String.format("%02d", i + 1);
        }

        // With a current year S, positions 1 to 10 become S to S+9, so cards expiring more than
        // nine years ahead cannot be picked.
        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        years[0] = getString(R.string.yil);
        for (int i = 0; i < 10; i++) {
            years[i + 1] = String.valueOf(startYear + i);
        }

        ArrayAdapter<String> adapterMonth = new ArrayAdapter<String>(myActivity,
                R.layout.odeme_spinner, months);

        adapterMonth.setDropDownViewResource(R.layout.odeme_dropdown_spinner);
        spinnerMonth.setAdapter(adapterMonth);

        ArrayAdapter<String> adapterYears = new ArrayAdapter<String>(myActivity,
                R.layout.odeme_spinner, years);

        adapterYears.setDropDownViewResource(R.layout.odeme_dropdown_spinner);
        spinnerYear.setAdapter(adapterYears);
        // The agreement text is HTML from a string resource, so its markup is rendered rather than
        // shown as plain text.
        tvAgree.setText(Html.fromHtml(getString(R.string.mesafeli_satis_sozlesmesi_ve_onbilgi)));

        // Tapping the agreement text builds a bundle of car, office, renter and billing values
        // plus the current time as "dd.MM.yyyy HH:mm", and hands it to
        // Util.showMesafeliSatisSozlesme. Any missing JSON key throws a JSONException that is
        // rethrown unchecked, and office.phones must hold at least one entry for get(0).
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Date currentTime = new Date();

                    // Formatlayıcı oluştur
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

                    // Tarihi dd.MM.yyyy HH:mm biçiminde formatla
                    String dateString = dateFormat.format(currentTime);

                    Bundle bundle = new Bundle();

                    bundle.putString("aracMarka", carDataModel.car.brand.name);
                    bundle.putString("aracModel", carDataModel.car.name);
                    bundle.putString("aracListFiyat", String.valueOf(carDataModel.pricing.finalPrice));
                    // The same pickupLocationFullName fills the pickup branch, the return point
                    // and the delivery address.
                    bundle.putString("alisSubeName", aracSorgulamaRaw.getString("pickupLocationFullName"));
                    bundle.putString("surucuAd", orderPayment.getJSONObject("renter").getJSONObject("user").getString("firstName"));
                    bundle.putString("surucuSoyad", orderPayment.getJSONObject("renter").getJSONObject("user").getString("lastName"));
                    bundle.putString("kiralananToplanGun", String.valueOf(carDataModel.rentalPeriod.count));
                    bundle.putString("iadeNoktasi", aracSorgulamaRaw.getString("pickupLocationFullName"));
                    bundle.putString("surucuTCNo", orderPayment.getJSONObject("renter").getJSONObject("user").getString("identityNumber"));
                    bundle.putString("kmSiniri", String.valueOf(carDataModel.rules.totalRangeLimit));
                    bundle.putString("deposito", String.valueOf(carDataModel.pricing.provision));
                    bundle.putString("firmaAdi", String.valueOf(carDataModel.vendor.name));
                    bundle.putString("firmaAddressLine", carDataModel.office.address.line);
                    bundle.putString("firmaAddressCity", carDataModel.office.address.city);
                    bundle.putString("firmaAddressCountry", carDataModel.office.address.country);
                    bundle.putString("firmaDialCode", String.valueOf(carDataModel.office.phones.get(0).dialCode));
                    bundle.putString("firmaTelefonNo", String.valueOf(carDataModel.office.phones.get(0).number));
                    bundle.putString("firmaEmail", carDataModel.office.email);
                    bundle.putString("firmaEmail", carDataModel.office.email);
                    bundle.putString("surucuTelefonDialCode", orderPayment.getJSONObject("renter").getJSONObject("contactInformation").getJSONObject("phone").getString("dialCode"));
                    bundle.putString("surucuTelefonNo", orderPayment.getJSONObject("renter").getJSONObject("contactInformation").getJSONObject("phone").getString("number"));
                    bundle.putString("surucuMail", orderPayment.getJSONObject("renter").getJSONObject("user").getString("email"));
                    bundle.putString("teslimatAdresi", aracSorgulamaRaw.getString("pickupLocationFullName"));
                    // When billingRequest is false, every billing key is still written as an empty
                    // string, so the agreement always receives the same set of keys.
                    if (orderPayment.getJSONObject("billingInformation").getBoolean("billingRequest")) {
                        bundle.putString("faturaAdresi", orderPayment.getJSONObject("billingInformation").getString("address"));
                        bundle.putString("selectedCityName", orderPayment.getJSONObject("renter").getJSONObject("contactInformation").getJSONObject("address").getString("city"));
                        bundle.putString("selectedCityPostaKodu", orderPayment.getJSONObject("billingInformation").getString("zipCode"));
                        bundle.putString("selectedCountryIso", orderPayment.getJSONObject("renter").getJSONObject("contactInformation").getJSONObject("address").getString("country"));
                        bundle.putString("selectedCity",
                                orderPayment.getJSONObject("renter").getJSONObject("contactInformation").getJSONObject("address").getString("city"));
                        bundle.putString("selectedCountryIso", orderPayment.getJSONObject("renter").getJSONObject("contactInformation").getJSONObject("address").getString("country"));

                    } else {
                        bundle.putString("faturaAdresi", "");
                        bundle.putString("selectedCityName", "");
                        bundle.putString("selectedCityPostaKodu", "");
                        bundle.putString("selectedCountryIso", "");
                        bundle.putString("selectedCity", "");
                        bundle.putString("selectedCountryIso", "");
                    }
                    bundle.putString("simdikiTarih", dateString);

                    // Must stay after the identityNumber put above: for a renter who is not a TC
                    // citizen it overwrites "surucuTCNo" with the passport number.
                    if (!orderPayment.getJSONObject("renter").getJSONObject("user").getBoolean("isTcCitizen")) {
                        bundle.putString("surucuTCNo", orderPayment.getJSONObject("renter").getJSONObject("user").getString("passportNo"));
                    }
                    // taxOffice is optional in the billing object, so "vergiDairesi" is added only
                    // when that key is present.
                    if (orderPayment.getJSONObject("billingInformation").has("taxOffice"))
                        bundle.putString("vergiDairesi", orderPayment.getJSONObject("billingInformation").getString("taxOffice"));

                    Util.showMesafeliSatisSozlesme(myActivity.getWindow(), myActivity, bundle);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Shows the progress view and POSTs orderPayment with the card attached to the order-payment
     * endpoint; the JSON answer is expected to carry the "url" of the 3-D page.
     */
    public void callOdemeService() {
        Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        StringRequestWithPublicAuthArac request = new StringRequestWithPublicAuthArac(Request.Method.POST,
                "https://api.rail-operator.example/car-rental/order-payment",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (null != response) {
                            try {
                                // A response without "url" throws, lands in the catch and reports
                                // the card details as wrong. On success the card form is hidden,
                                // the WebView is shown and the button stays disabled. The finally
                                // block stops the progress view either way.
                                String url = response.getString("url");
                                disableCard.setVisibility(View.GONE);
                                webview3d.setVisibility(View.VISIBLE);
                                setWebViewScreen(url);
                            } catch (Exception e) {
                                DialogManager.showError(getContext(), getContext().getString(R.string.title_error),
                                        "Girilen kart bilgisi hatalıdır.");
                                e.printStackTrace();
                                layoutBtnPay.setEnabled(true);
                            } finally {
                                Util.stopProcessView(progressBar, window);
                            }
                        } else {
                            Util.stopProcessView(progressBar, window);
                            layoutBtnPay.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, window);
                        // This path, a response without a usable url and the validation
                        // failures re-enable the pay button.
                        // After a successful response it stays disabled while the 3-D page is
                        // shown.
                        layoutBtnPay.setEnabled(true);
                    }
                }, getContext()) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject paymentObject = new JSONObject();
                    JSONObject paymentCardObject = new JSONObject();
                    JSONObject creditCardObject = new JSONObject();
                    creditCardObject.put("cvc", etSecurityNumber.getText().toString());
                    // The spinner item is already two-digit text such as "03", so it is sent as
                    // shown; checkCreditCardInfo has ruled out the label at position 0.
                    creditCardObject.put("expirationMonth", spinnerMonth.getSelectedItem().toString());
                    // substring(2) drops the first two characters of the four-digit year, so only
                    // its last two digits are sent.
                    creditCardObject.put("expirationYear", spinnerYear.getSelectedItem().toString().substring(2));
                    creditCardObject.put("holderName", etAdSoyad.getText().toString());
                    creditCardObject.put("number", getCardNumber());
                    paymentCardObject.put("creditCard", creditCardObject);
                    paymentObject.put("paymentCard", paymentCardObject);
                    // put replaces an existing "payment" key, so only the latest card is ever in
                    // the body.
                    orderPayment.put("payment", paymentObject);


                    String payloadStr = orderPayment.toString();
                    return payloadStr == null ? null : payloadStr.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                    layoutBtnPay.setEnabled(true);
                    return new byte[0];
                }

            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueueArac(request, "Car_Rental_List_Search");
    }


    /**
     * Turns on JavaScript, attaches a client that inspects each navigation of the 3-D page, and
     * loads the given URL.
     */
    private void setWebViewScreen(String url) {
        webview3d.getSettings().setJavaScriptEnabled(true);
        webview3d.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Yönlendiriliyor, yeni URL'yi alın
                String newUrl = request.getUrl().toString();
                System.out.println("New URL: " + newUrl);

                // Buradan yeni URL'yi işleyebilirsiniz
                if (newUrl.contains("bref")) {
                    webview3d.setVisibility(View.GONE);
                    // The code is the text after the first '=', up to the next '&'. For
                    // ".../done?bref=AB12" and "?bref=AB12&x=1" it yields "AB12". A matching URL
                    // with no '=' throws here.
                    String bref = newUrl.split("=")[1].split("&")[0];
                    // The message format takes its arguments in the order reservation code, pickup
                    // location, email.
                    String text = requireContext().getString(R.string.odeme_basarili_bref_code);
                    String formattedText = String.format(text, bref, pickUplocation, email);
                    SweetAlertDialog.OnSweetClickListener listener = new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            try {
                                sDialog.dismiss();
                                // The lookup uses the renter email inside orderPayment rather than
                                // the email field; any exception is swallowed, so a failure here
                                // leaves the screen with no detail page.
                                getOrderView(bref, orderPayment.getJSONObject("renter").getJSONObject("user").getString("email"));
                            } catch (Exception e) {
                            }
                        }

                    };
                    DialogManager.show(requireContext(),
                            requireContext().getString(R.string.rezervasyon_onaylandi),
                            formattedText, getString(R.string.detaya_git),//confirmButtonText
                            2,
                            listener);
                } else if (newUrl.contains("err")) {
                    SweetAlertDialog.OnSweetClickListener listener = new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            requireActivity().onBackPressed();
                        }

                    };
                    DialogManager.show(requireContext(),
                            "",
                            requireContext().getString(R.string.odeme_sirasinda_hata),
                            3,
                            listener);

                }
                // Returning false lets the WebView load every URL itself, including the "bref" and
                // "err" ones it has just handled.
                return false; // false döndürerek WebView'in devam etmesini sağlayın

            }
        });
        // ACS sayfanızın URL'sini buraya yükleyin
        webview3d.loadUrl(url);
    }

    /**
     * Runs four checks in order, shows a warning for the first one that fails and returns false.
     * The card number needs exactly 16 digits after spaces are removed, and the CVC needs at least
     * three digits with no upper bound here. Both spinners must be off the placeholder. An empty
     * field matches the digit pattern but fails its length test.
     */
    private boolean checkCreditCardInfo() {
        String creditCard = getCardNumber();
        if (creditCard.length() != 16 || !creditCard.matches("^[0-9]*$")) {
            DialogManager.showWarning(myActivity,
                    getString(R.string.title_warning),
                    getString(R.string.eksik_kart_numarasi_tek));
            return false;
        }

        String cvvCode = etSecurityNumber.getText().toString();
        if (cvvCode.length() < 3 || !cvvCode.matches("^[0-9]*$")) {
            DialogManager.showWarning(myActivity,
                    getString(R.string.title_warning),
                    getString(R.string.eksik_guvenlik_kodu));
            return false;
        }

        if (spinnerMonth.getSelectedItemPosition() == 0 || spinnerYear.getSelectedItemPosition() == 0) {
            DialogManager.showWarning(myActivity,
                    getString(R.string.title_warning),
                    getString(R.string.eksik_skt));
            return false;
        }
        // Only the current year (position 1) needs a month check. With Calendar.MONTH at 4,
        // currentMonth is 5, so "03" parses to 3 < 5 and is rejected, while "05" passes.
        if (spinnerYear.getSelectedItemPosition() == 1) {
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            if (spinnerMonth.getSelectedItemPosition() > 0 && Integer.parseInt(spinnerMonth.getSelectedItem().toString()) < currentMonth) {
                DialogManager.showWarning(myActivity,
                        getString(R.string.title_warning),
                        getString(R.string.gecmis_ay));
                return false;
            }
        }

        return true;
    }

    /**
     * Removes only spaces, turning the grouped "1234 5678 9012 3456" into 16 digits; the
     * validation and the request body both use this.
     */
    private String getCardNumber() {
        return creditCardEt.getText().toString().replaceAll(" ", "");
    }


    /**
     * Builds a bottom sheet that shows the car's brand, image, transmission and fuel, plus the
     * card charge, the period price and the total; a new dialog and view are made on each tap.
     */
    private void showAracInfoDialog() {
        View view;
        LayoutInflater inflater = LayoutInflater.from(myActivity);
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


        view = inflater.inflate(R.layout.dialog_arac_fiyat_bilgisi, null);

        final BottomSheetDialog aracDialog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        aracDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aracDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        txtBaslik = view.findViewById(R.id.txt_baslik);
        closeBtn = view.findViewById(R.id.close_btn);
        carLl = view.findViewById(R.id.car_ll);
        aracMarkasi = view.findViewById(R.id.arac_markasi);
        carIv = view.findViewById(R.id.car_iv);
        vitesTxt = view.findViewById(R.id.vites_txt);
        fuelTxt = view.findViewById(R.id.fuel_txt);
        classTxt = view.findViewById(R.id.class_txt);
        kartinizdanCekilecekTutarLl = view.findViewById(R.id.kartinizdan_cekilecek_tutar_ll);
        kartinizdanCekilecekTutarHeader = view.findViewById(R.id.kartinizdan_cekilecek_tutar_header);
        kartinizdanCekilecekTutarTxt = view.findViewById(R.id.kartinizdan_cekilecek_tutar_txt);
        kiralamaBedeliLl = view.findViewById(R.id.kiralama_bedeli_ll);
        kiralamaBedeliHeader = view.findViewById(R.id.kiralama_bedeli_header);
        kiralamaBedeliTxt = view.findViewById(R.id.kiralama_bedeli_txt);
        kartinizdanCekilecekTutarToplamLl = view.findViewById(R.id.kartinizdan_cekilecek_tutar_toplam_ll);
        kartinizdanCekilecekTutarToplamHeader = view.findViewById(R.id.kartinizdan_cekilecek_tutar_toplam_header);
        kartinizdanCekilecekTutarToplamTxt = view.findViewById(R.id.kartinizdan_cekilecek_tutar_toplam_txt);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aracDialog.dismiss();
            }
        });

        aracMarkasi.setText(carSelected.carBrandName);
        Picasso.get().load(carSelected.carImage).into(carIv);
        // Only "automatic" and "manual" are mapped; any other value leaves the text as the layout
        // sets it, and the same holds for fuel with "diesel" and "gas".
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
        // The charge line and the total line both show carPricingTotal, and the rental line
        // between them shows carPricingPeriod.
        kartinizdanCekilecekTutarTxt.setText(Util.getMoneyText(carSelected.carPricingTotal));
        kiralamaBedeliTxt.setText(Util.getMoneyText(carSelected.carPricingPeriod));
        kartinizdanCekilecekTutarToplamTxt.setText(Util.getMoneyText(carSelected.carPricingTotal));


        aracDialog.setContentView(view);
        aracDialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }
        super.onDestroyView();
    }

    /**
     * Parses aracSorgulamaRawSTR on each call and returns null, after printing the stack trace,
     * when the string is not valid JSON.
     */
    public JSONObject getAracSorgulamaRawSTR() {
        JSONObject sonucJSON = null;
        try {
            sonucJSON = new JSONObject(aracSorgulamaRawSTR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sonucJSON;
    }

    /**
     * POSTs the reservation code and email to the order-view endpoint and, on a response, opens
     * AracRezervasyonDetayFragment through the activity with fromPage "orderSuccess" and the raw
     * response JSON. The error path only stops the progress view.
     */
    public void getOrderView(String carRentalOrderId,String email) {
        Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        StringRequestWithPublicAuthArac request = new StringRequestWithPublicAuthArac(Request.Method.POST,
                "https://api.rail-operator.example/car-rental/order-view",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (null != response) {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("fromPage","orderSuccess");
                                bundle.putString("orderResponseRAW", response.toString());
                                // An exception while creating the fragment shows its message in an
                                // error dialog; the finally block still stops the progress view.
                                myActivity.createFragment(AracRezervasyonDetayFragment.class.getName(), "OrderView",
                                        bundle, getString(R.string.rez_sor));
                            } catch (Exception e) {
                                DialogManager.showError(getContext(), getContext().getString(R.string.title_error),
                                        e.getMessage());
                                e.printStackTrace();
                            } finally {
                                Util.stopProcessView(progressBar, window);
                            }
                        } else {
                            Util.stopProcessView(progressBar, window);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, window);
                    }
                }, getContext()) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject obj = new JSONObject();
                try {
                    // The body holds exactly these two keys, with the "bref" code from the
                    // redirect sent as carRentalOrderId.
                    obj.put("carRentalOrderId", carRentalOrderId);
                    obj.put("email", email);
                    String payloadStr = obj.toString();
                    return payloadStr == null ? null : payloadStr.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                    return new byte[0];
                }

            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueueArac(request, "Car_Rental_Order_View");
    }
}
