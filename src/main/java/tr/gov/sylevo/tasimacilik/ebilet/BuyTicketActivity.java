/*
 * Runs a ticket flow as a stack of fragments in one activity, and chooses the first fragment in
 * onCreate from the "requestCode" extra. Code 1 opens SeferSorgula. Code 3 rebuilds Yolcu entries
 * from a serialized BiletRez list, may ask the server for an abonman price, and then opens Odeme.
 * Code 4 sorts and flattens the passed records into two lists before opening SeferSorgula. Each
 * new fragment is added over the hidden previous one, and back navigation removes the visible
 * fragment and shows the one added before it, first releasing any Koltuklarim locks held by
 * KoltukSec. An idle check and a ten-minute payment countdown both end in forceToFinish, which
 * releases any remaining locks and returns EXIT_BUY_TICKET to the caller.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.fragment.AcikBiletFragment;
import tr.gov.sylevo.tasimacilik.fragment.KoltukSec;
import tr.gov.sylevo.tasimacilik.fragment.Odeme;
import tr.gov.sylevo.tasimacilik.fragment.SeferSec;
import tr.gov.sylevo.tasimacilik.fragment.SeferSorgula;
import tr.gov.sylevo.tasimacilik.model.AkilliKartWSDVO;
import tr.gov.sylevo.tasimacilik.model.AnahatFiyatHesSonucDVO;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.model.BiletWSDVO;
import tr.gov.sylevo.tasimacilik.model.IstasyonBilgisi;
import tr.gov.sylevo.tasimacilik.model.Koltuklarim;
import tr.gov.sylevo.tasimacilik.model.Vagon;
import tr.gov.sylevo.tasimacilik.model.VagonTipleriBosYerUcret;
import tr.gov.sylevo.tasimacilik.model.Yolcu;
import tr.gov.sylevo.tasimacilik.request.StringRequestNoContext;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Fragments read the flow state through the public getters and fields here, so these values must
 * be set in onCreate before the first fragment is committed.
 */
public class BuyTicketActivity extends MainTicketActivity {

    /*Globals*/
    private User userSaved = new User();
    private ProgressBar pbMain;
    private LinearLayout layoutTitle;
    private TextView biletHeaderTxt;
    /**
     * Each fragment change starts and commits a fresh transaction into this field, so it only ever
     * holds the most recent one.
     */
    private FragmentTransaction ft;

    /**
     * goToBack consults the listener that belongs to the visible AcikBiletFragment, so that
     * fragment must register here before a back press reaches it.
     */
    private final List<OnBackPressedListener> mOnBackPressedListeners = new ArrayList<>();
    /**
     * Stays 1 only when the intent has no extras; when extras exist the key is read with a default
     * of -1, and -1 matches no branch, so no fragment is created.
     */
    private int requestCode = 1;

