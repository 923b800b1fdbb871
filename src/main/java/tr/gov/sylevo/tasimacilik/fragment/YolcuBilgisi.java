/*
 * Collects and checks passenger details for a ticket sale, an exchange, or the conversion of
 * reservations to a sale, then sends the host activity on to the summary or payment screen.
 * onCreateView builds the passenger list from one of three sources, picked by the activity's
 * operation code: seat choices made on earlier fragments (codes 1 and 4) or reservations passed as
 * JSON arguments (code 3). It also looks for a subscription of the saved user that fits the
 * journey. The Next button runs checkYolcuBilgi first. It then runs an optional identity-check
 * chain and an optional HES-code chain, which walk the passengers one at a time through the shared
 * kontrolEdilenYolcu index, each server reply starting the next request, and finally reaches
 * fiyatHesapla. Later screens read the passengers, reservations and subscription total through the
 * public getters.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.adapter.KisilerimDialogAdapter;
import tr.gov.sylevo.tasimacilik.adapter.YolcuBilgisiAdapter;
import tr.gov.sylevo.tasimacilik.database.Kisiler;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.Trip;
import tr.gov.sylevo.tasimacilik.model.AkilliKartWSDVO;
import tr.gov.sylevo.tasimacilik.model.AnahatFiyatHesSonucDVO;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.CrmMusteriDVO;
import tr.gov.sylevo.tasimacilik.model.KoltukDurumu;
import tr.gov.sylevo.tasimacilik.model.KoltukDurumuCinsiyetSira;
import tr.gov.sylevo.tasimacilik.model.VagonTipleriBosYerUcret;
import tr.gov.sylevo.tasimacilik.model.Yolcu;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithProgressNoDialog;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.SoftKeyboardStateWatcher;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Must be hosted by a BuyTicketActivity: onCreateView casts getActivity() to that type and uses it
 * to look up the fragments from the earlier steps.
 */
public class YolcuBilgisi extends Fragment {

    private BuyTicketActivity myActivity;
    private RecyclerView lvYolcuBilgisi;
    private ProgressBar progressBar;
    private LinearLayout layoutButtonNext;
    /**
     * Trips of the outbound and return legs, copied from the SeferSec fragments. donusTrips stays
     * null for a one-way search and on the reservation path, and hesCodeKontrol and setAbonmanlik
     * test that null to pick their source.
     */
    private List<Trip> gidisTrips;
    private List<Trip> donusTrips;
    /**
     * Set only on the reservation path (code 3), from the "biletRezList" argument. It feeds
     * createYolcuList, the subscription lookup, the HES date and the conversion request.
     */
    private List<BiletRez> biletRezList;
    /**
     * The price-type and wagon-type maps are keyed by the index of a trip in the matching trip
     * list, and findAbonmanlik reads them with the same running index.
     */
    private Map<Integer, Constant.FiyatTipi> gidisFiyatTipiMap;
    private Map<Integer, VagonTipleriBosYerUcret> gidisVagonTipiMap;
    private Map<Integer, Constant.FiyatTipi> donusFiyatTipiMap;
    private Map<Integer, VagonTipleriBosYerUcret> donusVagonTipiMap;
    /**
     * Read from the SEFER_SORGULA fragment, or forced to SATIS on the reservation path. The
     * subscription lookup, the subscription limit checks and the subscription flag on each
     * passenger all happen only when it is SATIS.
     */
    private Constant.IslemTipi islemTipi;
    /**
     * Operation code read from the activity. 1 builds passengers from new seat choices, 4 reuses
     * the KoltukSec passenger list, and 3 builds passengers from reservations. fiyatHesaplaServis
     * branches on the same value.
     */
    private int requestCode;
    YolcuBilgisiAdapter yolcuBilgisiAdapter;
    /**
     * The same list instance goes to the adapter and is returned by getYolcuList, so edits made in
     * showKisilerimDiyalog show up both in the rows and for callers of the getter.
     */
    private List<Yolcu> yolcuList;
    private final int lastExpandedPosition = -1;
    /**
     * The first subscription of the saved user whose route and dates fit the journey, or null.
     * While it is null, the subscription-count limits in the check methods and in
     * fiyatHesaplaServis are skipped.
     */
    private AkilliKartWSDVO.Abonmanlik abonmanlik;
    /**
     * Replaced in onCreateView by the user stored in preferences. The list builders and the
     * subscription lookup test it for null before reading it.
     */
    private User userSaved = new User();

    /**
     * Recomputed by checkOnayBilgi and checkYolcuBilgi. It becomes true when a passenger marked as
     * contact person is reached during a scan.
     */
    private boolean hasIletisimKisi;

    /**
     * Index of the passenger the identity or HES chain is checking. It is set to 0 before each
     * chain starts, and each successful reply moves it forward by one.
     */
    int kontrolEdilenYolcu = 0;
    /**
     * Stays -1 until callSatisaCevirAbonmanKontrolService stores the discounted total returned by
     * the server.
     */
    private double abonmanRezerveToplamUcret = -1;

    private SoftKeyboardStateWatcher softKeyboardStateWatcher;
    private SoftKeyboardStateWatcher.SoftKeyboardStateListener listener;
    /**
     * Handle for the keyboard listener registered on the activity. It is released in
     * onDestroyView.
     */
    private Unregistrar keyboardUnregistrar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Steps run in this order: wire the views and the keyboard listener, load the saved user,
        // build the passenger list for the current operation code, attach the adapter, then hook
        // up the Next button.
        View rootView = inflater.inflate(R.layout.yolcu_bilgisi, container, false);

        myActivity = (BuyTicketActivity) getActivity();
        softKeyboardStateWatcher = new SoftKeyboardStateWatcher(rootView);

        userSaved = new User();

