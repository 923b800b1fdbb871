/*
 * Runs the card payment step of ticket buying inside BuyTicketActivity, for the three request
 * codes named in the class comment. onCreateView reads the passengers and the amount due, from the
 * activity for code 3 and from the SeferSorgula, YolcuBilgisi and BiletOzet fragments otherwise,
 * then shows the totals through setTutarlar. The pay button calls odemeYap, which validates the
 * form, builds the body with getOdemeRequest, and either goes through VBEnroll and the bank's 3-D
 * page or calls callOdemeService directly. A successful reply saves the passengers, prunes the
 * used coupons, stops the payment timer and closes the activity with a result. selectedAcikBilets
 * drives both the shown and the sent amounts, and the pay button is disabled on click and
 * re-enabled on each failure path.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.database.Kisiler;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.AcikBilet;
import tr.gov.sylevo.tasimacilik.model.AnahatFiyatHesSonucDVO;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRez.BiletRezYerBilgileri.RezervasyonWSDVO;
import tr.gov.sylevo.tasimacilik.model.BiletWSDVO;
import tr.gov.sylevo.tasimacilik.model.Yolcu;
import tr.gov.sylevo.tasimacilik.request.StringRequestOdeme;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuthVBEnroll;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Kartla odeme adimi. requestCode 1: BiletOzet'teki satis, 3: rezervasyonun satisa cevrilmesi,
 * 4: degisiklikte odenecek fark. Secilen acik bilet kuponlari tutardan dusulur.
 */
public class Odeme extends Fragment {

    /**
     * Passed to setTargetFragment so onActivityResult can tell the coupon list's reply apart; it
     * is unrelated to the requestCode field.
     */
    private static final int ACIK_BILET_REQUEST = 1;

    //Views
    private ProgressBar progressBar;
    private LinearLayout layoutOdemeForm, layoutCreditCard, layoutAcikBilet, layoutBottom, layoutBtnPay;
    private TextView tvToplamTutar, tvAcikBiletTutar, tvOdenecekTutar, tvAgree;
    private EditText etAdSoyad, creditCardEt, etSecurityNumber;
    private Spinner spinnerMonth, spinnerYear;
    private SwitchCompat swAgree;
    private WebView webview3d;

    /**
     * Index 0 holds the placeholder label and 1..12 hold "01".."12", so spinner position 0 means
     * no month was chosen.
     */
    private final String[] months = new String[13];
    /**
     * Index 0 holds the placeholder label and 1..10 hold the current year onward, so position 1 is
     * always the current year.
     */
    private final String[] years = new String[11];

    /**
     * Operation code taken from the activity; it selects where the total comes from, which request
     * body is built, which URL is called and how the reply is finished.
     */
    private int requestCode;
    private BuyTicketActivity myActivity;
    /**
     * Assigned only when requestCode is not 3; every use of it below sits on a branch that code 3
     * never reaches.
     */
    private BiletOzet biletOzet;
    private User userSaved;
    private List<Yolcu> yolcuList;
    private AnahatFiyatHesSonucDVO fiyatSonuc;
    private Constant.IslemTipi islemTipi;

    /**
     * Amount due before coupons; shown as the total and used as the base for the card amount.
     */
    private double toplamBiletTutari;
    /**
     * Replaced as a whole by onActivityResult; each coupon in it is deducted from the total and
     * its number sent with the payment.
     */
    private List<AcikBilet> selectedAcikBilets = new ArrayList<>();
    /**
     * Filled while the code 3 request is built and read back by index in finishBuyTicketActivity,
     * so both must see the same order as the server's summary array.
     */
    private final List<BiletRez> biletRezList = new ArrayList<>();

    /**
     * Returns the amount before any coupon is deducted, so a caller can compare coupon values with
     * the full price.
     */
    public double getToplamBiletTutariForAcikBilet() {
        return toplamBiletTutari;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_odeme, container, false);