    public void registerOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        mOnBackPressedListeners.add(onBackPressedListener);
    }

    public void removeOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        mOnBackPressedListeners.remove(onBackPressedListener);
    }

    /**
     * Lets a fragment veto back navigation without the activity knowing its internals.
     */
    public interface OnBackPressedListener {

        /**
         * Returns true to let the activity go back, false to stop the back press at the fragment.
         */
        boolean onBackPressed();

    }

    /**
     * Holds the payment countdown UI; onCreate hides it, and the show, start and stop methods
     * below toggle it.
     */
    private LinearLayout odemeIcinKalanSureLayout;
    private TextView odemeIcinKalanSure;
    /**
     * Null means no payment countdown is running; startOdemeSuresi uses this to avoid starting a
     * second timer.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Both lists are filled only on the requestCode 3 path and stay null otherwise, which is what
     * their getters return.
     */
    private List<Yolcu> yolcuList;
    private List<BiletRez> biletRezList;

    /**
     * Filled only on the requestCode 4 path; they are final and appended once in onCreate, so a
     * second onCreate on the same instance would add duplicates.
     */
    private final List<BiletRezervasyon> biletRezervasyonList = new ArrayList<>();
    private final List<BiletRezervasyon> nonSelectedBiletRezervasyonList = new ArrayList<>();
    private Constant.IslemTipi islemTipi = Constant.IslemTipi.SATIS;

    /**
     * Public so fragments can add entries. goToBack removes the keys it releases, and
     * forceToFinish sends every remaining entry to the release service, so an empty map means
     * nothing is held.
     */
    public Map<String, List<Koltuklarim>> koltuklarimsMap = new HashMap<>();
    public Map<String, Integer> koltukSecimSayisi = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stamps the shared interaction time before onResume runs the idle check, so opening this
        // screen after a long stay elsewhere does not count as ten idle minutes.
        MainApp.lastUserInteraction = (new Date()).getTime();
        pbMain = findViewById(R.id.pbMain);
        layoutTitle = findViewById(R.id.layout_title);
        biletHeaderTxt = findViewById(R.id.bilet_header_txt);

        odemeIcinKalanSureLayout = findViewById(R.id.odeme_icin_kalan_sure_ayout);
        odemeIcinKalanSureLayout.setVisibility(View.GONE);
        odemeIcinKalanSure = findViewById(R.id.odeme_icin_kalan_sure);

        this.biletHeaderTxt.setText(R.string.bilet_al);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            requestCode = extras.getInt("requestCode", -1);
            // Path 3 needs the saved user before the abonman search, because findAbonmanlikRezerve
            // reads the user's akilliKartWSDVO.
            if (requestCode == 3) {
                userSaved = PreferencesManager.getUser(this);
                String data = extras.getString("biletRezList");
                // The anonymous TypeToken subclass captures the generic list type so that Gson
                // builds BiletRez elements rather than untyped maps.
                Type type = new TypeToken<ArrayList<BiletRez>>() {
                }.getType();
                biletRezList = new Gson().fromJson(data, type);
                islemTipi = Constant.IslemTipi.SATIS;

                // abonmanlik must be assigned before createYolcuList runs, because that method
                // reads it to set each Yolcu's abonman flag.
                abonmanlik = setAbonmanlikRezerve(biletRezList);
                yolcuList = createYolcuList();

                // With a matching subscription the server works out what is left to pay; the check opens Odeme.
                if (abonmanlik != null) {
                    callSatisaCevirAbonmanKontrolService(extras);
                } else {
                    createFragment(Odeme.class.getName(), "ODEME", null, getResources().getString(R.string.odeme_bilgileri));
                }
            } else if (requestCode == 1) {
                // Satis
                createFragment(SeferSorgula.class.getName(), "SEFER_SORGULA", null, getString(R.string.bilet_al));
            } else if (requestCode == 4) {
                // The value arrives as a Serializable extra and is cast back to the enum; it
                // decides below whether rezervasyonWSDVO or biletWSDVO records are used.
                islemTipi = (Constant.IslemTipi) extras.get("islem_tipi");
                String data = extras.getString("biletRezList");
                Type type = new TypeToken<ArrayList<BiletRez>>() {
                }.getType();
                // This local list shadows the field, so on this path the field biletRezList stays
                // null and getBiletRezList returns null.
                List<BiletRez> biletRezList = new Gson().fromJson(data, type);
                String nonSelectedBiletRezs = extras.getString("nonBiletRezList");
                List<BiletRez> nonSelectedBiletRezList = new Gson().fromJson(nonSelectedBiletRezs, type);
                BiletRezervasyon biletRezervasyon;

                // Both branches sort by yolcuSiraNo, then seyahatTur, then aktarmaSiraNo. For
                // example, records (2,0,1), (1,1,0) and (1,0,2) come out as (1,0,2), (1,1,0),
                // (2,0,1), grouping each passenger's legs in travel order.
                if (islemTipi == Constant.IslemTipi.REZERVASYON) {
                    Collections.sort(biletRezList, new Comparator<BiletRez>() {
                        @Override
                        public int compare(BiletRez br1, BiletRez br2) {
                            BiletRez.BiletRezYerBilgileri.RezervasyonWSDVO rez1 = br1.biletRezYerBilgileri.rezervasyonWSDVO;
                            BiletRez.BiletRezYerBilgileri.RezervasyonWSDVO rez2 = br2.biletRezYerBilgileri.rezervasyonWSDVO;
                            int res = Util.IntegerCompare(rez1.getYolcuSiraNo(), rez2.getYolcuSiraNo());
                            if (res != 0)
                                return res;
                            res = Util.IntegerCompare(rez1.getSeyahatTur(), rez2.getSeyahatTur());
                            if (res != 0)
                                return res;
                            res = Util.IntegerCompare(rez1.getAktarmaSiraNo(), rez2.getAktarmaSiraNo());
                            return res;
                        }
                    });
                    // The RezervasyonWSDVO object is stored as a BiletRezervasyon and stamped with
                    // rezNO from the summary, so selected entries carry their own number.
                    for (BiletRez biletRez : biletRezList) {
                        biletRezervasyon = biletRez.biletRezYerBilgileri.rezervasyonWSDVO;
                        biletRezervasyon.setNo(biletRez.biletRezOzeti.rezNO);
                        biletRezervasyonList.add(biletRezervasyon);
                    }

                    Collections.sort(nonSelectedBiletRezList, new Comparator<BiletRez>() {
                        @Override
                        public int compare(BiletRez br1, BiletRez br2) {
                            BiletRez.BiletRezYerBilgileri.RezervasyonWSDVO rez1 = br1.biletRezYerBilgileri.rezervasyonWSDVO;
                            BiletRez.BiletRezYerBilgileri.RezervasyonWSDVO rez2 = br2.biletRezYerBilgileri.rezervasyonWSDVO;
                            int res = Util.IntegerCompare(rez1.getYolcuSiraNo(), rez2.getYolcuSiraNo());
                            if (res != 0)
                                return res;
                            res = Util.IntegerCompare(rez1.getSeyahatTur(), rez2.getSeyahatTur());
                            if (res != 0)
                                return res;
                            res = Util.IntegerCompare(rez1.getAktarmaSiraNo(), rez2.getAktarmaSiraNo());
                            return res;
                        }
                    });
                    // The non-selected entries are only sorted and collected; setNo is not called
                    // on them.
                    for (BiletRez biletRez : nonSelectedBiletRezList) {
                        biletRezervasyon = biletRez.biletRezYerBilgileri.rezervasyonWSDVO;
                        nonSelectedBiletRezervasyonList.add(biletRezervasyon);
                    }
                } else {
                    // For any islemTipi other than REZERVASYON, the biletWSDVO records are used
                    // and numbered from biletNO instead of rezNO.
                    Collections.sort(biletRezList, new Comparator<BiletRez>() {
                        @Override
                        public int compare(BiletRez br1, BiletRez br2) {
                            BiletWSDVO bilet1 = br1.biletRezYerBilgileri.biletWSDVO;
                            BiletWSDVO bilet2 = br2.biletRezYerBilgileri.biletWSDVO;
                            int res = Util.IntegerCompare(bilet1.getYolcuSiraNo(), bilet2.getYolcuSiraNo());
                            if (res != 0)
                                return res;
                            res = Util.IntegerCompare(bilet1.getSeyahatTur(), bilet2.getSeyahatTur());
                            if (res != 0)
                                return res;
                            res = Util.IntegerCompare(bilet1.getAktarmaSiraNo(), bilet2.getAktarmaSiraNo());
                            return res;
                        }
                    });
                    for (BiletRez biletRez : biletRezList) {
                        biletRezervasyon = biletRez.biletRezYerBilgileri.biletWSDVO;
                        biletRezervasyon.setNo(biletRez.biletRezOzeti.biletNO);
                        biletRezervasyonList.add(biletRezervasyon);
                    }

                    Collections.sort(nonSelectedBiletRezList, new Comparator<BiletRez>() {
                        @Override
                        public int compare(BiletRez br1, BiletRez br2) {
                            BiletWSDVO bilet1 = br1.biletRezYerBilgileri.biletWSDVO;
                            BiletWSDVO bilet2 = br2.biletRezYerBilgileri.biletWSDVO;
                            int res = Util.IntegerCompare(bilet1.getYolcuSiraNo(), bilet2.getYolcuSiraNo());
                            if (res != 0)
                                return res;
                            res = Util.IntegerCompare(bilet1.getSeyahatTur(), bilet2.getSeyahatTur());
                            if (res != 0)
                                return res;
                            res = Util.IntegerCompare(bilet1.getAktarmaSiraNo(), bilet2.getAktarmaSiraNo());
                            return res;
                        }
                    });
                    for (BiletRez biletRez : nonSelectedBiletRezList) {
                        biletRezervasyon = biletRez.biletRezYerBilgileri.biletWSDVO;
                        nonSelectedBiletRezervasyonList.add(biletRezervasyon);
                    }
                }
                // Both record shapes lead to the same search screen; fragments pick up the
                // prepared lists through the getters.
                createFragment(SeferSorgula.class.getName(), "SEFER_SORGULA", null, getString(R.string.bilet_al));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs the idle check on every return to this screen, so time spent away counts toward
        // the 600-second limit.
        onUserInteraction();
    }

    /**
     * Kayitli kullanici varsa rezervasyonlara uyan abonmanligi bulur.
     */
    private AkilliKartWSDVO.Abonmanlik setAbonmanlikRezerve(List<BiletRez> biletRezList) {
        // Returns null when there is no saved user, and createYolcuList then leaves the abonman
        // flag unset unless an indirim list exists.
        AkilliKartWSDVO.Abonmanlik abonmanlik = null;
        if (userSaved != null) {
            abonmanlik = findAbonmanlikRezerve(biletRezList);
        }
        return abonmanlik;
    }

    /**
     * Her bir abonman için biletrezlistesi bakılarak binis,inis, baslangic ve bitis tarihlerine göre abonman olup olmadıgına bakar.
     */
    private AkilliKartWSDVO.Abonmanlik findAbonmanlikRezerve(List<BiletRez> biletRezList) {
        // Returns the first abonmanlik, in list order, that matches any reservation by route and
        // date; with no akilliKartWSDVO the result is null.
        if (userSaved.akilliKartWSDVO != null) {
            for (AkilliKartWSDVO.Abonmanlik abonmanlik : userSaved.akilliKartWSDVO.getAbonmanlikList()) {
                for (BiletRez biletRez : biletRezList) {
                    BiletRez.BiletRezYerBilgileri.RezervasyonWSDVO rezervasyonWSDVO = biletRez.biletRezYerBilgileri.rezervasyonWSDVO;
                    // A route matches in either direction: boarding at the abonmanlik's departure
                    // and leaving at its arrival, or the reverse trip.
                    boolean binisInisCAbonman = rezervasyonWSDVO.getBinisIstasyonId() == abonmanlik.getKalkisIstasyonId() && rezervasyonWSDVO.getInisIstasyonId() == abonmanlik.getVarisIstasyonId();
                    boolean binisInisSAbonman = rezervasyonWSDVO.getBinisIstasyonId() == abonmanlik.getVarisIstasyonId() && rezervasyonWSDVO.getInisIstasyonId() == abonmanlik.getKalkisIstasyonId();
                    if (binisInisCAbonman || binisInisSAbonman) {
                        // All three dates are parsed with the same US-locale pattern, so the
                        // server strings must use English month names and AM/PM markers.
                        Date abonmanBaslangicTarihi = DateTimeController.getDateLocale(abonmanlik.getBaslangicTarihi(), "MMM dd, yyyy hh:mm:ss a", Locale.US);
                        Date abonmanSonTarihi = DateTimeController.getDateLocale(abonmanlik.getBitisTarihi(), "MMM dd, yyyy hh:mm:ss a", Locale.US);
                        // Adds 86,400,000 ms to the end date. If bitisTarihi parses to midnight,
                        // travel at any time on that last day is still inside the window.
                        Date abonmanBitisTarihi = new Date(abonmanSonTarihi.getTime() + 1000 * 60 * 60 * 24);
                        Date seyahatBaslangicTarihi = DateTimeController.getDateLocale(rezervasyonWSDVO.getHareketTarihi(), "MMM dd, yyyy hh:mm:ss a", Locale.US);
                        // Both ends are inclusive: a departure exactly at the start time or
                        // exactly at the extended end time still matches.
                        if (!seyahatBaslangicTarihi.before(abonmanBaslangicTarihi) && !seyahatBaslangicTarihi.after(abonmanBitisTarihi)) {
                            return abonmanlik;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Kisilerin gelen biletrezlist icerisinden yolcu sira numarasina gore degerlerini denormalize eden fonksiyondur.
     * Abonmanlik varsa ya da indirim listesi bos degilse yolcuya abonman gosterilsin diye bir flag koyar.
     */
    private List<Yolcu> createYolcuList() {
        // Builds one Yolcu per distinct yolcuSiraNo, taking its details from the first record seen
        // with that number. For example, records numbered 2, 1 and 2 give two Yolcu, 1 and 2, with
        // Yolcu 2 taken from the first record.
        List<Yolcu> yolcuList = new ArrayList<>();
        for (BiletRez biletRez : biletRezList) {
            BiletRez.BiletRezYerBilgileri.RezervasyonWSDVO rezervasyonWSDVO = biletRez.biletRezYerBilgileri.rezervasyonWSDVO;
            int yolcuSiraNo = biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getYolcuSiraNo();
            boolean isFound = false;
            // The linear search makes the loop quadratic, which is fine for the few passengers in
            // one booking.
            for (int j = 0; j < yolcuList.size(); j++) {
                if (yolcuList.get(j).getSiraNo() == yolcuSiraNo) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                Yolcu yolcu = new Yolcu(yolcuSiraNo);
                yolcu.setAd(rezervasyonWSDVO.getAd());
                yolcu.setSoyad(rezervasyonWSDVO.getSoyad());
                yolcu.setHesCode(rezervasyonWSDVO.getHesCode());
                yolcu.setDogumTarihi(rezervasyonWSDVO.getDogumTar());
                yolcu.setCepTel(rezervasyonWSDVO.getIletisimCepTel());
                yolcu.setePosta(rezervasyonWSDVO.getIletisimEposta());
                // "E" maps to 1 and any other value maps to 2.
                yolcu.setCinsiyet(rezervasyonWSDVO.getCinsiyet().equals("E") ? 1 : 2);
                yolcu.setTarife(Util.findTarifeById(rezervasyonWSDVO.getTarifeId(), PreferencesManager.getTarifeList(this)));
                // The same field holds either identity number; maliyeNo decides which one it is,
                // and trim lets a padded "0" still count.
                String yolcuId = rezervasyonWSDVO.getTckn();
                if (rezervasyonWSDVO.getMaliyeNo().trim().equals("0")) { // TCKN
                    yolcu.setTckn(yolcuId);
                    yolcu.setTC(true);
                } else {
                    yolcu.setPasaportNo(yolcuId);
                    yolcu.setTC(false);
                }
                // A Yolcu counts as a contact person when either the mobile number or the e-mail
                // is non-empty.
                boolean iletisim = !Util.isEmptyString(rezervasyonWSDVO.getIletisimCepTel()) || !Util.isEmptyString(rezervasyonWSDVO.getIletisimEposta());
                yolcu.setIletisimKisi(iletisim);
                // The flag is set for SATIS or requestCode 3 when an abonmanlik matched or the
                // saved card has a non-empty indirim list.
                if (userSaved != null && (islemTipi == Constant.IslemTipi.SATIS || requestCode == 3)) {
                    if (abonmanlik != null || (userSaved.akilliKartWSDVO != null && userSaved.akilliKartWSDVO.getIndirimList() != null && userSaved.akilliKartWSDVO.getIndirimList().size() > 0)) {
                        yolcu.setAbonmanlikGosterilsin(true);
                    }
                }
                yolcuList.add(yolcu);
            }
        }
        // Sorting by siraNo keeps the order stable for the screens that list passengers, whatever
        // order the records arrived in.
        Collections.sort(yolcuList, new Comparator<Yolcu>() {
            @Override
            public int compare(Yolcu yolcu1, Yolcu yolcu2) {
                int res = Util.IntegerCompare(yolcu1.getSiraNo(), yolcu2.getSiraNo());
                return res;
            }
        });
        return yolcuList;
    }

    /**
     * Returns null unless onCreate took the requestCode 3 path.
     */
    public List<Yolcu> getYolcuRezList() {
        return yolcuList;
    }

    public List<BiletRez> getBiletRezList() {
        return biletRezList;
    }

    /**
     * Stays at the -1 marker unless the abonman check response parses; it is not set when no
     * abonmanlik matched or the request failed.
     */
    private double abonmanRezerveToplamUcret = -1.;
    /**
     * Set once in onCreate for requestCode 3; createYolcuList reads it while building the
     * passenger flags.
     */
    private AkilliKartWSDVO.Abonmanlik abonmanlik;

    public double getAbonmanRezerveToplamUcret() {
        return abonmanRezerveToplamUcret;
    }

    /**
     * Odemeye gecmeden rezervasyonlar icin abonman kontrolu yapar.
     */
    private void callSatisaCevirAbonmanKontrolService(Bundle bundle) {

        Type type;
        // Parses the list again from the bundle instead of using the field, so the request body
        // reflects exactly the serialized extras.
        String data = bundle.getString("biletRezList");
        type = new TypeToken<ArrayList<BiletRez>>() {
        }.getType();

        List<BiletRez> biletRezList = new Gson().fromJson(data, type);

        final Window window = this.getWindow();
        // The progress view is stopped in every outcome below: a null response, a parsed response,
        // a parse error and a network error.
        Util.startProcessView(pbMain, window);

        StringRequestWithPublicAuth stringRequest = new StringRequestWithPublicAuth(Request.Method.POST,
                Constant.URL_Satisa_Cevir_Abonman_Kontrol,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On a null response or a network error the spinner stops but no fragment
                        // is opened, so the screen stays without content.
                        if (response == null) {
                            // loading spine kapat burada geri dondu.
                            Util.stopProcessView(pbMain, window);
                        } else {
                            try {
                                Gson gson = new Gson();
                                // The price is read from the "anahatFiyatHesSonucDVO" object. If
                                // that key is missing, the exception is caught below and Odeme is
                                // not opened.
                                AnahatFiyatHesSonucDVO hesapResponse = gson.fromJson(response.getJSONObject("anahatFiyatHesSonucDVO").toString(), AnahatFiyatHesSonucDVO.class);
                                abonmanRezerveToplamUcret = hesapResponse.getIndirimliToplamUcret();

                                createFragment(Odeme.class.getName(), "ODEME", null, getResources().getString(R.string.odeme_bilgileri));

                            } catch (Exception e) {
                                // Any failure while parsing or opening Odeme is shown as an error
                                // dialog with the exception message.
                                DialogManager.showError(getApplicationContext(), getString(R.string.title_error), e.getMessage());
                                e.printStackTrace();
                            } finally {
                                Util.stopProcessView(pbMain, window);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // loading spine kapat burada hata geri dondu.
                        Util.stopProcessView(pbMain, window);
                    }
                }, this) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley calls this when it sends the request; the body lists only the rezNO
                // values, together with the channel code, the mobile detail object and the
                // language.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("kanalKodu", "3");
                    jsonObject.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    jsonObject.put("dil", Util.getDil());
                    JSONArray rezJsonArray = new JSONArray();
                    // Uses the re-parsed local list, not the field, and sends one rezNO per
                    // record, so records that share a reservation number appear more than once.
                    for (BiletRez biletRez : biletRezList) {
                        rezJsonArray.put(biletRez.biletRezOzeti.rezNO);
                    }
                    jsonObject.put("rezList", rezJsonArray);
                    String body = jsonObject.toString();
                    return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    // Loading spinner kapatilacak
                    Util.stopProcessView(pbMain, window);
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(stringRequest, "SatisaCevirAbonmanKontrol");

    }

    public List<BiletRezervasyon> getBiletRezervasyonList() {
        return biletRezervasyonList;
    }

    public List<BiletRezervasyon> getNonSelectedBiletRezervasyonList() {
        return nonSelectedBiletRezervasyonList;
    }

    public Constant.IslemTipi getIslemTipi() {
        return islemTipi;
    }

    public int getIslemKodu() {
        return requestCode;
    }

    /**
     * Builds the tag used to look up per-direction, per-leg fragments. A null direction adds no
     * prefix and a negative index adds no suffix, so ("TAG", null, -1) stays "TAG", while GIDIS
     * with index 0 gives "GIDIS_TAG1" when the enum prints as its name.
     */
    public String getFragmentTag(String tag, Constant.SeyahatYonu seyahatYonu, int tripSerialNumber) {
        if (seyahatYonu != null)
            tag = seyahatYonu + "_" + tag;
        // The index is zero-based but the suffix is one-based.
        if (tripSerialNumber >= 0)
            tag = tag + (tripSerialNumber + 1);
        return tag;
    }

    public Fragment getFragmentByTag(String tag, Constant.SeyahatYonu seyahatYonu, int tripSerialNumber) {
        tag = getFragmentTag(tag, seyahatYonu, tripSerialNumber);
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void createFragment(String fragmentName, String tag, Bundle bundle, String headerTxt) {
        this.biletHeaderTxt.setText(headerTxt);
        createFragment(fragmentName, tag, bundle);
    }

    public void createFragment(String fragmentName, String tag, Bundle bundle) {
        // Adds the new fragment and never replaces the old one. Earlier fragments stay in the
        // manager, hidden, and the back logic finds them through the manager's list in add order.
        ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        if (bundle != null) {
            fragment = Fragment.instantiate(this, fragmentName, bundle);
        } else {
            fragment = Fragment.instantiate(this, fragmentName);
        }
        // The visible fragment is looked up after add but before commit, so the newly added one is
        // not yet visible and cannot be hidden by mistake.
        ft.add(R.id.main_fragment, fragment, tag);
        Fragment previousFragment = getVisibleFragment();
        if (previousFragment != null) ft.hide(previousFragment);
        ft.show(fragment);
        // commit runs asynchronously, so getVisibleFragment called right after this still returns
        // the old fragment until the transaction executes.
        ft.commit();
    }

    public void createFragment(Fragment fragment, String tag) {
        // Same stacking as the name-based variant, for a fragment the caller has already built.
        Fragment previousFragment = getVisibleFragment();
        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.main_fragment, fragment, tag);
        if (previousFragment != null) ft.hide(previousFragment);
        ft.show(fragment);
        ft.commit();
    }

    /**
     * Web servisten gelen sefer listesini gidis ve donus seferleri olarak aktarma numarasina gore gruplar.
     */
    public void setTrips(JSONArray trips, Map<String, List<Trip>> tripsGidis, Map<String, List<Trip>> tripsDonus) {
        // Requires a SeferSorgula fragment added under the plain "SEFER_SORGULA" tag; the filter
        // uses that fragment's islemTipi, not this activity's field.
        SeferSorgula seferSorgula = (SeferSorgula) getFragmentByTag("SEFER_SORGULA", null, -1);
        Constant.IslemTipi islemTipi = seferSorgula.getIslemTipi();
        // The output maps are cleared first and filled only at the end, so any failed trip leaves
        // both of them empty.
        tripsGidis.clear();
        tripsDonus.clear();
        // Groups trips by aktarmaNo in first-seen order before sorting, so the legs of one
        // connection stay together.
        Map<String, List<Trip>> tripsGidisOratoryo = new LinkedHashMap<>();
        Map<String, List<Trip>> tripsDonusOratoryo = new LinkedHashMap<>();
        for (int i = 0; i < trips.length(); i++) {
            try {
                JSONObject object = trips.getJSONObject(i);
                // Keeps a trip only when the durum for the current islemTipi is non-zero: for
                // SATIS, satisDurum 1 is kept and 0 is skipped. Any other islemTipi skips every
                // trip.
                if (!(islemTipi == Constant.IslemTipi.REZERVASYON && object.getInt("rezDurum") != 0
                        || islemTipi == Constant.IslemTipi.SATIS && object.getInt("satisDurum") != 0))
                    continue;
                // "0" means GIDIS; any other seyahatTuru value is treated as DONUS.
                Constant.SeyahatYonu seyahatYonu = Constant.SeyahatYonu.valueOf(object.getString("seyahatTuru").equals("0") ? "GIDIS" : "DONUS");
                JSONArray vagonTipi = object.getJSONArray("vagonTipleriBosYerUcret");
                List<VagonTipleriBosYerUcret> vagonTipleriBosYerUcrets = setArrayOfVagonTypes(vagonTipi);
                String aktarmaNo = object.getString("aktarmaNo");
                String aktarmaSiraNo = object.getString("aktarmaSiraNo");
                // The pattern uses "aaa" for the AM/PM marker and a US locale, the same as the
                // reservation dates above.
                Date binisTarih = DateTimeController.getDateLocale(object.getString("binisTarih"), "MMM dd, yyyy hh:mm:ss aaa", Locale.US);
                Date inisTarih = DateTimeController.getDateLocale(object.getString("inisTarih"), "MMM dd, yyyy hh:mm:ss aaa", Locale.US);
                String binisIstasyonu = object.getString("binisIstasyonu");
                String inisIstasyonu = object.getString("inisIstasyonu");
                boolean captcha = false;
                String gunNotu = "";
                if (object.has("captcha"))
                    captcha = object.getBoolean("captcha");
                if (object.has("gunNotu"))
                    gunNotu = object.getString("gunNotu");
                // Station ids are resolved by exact name against the locally stored station list,
                // which is read again for every trip.
                List<IstasyonBilgisi> istasyonBilgisiList = PreferencesManager.getIstasyonList(getApplicationContext());
                IstasyonBilgisi binisIstasyon = findStationByName(istasyonBilgisiList, binisIstasyonu);
                IstasyonBilgisi inisIstasyon = findStationByName(istasyonBilgisiList, inisIstasyonu);
                // An unknown station name is raised as a JSONException carrying that name, so the
                // catch below shows it in the error dialog and stops the whole parse.
                if (binisIstasyon == null || inisIstasyon == null)
                    throw new JSONException(binisIstasyon == null ? binisIstasyonu : inisIstasyonu);
                long binisIstasyonId = binisIstasyon.getIstasyonId();
                long inisIstasyonId = inisIstasyon.getIstasyonId();
                Trip trip = new Trip(aktarmaNo, aktarmaSiraNo, object.getString("trenAdi"), Constant.TrenTipi.valueOf(object.getString("trenTipi")),
                        binisTarih, inisTarih, vagonTipleriBosYerUcrets, binisIstasyonu, inisIstasyonu, binisIstasyonId, inisIstasyonId, captcha, gunNotu);
                // A null result means setOtherFieldsOfTrip has already shown its error dialog;
                // returning here skips the final putAll, leaving both maps empty.
                trip = setOtherFieldsOfTrip(trip, object, seyahatYonu);
                if (trip == null)
                    return;
                // Adds the trip to its group's list, creating the list on the first leg of that
                // aktarmaNo.
                if (seyahatYonu == Constant.SeyahatYonu.GIDIS) {
                    if (tripsGidisOratoryo.containsKey(aktarmaNo)) {
                        tripsGidisOratoryo.get(aktarmaNo).add(trip);
                    } else {
                        List<Trip> tripList = new ArrayList<>();
                        tripList.add(trip);
                        tripsGidisOratoryo.put(aktarmaNo, tripList);
                    }
                } else {
                    if (tripsDonusOratoryo.containsKey(aktarmaNo)) {
                        tripsDonusOratoryo.get(aktarmaNo).add(trip);
                    } else {
                        List<Trip> tripList = new ArrayList<>();
                        tripList.add(trip);
                        tripsDonusOratoryo.put(aktarmaNo, tripList);
                    }
                }
            } catch (JSONException e) {
                DialogManager.showError(this, getString(R.string.title_error), e.getMessage());
                e.printStackTrace();
                return;
            }
        }
        // Degerlerine gore siralanir
        tripsGidis.putAll(Util.sortByValue(tripsGidisOratoryo));
        tripsDonus.putAll(Util.sortByValue(tripsDonusOratoryo));
    }

    private Trip setOtherFieldsOfTrip(Trip trip, JSONObject object, Constant.SeyahatYonu seyahatYonu) {
        try {
            // Every key here is required; a single missing or mistyped key fails the whole trip,
            // which the caller treats as a parse failure.
            trip.setSeyahatYonu(seyahatYonu);
            trip.setTrenId(object.getLong("trenId"));
            trip.setTrenKodu(object.getString("trenKodu"));
            trip.setTrenTuruTktId(object.getString("trenTuruTktId"));
            trip.setVagonHaritasindanKoltukSecimi(object.getString("vagonHaritasindanKoltukSecimi"));
            trip.setRezUcretOrani(object.getString("rezUcretOrani"));
            trip.setRezUcretTutari(object.getString("rezUcretTutari"));
            trip.setSeferAdi(object.getString("seferAdi"));
            trip.setSeferId(object.getLong("seferId"));
            trip.setSatisDurum(object.getString("satisDurum"));
            trip.setRezDurum(object.getString("rezDurum"));
            trip.setHesapliBiletIade(object.getBoolean("hesapliBiletIade"));
            trip.setHesapliBiletDegisiklik(object.getBoolean("hesapliBiletDegisiklik"));
            trip.setStandartBiletIade(object.getBoolean("standartBiletIade"));
            trip.setStandartBiletDegisiklik(object.getBoolean("standartBiletDegisiklik"));
            trip.setEsnekBiletIade(object.getBoolean("esnekBiletIade"));
            trip.setEsnekBiletDegisiklik(object.getBoolean("esnekBiletDegisiklik"));
            trip.setTersTren(object.getBoolean("tersTren"));
            trip.setHesapliBiletAcigaCevirme(object.getBoolean("hesapliBiletAcigaCevirme"));
            trip.setStandartBiletAcigaCevirme(object.getBoolean("standartBiletAcigaCevirme"));
            trip.setEsnekBiletAcigaCevirme(object.getBoolean("esnekBiletAcigaCevirme"));
            trip.setMinimumTasimaUcreti(object.getInt("minimumTasimaUcreti"));
            trip.setHesapliBiletDegisiklikHakki(object.getInt("hesapliBiletDegisiklikHakki"));
            trip.setStandartBiletDegisiklikHakki(object.getInt("standartBiletDegisiklikHakki"));
            trip.setEsnekBiletDegisiklikHakki(object.getInt("esnekBiletDegisiklikHakki"));
            trip.setBolgeselTren(object.getBoolean("bolgeselTren"));
            trip.setEsnekBiletIade(object.getBoolean("esnekBiletIade"));
            return trip;
        } catch (JSONException e) {
            DialogManager.showError(this, getString(R.string.title_error), e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    private List<VagonTipleriBosYerUcret> setArrayOfVagonTypes(JSONArray vagonTipi) {
        // On failure an error dialog is shown and null is returned, and setTrips passes that null
        // into the Trip without checking it.
        List<VagonTipleriBosYerUcret> vagonTipleriBosYerUcrets = null;
        try {
            vagonTipleriBosYerUcrets = new ArrayList<>();
            for (int j = 0; j < vagonTipi.length(); j++) {
                JSONObject vagonTipleri = vagonTipi.getJSONObject(j);
                long vagonTipId = vagonTipleri.getLong("vagonTipId");
                String vagonTip = vagonTipleri.getString("vagonTip");
                int mevkiNo = vagonTipleri.getInt("mevkiNo");
                int kalanSayi = vagonTipleri.getInt("kalanSayi");
                int kalanEngelliKoltukSayisi = vagonTipleri.getInt("kalanEngelliKoltukSayisi");
                // Prices go through Util.getCeiledPrice before they are stored, so every fare
                // shown downstream is the adjusted value, not the raw server number.
                double hesapliBiletFiyati = Util.getCeiledPrice(getApplicationContext(), vagonTipleri.getDouble("hesapliBiletFiyati"));
                double standartBiletFiyati = Util.getCeiledPrice(getApplicationContext(), vagonTipleri.getDouble("standartBiletFiyati"));
                double esnekBiletFiyati = Util.getCeiledPrice(getApplicationContext(), vagonTipleri.getDouble("esnekBiletFiyati"));
                double gosterimArtiUcret = Util.getCeiledPrice(getApplicationContext(), vagonTipleri.getDouble("gosterimArtiUcret"));
                int ubsKodu = vagonTipleri.getInt("ubsKodu");
                JSONArray vagonArray = vagonTipleri.getJSONArray("vagonListesi");
                List<Vagon> vagons = setArrayOfVagon(vagonArray);
                // The constructor's argument order differs from the read order (vagons comes
                // before gosterimArtiUcret, and kalanEngelliKoltukSayisi is last), so a new field
                // must be placed by the constructor's signature.
                vagonTipleriBosYerUcrets.add(new VagonTipleriBosYerUcret(vagonTipId, vagonTip, mevkiNo, kalanSayi, hesapliBiletFiyati,
                        standartBiletFiyati, esnekBiletFiyati, ubsKodu, vagons, gosterimArtiUcret, kalanEngelliKoltukSayisi));
            }
            return vagonTipleriBosYerUcrets;

        } catch (JSONException e) {
            DialogManager.showError(this, getString(R.string.title_error), e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    private List<Vagon> setArrayOfVagon(JSONArray vagonArray) {
        List<Vagon> vagons = null;
        try {
            // Like the vagon type parser, this returns null after showing a dialog when any key is
            // missing.
            vagons = new ArrayList<>();
            for (int k = 0; k < vagonArray.length(); k++) {
                JSONObject vagon = vagonArray.getJSONObject(k);
                int seferTeskilatId = vagon.getInt("seferTeskilatId");
                int seferBaslikId = vagon.getInt("seferBaslikId");
                int vagonBaslikId = vagon.getInt("vagonBaslikId");
                int vagonSiraNo = vagon.getInt("vagonSiraNo");
                int baslangicIstasyonId = vagon.getInt("baslangicIstasyonId");
                int bitisIstasyonId = vagon.getInt("bitisIstasyonId");
                boolean aktif = vagon.getBoolean("aktif");
                String baslangicIstasyonAdi = vagon.getString("baslangicIstasyonAdi");
                String bitisIstasyonAdi = vagon.getString("bitisIstasyonAdi");
                int bosYer = vagon.getInt("bosYer");
                // vagonBaslikId comes first in the constructor, ahead of seferTeskilatId and
                // seferBaslikId, which differs from the order the values are read.
                vagons.add(new Vagon(vagonBaslikId, seferTeskilatId, seferBaslikId, vagonSiraNo,
                        baslangicIstasyonId, bitisIstasyonId, aktif, baslangicIstasyonAdi, bitisIstasyonAdi, bosYer));
            }
            return vagons;

        } catch (JSONException e) {
            DialogManager.showError(this, getString(R.string.title_error), e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // While a request is in progress, going back needs confirmation; with no listener for the
        // other button, declining leaves everything as it is.
        if (MainApp.isProcessing) {
            DialogManager.showYesNo(this, 3, getString(R.string.title_warning), getString(R.string.warning_go_back),
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            MainApp.isProcessing = false;
                            // Clears the touch block so the screen responds again after the
                            // confirmed back press.
                            BuyTicketActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            goToBack();
                        }
                    });
        } else {
            goToBack();
        }
    }

    private void goToBack() {
        // An AcikBiletFragment handles the press first through its registered listener; a false
        // result stops navigation. The listener must be in the list, because its index is used
        // directly.
        Fragment current = getVisibleFragment();
        if (current instanceof AcikBiletFragment) {
            int id = mOnBackPressedListeners.indexOf(((AcikBiletFragment) current).getOnBackPressedListener());
            if (!mOnBackPressedListeners.get(id).onBackPressed())
                return;
        }
        // With no fragment before the visible one, back closes the activity.
        final Fragment previousFragment = getPreviousFragment();
        if (previousFragment == null)
            finish();
        else {
            // Leaving KoltukSec with held locks first calls the release service. On success and on
            // error alike, the released keys are dropped from the shared map and navigation
            // continues, so a failed release never blocks going back.
            if (current instanceof KoltukSec) {
                final Map<String, List<Koltuklarim>> lockedKoltuklarimsMap = ((KoltukSec) current).getLockedKoltuklarimsMap();
                if (lockedKoltuklarimsMap.size() > 0) {
                    callTimeoutService(lockedKoltuklarimsMap,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Util.stopProcessView(pbMain, getWindow());
                                    for (String key : lockedKoltuklarimsMap.keySet())
                                        koltuklarimsMap.remove(key);
                                    gotoPreviousFragment(previousFragment);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Util.stopProcessView(pbMain, getWindow());
                                    for (String key : lockedKoltuklarimsMap.keySet())
                                        koltuklarimsMap.remove(key);
                                    gotoPreviousFragment(previousFragment);
                                }
                            });
                } else
                    gotoPreviousFragment(previousFragment);
            } else
                gotoPreviousFragment(previousFragment);
        }
    }

    private void gotoPreviousFragment(Fragment previousFragment) {
        // Works against the manager's current list; the transaction below is committed once, after
        // all removals and the show.
        Fragment current = getVisibleFragment();
        ft = getSupportFragmentManager().beginTransaction();
        // Leaving Odeme also removes any "ACIK_BILETLERIM" fragment, so it does not stay hidden in
        // the stack.
        if (current instanceof Odeme) {
            Fragment acikBiletler = getSupportFragmentManager().findFragmentByTag("ACIK_BILETLERIM");
            if (acikBiletler != null) {
                ft.remove(acikBiletler);
            }
        }
        // The current fragment is removed, not hidden, so going forward again always creates a
        // fresh instance.
        ft.remove(current);
        // A fragment tagged "SupportLifecycleFragmentImpl" in the list is not a screen of this
        // flow; it is removed and the fragment before it is shown instead.
        if (previousFragment.getTag().equals("SupportLifecycleFragmentImpl")) {
            ft.remove(previousFragment);
            previousFragment = getPreviousFragment(previousFragment);
        }
        ft.show(previousFragment);
        ft.commit();
    }

    private void callTimeoutService(final Map<String, List<Koltuklarim>> lockedKoltuklarimsMap,
                                    Response.Listener<JSONObject> response, Response.ErrorListener error) {
        // The caller's listeners decide what happens after the release; this method only starts
        // the spinner and sends the locked entries.
        final Window window = this.getWindow();
        Util.startProcessView(pbMain, window);
        StringRequestWithPublicAuth stringRequest = new StringRequestWithPublicAuth(Request.Method.POST,
                "https://tickets.example/WebServisWeb/rest/EybisRestApplication/klTimeOut",
                response, error, this) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    // If building the body fails, the spinner is stopped and a null body is sent.
                    body = getTimeOutRequestBody(lockedKoltuklarimsMap);
                } catch (Exception e) {
                    Util.stopProcessView(pbMain, window);
                    e.printStackTrace();
                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueue(stringRequest, "TimeOut");
    }

    public byte[] getTimeOutRequestBody(Map<String, List<Koltuklarim>> koltuklarimsMap) throws Exception {
        // Flattens every list in the map into one koltuklarimListesi array. The map keys are not
        // sent, so entries with the same lock data under different keys appear twice.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("kanalKodu", "3");
        jsonObject.put("mobilWsDetay", Util.getMobilWsDetayJObj());
        jsonObject.put("dil", Util.getDil());
        JSONArray koltuklarimJsonArray = new JSONArray();
        for (List<Koltuklarim> koltuklarimList : koltuklarimsMap.values()) {
            for (Koltuklarim koltuklarim : koltuklarimList) {
                JSONObject object = new JSONObject();
                object.put("koltukNo", koltuklarim.getKoltukNo());
                object.put("bitisZamani", koltuklarim.getBitisZamani());
                object.put("cinsiyet", koltuklarim.getCinsiyet());
                // The capitalised "IstasyonIdBas" and "IstasyonIdBit" keys are sent exactly as
                // written, so renaming them changes the request the server receives.
                object.put("IstasyonIdBas", koltuklarim.getIstasyonIdBas());
                object.put("IstasyonIdBit", koltuklarim.getIstasyonIdBit());
                object.put("koltukLockId", koltuklarim.getKoltukLockId());
                object.put("seferBaslikId", koltuklarim.getSeferBaslikId());
                object.put("vagonSiraNo", koltuklarim.getVagonSiraNo());
                koltuklarimJsonArray.put(object);
            }
        }
        jsonObject.put("koltuklarimListesi", koltuklarimJsonArray);
        String body = jsonObject.toString();
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    private Fragment getPreviousFragment(Fragment currentFragment) {
        // Returns the fragment just before the given one in the manager's list, or null when it is
        // first or absent. setTrips-style early exits are not needed because at most one element
        // matches.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        Fragment previousFragment = null;
        for (int i = 0; i < fragmentList.size(); i++) {
            if (fragmentList.get(i) == currentFragment) {
                if (i != 0) {
                    previousFragment = fragmentList.get(i - 1);
                }
            }
        }
        return previousFragment;
    }

    /**
     * Walks the list until it reaches the visible fragment and keeps the last one seen. If nothing
     * is visible the loop never breaks and the last fragment is returned; if the visible one is
     * first, the result is null.
     */
    private Fragment getPreviousFragment() {
        Fragment current = getVisibleFragment();
        Fragment previousFragment = null;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment == current)
                break;
            else
                previousFragment = fragment;
        }
        return previousFragment;
    }

    /**
     * Exact, case-sensitive match that returns the first station with that name, or null when none
     * matches.
     */
    public IstasyonBilgisi findStationByName(List<IstasyonBilgisi> istasyonBilgisiList, String stationName) {
        IstasyonBilgisi istasyonBilgisi = null;
        for (IstasyonBilgisi bilgisi : istasyonBilgisiList) {
            if (bilgisi.getIstasyonAdi().equals(stationName)) {
                istasyonBilgisi = bilgisi;
                break;
            }
        }
        return istasyonBilgisi;
    }

    @Override
    public void onClick(View view) {
        // Any view that uses this activity as its click listener triggers the same back handling,
        // including the confirmation while a request is running.
        onBackPressed();
    }

    // Kilitli koltuklar varsa once serbest birakilir, sonra aktivite kapatilir.
    public void forceToFinish(final String fragmentTag) {

        // On the search screens, or with no held locks, the activity finishes at once. Otherwise
        // the remaining locks are released first, and the activity finishes whether the release
        // succeeds or fails.
        Fragment currentFragment = getVisibleFragment();
        if (currentFragment instanceof SeferSorgula
                || currentFragment instanceof SeferSec
                || koltuklarimsMap.size() == 0) {
            finishBuyTicketActivity(fragmentTag);
        } else {
            // This request type takes no activity, so it can still run while the activity is
            // closing.
            StringRequestNoContext stringRequest = new StringRequestNoContext(Request.Method.POST,
                    "https://tickets.example/WebServisWeb/rest/EybisRestApplication/klTimeOut",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Util.stopProcessView(pbMain, getWindow());
                            finishBuyTicketActivity(fragmentTag);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Util.stopProcessView(pbMain, getWindow());
                            finishBuyTicketActivity(fragmentTag);
                        }
                    }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Defaults to an empty array, so a body-building failure still sends a request
                    // rather than a null body.
                    byte[] body = new byte[0];
                    try {
                        body = getTimeOutRequestBody(koltuklarimsMap);
                    } catch (Exception e) {
                        Util.stopProcessView(pbMain, getWindow());
                        e.printStackTrace();
                    }
                    return body;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            MainApp.getInstance().addToRequestQueue(stringRequest, "TimeOut");
        }
    }

    private void finishBuyTicketActivity(String fragmentTag) {
        // The result carries the tag that MenuActivity receives as "fragment_tag"; both timers
        // pass "ANASAYFA".
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("fragment_tag", fragmentTag);
        setResult(Constant.EXIT_BUY_TICKET, intent);
        finish();
    }

    public Fragment getVisibleFragment() {
        // Returns the first visible fragment in add order. Since every older fragment is hidden
        // when a new one is added, this is normally the top of the stack; null entries and a null
        // list are skipped.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    @Override
    public void onUserInteraction() {
        // Android calls this on each touch or key event. isFinishCalled makes the expiry run only
        // once, after which events just refresh the timestamp.
        if (!isFinishCalled) {
            // Idle time is measured from the shared MainApp timestamp, which onCreate and every
            // earlier interaction refresh.
            long stopTimeOutMilis = (new Date()).getTime() - MainApp.lastUserInteraction;
            long secondsInMilli = TimeUnit.MILLISECONDS.toSeconds(stopTimeOutMilis);
            // At 599 seconds the timestamp is refreshed and nothing else happens; at 600 or more,
            // pending requests are cancelled and the session ends.
            if (secondsInMilli >= 600) {
                isFinishCalled = true;
                MainApp.getInstance().cancelAllRequests();
                // The appended "%1$d" receives the seconds left in the dialog title.
                final String title = getString(R.string.title_warning) + "(%1$d)";
                final SweetAlertDialog dialog = DialogManager.showDialog(this, title, getString(R.string.session_expired), 0, null);
                dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
                // 3200 ms with 1000 ms ticks shows about 3, 2 and 1, because the extra 200 ms
                // makes the first tick round to 3; onFinish then shows 0 and leaves the flow.
                new CountDownTimer(3200, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        dialog.setTitleText(String.format(title, Math.round((float) millisUntilFinished / 1000)));
                    }

                    @Override
                    public void onFinish() {
                        dialog.setTitleText(String.format(title, 0));
                        forceToFinish("ANASAYFA");
                    }
                }.start();
            } else {
                // Only an event that comes before the limit moves the timestamp forward, so the
                // idle period is measured between consecutive events.
                MainApp.lastUserInteraction = (new Date()).getTime();
            }
        } else {
            MainApp.lastUserInteraction = (new Date()).getTime();
        }
    }

    /**
     * Only shows the countdown layout; it starts no timer.
     */
    public void showOdemeSuresi() {
        this.odemeIcinKalanSureLayout.setVisibility(View.VISIBLE);
    }

    public void startOdemeSuresi() {
        // A timer that is already running is left alone, so repeated calls keep the original
        // deadline.
        if (countDownTimer == null) {
            this.odemeIcinKalanSureLayout.setVisibility(View.VISIBLE);
            // 1000 × 60 × 10 = 600,000 ms, a ten-minute window with a tick every second.
            countDownTimer = new CountDownTimer(1000L * 60 * 10, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Splits the remaining time into mm:ss. For example, 125,000 ms gives 2
                    // minutes and 125 − 120 = 5 seconds, shown as "02:05".
                    odemeIcinKalanSure.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                // The field is cleared first, so cancelAllRequest finds no timer to cancel and a
                // later start can create a new one.
                public void onFinish() {
                    countDownTimer = null;
                    odemeIcinKalanSure.setText("00:00");
                    cancelAllRequest();
                }
            }.start();
        }
    }

    public void stopOdemeSuresi(boolean isGone) {
        // The text resets to "10:00" only when a timer was running; the visibility change below
        // applies either way.
        if (countDownTimer != null) {
            odemeIcinKalanSure.setText("10:00");
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (isGone)
            this.odemeIcinKalanSureLayout.setVisibility(View.GONE);
        else
            this.odemeIcinKalanSureLayout.setVisibility(View.VISIBLE);
    }

    // Odeme suresi bitince istekler iptal edilir ve ana sayfaya donulur.
    public void cancelAllRequest() {
        // Cancels a running payment timer, so calling this method directly also stops the
        // countdown display.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Setting this flag keeps the idle check in onUserInteraction from starting a second
        // expiry dialog.
        isFinishCalled = true;
        MainApp.getInstance().cancelAllRequests();
        final String title = getString(R.string.title_warning) + "(%1$d)";
        final SweetAlertDialog dialog = DialogManager.showDialog(this, title, getString(R.string.odeme_suresi_expired), 0, null);
        dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);
        // Uses the same 3-2-1 countdown as the idle expiry, then forceToFinish releases any held
        // locks before the activity finishes.
        new CountDownTimer(3200, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                dialog.setTitleText(String.format(title, Math.round((float) millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                dialog.setTitleText(String.format(title, 0));
                forceToFinish("ANASAYFA");
            }
        }.start();
    }
}