        // Hides the Next bar while the soft keyboard is open and shows it again when the keyboard
        // closes. The listener reads layoutButtonNext, which is assigned a few steps later in this
        // method.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(myActivity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    layoutButtonNext.setVisibility(View.GONE);
                } else {
                    layoutButtonNext.setVisibility(View.VISIBLE);
                }
            }
        });

        requestCode = myActivity.getIslemKodu();

        lvYolcuBilgisi = rootView.findViewById(R.id.lvYolcuBilgisi);
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        layoutButtonNext = rootView.findViewById(R.id.layout_btnNext);

        // Overwrites the empty User created above with the stored user. This must happen before
        // the list builders and the subscription lookup, which both read userSaved.
        userSaved = PreferencesManager.getUser(myActivity);


        if (requestCode == 3) { // Reservations are passed in the arguments
            Bundle bundle = getArguments();

            Gson gson = new Gson();
            // A TypeToken is needed because Gson cannot infer the element type of a generic list
            // from ArrayList alone. The fragment arguments must carry the "biletRezList" JSON
            // string.
            biletRezList = gson.fromJson(bundle.getString("biletRezList"), new TypeToken<ArrayList<BiletRez>>() {
            }.getType());

            islemTipi = Constant.IslemTipi.SATIS;
            // The subscription has to be resolved before createYolcuList, because that method
            // reads abonmanlik to decide whether each passenger is offered the subscription
            // option.
            abonmanlik = setAbonmanlikRezerve(biletRezList);
            yolcuList = createYolcuList();
        } else {
            // The outbound SeferSec fragment is expected to exist and is not null-checked. The
            // return fragment below is optional.
            SeferSec seferSecFragment = (SeferSec) myActivity.getFragmentByTag("SEFER_SEC", Constant.SeyahatYonu.GIDIS, -1);
            gidisTrips = seferSecFragment.getTrips();
            gidisFiyatTipiMap = seferSecFragment.getFiyatTipleriMap();
            gidisVagonTipiMap = seferSecFragment.getVagonTipleriMap();

            // A null return fragment means a one-way journey. All three donus fields then stay
            // null.
            seferSecFragment = (SeferSec) myActivity.getFragmentByTag("SEFER_SEC", Constant.SeyahatYonu.DONUS, -1);
            if (seferSecFragment != null) {
                donusTrips = seferSecFragment.getTrips();
                donusFiyatTipiMap = seferSecFragment.getFiyatTipleriMap();
                donusVagonTipiMap = seferSecFragment.getVagonTipleriMap();
            }

            SeferSorgula seferSorgulaFragment = (SeferSorgula) myActivity.getFragmentByTag("SEFER_SORGULA", null, -1);
            islemTipi = seferSorgulaFragment.getIslemTipi();
            // The subscription lookup runs only for sales. It needs the outbound trips and maps
            // loaded just above, because findAbonmanlik walks them.
            if (islemTipi == Constant.IslemTipi.SATIS) {
                abonmanlik = setAbonmanlik();
            }
            if (requestCode == 1) {
                yolcuList = initializeYolcuList();
            } else if (requestCode == 4) {
                yolcuList = initializeDegistirYolcuList();
            }

        }

        // The adapter receives the passenger list, the operation type, every saved person from the
        // Kisiler store, and this fragment.
        yolcuBilgisiAdapter = new YolcuBilgisiAdapter(getActivity(), yolcuList, islemTipi, Kisiler.getAllYolcular(getActivity()), YolcuBilgisi.this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        lvYolcuBilgisi.setLayoutManager(layoutManager);
        lvYolcuBilgisi.setItemAnimator(new DefaultItemAnimator());
        lvYolcuBilgisi.setAdapter(yolcuBilgisiAdapter);

        // A row's "choose person" action opens the saved-people bottom sheet for that row's
        // position.
        yolcuBilgisiAdapter.setOnItemCliskListener(new YolcuBilgisiAdapter.OnItemCliskListener() {
            @Override
            public void kisiSecinizClickListener(int position) {
                showKisilerimDiyalog(position);
            }
        });

        layoutButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkYolcuBilgi shows a warning for the first problem it finds. Only when it
                // passes is a remote check chain picked. The identity chain comes first and
                // continues into the HES chain itself; otherwise the HES chain runs alone;
                // otherwise the flow goes straight to price. Only the first passenger's tariff is
                // tested: if its id is 11750954550, both remote chains are skipped for every
                // passenger.
                if (checkYolcuBilgi()) {
                    if (Util.isMernisKontrol(myActivity) && !String.valueOf(yolcuList.get(0).getTarife().getTariffId()).equals("11750954550")) {
                        kontrolEdilenYolcu = 0;
                        mernisKontrol(yolcuList.get(kontrolEdilenYolcu), hasIletisimKisi);
                    } else if (Util.isHesCodeKontrol(myActivity) && !String.valueOf(yolcuList.get(0).getTarife().getTariffId()).equals("11750954550")) {
                        kontrolEdilenYolcu = 0;
                        hesCodeKontrol(yolcuList.get(kontrolEdilenYolcu), hasIletisimKisi);
                    } else {
                        kontrolEdilenYolcu = 0;
                        fiyatHesapla(hasIletisimKisi);
                    }
                }   
            }
        });

        return rootView;
    }

    /**
     * Colours the Next bar as a silent preview of validation: tomato when checkOnayBilgi passes,
     * cloudy blue when it does not. No dialog is shown.
     */
    public void setOnayButonu() {
        if (checkOnayBilgi()) {
            layoutButtonNext.setBackgroundColor(getResources().getColor(R.color.tomato));
        } else {
            layoutButtonNext.setBackgroundColor(getResources().getColor(R.color.cloudy_blue_n));
        }
    }

    /**
     * Applies the same per-passenger rules as checkYolcuBilgi, but only returns false at the first
     * failure, without a warning. There are two differences. The mobile-number rule here applies
     * to every contact person, not only TC passengers, and the e-mail is checked only when it is
     * not empty. Because the scan stops early, hasIletisimKisi can stay false: if passenger 1 has
     * no surname and passenger 2 is the contact, it returns false with the flag still false.
     */
    private boolean checkOnayBilgi() {
        hasIletisimKisi = false;
        String tckn, pasaportNo, cepTel, eposta;
        for (Yolcu yolcu : yolcuList) {
            if (Util.isEmptyString(yolcu.getAd())) {
                return false;
            }
            if (Util.isEmptyString(yolcu.getSoyad())) {
                return false;
            }
            // Passengers whose tariff id is 11750954550 need only a first name, a surname and any
            // contact data. Birth date, ID number, passport and HES code are not checked for them.
            if (!String.valueOf(yolcu.getTarife().getTariffId()).equals("11750954550")) {
                if (Util.isEmptyString(yolcu.getDogumTarihi())) {
                    return false;
                }
                if (yolcu.isTC()) {
                    tckn = yolcu.getTckn();
                    if (Util.isEmptyString(tckn)) {
                        return false;
                    } else if (!Util.tcknKontrol(tckn)) {
                        return false;
                    } else if (Util.isHesCodeKontrol(myActivity) && (yolcu.getHesCode() == null || yolcu.getHesCode().trim().isEmpty())) {
                        return false;
                    }
                } else {
                    pasaportNo = yolcu.getPasaportNo();
                    // For non-TC passengers the passport number is checked only when the ID number
                    // is marked mandatory. Otherwise an empty passport number passes.
                    if (Util.isKimlikNoZorunlu(myActivity)) {
                        if (Util.isEmptyString(pasaportNo)) {
                            return false;
                        } else if (!Util.checkPassNO(pasaportNo)) {
                            return false;
                        }
                    }
                }
            }
            if (yolcu.isIletisimKisi()) {
                hasIletisimKisi = true;
                cepTel = yolcu.getCepTel();
                eposta = yolcu.getePosta();
                if (Util.isEmptyString(cepTel)) {
                    return false;
                } else if (!cepTel.matches("^(05)[0-9]{9}$")) {
                    return false;
                }

                if (!Util.isEmptyString(eposta)) {
                    if (!Util.isValidEmail(eposta)) {
                        return false;
                    }
                }
            }
        }
        // The number of passengers who ticked the subscription option may not exceed the number of
        // people the subscription covers. With 3 ticked and getKurumsalKisiSayisi() returning 2,
        // the check fails.
        if (abonmanlik != null && islemTipi == Constant.IslemTipi.SATIS) {
            if (getAbonmanKullanCount() > abonmanlik.getKurumsalKisiSayisi()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rules as checkOnayBilgi, but the first failure shows a warning dialog. yolcuSira is the
     * 1-based position used in the first-name and surname messages, because no full name exists
     * yet at that point. Later messages use "first name surname".
     */
    private boolean checkYolcuBilgi() {
        hasIletisimKisi = false;
        String ad, soyad, tckn, pasaportNo, cepTel, eposta, yolcuAdSoyad;
        int yolcuSira = 0;
        for (Yolcu yolcu : yolcuList) {
            yolcuSira++;

            ad = yolcu.getAd();
            if (Util.isEmptyString(ad)) {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.bos_yolcu_adi), yolcuSira));
                return false;
            }
            soyad = yolcu.getSoyad();
            if (Util.isEmptyString(soyad)) {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.bos_yolcu_soyadi), yolcuSira));
                return false;
            }

            yolcuAdSoyad = ad + " " + soyad;
            if (!String.valueOf(yolcu.getTarife().getTariffId()).equals("11750954550")) {
                if (Util.isEmptyString(yolcu.getDogumTarihi())) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.bos_yolcu_dogum_tar), yolcuAdSoyad));
                    return false;
                }

                if (yolcu.isTC()) {
                    tckn = yolcu.getTckn();
                    if (Util.isEmptyString(tckn)) {
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.bos_yolcu_tcno), yolcuAdSoyad));
                        return false;
                    } else if (!Util.tcknKontrol(tckn)) {
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.yanlis_yolcu_tcno), yolcuAdSoyad));
                        return false;
                    } else if (Util.isHesCodeKontrol(myActivity) && (yolcu.getHesCode() == null || yolcu.getHesCode().trim().isEmpty())) {
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.bos_yolcu_hesCode), yolcuAdSoyad));
                        return false;
                    }
                } else {
                    pasaportNo = yolcu.getPasaportNo();
                    if (Util.isKimlikNoZorunlu(myActivity)) {
                        if (Util.isEmptyString(pasaportNo)) {
                            DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.bos_yolcu_passno), yolcuAdSoyad));
                            return false;
                        } else if (!Util.checkPassNO(pasaportNo)) {
                            DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.yanlis_yolcu_passno), yolcuAdSoyad));
                            return false;
                        }

                    }
                }
            }
            if (yolcu.isIletisimKisi()) {

                hasIletisimKisi = true;
                cepTel = yolcu.getCepTel();
                eposta = yolcu.getePosta();

                // Here the mobile number is required and checked only for TC passengers who are
                // contact persons. Foreign contact persons may leave it empty.
                if (yolcu.isTC()) {
                    if (Util.isEmptyString(cepTel)) {
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.bos_yolcu_cep_tel), yolcuAdSoyad));
                        return false;
                    } else if (!cepTel.matches("^(05)[0-9]{9}$")) {
                        DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.yanlis_yolcu_cep), yolcuAdSoyad));
                        return false;
                    }
                }

                // Unlike checkOnayBilgi, the e-mail goes to Util.isValidEmail even when it is
                // empty, so whether a blank address passes depends on that method.
                if (!Util.isValidEmail(eposta)) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.yanlis_yolcu_mail), yolcuAdSoyad));
                    return false;
                }
            }
        }
        if (abonmanlik != null && islemTipi == Constant.IslemTipi.SATIS) {
            if (getAbonmanKullanCount() > abonmanlik.getKurumsalKisiSayisi()) {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.content_warning_yetersiz_abonman_sayisi));
                return false;
            }
        }
        return true;
    }

    //region Mernis Kontrol
    private void mernisKontrol(final Yolcu yolcu, final boolean hasIletisimKisi) {
        if (yolcu.isTC()) {
            byte[] postBody = null;
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("kanalKodu", "3");
                jsonObject.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                jsonObject.put("dil", Util.getDil());
                jsonObject.put("ad", yolcu.getAd());
                jsonObject.put("soyad", yolcu.getSoyad());
                // The stored birth-date string gets a fixed midnight time suffix appended before
                // it is sent.
                jsonObject.put("dogumTar", yolcu.getDogumTarihi() + " 00:00:00 AM");
                jsonObject.put("tckn", yolcu.getTckn());

                String requestBody = jsonObject.toString();
                postBody = requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                // If the body cannot be built, no request is sent and the chain stops at this
                // passenger.
                DialogManager.showError(myActivity, getString(R.string.title_error), String.format(getString(R.string.content_request_error), "mernisKontrol", e.getMessage()));
                e.printStackTrace();
                return;
            }

            final StringRequestWithProgressNoDialog request = new StringRequestWithProgressNoDialog(Request.Method.POST, Constant.URL_TC_No_Mernis_Dogrula, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response != null) {
                            JSONObject jsonObj = response.getJSONObject("cevapBilgileri");
                            String cevapKodu = jsonObj.getString("cevapKodu");
                            // Reply code 936 shows the identity-mismatch warning for this
                            // passenger and stops the chain. Code "000", or any reply that has a
                            // "detay" key, counts as a pass. Any other code shows the server's
                            // cevapMsj text.
                            if (cevapKodu.equals("936")) {
                                String yolcuAdSoyad = yolcu.getAd() + " " + yolcu.getSoyad();
                                DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.yolcu_mernis_kontrol), yolcuAdSoyad));
                                return;
                            } else if (cevapKodu.equals("000") || response.has("detay")) {
                                kontrolEdilenYolcu++;
                                if (kontrolEdilenYolcu < yolcuList.size()) {
                                    mernisKontrol(yolcuList.get(kontrolEdilenYolcu), hasIletisimKisi);
                                } else {
                                    // After the last passenger the index is reset to 0 before the
                                    // HES chain starts, because that chain reads passengers
                                    // through the same shared counter.
                                    if (Util.isHesCodeKontrol(myActivity)) {
                                        kontrolEdilenYolcu = 0;
                                        hesCodeKontrol(yolcuList.get(kontrolEdilenYolcu), hasIletisimKisi);
                                    } else {
                                        fiyatHesapla(hasIletisimKisi);
                                    }
                                }
                            } else {
                                DialogManager.showWarning(myActivity, getString(R.string.cevap), jsonObj.getString("cevapMsj"));
                                return;
                            }
                        } else {
                            String yolcuAdsoyad = yolcu.getAd() + " " + yolcu.getSoyad();
                            DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.yolcu_mernis_kontrol), yolcuAdsoyad));
                        }
                    } catch (Exception e) {
                        DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                        e.printStackTrace();
                        return;
                    } finally {
                        // Runs for every outcome, including the early returns, so the progress
                        // view is always stopped once a reply has been handled.
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                    }
                }

            }, myActivity, progressBar, postBody) {

                // Supplies the request headers. Only the Authorization entry is set.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "YOUR_AUTH_CREDENTIALS");
                    return headers;
                }
            };
            MainApp.getInstance().addToRequestQueue(request, "mernisKontrol");
        } else {
            kontrolEdilenYolcu++;
            if (kontrolEdilenYolcu < yolcuList.size()) {
                mernisKontrol(yolcuList.get(kontrolEdilenYolcu), hasIletisimKisi);
            } else {
                if (Util.isHesCodeKontrol(myActivity)) {
                    kontrolEdilenYolcu = 0;
                    hesCodeKontrol(yolcuList.get(kontrolEdilenYolcu), hasIletisimKisi);
                } else {
                    kontrolEdilenYolcu = 0;
                    fiyatHesapla(hasIletisimKisi);
                }
            }
        }
    }
    //endregion

    //region Hes Code Kontrol

    private void hesCodeKontrol(final Yolcu yolcu, final boolean hasIletisimKisi) {
        // Works like mernisKontrol, but sends the passenger's HES code together with the latest
        // travel date of the booking. A true "resp" moves to the next passenger, and after the
        // last one the flow goes to fiyatHesapla. A false "resp" or a null reply shows the HES
        // warning and stops the chain.
        if (yolcu.isTC()) {
            byte[] postBody = null;
            try {
                final JSONObject jsonObject = new JSONObject();

                // The latest date starts at the current time and can only move later. Its source
                // is the return legs' arrival times when a return exists, otherwise the outbound
                // legs' departure times, otherwise the reservations' departure times.
                Date encBuyukHarTarihi = new Date();
                if (donusTrips != null) {
                    for (Trip trip : donusTrips) {
                        if (trip.getInisTarih().compareTo(encBuyukHarTarihi) > 0) {
                            encBuyukHarTarihi = trip.getInisTarih();
                        }
                    }
                } else if (gidisTrips != null) {
                    for (Trip trip : gidisTrips) {
                        if (trip.getBinisTarih().compareTo(encBuyukHarTarihi) > 0) {
                            encBuyukHarTarihi = trip.getBinisTarih();
                        }
                    }
                } else if (biletRezList != null) {
                    Date hareketTarihi;
                    for (BiletRez biletRez : biletRezList) {
                        // Reservation dates come as text in the "MMM dd, yyyy hh:mm:ss a" pattern
                        // and are parsed with the US locale so that month names and AM/PM match.
                        hareketTarihi = DateTimeController.getDateLocale(biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getHareketTarihi(), "MMM dd, yyyy hh:mm:ss a", java.util.Locale.US);
                        if (hareketTarihi.compareTo(encBuyukHarTarihi) > 0) {
                            encBuyukHarTarihi = hareketTarihi;
                        }
                    }
                }

                jsonObject.put("kanalKodu", "3");
                jsonObject.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                jsonObject.put("dil", Util.getDil());
                jsonObject.put("hesCode", yolcu.getHesCode());
                // The date is sent back in the same text pattern and locale it was parsed with.
                jsonObject.put("enBuyukHarTarihi", DateTimeController.getDateText(encBuyukHarTarihi, "MMM dd, yyyy hh:mm:ss a", java.util.Locale.US));
                jsonObject.put("tckn", yolcu.getTckn());

                String requestBody = jsonObject.toString();
                postBody = requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                DialogManager.showError(myActivity, getString(R.string.title_error), String.format(getString(R.string.content_request_error), "hesCodeKontrol", e.getMessage()));
                e.printStackTrace();
                return;
            }

            final StringRequestWithProgressNoDialog request = new StringRequestWithProgressNoDialog(Request.Method.POST, Constant.URL_Hes_Code_Check, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response != null) {
                            // getBoolean throws when "resp" is missing. The catch block below then
                            // shows that exception's message as an error.
                            if (response.getBoolean("resp")) {
                                kontrolEdilenYolcu++;
                                if (kontrolEdilenYolcu < yolcuList.size()) {
                                    hesCodeKontrol(yolcuList.get(kontrolEdilenYolcu), hasIletisimKisi);
                                } else {
                                    fiyatHesapla(hasIletisimKisi);
                                }
                            } else {
                                String yolcuAdsoyad = yolcu.getAd() + " " + yolcu.getSoyad();
                                DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.yolcu_hescode_kontrol), yolcuAdsoyad));
                            }
                        } else {
                            String yolcuAdsoyad = yolcu.getAd() + " " + yolcu.getSoyad();
                            DialogManager.showWarning(myActivity, getString(R.string.title_warning), String.format(getString(R.string.yolcu_hescode_kontrol), yolcuAdsoyad));
                        }
                    } catch (Exception e) {
                        DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                        e.printStackTrace();
                        return;
                    } finally {
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                    }
                }

            }, myActivity, progressBar, postBody) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "YOUR_AUTH_CREDENTIALS");
                    return headers;
                }
            };
            MainApp.getInstance().addToRequestQueue(request, "hesCodeKontrol");
        } else {
            // Foreign passengers have no HES code to check and are skipped synchronously, as in
            // mernisKontrol.
            kontrolEdilenYolcu++;
            if (kontrolEdilenYolcu < yolcuList.size()) {
                hesCodeKontrol(yolcuList.get(kontrolEdilenYolcu), hasIletisimKisi);
            } else {
                fiyatHesapla(hasIletisimKisi);
            }
        }
    }

    //endregion

    //region Fiyat Hesapla

    public void fiyatHesapla(final boolean hasIletisimKisi) {

        // Collects a line for each passenger whose "first name surname" contains a digit, using
        // the passenger's 1-based position. For example, "Ali 2 Veli" in the second row gives one
        // line formatted with 2. With no such names the flow goes straight to fiyatHesaplaServis.
        // Otherwise a yes/no dialog lists them: Yes continues, and No only closes the dialog.
        StringBuilder numericYolcu = new StringBuilder();
        for (int i = 0; i < yolcuList.size(); i++) {
            Yolcu yolcu = yolcuList.get(i);
            String adSoyad = yolcu.getAd() + " " + yolcu.getSoyad();
            if (adSoyad.matches(".*\\d.*")) {
                numericYolcu.append(String.format(getString(R.string.numeric_yolcu), i + 1, adSoyad));
                numericYolcu.append("\n");
            }
        }
        if (numericYolcu.toString().isEmpty()) {
            fiyatHesaplaServis(hasIletisimKisi);
        } else {
            DialogManager.showYesNo(myActivity, 3, getString(R.string.title_warning), numericYolcu.append(getString(R.string.numeric_yolcu_desc)).toString(), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    fiyatHesaplaServis(hasIletisimKisi);
                }
            }, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
        }
    }

    public void fiyatHesaplaServis(final boolean hasIletisimKisi) {

        // Codes 1 and 4 require at least one contact person, as recorded by the last check, before
        // the summary screen opens. The check index is reset at the same time. The flag passed in
        // is ignored on the other branches.
        if (requestCode == 1 || requestCode == 4) {
            if (hasIletisimKisi) {
                kontrolEdilenYolcu = 0;
                myActivity.createFragment(BiletOzet.class.getName(), "BILET_OZET", null, myActivity.getResources().getString(R.string.bilet_ozeti));
            } else {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.eksik_iletisim_kisi));
            }
        } else if (abonmanlik != null && requestCode == 3) { // Subscription usage is checked for reservations
            if (getAbonmanKullanCount() > 0) {
                if (getAbonmanKullanCount() > abonmanlik.getKurumsalKisiSayisi()) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.content_warning_yetersiz_abonman_sayisi));
                } else {
                    callSatisaCevirAbonmanKontrolService();
                }
            } else {
                myActivity.createFragment(Odeme.class.getName(), "ODEME", null, myActivity.getResources().getString(R.string.odeme_bilgileri));
            }

        } else {
            // Covers code 3 without a matched subscription, and any code other than 1, 3 or 4.
            // Both go straight to payment.
            myActivity.createFragment(Odeme.class.getName(), "ODEME", null, myActivity.getResources().getString(R.string.odeme_bilgileri));
        }
    }

    /**
     * Posts the reservation numbers to the conversion service. On success it stores the discounted
     * total in abonmanRezerveToplamUcret and opens the payment screen. The progress view is
     * started here and stopped on every path. A network error only stops it, without a message.
     */
    private void callSatisaCevirAbonmanKontrolService() {
        final Window window = getActivity().getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST,
                Constant.URL_Satisa_Cevir_Abonman_Kontrol, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // A reply without "anahatFiyatHesSonucDVO" throws into the catch block.
                        // The total then keeps its previous value and the payment screen does not
                        // open.
                        AnahatFiyatHesSonucDVO anahatFiyatHesSonucDVO = new Gson().fromJson(response.getJSONObject("anahatFiyatHesSonucDVO").toString(), AnahatFiyatHesSonucDVO.class);
                        abonmanRezerveToplamUcret = anahatFiyatHesSonucDVO.getIndirimliToplamUcret();
                        myActivity.createFragment(Odeme.class.getName(), "ODEME", null, myActivity.getResources().getString(R.string.odeme_bilgileri));
                    } catch (Exception e) {
                        DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), e.getMessage());
                        e.printStackTrace();
                        return;
                    } finally {
                        Util.stopProcessView(progressBar, window);
                    }
                } else {
                    Util.stopProcessView(progressBar, window);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, window);
            }
        }, getActivity()) {
            // The body is built when the request is sent. A failure stops the progress view and
            // sends a null body.
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("kanalKodu", "3");
                    jsonObject.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    jsonObject.put("dil", Util.getDil());

                    JSONArray rezervasyonlar = new JSONArray();
                    // One rezNO is added per reservation, in list order.
                    for (BiletRez biletRez : biletRezList) {
                        rezervasyonlar.put(biletRez.biletRezOzeti.rezNO);
                    }
                    jsonObject.put("rezList", rezervasyonlar);

                    String requestBody = jsonObject.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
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
        MainApp.getInstance().addToRequestQueue(request, "SatisaCevirAbonmanKontrol");
    }

    /**
     * Counts the passengers who ticked the subscription option. Both check methods and
     * fiyatHesaplaServis compare this count with the covered number of people.
     */
    public int getAbonmanKullanCount() {
        int abonmanCount = 0;
        for (Yolcu yolcu : yolcuList) {
            if (yolcu.isAbonmanKullan()) {
                abonmanCount++;
            }
        }
        return abonmanCount;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller reach this fragment and its
     * adapter.
     */
    public List<Yolcu> getYolcuList() {
        return yolcuList;
    }

    public List<BiletRez> getBiletRezList() {
        return biletRezList;
    }

    /**
     * -1 means the conversion service has not returned a total.
     */
    public double getAbonmanRezerveToplamUcret() {
        return abonmanRezerveToplamUcret;
    }

    //region Yolcu Listelerini Oluşturma
    private List<Yolcu> initializeYolcuList() {
        // Creates one passenger per requested passenger count, each tied by index to the i-th
        // selected outbound seat. The seat list must therefore hold at least that many entries,
        // and each entry must be a KoltukDurumuCinsiyetSira.
        List<Yolcu> yolcuList;
        KoltukSec koltukSecFragment = (KoltukSec) myActivity.getFragmentByTag("KOLTUK_SEC", Constant.SeyahatYonu.GIDIS, 0);
        KoltukSec koltukSecDonusFragment = (KoltukSec) myActivity.getFragmentByTag("KOLTUK_SEC", Constant.SeyahatYonu.DONUS, 0);
        List<KoltukDurumu> selectedKoltukDurumuDonusList = new ArrayList<KoltukDurumu>();
        if (koltukSecDonusFragment != null) {
            selectedKoltukDurumuDonusList = koltukSecDonusFragment.getSelectedKoltukDurumus();
        }

        List<KoltukDurumu> selectedKoltukDurumuList = koltukSecFragment.getSelectedKoltukDurumus();

        yolcuList = new ArrayList<Yolcu>();
        SeferSorgula seferSorgulaFragment = (SeferSorgula) myActivity.getFragmentByTag("SEFER_SORGULA", null, -1);
        for (int i = 0; i < seferSorgulaFragment.getPassengerCount(); i++) {
            Yolcu yolcu = new Yolcu(i + 1);
            KoltukDurumuCinsiyetSira koltukDurumuCinsiyetSira = (KoltukDurumuCinsiyetSira) selectedKoltukDurumuList.get(i);

            // The seat's durum value becomes the passenger's gender id. The saved user's data
            // below never changes it.
            Integer cinsiyetId = koltukDurumuCinsiyetSira.getDurum();

            if (userSaved != null) {
                CrmMusteriDVO crmMusteriDVO = userSaved.crmMusteriDVO;
                boolean isSame = true;
                // isSame turns false only when the seat's tariff carries a birth date that is not
                // empty and differs from the saved customer's. In that case the subscription
                // option is not offered to this passenger.
                if (
                            (koltukDurumuCinsiyetSira.getTarife() != null)
                                    && !koltukDurumuCinsiyetSira.getTarife().getDogumTarihi().isEmpty()
                                    && !koltukDurumuCinsiyetSira.getTarife().getDogumTarihi().equals(crmMusteriDVO.getDogumTar())) {
                    isSame = false;
                }

                if (isSame) {
                    // The saved user's gender is only read; the seat's gender is kept
                    if (!crmMusteriDVO.getCinsiyet().equals("E")) {
                        crmMusteriDVO.getCinsiyet().equals("K");
                    }

                    if (islemTipi == Constant.IslemTipi.SATIS || requestCode == 3) {
                        // The subscription option appears when a subscription matched the journey,
                        // or when the saved smart card has at least one discount.
                        if (abonmanlik != null || (userSaved.akilliKartWSDVO != null && userSaved.akilliKartWSDVO.getIndirimList() != null && userSaved.akilliKartWSDVO.getIndirimList().size() > 0)) {
                            yolcu.setAbonmanlikGosterilsin(true);
                        }
                    }

                }

            }
            yolcu.setCinsiyet(cinsiyetId);
            yolcu.setTarife(koltukDurumuCinsiyetSira.getTarife());

            // Names come from a permit when there is one: the outbound seat's permit first,
            // otherwise the permit on the return seat at the same index. The return list is empty
            // for a one-way journey, so that branch is skipped.
            if (koltukDurumuCinsiyetSira.isHasPermi()) {
                yolcu.setHasPermi(koltukDurumuCinsiyetSira.isHasPermi());
                yolcu.setAd(koltukDurumuCinsiyetSira.getPermiItem().getYolcuAd());
                yolcu.setSoyad(koltukDurumuCinsiyetSira.getPermiItem().getYolcuSoyad());
            } else if (selectedKoltukDurumuDonusList.size() > 0 && selectedKoltukDurumuDonusList.get(i).isHasPermi()) {
                KoltukDurumuCinsiyetSira koltukDurumuCinsiyetSiraDonus = (KoltukDurumuCinsiyetSira) selectedKoltukDurumuDonusList.get(i);
                yolcu.setHasPermi(koltukDurumuCinsiyetSiraDonus.isHasPermi());
                yolcu.setAd(koltukDurumuCinsiyetSiraDonus.getPermiItem().getYolcuAd());
                yolcu.setSoyad(koltukDurumuCinsiyetSiraDonus.getPermiItem().getYolcuSoyad());
            }
            yolcuList.add(yolcu);
        }
        // The first passenger is made the contact person by default, so at least one passenger
        // must exist.
        yolcuList.get(0).setIletisimKisi(true);
        return yolcuList;
    }

    private List<Yolcu> initializeDegistirYolcuList() {
        // Reuses the KoltukSec passenger list as the list of this fragment, so passengers already
        // on it keep their entered details and only have gender and tariff refreshed from their
        // seats. Seats beyond that list's length get new passengers appended to the same shared
        // list. No contact person is set here, so any contact flag comes from the reused list.
        List<Yolcu> yolcuList;
        KoltukSec koltukSecFragment = (KoltukSec) myActivity.getFragmentByTag("KOLTUK_SEC", Constant.SeyahatYonu.GIDIS, 0);
        this.yolcuList = koltukSecFragment.getYolcuList();
        yolcuList = this.yolcuList;
        List<KoltukDurumu> selectedKoltukDurumuList;
        selectedKoltukDurumuList = koltukSecFragment.getSelectedKoltukDurumus();

        Yolcu yolcu;
        KoltukDurumu koltukDurumu;
        SeferSorgula seferSorgulaFragment = (SeferSorgula) myActivity.getFragmentByTag("SEFER_SORGULA", null, -1);
        for (int i = 0; i < seferSorgulaFragment.getPassengerCount(); i++) {
            koltukDurumu = selectedKoltukDurumuList.get(i);
            if (i < yolcuList.size()) {
                yolcu = yolcuList.get(i);
                yolcu.setCinsiyet(koltukDurumu.getDurum());
                yolcu.setTarife(koltukDurumu.getTarife());
            } else {
                yolcu = new Yolcu(i + 1);
                yolcu.setCinsiyet(koltukDurumu.getDurum());
                yolcu.setTarife(koltukDurumu.getTarife());
                yolcuList.add(yolcu);
            }

            // The same subscription-option rule as initializeYolcuList, but without the birth-date
            // comparison with the saved customer.
            if (userSaved != null) {
                if (islemTipi == Constant.IslemTipi.SATIS) {
                    if (abonmanlik != null || (userSaved.akilliKartWSDVO != null && userSaved.akilliKartWSDVO.getIndirimList() != null && userSaved.akilliKartWSDVO.getIndirimList().size() > 0)) {
                        yolcu.setAbonmanlikGosterilsin(true);
                    }
                }
            }
        }
        return yolcuList;
    }

    private List<Yolcu> createYolcuList() {
        // Builds one passenger per distinct yolcuSiraNo. Reservations sharing a number collapse
        // into the first one seen, which supplies all the fields. Reservations numbered 2, 1, 2
        // give two passengers, which the sort at the end puts in order 1, 2.
        List<Yolcu> createdYolcuList = new ArrayList<Yolcu>();

        BiletRez.BiletRezYerBilgileri.RezervasyonWSDVO rezervasyonWSDVO;
        for (BiletRez biletRez : biletRezList) {
            rezervasyonWSDVO = biletRez.biletRezYerBilgileri.rezervasyonWSDVO;
            boolean hasYolcu = false;
            int yolcuSiraNo = biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getYolcuSiraNo();
            for (int j = 0; j < createdYolcuList.size(); j++) {
                if (createdYolcuList.get(j).getSiraNo() == yolcuSiraNo) {
                    hasYolcu = true;
                    break;
                }
            }

            if (!hasYolcu) {
                Yolcu yolcu = new Yolcu(yolcuSiraNo);
                yolcu.setAd(rezervasyonWSDVO.getAd());
                yolcu.setSoyad(rezervasyonWSDVO.getSoyad());
                yolcu.setHesCode(rezervasyonWSDVO.getHesCode());
                yolcu.setDogumTarihi(rezervasyonWSDVO.getDogumTar());
                yolcu.setCepTel(rezervasyonWSDVO.getIletisimCepTel());
                yolcu.setePosta(rezervasyonWSDVO.getIletisimEposta());
                // "E" maps to gender id 1, and any other value maps to 2.
                yolcu.setCinsiyet(rezervasyonWSDVO.getCinsiyet().equals("E") ? 1 : 2);
                yolcu.setTarife(Util.findTarifeById(rezervasyonWSDVO.getTarifeId(), PreferencesManager.getTarifeList(myActivity)));
                String tckn = rezervasyonWSDVO.getTckn();
                // A maliyeNo of "0" marks the tckn field as a Turkish ID number. Any other value
                // marks it as a passport number.
                if (rezervasyonWSDVO.getMaliyeNo().trim().equals("0")) {
                    yolcu.setTckn(tckn);
                    yolcu.setTC(true);
                } else {
                    yolcu.setPasaportNo(tckn);
                    yolcu.setTC(false);
                }
                // A reservation is treated as the contact person when it carries a contact mobile
                // number or a contact e-mail.
                boolean isIletisimKisi = !Util.isEmptyString(rezervasyonWSDVO.getIletisimCepTel()) || !Util.isEmptyString(rezervasyonWSDVO.getIletisimEposta());
                yolcu.setIletisimKisi(isIletisimKisi);

                if (userSaved != null) {
                    if (islemTipi == Constant.IslemTipi.SATIS || requestCode == 3) {
                        if (abonmanlik != null || (userSaved.akilliKartWSDVO != null && userSaved.akilliKartWSDVO.getIndirimList() != null && userSaved.akilliKartWSDVO.getIndirimList().size() > 0)) {
                            yolcu.setAbonmanlikGosterilsin(true);
                        }
                    }
                }

                createdYolcuList.add(yolcu);
            }
        }
        Collections.sort(createdYolcuList, new Comparator<Yolcu>() {
            @Override
            public int compare(Yolcu yolcu, Yolcu t1) {
                return Util.IntegerCompare(yolcu.getSiraNo(), t1.getSiraNo());
            }
        });

        return createdYolcuList;
    }
    //endregion

    //region Abonman Kontrol
    private AkilliKartWSDVO.Abonmanlik setAbonmanlikRezerve(List<BiletRez> biletRezList) {
        // Without a saved user no subscription is looked up, and the result is null.
        AkilliKartWSDVO.Abonmanlik uygunAbonmanlik = null;
        if (userSaved != null) {
            uygunAbonmanlik = findAbonmanlikRezerve(biletRezList);
        }
        return uygunAbonmanlik;
    }


    /**
     * Returns the first subscription, in the card's list order, that fits any one reservation. The
     * route must match in either direction, and the departure time must lie between the start and
     * one day after the end. Adding 86,400,000 ms to the end moment means a departure later on the
     * final day, or up to 24 hours after the parsed end, still counts.
     */
    private AkilliKartWSDVO.Abonmanlik findAbonmanlikRezerve(List<BiletRez> biletRezList) {
        if (userSaved.akilliKartWSDVO != null) {
            for (AkilliKartWSDVO.Abonmanlik abonmanlik : userSaved.akilliKartWSDVO.getAbonmanlikList()) {
                for (BiletRez biletRez : biletRezList) {
                    BiletRez.BiletRezYerBilgileri.RezervasyonWSDVO rezervasyonWSDVO = biletRez.biletRezYerBilgileri.rezervasyonWSDVO;
                    boolean rotaIsOkMi = (rezervasyonWSDVO.getBinisIstasyonId() == abonmanlik.getKalkisIstasyonId() && rezervasyonWSDVO.getInisIstasyonId() == abonmanlik.getVarisIstasyonId())
                            || (rezervasyonWSDVO.getBinisIstasyonId() == abonmanlik.getVarisIstasyonId() && rezervasyonWSDVO.getInisIstasyonId() == abonmanlik.getKalkisIstasyonId());
                    if (rotaIsOkMi) {
                        Date baslangicTarihi = DateTimeController.getDateLocale(abonmanlik.getBaslangicTarihi(), "MMM dd, yyyy hh:mm:ss a", java.util.Locale.US);
                        Date bitisTarihi = DateTimeController.getDateLocale(abonmanlik.getBitisTarihi(), "MMM dd, yyyy hh:mm:ss a", java.util.Locale.US);
                        bitisTarihi = new Date(bitisTarihi.getTime() + 24 * 60 * 60 * 1000);
                        Date hareketTarihi = DateTimeController.getDateLocale(rezervasyonWSDVO.getHareketTarihi(), "MMM dd, yyyy hh:mm:ss a", java.util.Locale.US);

                        //baslangicTarihi <= seferTarihi  --> girdi
                        //seferTarihi <= bitisTarihi      --> cikti
                        if (!hareketTarihi.before(baslangicTarihi) && !hareketTarihi.after(bitisTarihi)) {
                            return abonmanlik;
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Tries the outbound legs first. The return legs are searched only when no outbound leg
     * matched and a return exists.
     */
    private AkilliKartWSDVO.Abonmanlik setAbonmanlik() {
        AkilliKartWSDVO.Abonmanlik uygunAbonmanlik = null;
        if (userSaved != null) {
            uygunAbonmanlik = findAbonmanlik(gidisTrips, gidisFiyatTipiMap, gidisVagonTipiMap);
            if (uygunAbonmanlik == null) {
                if (donusTrips != null) {
                    uygunAbonmanlik = findAbonmanlik(donusTrips, donusFiyatTipiMap, donusVagonTipiMap);
                }
            }
        }
        return uygunAbonmanlik;
    }

    /**
     * Returns the first subscription, in list order, that fits any trip. The route must match in
     * either direction, departure must not be before the start, and arrival must not be after the
     * end plus one day. Index i runs alongside the trips, so both maps need an entry for every
     * trip index visited, because each lookup is dereferenced.
     */
    private AkilliKartWSDVO.Abonmanlik findAbonmanlik(List<Trip> tripList, Map<Integer, Constant.FiyatTipi> fiyatTipiMap, Map<Integer, VagonTipleriBosYerUcret> vagonTipiMap) {
        if (userSaved.akilliKartWSDVO != null) {
            for (AkilliKartWSDVO.Abonmanlik abonmanlik : userSaved.akilliKartWSDVO.getAbonmanlikList()) {
                int i = 0;
                for (Trip trip : tripList) {
                    boolean rotaIsOkMi = (trip.getBinisIstasyonuId() == abonmanlik.getKalkisIstasyonId() && trip.getInisIstasyonuId() == abonmanlik.getVarisIstasyonId())
                            || (trip.getBinisIstasyonuId() == abonmanlik.getVarisIstasyonId() && trip.getInisIstasyonuId() == abonmanlik.getKalkisIstasyonId());
                    // Ticket type and class are read but not compared
                    fiyatTipiMap.get(i).ordinal();
                    abonmanlik.getAbonmanlikPaketWSDVO().getBiletTipi();
                    vagonTipiMap.get(i).getMevkiNo();
                    abonmanlik.getAbonmanlikPaketWSDVO().getMevki();

                    if (rotaIsOkMi) {
                        Date baslangicTarihi = DateTimeController.getDateLocale(abonmanlik.getBaslangicTarihi(), "MMM dd, yyyy hh:mm:ss a", java.util.Locale.US);
                        Date bitisTarihi = DateTimeController.getDateLocale(abonmanlik.getBitisTarihi(), "MMM dd, yyyy hh:mm:ss a", java.util.Locale.US);
                        bitisTarihi = new Date(bitisTarihi.getTime() + 24 * 60 * 60 * 1000);

                        //baslangicTarihi <= seferTarihi  --> girdi
                        //seferTarihi <= bitisTarihi      --> cikti
                        if (!trip.getBinisTarih().before(baslangicTarihi) && !trip.getInisTarih().after(bitisTarihi)) {
                            return abonmanlik;
                        }
                    }
                    i++;
                }
            }
        }
        return null;
    }
    //endregion

    private void showKisilerimDiyalog(int position) {
        // Shows the saved people in a bottom sheet. Picking one copies that person's details into
        // the passenger at the given position and closes the sheet. With no saved people, the list
        // is hidden and the "no records" text is shown.
        View dialogKisilerimView = LayoutInflater.from(myActivity).inflate(R.layout.dialog_kisilerim, null);
        BottomSheetDialog kisilerimDialog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        kisilerimDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView kisilerimList = dialogKisilerimView.findViewById(R.id.kisilerim_list);
        TextView kayithYok = dialogKisilerimView.findViewById(R.id.kayit_yok);
        List<Yolcu> kisilerimYolcuList = Kisiler.getAllYolcular(getActivity());
        ImageView img_close = dialogKisilerimView.findViewById(R.id.close_btn);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kisilerimDialog.dismiss();
            }
        });


        if (kisilerimYolcuList.size() > 0) {
            KisilerimDialogAdapter kisilerimDialogAdapter = new KisilerimDialogAdapter(myActivity, kisilerimYolcuList);
            kisilerimList.setAdapter(kisilerimDialogAdapter);
            kisilerimDialogAdapter.setOnItemCliskListener(new KisilerimDialogAdapter.OnItemCliskListener() {
                @Override
                public void kisiSecinizClickListener(Yolcu yolcu) {
                    // The chosen person's full name is always recorded. First name and surname are
                    // copied only when the passenger has no permit, because permit names are set
                    // from the permit. HES code and gender are not copied.
                    yolcuList.get(position).setKisilerimAdSoyad(yolcu.getAd() + " " + yolcu.getSoyad());
                    if (!yolcuList.get(position).isHasPermi()) {
                        yolcuList.get(position).setAd(yolcu.getAd());
                        yolcuList.get(position).setSoyad(yolcu.getSoyad());
                    }
                    yolcuList.get(position).setDogumTarihi(yolcu.getDogumTarihi());
                    yolcuList.get(position).setTC(yolcu.isTC());
                    yolcuList.get(position).setTckn(yolcu.getTckn());
                    yolcuList.get(position).setPasaportNo(yolcu.getPasaportNo());
                    yolcuList.get(position).setCepTel(yolcu.getCepTel());
                    yolcuList.get(position).setePosta(yolcu.getePosta());

                    // The whole list is refreshed, not just one row, because the adapter is told
                    // only that the data changed.
                    yolcuBilgisiAdapter.notifyDataSetChanged();
                    kisilerimDialog.dismiss();
                }
            });
        } else {
            kisilerimList.setVisibility(View.GONE);
            kayithYok.setVisibility(View.VISIBLE);
        }
        kisilerimDialog.setContentView(dialogKisilerimView);
        kisilerimDialog.show();
    }

    @Override
    public void onDestroyView() {
        // The keyboard listener is registered on the activity and reads this fragment's views, so
        // it is removed when the views go away. The field is cleared so that a second call does
        // nothing.
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the stored listener from the keyboard watcher after the fragment's own
        // teardown.
        softKeyboardStateWatcher.removeSoftKeyboardStateListener(listener);
    }
}