        progressBar = view.findViewById(R.id.progress_bar);
        layoutOdemeForm = view.findViewById(R.id.layout_odeme_form);
        tvToplamTutar = view.findViewById(R.id.tv_toplam_tutar);
        layoutAcikBilet = view.findViewById(R.id.layout_acik_bilet);
        tvAcikBiletTutar = view.findViewById(R.id.tv_acik_bilet_tutar);
        layoutCreditCard = view.findViewById(R.id.layout_credit_card);
        etAdSoyad = view.findViewById(R.id.et_ad_soyad);
        creditCardEt = view.findViewById(R.id.credit_card_et);
        spinnerMonth = view.findViewById(R.id.spinner_month);
        spinnerYear = view.findViewById(R.id.spinner_year);
        etSecurityNumber = view.findViewById(R.id.et_security_number);
        swAgree = view.findViewById(R.id.sw_agree);
        tvAgree = view.findViewById(R.id.tv_agree);
        webview3d = view.findViewById(R.id.webview_3d);
        layoutBottom = view.findViewById(R.id.layout_bottom);
        tvOdenecekTutar = view.findViewById(R.id.tv_odenecek_tutar);
        layoutBtnPay = view.findViewById(R.id.layoutBtnPay);

        // The hosting activity must be a BuyTicketActivity, or this cast throws.
        myActivity = (BuyTicketActivity) getActivity();
        userSaved = PreferencesManager.getUser(myActivity);
        requestCode = myActivity.getIslemKodu();

        // Code 3 takes passengers and amounts from the activity alone; no sibling fragment is
        // looked up on this branch.
        if (requestCode == 3) {
            islemTipi = myActivity.getIslemTipi();
            yolcuList = myActivity.getYolcuRezList();

            // Zero or more counts as a subscription total and is used as is; a negative value
            // means none, and the reservation fares are summed, e.g. 45.5 and 30 give 75.5.
            if (myActivity.getAbonmanRezerveToplamUcret() >= 0) {
                toplamBiletTutari = myActivity.getAbonmanRezerveToplamUcret();
            } else {
                for (BiletRez biletRez : myActivity.getBiletRezList())
                    toplamBiletTutari += biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getUcret();
            }
        } else {
            // These fragments are found by tag and must already exist in the activity, since their
            // getters are called on the results at once.
            SeferSorgula frSeferSorgula = (SeferSorgula) myActivity.getFragmentByTag("SEFER_SORGULA", null, -1);
            islemTipi = frSeferSorgula.getIslemTipi();

            yolcuList = ((YolcuBilgisi) myActivity.getFragmentByTag("YOLCU_BILGISI", null, -1)).getYolcuList();

            biletOzet = (BiletOzet) myActivity.getFragmentByTag("BILET_OZET", null, -1);
            fiyatSonuc = biletOzet.getFiyatSonuc();

            // Code 4 needs an "odenecek" double in the arguments; other codes pay the discounted
            // total minus the part covered by the permit, e.g. 120 minus 20 gives 100.
            if (requestCode == 4)
                toplamBiletTutari = getArguments().getDouble("odenecek");
            else
                toplamBiletTutari = fiyatSonuc.getIndirimliToplamUcret() - fiyatSonuc.getPermininKarsiladigiKisim();
        }

