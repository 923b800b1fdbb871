/*
 * Shows a summary of the passengers and trips chosen in earlier steps of BuyTicketActivity, and
 * sends the requests that price, confirm or change them. onCreateView reads the SeferSorgula,
 * YolcuBilgisi, SeferSec and KoltukSec fragments through the activity. getAnahatFiyatSimpleRequest
 * turns their passengers, trips and seats into a JSON body, and the response fills fiyatSonuc, the
 * totals bar and the expandable list. The reserve button then leads, by islemTipi and requestCode,
 * to the Odeme fragment, to callBiletSatisRezService, or to callBiletDegKesOranBulService followed
 * by callBiletDegistirService. The price call must fill tripsMap, fiyatTipleriMap,
 * selectedKoltukDurumusMap and fiyatSonuc before any later body is built, and a successful final
 * response hands biletRezList back to the caller and finishes the activity.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.adapter.BiletOzetExpAdapter;
import tr.gov.sylevo.tasimacilik.database.Kisiler;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.ebilet.Trip;
import tr.gov.sylevo.tasimacilik.model.AnahatFiyatHesSonucDVO;
import tr.gov.sylevo.tasimacilik.model.AnahatFiyatHesSonucDVO.BiletFiyat;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRez.BiletRezYerBilgileri.RezervasyonWSDVO;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.model.BiletWSDVO;
import tr.gov.sylevo.tasimacilik.model.CrmMusteriDVO;
import tr.gov.sylevo.tasimacilik.model.KoltukDurumu;
import tr.gov.sylevo.tasimacilik.model.Koltuklarim;
import tr.gov.sylevo.tasimacilik.model.PermiItem;
import tr.gov.sylevo.tasimacilik.model.PromotionItem;
import tr.gov.sylevo.tasimacilik.model.VagonTipleriBosYerUcret;
import tr.gov.sylevo.tasimacilik.model.Yolcu;
import tr.gov.sylevo.tasimacilik.request.StringRequestIgnoreNoData;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.Constant.FiyatTipi;
import tr.gov.sylevo.tasimacilik.utility.Constant.OdemeTipi;
import tr.gov.sylevo.tasimacilik.utility.Constant.SeyahatYonu;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Log;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Takes no arguments of its own: every input comes from the hosting activity in onCreateView. That
 * activity must be a BuyTicketActivity that already holds the SEFER_SORGULA, YOLCU_BILGISI,
 * SEFER_SEC and KOLTUK_SEC fragments this class looks up by tag.
 */
public class BiletOzet extends Fragment {

    //Views
    private ExpandableListView lvExpBiletOzet;
    private ProgressBar progressBar;
    private LinearLayout layoutReserve;
    private TextView tvReserve, tvToplamKisi, tvToplamFiyat, tvAgree;
    private RelativeLayout layoutToplam, layoutAgreement, layoutPromo;
    private SwitchCompat swAgree;
    private Spinner spinnerPromo;

    /**
     * requestCode is copied from the activity's getIslemKodu and only the values 1 and 4 are acted
     * on. toplamBiletSayisi is added to in fillYolcularSeferKoltukJArrMap as passengers times
     * trips for each direction, and is compared with the size of selectedBiletRezervasyonList when
     * old ticket ids are paired by position.
     */
    private int requestCode, toplamBiletSayisi;
    private BuyTicketActivity myActivity;
    private SeferSorgula frSeferSorgula;
    private List<Yolcu> yolcuList;
    private AnahatFiyatHesSonucDVO fiyatSonuc;
    private User userSaved;
    /**
     * The passenger chosen by Util.getIletisimKisisiYolcu. Its e-mail and phone are copied onto
     * every other passenger's entry in getBiletWSDVOJson and getBiletRez.
     */
    private Yolcu iletisimKisi;

    private Constant.SeyahatTuru seyahatTuru;
    private Constant.IslemTipi islemTipi;

    /**
     * Null while the promotion spinner is on its first, hint entry; otherwise the chosen item. It
     * is serialised into the price request and searched by findPromotionTicketIdByBoughtTicketId.
     */
    private PromotionItem selectedPromo;

    /**
     * Only set when requestCode is 4. Its entries supply the numbers sent as iptalDegBiletList and
     * degBiletList and the old ids matched in getBiletRezYerBilgileriJArr.
     */
    private List<BiletRezervasyon> selectedBiletRezervasyonList;
    /**
     * Cleared and refilled by every call to getBiletRezYerBilgileriJArr, in the same passenger,
     * direction, trip order as the JSON array it returns. finishBuyTicketActivity writes the
     * server's numbers back into it by array index.
     */
    private final List<BiletRez> biletRezList = new ArrayList<>();
    /**
     * Created in onCreateView as a LinkedHashMap, so iteration follows put order: GIDIS before
     * DONUS, since fillYolcularSeferKoltukJArrMap is called in that order. Every loop that walks
     * it relies on this order.
     */
    private Map<SeyahatYonu, List<Trip>> tripsMap;
    private Map<SeyahatYonu, Map<Integer, FiyatTipi>> fiyatTipleriMap;
    /**
     * Shape is direction, then one list per trip index, then one seat per passenger index:
     * get(GIDIS).get(j).get(i) is passenger i's seat on outbound trip j.
     */
    private Map<SeyahatYonu, List<List<KoltukDurumu>>> selectedKoltukDurumusMap;
    BiletOzetExpAdapter biletOzetAdapter;
    YolcuBilgisi yolcuBilgisi;

    /**
     * Starts as NONE and is only overwritten in callBiletDegKesOranBulService when a refund amount
     * is non-zero. callBiletDegistirService's response handler branches on it.
     */
    private OdemeTipi geriOdemeTipi = OdemeTipi.NONE;
    /**
     * Only set true, and only when requestCode is 4 and a KoltukSec reports getOncekiSeferIdVarmi.
     * Once true it stays true for the life of the fragment and picks the seferId-based matching in
     * getBiletRezYerBilgileriJArr.
     */
    private boolean oncekiSeferIdVarmi = false;

    /**
     * Lets the spinner skip the price request on the first selection of position 0, which happens
     * when the promotion adapter is first set. Without it the price would be fetched twice right
     * after the promotions load.
     */
    private boolean isFirstFiyatCall = true;

    /**
     * Returns the live field; null when no promotion is chosen.
     */
    public PromotionItem getSelectedPromo() {
        return selectedPromo;
    }

    /**
     * Returns the mutable list itself, so its contents change whenever a request body is built.
     */
    public List<BiletRez> getBiletRezList() {
        return biletRezList;
    }

    public AnahatFiyatHesSonucDVO getFiyatSonuc() {
        return fiyatSonuc;
    }

    /**
     * The maps returned here and below are the fragment's own instances, filled during each price
     * request build.
     */
    public Map<SeyahatYonu, List<Trip>> getTripsMap() {
        return tripsMap;
    }

    public Map<SeyahatYonu, Map<Integer, FiyatTipi>> getFiyatTipleriMap() {
        return fiyatTipleriMap;
    }

    public Map<SeyahatYonu, List<List<KoltukDurumu>>> getSelectedKoltukDurumusMap() {
        return selectedKoltukDurumusMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching because the fragment manager adds it to container
        // itself.
        final View view = inflater.inflate(R.layout.bilet_ozet, container, false);

        lvExpBiletOzet = view.findViewById(R.id.lv_exp_bilet_ozet);
        progressBar = view.findViewById(R.id.progress_bar);

        layoutReserve = view.findViewById(R.id.layout_reserve);
        tvReserve = view.findViewById(R.id.tv_reserve);

        layoutToplam = view.findViewById(R.id.layout_toplam);
        layoutToplam.setVisibility(View.GONE);
        tvToplamKisi = view.findViewById(R.id.tv_toplam_kisi);
        tvToplamFiyat = view.findViewById(R.id.tv_fiyat);

        layoutAgreement = view.findViewById(R.id.layout_aggreement);
        swAgree = view.findViewById(R.id.sw_agree);
        tvAgree = view.findViewById(R.id.tv_agree);

        layoutPromo = view.findViewById(R.id.layout_promo);
        spinnerPromo = view.findViewById(R.id.spinner_promo);

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        myActivity = (BuyTicketActivity) getActivity();
        userSaved = PreferencesManager.getUser(myActivity);

        requestCode = myActivity.getIslemKodu();
        // The list must be set before the price request is built below, because
        // getAnahatFiyatSimpleRequest iterates it when requestCode is 4.
        if (requestCode == 4)
            selectedBiletRezervasyonList = myActivity.getBiletRezervasyonList();

        // Both lookups return the fragments created earlier in the flow; their passenger list and
        // trip settings are read once here and reused by every later request.
        frSeferSorgula = (SeferSorgula) myActivity.getFragmentByTag("SEFER_SORGULA", null, -1);
        seyahatTuru = frSeferSorgula.getSeyahatTuru();
        islemTipi = frSeferSorgula.getIslemTipi();

        yolcuBilgisi = (YolcuBilgisi) myActivity.getFragmentByTag("YOLCU_BILGISI", null, -1);
        yolcuList = yolcuBilgisi.getYolcuList();
        iletisimKisi = Util.getIletisimKisisiYolcu(yolcuList);
        // These maps must exist before callAnahatFiyatHesaplaService runs, because filling the
        // price request writes trips, price types and selected seats into them.
        tripsMap = new LinkedHashMap<>();
        fiyatTipleriMap = new HashMap<>();
        selectedKoltukDurumusMap = new HashMap<>();

        // For reservations the agreement row stays visible and the price is fetched without
        // promotions. For other islemTipi values the agreement row is hidden until a zero total
        // shows it again, and only requestCode 1 also asks for promotions. A requestCode other
        // than 1 or 4 in that branch starts no request and leaves the label unchanged.
        if (islemTipi == Constant.IslemTipi.REZERVASYON) {
            if (requestCode == 1)
                tvReserve.setText(getString(R.string.rezervasyon_yap));
            else if (requestCode == 4)
                tvReserve.setText(getString(R.string.degistir));

            callAnahatFiyatHesaplaService(false);
        } else {
            layoutAgreement.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(view.getLayoutParams());
            lp.addRule(RelativeLayout.ABOVE, R.id.layout_toplam);
            if (requestCode == 1) {
                tvReserve.setText(getString(R.string.odeme_yap));

                callAnahatFiyatHesaplaService(true);
            } else if (requestCode == 4) {
                tvReserve.setText(getString(R.string.degistir));

                callAnahatFiyatHesaplaService(false);
            }
        }

        // The agreement text is a string resource holding HTML markup, so it is rendered through
        // Html.fromHtml. Tapping it opens the sales rules dialog.
        tvAgree.setText(Html.fromHtml(getString(R.string.sozlesmeyi_kabul_ediyorum)));
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showSatisKurallariDialog(myActivity.getWindow(), myActivity);
            }
        });

        // Every tap on the reserve area starts the confirmation chain, which may end in another
        // request or a dialog rather than an immediate action.
        layoutReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutReserveSetOnclickListener();
            }
        });

        spinnerPromo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the hint entry added in callPromosyonService, so only positions
                // above 0 are real promotions and trigger a fresh price calculation. Picking the
                // hint again clears the promotion and re-prices, except on the very first
                // selection, which the spinner fires by itself when the adapter is set. A position
                // below 0 only clears selectedPromo.
                if (spinnerPromo.getSelectedItemPosition() > 0) {
                    selectedPromo = (PromotionItem) spinnerPromo.getSelectedItem();

                    callAnahatFiyatHesaplaService(false);
                } else {
                    selectedPromo = null;

                    if (spinnerPromo.getSelectedItemPosition() == 0) {
                        if (!isFirstFiyatCall)
                            callAnahatFiyatHesaplaService(false);

                        isFirstFiyatCall = false;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // ListView Group click listener
        lvExpBiletOzet.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the list's default toggle does not also
                // run. Expansion is requested with animation while collapse is not.
                if (lvExpBiletOzet.isGroupExpanded(groupPosition)) {
                    lvExpBiletOzet.collapseGroup(groupPosition);
                } else {
                    lvExpBiletOzet.expandGroup(groupPosition, true);
                }
                return true;
            }
        });

        return view;
    }

    private void checkAbonmanYolcu() {
        boolean areAnyUnuygunAbonmanKullanan = false, isRefaketciAbonmansiz = false;
        for (Yolcu yl : yolcuList) {
            if (yl.isAbonmanKullan() && !yl.isRefaketci()) {
                CrmMusteriDVO crmMusteriDVO = PreferencesManager.getUser(myActivity).crmMusteriDVO;

                if (!yl.getAd().equals(crmMusteriDVO.getAd()))
                    areAnyUnuygunAbonmanKullanan = true;
                if (!yl.getSoyad().equals(crmMusteriDVO.getSoyad()))
                    areAnyUnuygunAbonmanKullanan = true;
                if (!yl.getDogumTarihi().equals(crmMusteriDVO.getDogumTar()))
                    areAnyUnuygunAbonmanKullanan = true;
                if (yl.isTC() ? !yl.getTckn().equals(crmMusteriDVO.getTckn()) : !yl.getPasaportNo().equals(crmMusteriDVO.getPasaportNo()))
                    areAnyUnuygunAbonmanKullanan = true;
            }

            if (yl.isRefaketci()) {
                // A companion is only valid when some passenger uses a subscription
                boolean abonmanKullananYok = true;
                for (Yolcu yolcu : yolcuList) {
                    if (yolcu.isAbonmanKullan())
                        abonmanKullananYok = false;
                }
                isRefaketciAbonmansiz = abonmanKullananYok;
            }
        }

        if (areAnyUnuygunAbonmanKullanan)
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_abonman));
        else if (isRefaketciAbonmansiz)
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_refaketci));
        else
            layoutReserveSetOnclickListener();
    }

    /**
     * Runs when the reserve area is tapped. It first scans every passenger's name and surname for
     * digits with the regex ".*\\d.*". For example, a passenger at index 1 named "Ali2 Veli" adds
     * one line built from numeric_yolcu with the values 2 and "Ali2 Veli". If no name matches, the
     * service step runs at once. Otherwise a yes/no warning lists the matches, and only the
     * confirm button continues to layoutReserveSetOnclickListenerServis.
     */
    public void layoutReserveSetOnclickListener() {
        StringBuilder numericYolcuName = new StringBuilder();

        for (int i = 0; i < yolcuList.size(); i++) {
            Yolcu yolcuOzet = yolcuList.get(i);
            String ad = yolcuOzet.getAd() + " " + yolcuOzet.getSoyad();

            if (ad.matches(".*\\d.*")) {
                numericYolcuName.append(String.format(getString(R.string.numeric_yolcu), i + 1, ad));
                numericYolcuName.append("\n");
            }
        }

        if (numericYolcuName.toString().isEmpty())
            layoutReserveSetOnclickListenerServis();
        else
            DialogManager.showYesNo(myActivity, 3, getString(R.string.title_warning),
                    numericYolcuName.append(getString(R.string.numeric_yolcu_desc)).toString(),
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog1) {
                            sDialog1.dismissWithAnimation();

                            layoutReserveSetOnclickListenerServis();
                        }
                    }, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog1) {
                            sDialog1.dismiss();
                        }
                    });
    }

    /**
     * Chooses the next step. For SATIS with requestCode 1 it needs a price result: if none has
     * arrived yet it re-requests the price and returns, so the user has to tap again. A non-zero
     * payable total opens the Odeme fragment without checking the agreement switch. A zero total
     * requires the switch before calling the sale service. SATIS with requestCode 4 goes straight
     * to the change-cost service. Other islemTipi values always require the switch and then pick
     * the sale service (1) or the change-cost service (4).
     */
    private void layoutReserveSetOnclickListenerServis() {
        if (islemTipi == Constant.IslemTipi.SATIS) {
            if (requestCode == 1) {
                if (fiyatSonuc == null) {
                    callAnahatFiyatHesaplaService(false);
                    return;
                }
                // Payable amount is the discounted total minus the part covered by permi; for
                // example 250.0 - 250.0 gives 0.0, which skips payment entirely.
                double odenecekToplamUcret = fiyatSonuc.getIndirimliToplamUcret() - fiyatSonuc.getPermininKarsiladigiKisim();

                if (odenecekToplamUcret != 0.0) {//Odeme Fragmentine git
                    myActivity.createFragment(Odeme.class.getName(), "ODEME", null, myActivity.getResources().getString(R.string.odeme_bilgileri));
                } else if (!swAgree.isChecked()) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.sozlesme_kabul_edilmedi));
                } else {//SRVC: Rezservasyon, Bilet Sat
                    callBiletSatisRezService();
                }
            } else if (requestCode == 4) {
                callBiletDegKesOranBulService();
            }
        } else {
            if (!swAgree.isChecked()) {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.sozlesme_kabul_edilmedi));
                return;
            }

            if (requestCode == 1) {
                callBiletSatisRezService();
            } else if (requestCode == 4) {
                callBiletDegKesOranBulService();
            }
        }
    }

    /**
     * Fetches the fare result for the current passengers, seats and promotion. The body is built
     * before the request is queued, so a build failure stops the progress view and shows an error
     * without sending anything. checkPromotion is passed as true only from onCreateView's SATIS,
     * requestCode 1 path. In that case the progress view stays up until callPromosyonService
     * finishes, and the same request object is reused as its input.
     */
    private void callAnahatFiyatHesaplaService(boolean checkPromotion) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        final JSONObject requestJObj;
        try {
            // Building the body also refills tripsMap, fiyatTipleriMap and
            // selectedKoltukDurumusMap and adds to toplamBiletSayisi, so each price call repeats
            // those side effects.
            requestJObj = getAnahatFiyatSimpleRequest();
        } catch (Exception e) {
            Util.stopProcessView(progressBar, myActivity.getWindow());
            DialogManager.showError(myActivity, getString(R.string.title_error),
                    String.format(getString(R.string.content_request_error), "AnahatFiyatHesapla", e.getMessage()));
            e.printStackTrace();
            return;
        }

        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(
                Request.Method.POST, "https://api.example/WebServisWeb/rest/EybisRestApplication/anahatFiyatSimple",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response == null) {
                                Util.stopProcessView(progressBar, myActivity.getWindow());
                                return;
                            }

                            // Replaces fiyatSonuc on every response; later sale, change and permi
                            // bodies all read from the most recent result.
                            fiyatSonuc = new Gson().fromJson(
                                    response.getJSONObject("anahatFiyatHesSonucDVO").toString(),
                                    AnahatFiyatHesSonucDVO.class);

                            double odenecekToplamUcret = fiyatSonuc.getIndirimliToplamUcret() - fiyatSonuc.getPermininKarsiladigiKisim();

                            // A total of exactly 0.0 shows the agreement row and, for requestCode
                            // 1, relabels the button, because that path completes without the
                            // payment screen.
                            if (odenecekToplamUcret == 0.0) {
                                layoutAgreement.setVisibility(View.VISIBLE);
                                if (requestCode == 1)
                                    tvReserve.setText(getString(R.string.bileti_al));
                            }

                            // Formatted with two decimals using the default locale, so the decimal
                            // separator follows the device setting.
                            tvToplamFiyat.setText(String.format("%.2f", odenecekToplamUcret));
                            tvToplamKisi.setText(yolcuList.size() + " " + getString(R.string.kisi));
                            layoutToplam.setVisibility(View.VISIBLE);

                            // A new adapter is created on every response and gets the shared maps,
                            // so the list reflects the latest fiyatSonuc. Group 0 is expanded so
                            // the first entry is visible at once.
                            biletOzetAdapter = new BiletOzetExpAdapter((BuyTicketActivity) getActivity(), yolcuList, tripsMap,
                                    selectedKoltukDurumusMap, fiyatTipleriMap, fiyatSonuc);

                            lvExpBiletOzet.setAdapter(biletOzetAdapter);
                            lvExpBiletOzet.expandGroup(0);

                            // With promotions requested, the progress view is stopped by
                            // callPromosyonService instead of here.
                            if (checkPromotion)
                                callPromosyonService(requestJObj);
                            else
                                Util.stopProcessView(progressBar, myActivity.getWindow());
                        } catch (Exception e) {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                            DialogManager.showError(myActivity, getString(R.string.title_error),
                                    String.format(getString(R.string.content_response_parse_error), "AnahatFiyatHesapla", e.getMessage()));
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error only the progress view is cleared;
                        // fiyatSonuc keeps its previous value.
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                    }
                }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String requestStr = requestJObj.toString();
                    Log.i("anahatFiyatSimple", requestStr);
                    // toString on a JSONObject does not return null, so in practice the UTF-8
                    // bytes of the JSON are sent.
                    return requestStr == null ? null : requestStr.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueue(request, "AnahatFiyatHesapla");
    }

    /**
     * Walks the chosen promotion's mappings and returns the promotion ticket id of the first
     * mapping whose bought ticket id equals the argument. It returns -1 when no promotion is
     * chosen or nothing matches.
     */
    public long findPromotionTicketIdByBoughtTicketId(int boughtTicketId) {
        if (selectedPromo != null) {
            for (PromotionItem.SimplePromotionMapping promotionMapping : selectedPromo.getSimplePromotionMappings()) {
                if (promotionMapping.getBoughtTicketId() == boughtTicketId)
                    return promotionMapping.getPromotionTicketId();
            }
        }
        return -1;
    }

    /**
     * Fetches the promotions that apply to the priced tickets and fills the promotion spinner. It
     * is called only from the price response, with that request's JSON, so fiyatSonuc is already
     * set when getPromotionRequest reads prices from it. The response handler's finally block
     * stops the progress view that the price call started.
     */
    private void callPromosyonService(JSONObject requestJObj) {
        final Window window = myActivity.getWindow();

        final JSONObject requestJObj2;
        try {
            requestJObj2 = getPromotionRequest(requestJObj);
        } catch (Exception e) {
            Util.stopProcessView(progressBar, myActivity.getWindow());
            DialogManager.showError(myActivity, getString(R.string.title_error),
                    String.format(getString(R.string.content_request_error), "PromosyonHesapla", e.getMessage()));
            e.printStackTrace();
            return;
        }

        StringRequestIgnoreNoData promotionRequest = new StringRequestIgnoreNoData(
                Request.Method.POST, "https://api.example/WebServisWeb/rest/EybisRestApplication/promosyonHesapla",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                            return;
                        }

                        try {
                            // The promotion row is shown as soon as a response arrives, even if
                            // the returned list turns out to be empty and no adapter is set.
                            layoutPromo.setVisibility(View.VISIBLE);

                            List<PromotionItem> selectedPromoList = new Gson().fromJson(response.getJSONArray("promotionSelectItemSet").toString(),
                                    new TypeToken<ArrayList<PromotionItem>>() {
                                    }.getType());
                            // A blank PromotionItem holding only the hint text is put at index 0,
                            // which is why the spinner listener treats position 0 as no promotion.
                            // The hint row is drawn gray and real items in dark_grey_blue.
                            if (selectedPromoList.size() > 0) {
                                PromotionItem selectPromoItem = new PromotionItem();
                                selectPromoItem.setShortExplanation(getString(R.string.promo_sec));
                                selectedPromoList.add(0, selectPromoItem);

                                ArrayAdapter<PromotionItem> promoAdapter = new ArrayAdapter<PromotionItem>(myActivity, R.layout.promo_spinner, selectedPromoList) {
                                    @Override
                                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getDropDownView(position, convertView, parent);
                                        TextView tv = (TextView) view;
                                        if (position == 0) {
                                            // Set the hint text color gray
                                            tv.setTextColor(Color.GRAY);
                                        } else {
                                            tv.setTextColor(ContextCompat.getColor(myActivity, R.color.dark_grey_blue));
                                        }
                                        return view;
                                    }

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getDropDownView(position, convertView, parent);
                                        TextView tv = (TextView) view;
                                        if (position == 0) {
                                            // Set the hint text color gray
                                            tv.setTextColor(Color.GRAY);
                                        } else {
                                            tv.setTextColor(ContextCompat.getColor(myActivity, R.color.dark_grey_blue));
                                        }
                                        return view;
                                    }
                                };
                                promoAdapter.setDropDownViewResource(R.layout.odeme_dropdown_spinner);

                                // Setting the adapter makes the spinner select position 0, which
                                // the isFirstFiyatCall flag keeps from starting a second price
                                // request.
                                spinnerPromo.setAdapter(promoAdapter);
                            }
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error),
                                    String.format(getString(R.string.content_response_parse_error), "PromosyonHesapla", e.getMessage()));
                            e.printStackTrace();
                        } finally {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                    }
                }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String requestStr = requestJObj2.toString();
                    return requestStr == null ? null : requestStr.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(promotionRequest, "PromosyonHesapla");
    }

    /**
     * Builds the promotion body from the price request's yolcuList array, adding fields to those
     * same JSON objects rather than copying them. Entry i is paired with yolcuList.get(i), which
     * works because that array was built from yolcuList in the same order. Each seat entry gets
     * its price parts from the BiletFiyat for sira number i + 1 and that entry's seferBaslikId in
     * fiyatSonuc.
     */
    private JSONObject getPromotionRequest(JSONObject requestJObj) throws Exception {
        JSONObject promotionRequestJObj = new JSONObject();

        JSONArray yolcuWSDVOJArray = requestJObj.getJSONArray("yolcuList");
        for (int i = 0; i < yolcuWSDVOJArray.length(); i++) {
            Yolcu yolcu = yolcuList.get(i);

            JSONObject yolcuWSDVOJObj = (JSONObject) yolcuWSDVOJArray.get(i);

            JSONArray seferKoltukWSDVOJArray = yolcuWSDVOJObj.getJSONArray("seferKoltuk");
            for (int j = 0; j < seferKoltukWSDVOJArray.length(); j++) {
                JSONObject seferKoltukJObj = (JSONObject) seferKoltukWSDVOJArray.get(j);

                BiletFiyat wsDVO = Util.getBiletFiyatBySiraNoAndSeferId(i + 1, seferKoltukJObj.getLong("seferBaslikId"), fiyatSonuc);

                seferKoltukJObj.put("abonmanKartinYarattigiToplamIndirim", wsDVO.getAbonmanKartinYarattigiToplamIndirim());
                seferKoltukJObj.put("ucret", wsDVO.getUcret());
                seferKoltukJObj.put("roadPrice", wsDVO.getRoadPrice());
                seferKoltukJObj.put("extraServingPrice", wsDVO.getExtraServingPrice());
                seferKoltukJObj.put("bedPrice", wsDVO.getBedPrice());
                seferKoltukJObj.put("couchettePrice", wsDVO.getCouchettePrice());
                seferKoltukJObj.put("blanketPrice", wsDVO.getBlanketPrice());
            }

            // Passengers using abonman get the saved user's customer ids, so this path expects a
            // saved user with crmMusteriDVO when any passenger has that flag set.
            if (yolcu.isAbonmanKullan()) {
                yolcuWSDVOJObj.put("abonmanKullanilacak", true);
                yolcuWSDVOJObj.put("musteriId", userSaved.crmMusteriDVO.getMusteriId());
                yolcuWSDVOJObj.put("musteriNo", userSaved.crmMusteriDVO.getMusteriNo());
                yolcuWSDVOJObj.put("crmKayitTur", userSaved.crmMusteriDVO.getKayitTur());
            }

            // A cinsiyet value of 1 maps to "E"; every other value, including 0, maps to "K".
            yolcuWSDVOJObj.put("cinsiyet", (yolcu.getCinsiyet() == 1 ? "E" : "K"));//E:Erkek, K:Kadin
        }

        promotionRequestJObj.put("biletWsList", yolcuWSDVOJArray);

        promotionRequestJObj.put("kanalKodu", "3");
        promotionRequestJObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
        promotionRequestJObj.put("dil", Util.getDil());

        return promotionRequestJObj;
    }

    /**
     * Builds the price request. First the seat entries of each direction are gathered per
     * passenger index, GIDIS and then, for round trips, DONUS. Then one object per passenger is
     * made with sira number i + 1 and that passenger's seat list. The criteria block carries
     * islemTipi as 1 for REZERVASYON and 0 otherwise, and the trip type as 1 for TEK_YON and 0
     * otherwise. Any selected promotion is serialised with Gson into that block.
     */
    private JSONObject getAnahatFiyatSimpleRequest() throws Exception {
        JSONArray yolcuWSDVOJArray = new JSONArray();
        Map<Integer, JSONArray> seferKoltukWSDVOJArrMap = new HashMap<>();
        if (seyahatTuru == Constant.SeyahatTuru.TEK_YON) {
            SeferSec frSeferSec = (SeferSec) myActivity.getFragmentByTag("SEFER_SEC", SeyahatYonu.GIDIS, -1);
            fillYolcularSeferKoltukJArrMap(seferKoltukWSDVOJArrMap, frSeferSec, SeyahatYonu.GIDIS);
        } else {
            SeferSec frSeferSecGidis = (SeferSec) myActivity.getFragmentByTag("SEFER_SEC", SeyahatYonu.GIDIS, -1);
            SeferSec frSeferSecDonus = (SeferSec) myActivity.getFragmentByTag("SEFER_SEC", SeyahatYonu.DONUS, -1);

            fillYolcularSeferKoltukJArrMap(seferKoltukWSDVOJArrMap, frSeferSecGidis, SeyahatYonu.GIDIS);
            fillYolcularSeferKoltukJArrMap(seferKoltukWSDVOJArrMap, frSeferSecDonus, SeyahatYonu.DONUS);
        }

        for (int i = 0; i < yolcuList.size(); i++) {
            JSONObject yolcuWSDVO = new JSONObject();

            Yolcu yolcu = yolcuList.get(i);

            yolcuWSDVO.put("siraNo", i + 1);//Rezervasyon, Bilet Sat
            yolcuWSDVO.put("cinsiyet", (yolcu.getCinsiyet() == 1 ? "E" : "K"));
            yolcuWSDVO.put("tarifeId", yolcu.getTarife().getTariffId());
            // The map is keyed by passenger index. If a passenger had no seat entries, get returns
            // null and org.json's put removes the key, so that passenger is sent without
            // seferKoltuk.
            yolcuWSDVO.put("seferKoltuk", seferKoltukWSDVOJArrMap.get(i));

            if (yolcu.isAbonmanKullan()) {
                yolcuWSDVO.put("abonmanKullanilacak", true);
                yolcuWSDVO.put("musteriId", userSaved.crmMusteriDVO.getMusteriId());
                yolcuWSDVO.put("musteriNo", userSaved.crmMusteriDVO.getMusteriNo());
                yolcuWSDVO.put("crmKayitTur", userSaved.crmMusteriDVO.getKayitTur());
            }

            yolcuWSDVOJArray.put(i, yolcuWSDVO);
        }

        JSONObject requestJObj = new JSONObject();
        JSONObject anahatFiyatHesKriterWSDVO = new JSONObject();
        anahatFiyatHesKriterWSDVO.put("islemTipi", (islemTipi == Constant.IslemTipi.REZERVASYON ? 1 : 0));
        anahatFiyatHesKriterWSDVO.put("seyahatSorgulamaTuru", (seyahatTuru == Constant.SeyahatTuru.TEK_YON ? 1 : 0));
        if (selectedPromo != null)
            anahatFiyatHesKriterWSDVO.put("selectedPromotion", new JSONObject(new Gson().toJson(selectedPromo)));

        requestJObj.put("anahatFiyatHesKriterWSDVO", anahatFiyatHesKriterWSDVO);
        requestJObj.put("yolcuList", yolcuWSDVOJArray);

        requestJObj.put("kanalKodu", "3");
        requestJObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
        requestJObj.put("dil", Util.getDil());

        // For requestCode 4 the numbers of all selected existing bookings are added so the server
        // prices the change against them.
        if (requestCode == 4) {
            JSONArray iptalDegBiletListJArr = new JSONArray();
            for (BiletRezervasyon rezervasyon : selectedBiletRezervasyonList)
                iptalDegBiletListJArr.put(rezervasyon.getNo());
            requestJObj.put("iptalDegBiletList", iptalDegBiletListJArr);
        }

        return requestJObj;
    }

    /**
     * Records one direction's trips, price types and selected seats in the shared maps and appends
     * one seat entry per passenger per trip to seferKoltukWSDVOJArrMap. Each KoltukSec is looked
     * up by direction and trip index j, and seat k of its selection is taken to belong to
     * yolcuList.get(k). For example, two passengers on a round trip with one outbound and two
     * return trips end with passenger 0 holding three entries: GIDIS trip 0, DONUS trip 0, DONUS
     * trip 1.
     */
    private void fillYolcularSeferKoltukJArrMap(Map<Integer, JSONArray> seferKoltukWSDVOJArrMap, SeferSec frSeferSec, SeyahatYonu seyahatYonu) throws JSONException {
        final List<Trip> tripList = frSeferSec.getTrips();

        // For example, 2 passengers on 3 trips of one direction add 6 here.
        toplamBiletSayisi += (yolcuList.size() * tripList.size());

        tripsMap.put(seyahatYonu, tripList);//GIDIS or DONUS

        Map<Integer, FiyatTipi> fiyatTipleriMap = frSeferSec.getFiyatTipleriMap();
        this.fiyatTipleriMap.put(seyahatYonu, fiyatTipleriMap);

        for (int j = 0; j < tripList.size(); j++) {
            KoltukSec frKoltukSec = (KoltukSec) myActivity.getFragmentByTag("KOLTUK_SEC", seyahatYonu, j);
            FiyatTipi fiyatTipi = fiyatTipleriMap.get(j);
            List<KoltukDurumu> selectedKoltukDurumus = frKoltukSec.getSelectedKoltukDurumus();

            // Seat lists are appended to the existing list for this direction, and later lookups
            // read them by trip index j.
            if (selectedKoltukDurumusMap.containsKey(seyahatYonu))
                selectedKoltukDurumusMap.get(seyahatYonu).add(selectedKoltukDurumus);
            else {
                List<List<KoltukDurumu>> selectedKoltukDurumuList = new ArrayList<>();
                selectedKoltukDurumuList.add(selectedKoltukDurumus);
                selectedKoltukDurumusMap.put(seyahatYonu, selectedKoltukDurumuList);
            }

            Trip trip = tripList.get(j);

            JSONObject seferKoltukWSDVO = new JSONObject();
            seferKoltukWSDVO.put("seferBaslikId", trip.getSeferId());
            seferKoltukWSDVO.put("aktarmaSiraNo", trip.getAktarmaSiraNo());
            seferKoltukWSDVO.put("binisIstasyonId", trip.getBinisIstasyonuId());
            seferKoltukWSDVO.put("inisIstasyonId", trip.getInisIstasyonuId());
            seferKoltukWSDVO.put("biletTipi", fiyatTipi.ordinal());
            seferKoltukWSDVO.put("gidisMi", seyahatYonu == Constant.SeyahatYonu.GIDIS);
            // The boarding time is written with an English month name and AM/PM marker, such as
            // "Mar 05, 2024 09:30:00 AM"-style text, independent of the device locale.
            seferKoltukWSDVO.put("binisTarihi", DateTimeController.getDateText(trip.getBinisTarih(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US));

            for (int k = 0; k < selectedKoltukDurumus.size(); k++) {
                KoltukDurumu koltukDurumu = selectedKoltukDurumus.get(k);
                Yolcu yolcu = yolcuList.get(k);

                // Each passenger gets a copy of the shared trip object made by re-parsing its JSON
                // text, so adding seat fields for one passenger does not change the others.
                JSONObject seferKoltukWSDVO2 = new JSONObject(seferKoltukWSDVO.toString());

                seferKoltukWSDVO2.put("vagonSiraNo", koltukDurumu.getVagonSiraNo());
                // The wagon type is the mevki number of the VagonTipleriBosYerUcret whose sira
                // number matches the chosen seat's wagon.
                seferKoltukWSDVO2.put("vagonTipi", Util.getVagonTipiByVagonSiraNo(trip.getVagonTipleriBosYerUcretList(), koltukDurumu.getVagonSiraNo()).getMevkiNo());
                seferKoltukWSDVO2.put("koltukNo", koltukDurumu.getKoltukNo());

                // Only seats that carry a permi get a permiDetayDVO; the passenger's sira number
                // ties it to that passenger.
                if (koltukDurumu.isHasPermi()) {
                    PermiItem permiItem = koltukDurumu.getPermiItem();

                    JSONObject permiDetayDVO = new JSONObject();
                    permiDetayDVO.put("permiNo", permiItem.getPermiNo());
                    permiDetayDVO.put("binisIstId", permiItem.getBinisIstId());
                    permiDetayDVO.put("inisIstId", permiItem.getInisIstId());
                    permiDetayDVO.put("seferBaslikId", permiItem.getSeferBaslikId());
                    permiDetayDVO.put("permid", permiItem.getPermiId());
                    permiDetayDVO.put("yolcuSiraNo", yolcu.getSiraNo());
                    permiDetayDVO.put("kkyClient", permiItem.getKkyClient());
                    permiDetayDVO.put("bolge", permiItem.getBolge());
                    permiDetayDVO.put("bagliKurum", permiItem.getBagliKurum());
                    permiDetayDVO.put("calisanGrubu", permiItem.getCalisanGrubu());
                    permiDetayDVO.put("tip", permiItem.getTip());

                    seferKoltukWSDVO2.put("permiDetayDVO", permiDetayDVO);
                }

                if (seferKoltukWSDVOJArrMap.containsKey(k))
                    seferKoltukWSDVOJArrMap.get(k).put(seferKoltukWSDVO2);
                else {
                    JSONArray seferKoltukWSDVOJArray = new JSONArray();
                    seferKoltukWSDVOJArray.put(seferKoltukWSDVO2);
                    seferKoltukWSDVOJArrMap.put(k, seferKoltukWSDVOJArray);
                }
            }

            // Once any trip reports a previous sefer id the flag stays true, so later trips cannot
            // switch it back.
            if (requestCode == 4 && !oncekiSeferIdVarmi) {
                oncekiSeferIdVarmi = frKoltukSec.getOncekiSeferIdVarmi();
            }
        }
    }

    /**
     * Writes the numbers returned by the server into biletRezList and returns it to the caller.
     * Element i of the response is applied to biletRezList.get(i), so the response must list
     * entries in the same order the body was built and must not be longer than the list. The key
     * names are passed in because the sale and change responses name their fields differently. The
     * PNR of element 0 is taken as the PNR of the whole set.
     */
    void finishBuyTicketActivity(JSONArray biletRezOzetJArr, String pnrKey, String rezKey, String idKey) throws JSONException {
        String pnrNo = biletRezOzetJArr.getJSONObject(0).getString(pnrKey);

        // Reservations store the number under rezNO plus rezId and the option deadline from
        // opsiyonTarihSaat. Sales store it under biletNO plus biletId. Both mark the status with
        // the ordinal of GECERLI.
        if (islemTipi == Constant.IslemTipi.REZERVASYON) {
            for (int i = 0; i < biletRezOzetJArr.length(); i++) {
                JSONObject biletRezOzetJObj = (JSONObject) biletRezOzetJArr.get(i);

                biletRezList.get(i).biletRezOzeti.pnrNO = biletRezOzetJObj.getString(pnrKey);
                biletRezList.get(i).biletRezOzeti.rezNO = biletRezOzetJObj.getString(rezKey);

                biletRezList.get(i).biletRezYerBilgileri.rezervasyonWSDVO.setStatu(Constant.RezervasyonDurum.GECERLI.ordinal());
                biletRezList.get(i).biletRezYerBilgileri.rezervasyonWSDVO.setRezId(biletRezOzetJObj.getLong(idKey));
                biletRezList.get(i).biletRezYerBilgileri.rezervasyonWSDVO.setOpsiyonTarihSaat(biletRezOzetJObj.getString("opsiyonTarihSaat"));
            }
        } else {
            for (int i = 0; i < biletRezOzetJArr.length(); i++) {
                JSONObject biletRezOzetJObj = (JSONObject) biletRezOzetJArr.get(i);

                biletRezList.get(i).biletRezOzeti.pnrNO = biletRezOzetJObj.getString(pnrKey);
                biletRezList.get(i).biletRezOzeti.biletNO = biletRezOzetJObj.getString(rezKey);

                biletRezList.get(i).biletRezYerBilgileri.biletWSDVO.setStatu(Constant.RezervasyonDurum.GECERLI.ordinal());
                biletRezList.get(i).biletRezYerBilgileri.biletWSDVO.setBiletId(biletRezOzetJObj.getLong(idKey));
            }
        }

        // Without a saved user the PNR is stored through Util.addPnr.
        if (!PreferencesManager.isUserSaved(myActivity))
            Util.addPnr(myActivity, pnrNo, islemTipi);

        // The list is sent back as Gson JSON under "bilet_rez_list" with "is_odeme" true for
        // SATIS, and the activity finishes with RESULT_OK.
        String biletRezList2Str = new Gson().toJson(biletRezList, new TypeToken<List<BiletRez>>() {
        }.getType());
        Intent intent = new Intent(getActivity(), MenuActivity.class);
        intent.putExtra("bilet_rez_list", biletRezList2Str);
        intent.putExtra("is_odeme", (islemTipi == Constant.IslemTipi.SATIS));
        myActivity.setResult(Activity.RESULT_OK, intent);
        myActivity.finish();
    }

    /**
     * Sends the sale or reservation request used when no payment screen is needed. Unlike the
     * other requests, the whole body is built up front, so any build error is shown before
     * anything is sent. Building it also refills biletRezList through getBiletRezYerBilgileriJArr,
     * which finishBuyTicketActivity later fills in by index.
     */
    private void callBiletSatisRezService() {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        byte[] reqBody;
        try {
            JSONObject requestBiletSatisRezJObj = new JSONObject();
            requestBiletSatisRezJObj.put("kanalKodu", "3");//Ayni olacak, Rezervasyon, Bilet Sat
            requestBiletSatisRezJObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());//Ayni olacak, Rezervasyon, Bilet Sat
            requestBiletSatisRezJObj.put("islemTipi", (islemTipi == Constant.IslemTipi.REZERVASYON ? 1 : 0));//Ayni olacak, Rezervasyon, Bilet Sat
            JSONObject biletRezOdemeBilgileriJson = getBiletRezOdemeBilgileriJson();
            biletRezOdemeBilgileriJson.put("permiDetayList", getPermiDetayList());//Rezervasyon, Bilet Sat
            requestBiletSatisRezJObj.put("biletRezOdemeBilgileri", biletRezOdemeBilgileriJson);//Rezervasyon, Bilet Sat
            requestBiletSatisRezJObj.put("dil", Util.getDil());//Ayni olacak, Rezervasyon, Bilet Sat

            // Customer details are only added for a saved user; guests send the request without
            // them.
            if (userSaved != null) {
                requestBiletSatisRezJObj.put("musteriNo", userSaved.crmMusteriDVO.getMusteriNo());
                requestBiletSatisRezJObj.put("kullaniciAdi", userSaved.crmMusteriDVO.getEposta());
                requestBiletSatisRezJObj.put("sifre", myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE).getString("sifre", null));
            }

            requestBiletSatisRezJObj.put("biletRezYerBilgileri", getBiletRezYerBilgileriJArr());//Rezervasyon, Bilet Sat
            // Lock ids are gathered for every seat whose key exists in the activity's
            // koltuklarimsMap.
            requestBiletSatisRezJObj.put("koltukLockIdList", getKoltukLockIdsJsonArray());//Rezervasyon, Bilet Sat

            String requestStr = requestBiletSatisRezJObj.toString();

            reqBody = (requestStr == null) ? null : requestStr.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            Util.stopProcessView(progressBar, window);
            DialogManager.showError(myActivity, getString(R.string.title_error),
                    String.format(getString(R.string.content_request_error), "BiletSatisRezarvasyon", e.getMessage()));
            e.printStackTrace();
            return;
        }
        final byte[] reqBody2 = reqBody;
        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(
                Request.Method.POST, "https://api.example/WebServisWeb/rest/EybisRestApplication/biletSatisRezervasyon",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                            return;
                        }

                        try {
                            // The passengers are stored through Kisiler.insertYolcular before the
                            // response array is read.
                            Kisiler.insertYolcular(getContext(), yolcuList);

                            JSONArray biletRezOzetJArr = response.getJSONArray("biletRezOzetList");
                            // Reservations read rezNO and rezId from each summary entry, sales
                            // read biletNO and biletId.
                            if (islemTipi == Constant.IslemTipi.REZERVASYON)
                                finishBuyTicketActivity(biletRezOzetJArr, "pnrNO", "rezNO", "rezId");
                            else
                                finishBuyTicketActivity(biletRezOzetJArr, "pnrNO", "biletNO", "biletId");
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error),
                                    String.format(getString(R.string.content_response_parse_error), "BiletSatisRezarvasyon", e.getMessage()));
                            e.printStackTrace();
                        } finally {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                    }
                }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return reqBody2;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // The request gets a 150-second timeout. With Volley's DefaultRetryPolicy a retry count of
        // -1 leaves no retry attempt, so a timeout fails at once instead of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(150), -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApp.getInstance().addToRequestQueue(request, "BiletSatisRezarvasyon");
    }

    /**
     * Asks the server what a change of the selected bookings will cost. requestJObj is filled
     * inside getBody rather than before queueing, and the response handler adds the server's
     * degisiklikSonucWSDVO to that same object. callBiletDegistirService and the Odeme fragment
     * both depend on the object holding both parts.
     */
    private void callBiletDegKesOranBulService() {
        final Window window = myActivity.getWindow();
        final JSONObject requestJObj = new JSONObject();

        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(
                Request.Method.POST, Constant.URL_BiletDegKesOranBul,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                            return;
                        }

                        try {
                            JSONObject degisiklikSonucWSDVO = response.getJSONObject("degisiklikSonucWSDVO");

                            requestJObj.put("degisiklikSonucWSDVO", degisiklikSonucWSDVO);

                            final double sonucOdenecekMiktar = degisiklikSonucWSDVO.getDouble("sonucOdenecekMiktar");
                            double iadeEdilecekMiktar = degisiklikSonucWSDVO.getDouble("iadeEdilecekMiktar");

                            // A non-zero amount to pay shows a yes/no dialog whose confirm button
                            // opens Odeme with the amount and the full request JSON as arguments.
                            if (sonucOdenecekMiktar != 0.0) {
                                String content = String.format(getString(R.string.content_info_odenecek), sonucOdenecekMiktar);
                                if (degisiklikSonucWSDVO.has("acikBiletKesintiBilgiNotu"))
                                    content += " " + degisiklikSonucWSDVO.getString("acikBiletKesintiBilgiNotu");

                                DialogManager.showYesNo(myActivity, 3, getString(R.string.title_warning), content,
                                        new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog1) {
                                                sDialog1.dismissWithAnimation();

                                                Bundle arg = new Bundle();
                                                arg.putDouble("odenecek", sonucOdenecekMiktar);
                                                arg.putString("bilet_degistir_jobj", requestJObj.toString());

                                                myActivity.createFragment(Odeme.class.getName(), "ODEME", arg, myActivity.getResources().getString(R.string.odeme_bilgileri));
                                            }
                                        });
                            } else {
                                String content = "";
                                // With nothing to pay, a non-zero refund stores the refund type
                                // from degGeriOdemeTipi in geriOdemeTipi for the next request. The
                                // dialog text is then built from the refund line, the optional
                                // note, or, if both are missing, the default change text. When the
                                // refund is zero geriOdemeTipi keeps its earlier value.
                                if (iadeEdilecekMiktar != 0.0) {
                                    geriOdemeTipi = OdemeTipi.getOdemeTipi(degisiklikSonucWSDVO.getInt("degGeriOdemeTipi"));
                                    content += String.format(getString(R.string.content_info_iade), iadeEdilecekMiktar, geriOdemeTipi.name());
                                    if (degisiklikSonucWSDVO.has("acikBiletKesintiBilgiNotu"))
                                        content += " " + degisiklikSonucWSDVO.getString("acikBiletKesintiBilgiNotu");
                                } else if (degisiklikSonucWSDVO.has("acikBiletKesintiBilgiNotu"))
                                    content = degisiklikSonucWSDVO.getString("acikBiletKesintiBilgiNotu");

                                if (content.equals(""))
                                    content = getString(R.string.content_info_degistir);

                                DialogManager.showYesNo(myActivity, 3, getString(R.string.title_warning), content,
                                        new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog1) {
                                                sDialog1.dismissWithAnimation();

                                                callBiletDegistirService(requestJObj);
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error),
                                    String.format(getString(R.string.content_response_parse_error), "BiletDegKesOranBul", e.getMessage()));
                            e.printStackTrace();
                        } finally {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                    }
                }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is assembled here, so requestJObj only holds these fields after
                    // Volley asks for the body. It includes the numbers of the bookings being
                    // changed and a nested biletRezBilgileriWS block that callBiletDegistirService
                    // later reads back. Building that block calls getBiletRezYerBilgileriJArr,
                    // which also refills biletRezList.
                    requestJObj.put("kanalKodu", "3");
                    requestJObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    requestJObj.put("dil", Util.getDil());

                    JSONArray degBiletListJArr = new JSONArray();
                    for (BiletRezervasyon rezervasyon : selectedBiletRezervasyonList)
                        degBiletListJArr.put(rezervasyon.getNo());
                    requestJObj.put("degBiletList", degBiletListJArr);

                    JSONObject biletRezBilgileriWSJObj = new JSONObject();
                    biletRezBilgileriWSJObj.put("kanalKodu", "3");
                    biletRezBilgileriWSJObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    biletRezBilgileriWSJObj.put("islemTipi", (islemTipi == Constant.IslemTipi.REZERVASYON ? 1 : 0));

                    JSONObject biletRezOdemeBilgileri = new JSONObject();
                    // This payment block carries only the permi list; the change request later
                    // replaces it with the full payment block.
                    biletRezOdemeBilgileri.put("permiDetayList", getPermiDetayList());

                    if (userSaved != null)
                        biletRezBilgileriWSJObj.put("musteriNo", userSaved.crmMusteriDVO.getMusteriNo());

                    biletRezBilgileriWSJObj.put("biletRezYerBilgileri", getBiletRezYerBilgileriJArr());
                    biletRezBilgileriWSJObj.put("biletRezOdemeBilgileri", biletRezOdemeBilgileri);

                    requestJObj.put("biletRezBilgileriWS", biletRezBilgileriWSJObj);

                    String requestStr = requestJObj.toString();

                    return requestStr == null ? null : requestStr.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueue(request, "BiletDegKesOranBul");
    }

    /**
     * Performs the change confirmed in the previous dialog. getBody expects requestJObj to already
     * contain biletRezBilgileriWS from callBiletDegKesOranBulService, so calling this with any
     * other object throws inside getBody, which returns a null body. The response is handled
     * according to the refund type that the previous step stored.
     */
    private void callBiletDegistirService(JSONObject requestJObj) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(
                Request.Method.POST, Constant.URL_BiletDegistir,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                            return;
                        }

                        try {
                            JSONObject degisiklikSonucWSDVO = response.getJSONObject("degisiklikSonucWSDVO");
                            double iade = 0.0;
                            String expireDate = "", kuponNo = "", geriOdemeTipiName = "";

                            // An ACIK_BILET refund reads the coupon number, amount and expiry from
                            // acikBiletWSDVO. The coupon number is appended to the stored coupon
                            // list, which is written back with apply. A NAKIT refund reads the
                            // same three values from iadeKuponuDVO and stores nothing.
                            if (geriOdemeTipi == OdemeTipi.ACIK_BILET) {
                                geriOdemeTipiName = getString(R.string.acik_bilet);

                                JSONArray kuponListJArr = MainApp.getKuponListJArr(myActivity);

                                JSONObject acikBiletWSDVO = degisiklikSonucWSDVO.getJSONObject("acikBiletWSDVO");

                                kuponNo = acikBiletWSDVO.getString("acikBiletKuponNo");
                                iade = acikBiletWSDVO.getDouble("ucret");
                                // Expiry dates arrive as English-month text with an AM/PM marker
                                // and are shown in the shorter "dd MMM HH:mm" form.
                                Date sonKullanmaTarihi = DateTimeController.getDateLocale(acikBiletWSDVO.getString("sonKullanmaTarihi"), "MMM dd, yyyy hh:mm:ss a", Locale.US);
                                expireDate = DateTimeController.getDateText(sonKullanmaTarihi, "dd MMM HH:mm");
                                kuponListJArr.put(kuponNo);

                                SharedPreferences.Editor editor = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE).edit();
                                editor.putString("kupon_list", kuponListJArr.toString());
                                editor.apply();
                            } else if (geriOdemeTipi == OdemeTipi.NAKIT) {
                                geriOdemeTipiName = getString(R.string.iade);

                                JSONObject iadeKuponuDVOJSONObject = degisiklikSonucWSDVO.getJSONObject("iadeKuponuDVO");

                                kuponNo = iadeKuponuDVOJSONObject.getString("iadeKuponNo");
                                iade = iadeKuponuDVOJSONObject.getDouble("ucret");
                                Date gecerlilikSonuTarihi = DateTimeController.getDateLocale(iadeKuponuDVOJSONObject.getString("gecerlilikSonu"), "MMM dd, yyyy hh:mm:ss a", Locale.US);
                                expireDate = DateTimeController.getDateText(gecerlilikSonuTarihi, "dd MMM HH:mm");
                            }

                            final JSONArray biletRezOzetJArr = response.getJSONArray("degisiklikOzetList");
                            // An expiry date is only set by the two refund branches. With one, an
                            // info dialog shows the refund and the activity finishes when it is
                            // dismissed; otherwise the activity finishes straight away.
                            if (!Util.isEmptyString(expireDate)) {
                                String content = String.format(getString(R.string.content_info_iade_tipi), iade, expireDate, kuponNo, geriOdemeTipiName);
                                DialogManager.show(myActivity, getString(R.string.title_info), content, 0, new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();

                                        try {
                                            // Change responses name their fields yeniPnrNo,
                                            // yeniBiletNo and biletRezId, so those keys are passed
                                            // to the shared finishing routine.
                                            finishBuyTicketActivity(biletRezOzetJArr, "yeniPnrNo", "yeniBiletNo", "biletRezId");
                                        } catch (JSONException e) {
                                            DialogManager.showError(myActivity, getString(R.string.title_error),
                                                    String.format(getString(R.string.content_response_parse_error), "BiletDegistir", e.getMessage()));
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else
                                finishBuyTicketActivity(biletRezOzetJArr, "yeniPnrNo", "yeniBiletNo", "biletRezId");
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error),
                                    String.format(getString(R.string.content_response_parse_error), "BiletDegistir", e.getMessage()));
                            e.printStackTrace();
                        } finally {
                            // This runs as soon as the response is handled, so the progress view
                            // is gone while the info dialog is still open.
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                    }
                }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject biletRezBilgileriWSJObj = requestJObj.getJSONObject("biletRezBilgileriWS");
                    // The payment block is rebuilt with the full total from fiyatSonuc, replacing
                    // the permi-only block added in the cost request.
                    JSONObject biletRezOdemeBilgileri = getBiletRezOdemeBilgileriJson();
                    biletRezOdemeBilgileri.put("permiDetayList", getPermiDetayList());

                    biletRezBilgileriWSJObj.put("biletRezOdemeBilgileri", biletRezOdemeBilgileri);

                    // Lock ids are only sent when the activity has any locked seats at all.
                    if (myActivity.koltuklarimsMap.size() > 0)
                        biletRezBilgileriWSJObj.put("koltukLockIdList", getKoltukLockIdsJsonArray());

                    requestJObj.put("sadKartIade", false);
                    requestJObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());

                    String requestStr = requestJObj.toString();

                    return requestStr == null ? null : requestStr.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Same single-attempt, 150-second policy as the sale request.
        request.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(150), -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApp.getInstance().addToRequestQueue(request, "BiletDegistir");
    }

    /**
     * Builds one entry per passenger, per direction in tripsMap order, per trip, and rebuilds
     * biletRezList in exactly the same order. For example, 2 passengers on a round trip with one
     * trip each way give P1-GIDIS, P1-DONUS, P2-GIDIS, P2-DONUS. index counts entries within one
     * passenger, so it runs 0, 1 for each of them. Reservations wrap each entry as
     * rezervasyonWSDVO; sales use biletWSDVO plus any matching abonman transaction.
     */
    JSONArray getBiletRezYerBilgileriJArr() throws JSONException {
        biletRezList.clear();
        JSONArray biletRezYerBilgileriJArr = new JSONArray();
        for (int i = 0; i < yolcuList.size(); i++) {
            Yolcu tempYolcu = yolcuList.get(i);

            int index = 0;
            for (Map.Entry<SeyahatYonu, List<Trip>> tripEntry : tripsMap.entrySet()) {
                SeyahatYonu tempSeyahatYonu = tripEntry.getKey();
                List<Trip> tripList = tripEntry.getValue();

                for (int j = 0; j < tripEntry.getValue().size(); j++) {
                    Trip tempTrip = tripList.get(j);
                    FiyatTipi tempFiyatTipi = fiyatTipleriMap.get(tempSeyahatYonu).get(j);
                    KoltukDurumu tempKoltukDurumu = selectedKoltukDurumusMap.get(tempSeyahatYonu).get(j).get(i);
                    VagonTipleriBosYerUcret vagonTipleriBosYerUcret = Util.getVagonTipiByVagonSiraNo(tempTrip.getVagonTipleriBosYerUcretList(), tempKoltukDurumu.getVagonSiraNo());

                    JSONObject yerJObj = getBiletWSDVOJson(tempYolcu, tempTrip, tempFiyatTipi, tempKoltukDurumu, vagonTipleriBosYerUcret, tempSeyahatYonu);

                    int biletTur = Util.getSeyahatTur(tempSeyahatYonu, seyahatTuru);

                    // For requestCode 4 each new entry is linked to the booking it replaces. When
                    // a previous sefer id was reported, the match is by the passenger's old sira
                    // number and this trip's sefer id, and no link is added if nothing matches.
                    // Otherwise links are made by position, but only when the passenger count
                    // equals the minimum passenger count and the number of selected bookings
                    // equals toplamBiletSayisi.
                    if (requestCode == 4) {
                        int onceSiraNo = tempYolcu.getEskiSiraNo();
                        if (oncekiSeferIdVarmi) {
                            if (onceSiraNo != -1) {
                                if (islemTipi == Constant.IslemTipi.REZERVASYON) {
                                    RezervasyonWSDVO rezervasyonWSDVO = (RezervasyonWSDVO) getBiletRezervasyonBySeferId(onceSiraNo, tempTrip.getSeferId());
                                    if (rezervasyonWSDVO != null)
                                        yerJObj.put("oncekiRezId", rezervasyonWSDVO.getRezId());
                                } else {
                                    BiletWSDVO biletWSDVO = (BiletWSDVO) getBiletRezervasyonBySeferId(onceSiraNo, tempTrip.getSeferId());
                                    if (biletWSDVO != null)
                                        yerJObj.put("oncekiBiletId", biletWSDVO.getBiletId());
                                }
                            }
                        } else {
                            if (frSeferSorgula.getMinYolcuSayisi() == frSeferSorgula.getPassengerCount() && selectedBiletRezervasyonList.size() == toplamBiletSayisi) {
                                if (islemTipi == Constant.IslemTipi.REZERVASYON)
                                    yerJObj.put("oncekiRezId", ((RezervasyonWSDVO) getBiletRezervasyonByIndex(onceSiraNo, index)).getRezId());
                                else
                                    yerJObj.put("oncekiBiletId", ((BiletWSDVO) getBiletRezervasyonByIndex(onceSiraNo, index)).getBiletId());
                            }
                        }
                    }

                    // The price is looked up by position i + 1 and the trip's sefer id, the same
                    // pairing the price request used for sira numbers.
                    AnahatFiyatHesSonucDVO.BiletFiyat biletFiyat = Util.getBiletFiyatBySiraNoAndSeferId((i + 1), tempTrip.getSeferId(), fiyatSonuc);
                    BiletRez re = getBiletRez(tempYolcu, tempTrip, tempKoltukDurumu, biletFiyat, biletTur, tempFiyatTipi);
                    biletRezList.add(re);

                    JSONObject biletRezJObj = new JSONObject();
                    if (islemTipi == Constant.IslemTipi.REZERVASYON)
                        biletRezJObj.put("rezervasyonWSDVO", yerJObj);
                    else {
                        biletRezJObj.put("biletWSDVO", yerJObj);

                        if (fiyatSonuc.getAbonmanBiletTranDVOs() != null) {
                            AnahatFiyatHesSonucDVO.AbonmanBiletTranDVO abonmanBiletTranDVO = Util.getAbonmanBiletTranDVOBySiraNoAndSeferId(i + 1, tempTrip.getSeferId(), fiyatSonuc);
                            if (abonmanBiletTranDVO != null)
                                biletRezJObj.put("abonmanBiletTran", new JSONObject(new Gson().toJson(abonmanBiletTranDVO)));
                        }
                    }

                    biletRezYerBilgileriJArr.put(biletRezJObj);

                    index++;
                }
            }
        }
        return biletRezYerBilgileriJArr;
    }

    /**
     * Returns the first selected booking with both the given passenger sira number and sefer id,
     * or null if none matches.
     */
    private BiletRezervasyon getBiletRezervasyonBySeferId(int siraNo, long id) {
        for (BiletRezervasyon rezervasyon : selectedBiletRezervasyonList) {
            if (rezervasyon.getYolcuSiraNo() == siraNo && rezervasyon.getSeferBaslikId() == id)
                return rezervasyon;
        }
        return null;
    }

    /**
     * Returns the index-th booking, counting from 0, among only those with the given sira number.
     * For bookings ordered A(1), B(2), C(1), asking for sira 1 and index 1 gives C. It returns
     * null when there are fewer matches.
     */
    private BiletRezervasyon getBiletRezervasyonByIndex(int siraNo, int index) {
        int i = -1;
        for (BiletRezervasyon rezervasyon : selectedBiletRezervasyonList) {
            if (rezervasyon.getYolcuSiraNo() == siraNo) {
                i++;
                if (index == i)
                    return rezervasyon;
            }
        }
        return null;
    }

    /**
     * The total equals the payable amount shown on screen; for example 300.0 with 100.0 covered by
     * permi gives 200.0. The remaining amounts are fixed at zero or empty, and fiyatSonuc must
     * already be set.
     */
    private JSONObject getBiletRezOdemeBilgileriJson() throws JSONException {
        JSONObject biletRezOdemeBilgileriJson = new JSONObject();
        biletRezOdemeBilgileriJson.put("toplamBiletTutari", fiyatSonuc.getIndirimliToplamUcret() - fiyatSonuc.getPermininKarsiladigiKisim());
        biletRezOdemeBilgileriJson.put("krediKartiTutari", 0.0);
        biletRezOdemeBilgileriJson.put("abonmanTutar", 0.0);
        biletRezOdemeBilgileriJson.put("acikBiletKuponNoList", new JSONArray());
        biletRezOdemeBilgileriJson.put("acikBiletTutar", 0.0);
        biletRezOdemeBilgileriJson.put("islemYeri", "7");
        biletRezOdemeBilgileriJson.put("milPuan", 0);
        return biletRezOdemeBilgileriJson;
    }

    private JSONObject getBiletWSDVOJson(Yolcu tempYolcu, Trip tempTrip, FiyatTipi fiyatTipi,
                                         KoltukDurumu tempKoltukDurumu, VagonTipleriBosYerUcret vagonTipiVBYU, SeyahatYonu seyahatYonu) throws JSONException {
        JSONObject yerJObj = new JSONObject();
        yerJObj.put("seferBaslikId", tempTrip.getSeferId());
        yerJObj.put("aktarmaSiraNo", tempTrip.getAktarmaSiraNo());
        yerJObj.put("binisIstasyonId", tempTrip.getBinisIstasyonuId());
        yerJObj.put("inisIstasyonId", tempTrip.getInisIstasyonuId());
        yerJObj.put("biletTipi", fiyatTipi.ordinal());
        yerJObj.put("yolcuSiraNo", tempYolcu.getSiraNo());//Rezervasyon, Bilet Sat
        yerJObj.put("tarifeId", tempYolcu.getTarife().getTariffId());//Rezervasyon, Bilet Sat

        // maliyeNo 0 with tckn and hesCode is sent for TC passengers. Otherwise maliyeNo is 1 and
        // the passport number travels in the tckn field.
        if (tempYolcu.isTC()) {
            yerJObj.put("maliyeNo", 0);//Rezervasyon, Bilet Sat
            yerJObj.put("tckn", tempYolcu.getTckn());//Rezervasyon, Bilet Sat
            yerJObj.put("hesCode", tempYolcu.getHesCode());//Rezervasyon, Bilet Sat
        } else {
            yerJObj.put("maliyeNo", 1);//Rezervasyon, Bilet Sat
            yerJObj.put("tckn", tempYolcu.getPasaportNo());//Rezervasyon, Bilet Sat
        }

        yerJObj.put("ad", tempYolcu.getAd());
        yerJObj.put("soyad", tempYolcu.getSoyad());
        // A non-empty birth date gets " 12:00:00 AM" appended as a midnight time; an empty one
        // leaves the field out.
        if (!tempYolcu.getDogumTarihi().equals(""))
            yerJObj.put("dogumTar", tempYolcu.getDogumTarihi() + " 12:00:00 AM");
        // Every passenger other than the contact person is sent with the contact person's e-mail
        // and phone.
        if (!tempYolcu.isIletisimKisi()) {
            yerJObj.put("iletisimEposta", iletisimKisi.getePosta());//Rezervasyon, Bilet Sat (Contact yapan kisi)
            yerJObj.put("iletisimCepTel", iletisimKisi.getCepTel());//Rezervasyon, Bilet Sat (Contact yapan kisi)
        } else {
            yerJObj.put("iletisimEposta", tempYolcu.getePosta());//Rezervasyon, Bilet Sat (Contact yapan kisi)
            yerJObj.put("iletisimCepTel", tempYolcu.getCepTel());//Rezervasyon, Bilet Sat (Contact yapan kisi)
        }
        yerJObj.put("cinsiyet", (tempKoltukDurumu.getDurum() == 1 ? "E" : "K"));

        yerJObj.put("vagonSiraNo", tempKoltukDurumu.getVagonSiraNo());//Rezervasyon, Bilet Sat
        yerJObj.put("koltukNo", tempKoltukDurumu.getKoltukNo());//Rezervasyon, Bilet Sat

        yerJObj.put("grupMu", false);
        yerJObj.put("cezali", false);
        yerJObj.put("farkBileti", false);
        yerJObj.put("bagajBileti", false);

        // Here the price is matched by the passenger's own sira number, while
        // getBiletRezYerBilgileriJArr matches by list position i + 1.
        AnahatFiyatHesSonucDVO.BiletFiyat biletFiyat = Util.getBiletFiyatBySiraNoAndSeferId(tempYolcu.getSiraNo(), tempTrip.getSeferId(), fiyatSonuc);
        yerJObj.put("ucret", biletFiyat.getUcret());
        yerJObj.put("statu", 0);
        // 1: return leg, 2: one-way, 0: outbound leg of a round trip
        yerJObj.put("seyahatTur", (seyahatYonu == SeyahatYonu.DONUS ? 1 :
                (seyahatTuru == Constant.SeyahatTuru.TEK_YON ? 2 : 0)));
        // The train type id is stored as a string and parsed here, so a non-numeric value throws
        // NumberFormatException. The callers' catch blocks turn that into an error dialog or a
        // null body.
        yerJObj.put("trenTurTktId", Integer.parseInt(tempTrip.getTrenTuruTktId()));
        yerJObj.put("vagonTipi", vagonTipiVBYU.getMevkiNo());

        yerJObj.put("hareketTarihi", DateTimeController.getDateText(tempTrip.getBinisTarih(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US));
        yerJObj.put("varisTarihi", DateTimeController.getDateText(tempTrip.getInisTarih(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US));

        yerJObj.put("koltukBazUcret", biletFiyat.getRoadPrice());//Rezervasyon, Bilet Sat
        yerJObj.put("indirimsizUcret", biletFiyat.getIndirimsizUcret());//Rezervasyon, Bilet Sat
        yerJObj.put("minimumTasimaUcretiFarki", biletFiyat.getMinTasUcretiFarki());//Rezervasyon, Bilet Sat
        // When a membership result exists, kartIndAck takes the subscription product name if one
        // applies, else the discount name. The saved user's customer number is sent as
        // tarifeKartNo, so this branch needs a saved user.
        if (biletFiyat.getUyelikSorguSonuc() != null) {
            if (biletFiyat.getUyelikSorguSonuc().getUygunAbonmanlik() != null)
                yerJObj.put("kartIndAck", biletFiyat.getUyelikSorguSonuc().getUygunAbonmanlik().getAbonmanlikPaketDvo().getUrunAd());//Bilet Sat
            else
                yerJObj.put("kartIndAck", biletFiyat.getUyelikSorguSonuc().getUygunIndirim().getIndirimTanimlamaDVO().getIndirimAdi());//Bilet Sat

            yerJObj.put("tarifeKartNo", userSaved.crmMusteriDVO.getMusteriNo());//Bilet Sat
        }

        return yerJObj;
    }

    /**
     * Builds the local copy of one entry that is returned to the caller after success. Only the
     * object matching islemTipi is filled; the other is set to null, and finishBuyTicketActivity
     * later writes the server numbers into the filled one. The transfer sequence number is parsed
     * from text to int here, so a non-numeric value throws NumberFormatException.
     */
    private BiletRez getBiletRez(Yolcu yolcu, Trip trip, KoltukDurumu koltukDurumu,
                                 BiletFiyat biletFiyat, int biletTur, FiyatTipi fiyatTipi) {
        BiletRez re = new BiletRez();

        if (islemTipi == Constant.IslemTipi.REZERVASYON) {
            re.biletRezYerBilgileri.biletWSDVO = null;
            re.biletRezYerBilgileri.rezervasyonWSDVO.setAd(yolcu.getAd());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setSoyad(yolcu.getSoyad());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setHesCode(yolcu.getHesCode());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setCinsiyet(koltukDurumu.getDurum() == 1 ? "E" : "K");//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setTarifeAdi(yolcu.getTarife().getTariffName());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setBinisIstAd(trip.getBinisIstasyonu());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setInisIstAd(trip.getInisIstasyonu());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setTrenAdi(trip.getTrenAdi());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setVagonSiraNo(koltukDurumu.getVagonSiraNo());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setKoltukNo(koltukDurumu.getKoltukNo());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setAktarmaSiraNo(Integer.parseInt(trip.getAktarmaSiraNo()));//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setUcret(biletFiyat.getUcret());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setSeyahatTur(biletTur);//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setHareketTarihi(DateTimeController.getDateText(trip.getBinisTarih(), "MMM dd, yyyy hh:mm:ss a", Locale.US));//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setVarisTarihi(DateTimeController.getDateText(trip.getInisTarih(), "MMM dd, yyyy hh:mm:ss a", Locale.US));//Rezervasyon

            if (!yolcu.isIletisimKisi()) {
                re.biletRezYerBilgileri.rezervasyonWSDVO.setIletisimCepTel(iletisimKisi.getCepTel());//Rezervasyon
                re.biletRezYerBilgileri.rezervasyonWSDVO.setIletisimEposta(iletisimKisi.getePosta());//Rezervasyon
            } else {
                re.biletRezYerBilgileri.rezervasyonWSDVO.setIletisimCepTel(yolcu.getCepTel());//Rezervasyon
                re.biletRezYerBilgileri.rezervasyonWSDVO.setIletisimEposta(yolcu.getePosta());//Rezervasyon
            }

            re.biletRezYerBilgileri.rezervasyonWSDVO.setYolcuSiraNo(yolcu.getSiraNo());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setTarifeId(yolcu.getTarife().getTariffId());//Rezervasyon

            re.biletRezYerBilgileri.rezervasyonWSDVO.setInisIstasyonId(trip.getInisIstasyonuId());//Rezervasyon

            re.biletRezYerBilgileri.rezervasyonWSDVO.setBinisIstasyonId(trip.getBinisIstasyonuId());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setSeferBaslikId(trip.getSeferId());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setBiletTipi(fiyatTipi.ordinal());//Rezervasyon
            re.biletRezYerBilgileri.rezervasyonWSDVO.setTrenNO(trip.getTrenKodu());
        } else {
            re.biletRezYerBilgileri.rezervasyonWSDVO = null;
            re.biletRezYerBilgileri.biletWSDVO.setAd(yolcu.getAd());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setSoyad(yolcu.getSoyad());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setHesCode(yolcu.getHesCode());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setCinsiyet(koltukDurumu.getDurum() == 1 ? "E" : "K");//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setTarifeAdi(yolcu.getTarife().getTariffName());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setBinisIstAd(trip.getBinisIstasyonu());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setInisIstAd(trip.getInisIstasyonu());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setTrenAdi(trip.getTrenAdi());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setVagonSiraNo(koltukDurumu.getVagonSiraNo());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setKoltukNo(koltukDurumu.getKoltukNo());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setAktarmaSiraNo(Integer.parseInt(trip.getAktarmaSiraNo()));//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setUcret(biletFiyat.getUcret());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setSeyahatTur(biletTur);//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setHareketTarihi(DateTimeController.getDateText(trip.getBinisTarih(), "MMM dd, yyyy hh:mm:ss a", Locale.US));//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setVarisTarihi(DateTimeController.getDateText(trip.getInisTarih(), "MMM dd, yyyy hh:mm:ss a", Locale.US));//Bilet Sat
            if (!yolcu.isIletisimKisi()) {
                re.biletRezYerBilgileri.biletWSDVO.setIletisimCepTel(iletisimKisi.getCepTel());//Bilet Sat
                re.biletRezYerBilgileri.biletWSDVO.setIletisimEposta(iletisimKisi.getePosta());//Bilet Sat
            } else {
                re.biletRezYerBilgileri.biletWSDVO.setIletisimCepTel(yolcu.getCepTel());//Bilet Sat
                re.biletRezYerBilgileri.biletWSDVO.setIletisimEposta(yolcu.getePosta());//Bilet Sat
            }

            re.biletRezYerBilgileri.biletWSDVO.setYolcuSiraNo(yolcu.getSiraNo());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setTarifeId(yolcu.getTarife().getTariffId());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setInisIstasyonId(trip.getInisIstasyonuId());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setBinisIstasyonId(trip.getBinisIstasyonuId());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setSeferBaslikId(trip.getSeferId());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setBiletTipi(fiyatTipi.ordinal());//Bilet Sat
            re.biletRezYerBilgileri.biletWSDVO.setTrenNO(trip.getTrenKodu());
        }

        return re;
    }

    /**
     * Builds one JSON object for each BiletFiyat in fiyatSonuc that has a permiDetayDVO, and
     * returns an empty array when none do. It needs fiyatSonuc to be set, so it can only run after
     * a price response.
     */
    JSONArray getPermiDetayList() throws JSONException {
        JSONArray permiDetayJArr = new JSONArray();
        for (AnahatFiyatHesSonucDVO.BiletFiyat biletFiyat : fiyatSonuc.getBiletBiletFiyatlar()) {
            AnahatFiyatHesSonucDVO.BiletFiyat.PermiDetayDVO permiDetayDVO = biletFiyat.getPermiDetayDVO();

            if (permiDetayDVO != null) {
                JSONObject permiDetayJObj = new JSONObject();
                permiDetayJObj.put("permiNo", permiDetayDVO.getPermiNo());
                permiDetayJObj.put("binisIstId", permiDetayDVO.getBinisIstId());
                permiDetayJObj.put("inisIstId", permiDetayDVO.getInisIstId());
                permiDetayJObj.put("permid", permiDetayDVO.getPermid());
                permiDetayJObj.put("permiUcret", permiDetayDVO.getPermiUcret());
                permiDetayJObj.put("bolge", permiDetayDVO.getBolge());
                permiDetayJObj.put("kkyClient", permiDetayDVO.getKkyClient());
                permiDetayJObj.put("bagliKurum", permiDetayDVO.getBagliKurum());
                permiDetayJObj.put("calisanGrubu", permiDetayDVO.getCalisanGrubu());
                permiDetayJObj.put("permiUcretGosterim", permiDetayDVO.getPermiUcretGosterim());
                permiDetayJObj.put("yolcuSiraNo", permiDetayDVO.getYolcuSiraNo());
                permiDetayJObj.put("seferBaslikId", permiDetayDVO.getSeferBaslikId());
                permiDetayJObj.put("tip", permiDetayDVO.getTip());

                permiDetayJArr.put(permiDetayJObj);
            }
        }
        return permiDetayJArr;
    }

    /**
     * Collects the seat lock ids recorded by the activity, in the same passenger, direction, trip
     * order as the booking entries. Each seat's key is built from its sefer id, wagon number and
     * seat number: sefer 123, wagon 4, seat 17 gives "S123V4K17". Every lock id stored under that
     * key is added, and seats with no key add nothing.
     */
    JSONArray getKoltukLockIdsJsonArray() {
        JSONArray koltukLockIdsJArray = new JSONArray();
        for (int i = 0; i < yolcuList.size(); i++) {
            for (Map.Entry<SeyahatYonu, List<Trip>> tripEntry : tripsMap.entrySet()) {
                SeyahatYonu tempSeyahatYonu = tripEntry.getKey();
                List<Trip> tripList = tripEntry.getValue();

                for (int j = 0; j < tripEntry.getValue().size(); j++) {
                    Trip tempTrip = tripList.get(j);
                    KoltukDurumu tempKoltukDurumu = selectedKoltukDurumusMap.get(tempSeyahatYonu).get(j).get(i);

                    String koltukListKey = "S" + tempTrip.getSeferId() + "V" + tempKoltukDurumu.getVagonSiraNo() + "K" + tempKoltukDurumu.getKoltukNo();
                    if (myActivity.koltuklarimsMap.containsKey(koltukListKey)) {
                        List<Koltuklarim> koltuklarims = myActivity.koltuklarimsMap.get(koltukListKey);
                        for (int k = 0; k < koltuklarims.size(); k++)
                            koltukLockIdsJArray.put(koltuklarims.get(k).getKoltukLockId());
                    }

                }
            }
        }
        return koltukLockIdsJArray;
    }
}