        // The watcher groups digits by four with spaces, so the 19-character limit fits 16 digits
        // and 3 spaces; getCardNumber strips the spaces again.
        creditCardEt.setHint("**** **** **** ****");
        creditCardEt.addTextChangedListener(new Util.FourDigitCardFormatWatcher());
        creditCardEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});

        months[0] = getString(R.string.ay);
        for (int i = 0; i < 12; i++) {
            months[i + 1] = String.format("%02d", i + 1);
        }

        // The year list starts at the current year, which checkCreditCardInfo relies on when it
        // treats position 1 as this year.
        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        years[0] = getString(R.string.yil);
        for (int i = 0; i < 10; i++) {
            years[i + 1] = String.valueOf(startYear + i);
        }

        ArrayAdapter<String> adapterMonth = new ArrayAdapter<String>(myActivity, R.layout.odeme_spinner, months);
        adapterMonth.setDropDownViewResource(R.layout.odeme_dropdown_spinner);
        spinnerMonth.setAdapter(adapterMonth);

        ArrayAdapter<String> adapterYears = new ArrayAdapter<String>(myActivity, R.layout.odeme_spinner, years);
        adapterYears.setDropDownViewResource(R.layout.odeme_dropdown_spinner);
        spinnerYear.setAdapter(adapterYears);

        tvAgree.setText(Html.fromHtml(getString(R.string.sozlesmeyi_kabul_ediyorum)));
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showSatisKurallariDialog(myActivity.getWindow(), myActivity);
            }
        });

        layoutAcikBilet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAcikBiletler();
            }
        });

        // The button is disabled before odemeYap runs so a second tap cannot send a second
        // payment; each failure path turns it back on.
        layoutBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutBtnPay.setEnabled(false);
                odemeYap();
            }
        });

        // Runs only after toplamBiletTutari is known, so the first display is correct; the payment
        // timer starts once the form is built.
        setTutarlar();
        myActivity.startOdemeSuresi();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The fragment is hidden while the coupon list is shown, so the timer is shown again when
        // it returns.
        if (!hidden)
            myActivity.showOdemeSuresi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is stopped whenever the view goes, whether payment finished or the user left.
        myActivity.stopOdemeSuresi(true);
    }

    /**
     * AcikBiletFragment secilen kuponlari "acik_bilets" ile buraya dondurur.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply carrying data from the coupon list is used; the extra must be an
        // ArrayList of AcikBilet, after which the amounts and the card section are refreshed.
        if (requestCode == ACIK_BILET_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            selectedAcikBilets = (ArrayList<AcikBilet>) data.getSerializableExtra("acik_bilets");
            setTutarlar();
        }
    }

    private void showAcikBiletler() {
        Fragment acikBiletFragment = myActivity.getSupportFragmentManager().findFragmentByTag("ACIK_BILETLERIM");
        // The first call creates the list in selectable mode with this fragment as target; later
        // calls only swap visibility in one transaction.
        if (acikBiletFragment == null) {
            Bundle arg = new Bundle();
            arg.putBoolean("secilebilir", true);

            acikBiletFragment = new AcikBiletFragment();
            acikBiletFragment.setArguments(arg);
            acikBiletFragment.setTargetFragment(this, ACIK_BILET_REQUEST);

            myActivity.createFragment(acikBiletFragment, "ACIK_BILETLERIM");
        } else {
            // Daha once acilan liste secimleriyle birlikte gizli durur.
            FragmentTransaction transaction = myActivity.getSupportFragmentManager().beginTransaction();
            transaction.hide(this);
            transaction.show(acikBiletFragment);
            transaction.commit();
        }
    }

    private double getAcikBiletTutar() {
        return Util.getToplamAcikBiletTutar(selectedAcikBilets);
    }

    /**
     * Clamped at zero so coupons worth more than the total do not give a negative charge: total
     * 100 with coupons of 120 gives 0, not -20.
     */
    private double getKrediKartiTutari() {
        return Math.max(0.0, toplamBiletTutari - getAcikBiletTutar());
    }

    private void setTutarlar() {
        tvToplamTutar.setText(Util.getMoneyText(toplamBiletTutari));
        tvAcikBiletTutar.setText(Util.getMoneyText(getAcikBiletTutar()));
        tvOdenecekTutar.setText(Util.getMoneyText(getKrediKartiTutari()));
        // Kuponlar tutarin tamamini karsiliyorsa kart istenmez.
        layoutCreditCard.setVisibility(getKrediKartiTutari() > 0 ? View.VISIBLE : View.GONE);
    }

    private void odemeYap() {
        // Whether any card amount remains decides the card checks, whether kartBilgileri is sent
        // and whether the 3-D route is possible.
        boolean kartli = getKrediKartiTutari() > 0;
        if (kartli) {
            if (Util.isEmptyString(etAdSoyad.getText().toString())) {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.bos_owner_adi));
                layoutBtnPay.setEnabled(true);
                return;
            }
            if (!checkCreditCardInfo()) {
                layoutBtnPay.setEnabled(true);
                return;
            }
        }
        // The agreement switch is checked even when coupons cover the whole amount and no card is
        // asked for.
        if (!swAgree.isChecked()) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.sozlesme_kabul_edilmedi));
            layoutBtnPay.setEnabled(true);
            return;
        }

        // Building the body can fail on JSON or on missing arguments; the catch re-enables the
        // button and shows the message instead of sending anything.
        final JSONObject odemeJObj;
        try {
            odemeJObj = getOdemeRequest(kartli);
        } catch (Exception e) {
            layoutBtnPay.setEnabled(true);
            DialogManager.showError(myActivity, getString(R.string.title_error),
                    String.format(getString(R.string.content_request_error), "Odeme", e.getMessage()));
            e.printStackTrace();
            return;
        }

        // The 3-D route runs only for card payments with the 3-D preference on; otherwise the
        // payment is sent at once, without a threeDId.
        if (kartli && PreferencesManager.isThreeDPreferences(myActivity))
            callVBEnrollService(odemeJObj);
        else
            callOdemeService(odemeJObj);
    }

    private boolean checkCreditCardInfo() {
        String creditCard = getCardNumber();
        // After the spaces are removed the number must be exactly 16 digits: "1234 5678 9012 3456"
        // passes, 15 digits or any letter fails.
        if (creditCard.length() != 16 || !creditCard.matches("^[0-9]*$")) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.eksik_kart_numarasi_tek));
            return false;
        }

        String cvvCode = etSecurityNumber.getText().toString();
        // The security code needs at least three digits; this method sets no upper length.
        if (cvvCode.length() < 3 || !cvvCode.matches("^[0-9]*$")) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.eksik_guvenlik_kodu));
            return false;
        }

        // Position 0 in either spinner is the placeholder, so it counts as no expiry date.
        if (spinnerMonth.getSelectedItemPosition() == 0 || spinnerYear.getSelectedItemPosition() == 0) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.eksik_skt));
            return false;
        }
        // The month is compared only when the current year is chosen: in May (Calendar.MONTH 4
        // plus 1 gives 5) "04" is refused and "05" passes, while any month of a later year passes.
        if (spinnerYear.getSelectedItemPosition() == 1) {
            int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
            if (Integer.parseInt(spinnerMonth.getSelectedItem().toString()) < currentMonth) {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.gecmis_ay));
                return false;
            }
        }

        return true;
    }

    private String getCardNumber() {
        return creditCardEt.getText().toString().replaceAll(" ", "");
    }

    /**
     * Expiry values are sent as the displayed strings, e.g. "07" and "2031"; the card number goes
     * without spaces.
     */
    private JSONObject getKartBilgileriJson() throws JSONException {
        JSONObject kartBilgileri = new JSONObject();
        kartBilgileri.put("kartSahibi", etAdSoyad.getText().toString());
        kartBilgileri.put("kartNo", getCardNumber());
        kartBilgileri.put("sonKullanmaAy", spinnerMonth.getSelectedItem().toString());
        kartBilgileri.put("sonKullanmaYil", spinnerYear.getSelectedItem().toString());
        kartBilgileri.put("guvenlikKodu", etSecurityNumber.getText().toString());
        return kartBilgileri;
    }

    /**
     * 1 ve 3: biletSatisRezervasyon govdesi, 4: BiletDegistir govdesi; kartla odemede kartBilgileri eklenir.
     */
    private JSONObject getOdemeRequest(boolean kartli) throws Exception {
        JSONObject requestJObj;
        if (requestCode == 4) {
            // For code 4 the base body arrives as the JSON string argument "bilet_degistir_jobj",
            // and payment data is placed into its nested biletRezBilgileriWS object.
            requestJObj = new JSONObject(getArguments().getString("bilet_degistir_jobj"));

            JSONObject biletRezBilgileriWSJObj = requestJObj.getJSONObject("biletRezBilgileriWS");
            // Here toplamBiletTutari in the payment block is the discounted price minus the permit
            // part, while krediKartiTutari is computed from the odenecek amount minus coupons.
            JSONObject biletRezOdemeBilgileri = getBiletRezOdemeBilgileriJson(fiyatSonuc.getIndirimliToplamUcret() - fiyatSonuc.getPermininKarsiladigiKisim());
            biletRezOdemeBilgileri.put("permiDetayList", biletOzet.getPermiDetayList());
            biletRezBilgileriWSJObj.put("biletRezOdemeBilgileri", biletRezOdemeBilgileri);

            // Seat lock ids are attached only when the activity's koltuklarimsMap has entries.
            if (myActivity.koltuklarimsMap.size() > 0)
                biletRezBilgileriWSJObj.put("koltukLockIdList", biletOzet.getKoltukLockIdsJsonArray());

            requestJObj.put("sadKartIade", false);
            requestJObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
        } else {
            requestJObj = new JSONObject();
            requestJObj.put("kanalKodu", "3");
            requestJObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            // REZERVASYON is sent as 1, any other operation type as 0.
            requestJObj.put("islemTipi", (islemTipi == Constant.IslemTipi.REZERVASYON ? 1 : 0));
            JSONObject biletRezOdemeBilgileriJson = getBiletRezOdemeBilgileriJson(toplamBiletTutari);
            // Code 3 sends an empty permit list, since no BiletOzet exists on that path.
            biletRezOdemeBilgileriJson.put("permiDetayList", requestCode == 3 ? new JSONArray() : biletOzet.getPermiDetayList());
            requestJObj.put("biletRezOdemeBilgileri", biletRezOdemeBilgileriJson);
            requestJObj.put("dil", Util.getDil());

            // Customer number, e-mail and the stored value under "sifre" are added only for a
            // saved user; a guest request has none of these keys.
            if (userSaved != null) {
                requestJObj.put("musteriNo", userSaved.crmMusteriDVO.getMusteriNo());
                requestJObj.put("kullaniciAdi", userSaved.crmMusteriDVO.getEposta());
                requestJObj.put("sifre", myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE).getString("sifre", null));
            }

            if (requestCode == 3) {
                requestJObj.put("biletRezYerBilgileri", getRezervasyonBiletRezYerBilgileriJArr());
            } else {
                // BiletOzet'in satis govdesi; secilen promosyonun eslestigi biletlere promotionTicketId eklenir
                JSONArray biletRezYerBilgileriJArr = biletOzet.getBiletRezYerBilgileriJArr();
                // Each index i is passed to the promotion lookup; -1 means no match, and a match
                // adds promotionTicketId to that element's biletWSDVO in the array BiletOzet
                // returned.
                for (int i = 0; i < biletRezYerBilgileriJArr.length(); i++) {
                    long promotionTicketId = biletOzet.findPromotionTicketIdByBoughtTicketId(i);
                    if (promotionTicketId != -1)
                        biletRezYerBilgileriJArr.getJSONObject(i).getJSONObject("biletWSDVO").put("promotionTicketId", promotionTicketId);
                }
                requestJObj.put("biletRezYerBilgileri", biletRezYerBilgileriJArr);
                requestJObj.put("koltukLockIdList", biletOzet.getKoltukLockIdsJsonArray());
            }
        }

        // Card data is added last and only when a card amount remains.
        if (kartli)
            requestJObj.put("kartBilgileri", getKartBilgileriJson());

        return requestJObj;
    }

    /**
     * The total is chosen by the caller, but the card and coupon amounts always come from the
     * current selection: total 100 with coupons of 30 gives krediKartiTutari 70 and acikBiletTutar
     * 30.
     */
    private JSONObject getBiletRezOdemeBilgileriJson(double toplamTutar) throws JSONException {
        JSONArray acikBiletKuponNoJArr = new JSONArray();
        for (AcikBilet acikBilet : selectedAcikBilets)
            acikBiletKuponNoJArr.put(acikBilet.getAcikBiletKuponNo());

        JSONObject biletRezOdemeBilgileriJson = new JSONObject();
        biletRezOdemeBilgileriJson.put("toplamBiletTutari", toplamTutar);
        biletRezOdemeBilgileriJson.put("krediKartiTutari", getKrediKartiTutari());
        // Subscription amount and miles are always sent as zero from this screen.
        biletRezOdemeBilgileriJson.put("abonmanTutar", 0.0);
        biletRezOdemeBilgileriJson.put("acikBiletKuponNoList", acikBiletKuponNoJArr);
        biletRezOdemeBilgileriJson.put("acikBiletTutar", getAcikBiletTutar());
        biletRezOdemeBilgileriJson.put("islemYeri", "7");
        biletRezOdemeBilgileriJson.put("milPuan", 0);
        return biletRezOdemeBilgileriJson;
    }

    /**
     * 3-D Secure: kart ve tutar icin banka sayfasi alinir.
     */
    private void callVBEnrollService(final JSONObject odemeJObj) {
        // The progress view starts before the body is built, so the catch below must stop it as
        // well.
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        final byte[] reqBody;
        try {
            JSONObject enrollJObj = new JSONObject();
            enrollJObj.put("kanalKodu", "3");
            enrollJObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            enrollJObj.put("dil", Util.getDil());
            enrollJObj.put("tutar", getKrediKartiTutari());
            enrollJObj.put("kartBilgileri", getKartBilgileriJson());
            reqBody = enrollJObj.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            Util.stopProcessView(progressBar, window);
            layoutBtnPay.setEnabled(true);
            DialogManager.showError(myActivity, getString(R.string.title_error),
                    String.format(getString(R.string.content_request_error), "VBEnroll", e.getMessage()));
            e.printStackTrace();
            return;
        }

        // The listener receives a JSONObject or null; null only stops the progress and re-enables
        // the button.
        StringRequestWithPublicAuthVBEnroll request = new StringRequestWithPublicAuthVBEnroll(
                Request.Method.POST, Constant.URL_VBEnroll,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                        if (response == null) {
                            layoutBtnPay.setEnabled(true);
                            return;
                        }

                        try {
                            JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                            // Only "000" leads to the bank page; any other code shows the server's
                            // cevapMsj and lets the user try again.
                            if (cevapBilgileri.getString("cevapKodu").equals("000")) {
                                // The already built payment body is passed on unchanged with its
                                // card data; only threeDId is added after the bank page returns.
                                show3DSayfasi(response.getString("url"), odemeJObj);
                            } else {
                                DialogManager.showWarning(myActivity, getString(R.string.cevap), cevapBilgileri.getString("cevapMsj"));
                                layoutBtnPay.setEnabled(true);
                            }
                        } catch (Exception e) {
                            layoutBtnPay.setEnabled(true);
                            DialogManager.showError(myActivity, getString(R.string.title_error),
                                    String.format(getString(R.string.content_response_parse_error), "VBEnroll", e.getMessage()));
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                        layoutBtnPay.setEnabled(true);
                    }
                }, myActivity) {
            // getBody and getBodyContentType are overridden so the prebuilt UTF-8 JSON bytes go
            // out as the POST body.
            @Override
            public byte[] getBody() throws AuthFailureError {
                return reqBody;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueue(request, "VBEnroll");
    }

    /**
     * Banka sayfasi gosterilir; sayfa "threeDSonuc" adresine donunce threeDId okunup odeme gonderilir.
     */
    private void show3DSayfasi(String url, final JSONObject odemeJObj) {
        // The form and bottom bar are hidden so only the bank page is visible until hide3DSayfasi
        // restores them.
        layoutOdemeForm.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.GONE);
        webview3d.setVisibility(View.VISIBLE);

        // Script is turned on for the bank page loaded in this view.
        webview3d.getSettings().setJavaScriptEnabled(true);
        webview3d.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String newUrl, Bitmap favicon) {
                super.onPageStarted(view, newUrl, favicon);
                // The result is caught when the return page starts loading: loading stops and
                // threeDId is read from the query, e.g. "...threeDSonuc?threeDId=abc" gives "abc";
                // if the parameter is absent, put with null removes the key.
                if (newUrl.contains("threeDSonuc")) {
                    view.stopLoading();
                    hide3DSayfasi();
                    try {
                        odemeJObj.put("threeDId", Uri.parse(newUrl).getQueryParameter("threeDId"));
                        callOdemeService(odemeJObj);
                    } catch (JSONException e) {
                        layoutBtnPay.setEnabled(true);
                        DialogManager.showError(myActivity, getString(R.string.title_error), getString(R.string.odeme_sirasinda_hata));
                        e.printStackTrace();
                    }
                }
            }
        });
        webview3d.loadUrl(url);
    }

    private void hide3DSayfasi() {
        webview3d.setVisibility(View.GONE);
        layoutOdemeForm.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Final step shared by the direct and the 3-D path; the body is serialised once and reused by
     * getBody.
     */
    private void callOdemeService(final JSONObject odemeJObj) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        final byte[] reqBody = odemeJObj.toString().getBytes(StandardCharsets.UTF_8);
        // Code 4 posts to the ticket change service; codes 1 and 3 post to the sale service.
        String url = (requestCode == 4) ? Constant.URL_BiletDegistir : Constant.URL_Bilet_Satis_Odeme;

        StringRequestOdeme request = new StringRequestOdeme(
                Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                            layoutBtnPay.setEnabled(true);
                            return;
                        }

                        try {
                            JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                            String cevapKodu = cevapBilgileri.getString("cevapKodu");
                            if (cevapKodu.equals("989") || cevapKodu.equals("953")) {
                                // 989: banka karti reddetti, 953: 3-D Secure dogrulanmadi; kart yeniden girilebilir.
                                DialogManager.showWarning(myActivity, getString(R.string.title_warning), cevapBilgileri.getString("cevapMsj"));
                                layoutBtnPay.setEnabled(true);
                                return;
                            }

                            // Any code other than the two above is handled as success, and a
                            // missing summary array then throws into the catch below.
                            Kisiler.insertYolcular(getContext(), yolcuList);

                            // Kullanilan acik bilet kuponlari saklanan listeden cikarilir
                            if (selectedAcikBilets.size() > 0) {
                                // The stored kupon_list is replaced by the array MainApp returns
                                // for the selected coupons, so used coupons are not offered again.
                                JSONArray kuponListJArr = MainApp.getRemovedKuponListJArr(myActivity, selectedAcikBilets);
                                SharedPreferences.Editor editor = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE).edit();
                                editor.putString("kupon_list", kuponListJArr.toString());
                                editor.apply();
                            }
                            // The timer stops before the activity is closed so it cannot fire
                            // after a finished payment.
                            myActivity.stopOdemeSuresi(true);

                            // Each operation reads a different array and key names: code 4 uses
                            // degisiklikOzetList with yeniPnrNo, yeniBiletNo and biletRezId, code
                            // 1 biletRezOzetList with pnrNO, biletNO and biletId, and code 3 is
                            // finished here.
                            if (requestCode == 3)
                                finishBuyTicketActivity(response.getJSONArray("biletRezOzetList"));
                            else if (requestCode == 4)
                                biletOzet.finishBuyTicketActivity(response.getJSONArray("degisiklikOzetList"), "yeniPnrNo", "yeniBiletNo", "biletRezId");
                            else
                                biletOzet.finishBuyTicketActivity(response.getJSONArray("biletRezOzetList"), "pnrNO", "biletNO", "biletId");
                        } catch (Exception e) {
                            layoutBtnPay.setEnabled(true);
                            DialogManager.showError(myActivity, getString(R.string.title_error),
                                    String.format(getString(R.string.content_response_parse_error), "Odeme", e.getMessage()));
                            e.printStackTrace();
                        } finally {
                            // The finally block stops the progress view on every path, including
                            // the early return for a refused card.
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                        layoutBtnPay.setEnabled(true);
                    }
                }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return reqBody;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Timeout is 150 seconds, and a retry count of -1 leaves Volley no retry attempt, so a
        // slow payment is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(150), -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApp.getInstance().addToRequestQueue(request, "Odeme");
    }

    /**
     * Satisa cevrilen rezervasyonlar bilet olarak doner (requestCode 3); satis ve degisiklik BiletOzet'teki gibi biter.
     */
    private void finishBuyTicketActivity(JSONArray biletRezOzetJArr) throws JSONException {
        // Element i of the reply updates biletRezList element i, so both must come in the same
        // order and the reply must not be longer than the list.
        for (int i = 0; i < biletRezOzetJArr.length(); i++) {
            JSONObject biletRezOzetJObj = biletRezOzetJArr.getJSONObject(i);

            biletRezList.get(i).biletRezOzeti.pnrNO = biletRezOzetJObj.getString("pnrNO");
            biletRezList.get(i).biletRezOzeti.biletNO = biletRezOzetJObj.getString("biletNO");
            // Each converted reservation is marked as a valid ticket and given the new ticket id.
            biletRezList.get(i).biletRezYerBilgileri.biletWSDVO.setStatu(Constant.BiletDurum.GECERLI.ordinal());
            biletRezList.get(i).biletRezYerBilgileri.biletWSDVO.setBiletId(biletRezOzetJObj.getLong("biletId"));
        }

        // A guest has no account to list tickets from, so the first PNR is stored locally.
        if (!PreferencesManager.isUserSaved(myActivity))
            Util.addPnr(myActivity, biletRezOzetJArr.getJSONObject(0).getString("pnrNO"), islemTipi);

        // The updated list is serialised with Gson and returned to the caller through setResult
        // together with is_odeme; MenuActivity is only named as the intent target, not started.
        String biletRezList2Str = new Gson().toJson(biletRezList, new TypeToken<List<BiletRez>>() {
        }.getType());
        Intent intent = new Intent(getActivity(), MenuActivity.class);
        intent.putExtra("bilet_rez_list", biletRezList2Str);
        intent.putExtra("is_odeme", true);
        myActivity.setResult(Activity.RESULT_OK, intent);
        myActivity.finish();
    }

    /**
     * Satisa cevrilecek rezervasyonlar bilet olarak gonderilir; oncekiRezId rezervasyonu gosterir.
     */
    private JSONArray getRezervasyonBiletRezYerBilgileriJArr() throws JSONException {
        // Cleared on each build so a retry after a failed attempt does not add the same
        // reservations again.
        biletRezList.clear();
        Gson gson = new Gson();
        JSONArray biletRezYerBilgileriJArr = new JSONArray();
        for (BiletRez biletRez : myActivity.getBiletRezList()) {
            RezervasyonWSDVO rezervasyonWSDVO = biletRez.biletRezYerBilgileri.rezervasyonWSDVO;

            BiletRez re = new BiletRez();
            re.biletRezYerBilgileri.rezervasyonWSDVO = null;
            // The Gson round trip copies fields with matching names from the reservation record
            // into a ticket record; fields without a match keep their defaults.
            re.biletRezYerBilgileri.biletWSDVO = gson.fromJson(gson.toJson(rezervasyonWSDVO), BiletWSDVO.class);
            biletRezList.add(re);

            JSONObject yerJObj = new JSONObject(gson.toJson(re.biletRezYerBilgileri.biletWSDVO));
            // The ticket body carries all copied fields plus the reservation's id under
            // oncekiRezId.
            yerJObj.put("oncekiRezId", rezervasyonWSDVO.getRezId());

            JSONObject biletRezJObj = new JSONObject();
            biletRezJObj.put("biletWSDVO", yerJObj);
            biletRezYerBilgileriJArr.put(biletRezJObj);
        }
        return biletRezYerBilgileriJArr;
    }
}
