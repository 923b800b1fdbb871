/*
 * Lets every passenger of one train leg choose a gender and a seat on a drawn wagon map, and locks
 * each chosen seat on the server as soon as it is tapped. onCreateView reads the direction and leg
 * from the fragment tag, takes the trip and wagons from that direction's SeferSec and the
 * passenger count and fares from SeferSorgula, builds one row per passenger and loads the map of
 * the first wagon with a free seat. A tap on a free seat calls callKoltukSecService for the active
 * passenger. Its answer goes into selectedKoltukDurumus, into lockedKoltuklarimsMap and into the
 * activity's koltuklarimsMap; then the map is redrawn and, for a member with a registry number,
 * permits are offered. koltukBirak undoes a lock through klTimeOut and frees the seat locally,
 * while gotoNext requires a seat for every passenger and then opens the next leg, the return trip
 * search or the passenger details screen.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.CinsiyetAdapter;
import tr.gov.sylevo.tasimacilik.adapter.PermiExpandableAdapter;
import tr.gov.sylevo.tasimacilik.adapter.VagonBosYerAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.Trip;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.model.KoltukDurumu;
import tr.gov.sylevo.tasimacilik.model.KoltukDurumuCinsiyetSira;
import tr.gov.sylevo.tasimacilik.model.Koltuklarim;
import tr.gov.sylevo.tasimacilik.model.NesneTanimWSDVO;
import tr.gov.sylevo.tasimacilik.model.PermiItem;
import tr.gov.sylevo.tasimacilik.model.Tarife;
import tr.gov.sylevo.tasimacilik.model.VagonBosYer;
import tr.gov.sylevo.tasimacilik.model.VagonHaritasiIcerikDVO;
import tr.gov.sylevo.tasimacilik.model.VagonTipleriBosYerUcret;
import tr.gov.sylevo.tasimacilik.model.VagonYerlesim;
import tr.gov.sylevo.tasimacilik.model.VagonYerlesimGrupKoltuk;
import tr.gov.sylevo.tasimacilik.model.VagonYerlesimKoltuk;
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
 * Koltuk secimi: one screen per leg, tagged GIDIS_KOLTUK_SEC<n> or DONUS_KOLTUK_SEC<n>. Direction
 * and leg come from the tag; the trip and wagon type from the SeferSec of that direction. Every
 * passenger gets a gender and a seat, and each chosen seat is locked on the server at once.
 */
public class KoltukSec extends Fragment {

    /**
     * The hosting activity. Its koltuklarimsMap mirrors lockedKoltuklarimsMap, and it also builds
     * fragment tags and the klTimeOut request body.
     */
    private BuyTicketActivity myActivity;
    private ProgressBar progressBar;
    private LinearLayout layoutYolcular;
    private Spinner spinnerVagon;
    private FrameLayout layoutVagonHarita;

    /**
     * Parsed from the tag in onCreateView. tripIndex selects both the trip and the wagon types in
     * the SeferSec of this direction.
     */
    private Constant.SeyahatYonu seyahatYonu;
    private int tripIndex;
    private Trip trip;
    /**
     * The wagons of this leg's wagon type, in the order the wagon spinner shows them. Spinner
     * positions index straight into this list.
     */
    private List<VagonBosYer> vagonList;
    /**
     * The wagon whose map is shown or loading. It is compared by identity to drop map and lock
     * answers for a wagon the user has since left.
     */
    private VagonBosYer seciliVagon;
    /**
     * Null while a map is loading or after its answer failed to parse. drawVagonHaritasi then
     * draws nothing, so no seat can be tapped.
     */
    private VagonHaritasiIcerikDVO vagonHaritasi;
    /**
     * Cached object definitions. They supply object pictures and the number of rows and columns an
     * item spans on the map.
     */
    private List<NesneTanimWSDVO> nesneTanimList;

    /**
     * Read from SeferSorgula. selectedKoltukDurumus, the passenger rows and yolcuKoltukTextList
     * each get exactly this many entries, in the same order.
     */
    private int passengerCount;
    /**
     * The passenger whose seat the next tap on a free seat chooses.
     */
    private int aktifYolcu = 0;
    /**
     * One entry per passenger, index = passenger index. koltukNo stays null until a seat is locked.
     */
    private final List<KoltukDurumu> selectedKoltukDurumus = new ArrayList<>();
    /**
     * Seats locked on this screen, keyed like BuyTicketActivity.koltuklarimsMap.
     */
    private final Map<String, List<Koltuklarim>> lockedKoltuklarimsMap = new LinkedHashMap<>();
    /**
     * The seat text of each passenger row, index = passenger index. setYolcuKoltukText rewrites it
     * after every lock or release.
     */
    private final List<TextView> yolcuKoltukTextList = new ArrayList<>();
    /**
     * Filled only when islemKodu is 4. Otherwise it stays empty, and every gender on the first leg
     * starts at 1.
     */
    private List<Yolcu> yolcuList = new ArrayList<>();
    private boolean oncekiSeferIdVarmi = false;
    /**
     * The logged-in member's permit registry number, empty without one: then no seat gets a permit.
     */
    private String prmSicilNo = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_koltuk_sec, container, false);

        // The host must be a BuyTicketActivity, or this cast throws.
        myActivity = (BuyTicketActivity) getActivity();
        progressBar = rootView.findViewById(R.id.progress_bar);
        TextView tvSeferBilgi = rootView.findViewById(R.id.tv_sefer_bilgi);
        layoutYolcular = rootView.findViewById(R.id.layout_yolcular);
        spinnerVagon = rootView.findViewById(R.id.spinner_vagon);
        layoutVagonHarita = rootView.findViewById(R.id.layout_vagon_harita);

        // The tag is "<GIDIS|DONUS>_KOLTUK_SEC<leg index + 1>".
        String tag = getTag();
        // Example: tag "DONUS_KOLTUK_SEC2" gives "DONUS" as the text before the first underscore.
        // Stripping every non-digit leaves "2", so tripIndex is 1.
        seyahatYonu = Constant.SeyahatYonu.valueOf(tag.substring(0, tag.indexOf("_")));
        tripIndex = Integer.parseInt(tag.replaceAll("\\D", "")) - 1;

        // The SeferSec of this direction must already hold its trips and wagon types, because both
        // are read at tripIndex.
        SeferSec seferSec = (SeferSec) myActivity.getFragmentByTag("SEFER_SEC", seyahatYonu, -1);
        trip = seferSec.getTrips().get(tripIndex);
        VagonTipleriBosYerUcret vagonTipi = seferSec.getVagonTipleriMap().get(tripIndex);
        vagonList = new ArrayList<VagonBosYer>(vagonTipi.getVagonListesi());
        nesneTanimList = PreferencesManager.getNesneTanimList(myActivity);
        User user = PreferencesManager.getUser(myActivity);
        // prmSicilNo changes only when a logged-in user's customer record has a non-empty registry
        // number. Without one, callPermiSorgulaService is never reached.
        if (user != null && user.crmMusteriDVO != null && !Util.isEmptyString(user.crmMusteriDVO.getPrmSicilNo()))
            prmSicilNo = user.crmMusteriDVO.getPrmSicilNo();

        SeferSorgula seferSorgula = (SeferSorgula) myActivity.getFragmentByTag("SEFER_SORGULA", null, -1);
        // tarifeList is read by passenger index in the loop below, so it must hold at least
        // passengerCount entries.
        passengerCount = seferSorgula.getPassengerCount();
        List<Tarife> tarifeList = seferSorgula.getTarifeList();

        // Header text: direction, train name, boarding and alighting stations, boarding time and
        // wagon type.
        tvSeferBilgi.setText(getString(seyahatYonu == Constant.SeyahatYonu.GIDIS ? R.string.gidis : R.string.donus)
                + ": " + trip.getTrenAdi() + "\n" + trip.getBinisIstasyonu() + " - " + trip.getInisIstasyonu()
                + "\n" + DateTimeController.getDateText(trip.getBinisTarih(), "dd.MM.yyyy HH:mm", Locale.getDefault())
                + "  " + vagonTipi.getVagonTip());

        // Gender is chosen on the first leg only; later legs and the return trip take it from there.
        boolean ilkBacak = seyahatYonu == Constant.SeyahatYonu.GIDIS && tripIndex == 0;
        // On legs other than the first, each passenger's gender is copied from this screen's
        // selectedKoltukDurumus. That screen must therefore still exist and hold the same number
        // of passengers.
        KoltukSec ilkKoltukSec = (KoltukSec) myActivity.getFragmentByTag("KOLTUK_SEC", Constant.SeyahatYonu.GIDIS, 0);

        // When islemKodu is 4, the old passengers seed the first-leg genders. oncekiSeferIdVarmi
        // records whether any old reservation belongs to this leg's trip.
        if (myActivity.getIslemKodu() == 4) {
            yolcuList = createDegistirYolcuList();
            for (BiletRezervasyon biletRezervasyon : myActivity.getBiletRezervasyonList()) {
                if (biletRezervasyon.getSeferBaslikId() == trip.getSeferId()) {
                    oncekiSeferIdVarmi = true;
                    break;
                }
            }
        }

        String[] cinsiyetArray = getResources().getStringArray(R.array.gender);
        int padding = Util.convertDpToPixel(myActivity, 8);
        // Builds one row per passenger, holding a label, a gender spinner and a seat text. Entries
        // in selectedKoltukDurumus and yolcuKoltukTextList share the row's index.
        for (int i = 0; i < passengerCount; i++) {
            final int index = i;
            // 1 = Erkek, 2 = Kadin
            int cinsiyet = 1;
            // Gender precedence: later legs copy the first screen; on the first leg the changed
            // ticket's passenger wins when one exists at this index; otherwise the value stays 1.
            // Example: two passengers and a yolcuList holding one woman give passenger 0 the value
            // 2 and passenger 1 the value 1.
            if (!ilkBacak)
                cinsiyet = ilkKoltukSec.getSelectedKoltukDurumus().get(i).getDurum();
            else if (i < yolcuList.size())
                cinsiyet = yolcuList.get(i).getCinsiyet();

            // Starts with no seat (koltukNo null). durum carries the gender code here, not a seat
            // state.
            KoltukDurumuCinsiyetSira koltukDurumu = new KoltukDurumuCinsiyetSira(null, cinsiyet, 0, tarifeList.get(i));
            selectedKoltukDurumus.add(koltukDurumu);

            LinearLayout layoutYolcu = new LinearLayout(myActivity);
            layoutYolcu.setOrientation(LinearLayout.HORIZONTAL);
            layoutYolcu.setGravity(Gravity.CENTER_VERTICAL);
            layoutYolcu.setPadding(padding, 0, padding, 0);

            TextView tvYolcu = new TextView(myActivity);
            tvYolcu.setText((i + 1) + ". Yolcu");
            tvYolcu.setTextColor(ContextCompat.getColor(myActivity, R.color.dark_grey_blue));
            layoutYolcu.addView(tvYolcu, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            Spinner spinnerCinsiyet = new Spinner(myActivity);
            spinnerCinsiyet.setAdapter(new CinsiyetAdapter(myActivity, R.layout.cinsiyet_spinner, cinsiyetArray));
            // Spinner position 0 is gender 1 and position 1 is gender 2. Any selection event for
            // this initial position finds the gender unchanged and returns early in
            // onItemSelected.
            spinnerCinsiyet.setSelection(cinsiyet == 1 ? 0 : 1, false);
            // Only the first leg can change gender; other legs show the copied value disabled.
            spinnerCinsiyet.setEnabled(ilkBacak);
            spinnerCinsiyet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    KoltukDurumu koltukDurumu = selectedKoltukDurumus.get(index);
                    // Maps the position back to a gender code. An unchanged gender returns before
                    // any seat is touched.
                    int cinsiyet = position == 0 ? 1 : 2;
                    if (koltukDurumu.getDurum() == cinsiyet)
                        return;
                    koltukDurumu.setDurum(cinsiyet);
                    // The seat was locked with the former gender, so it is given back and chosen again.
                    if (koltukDurumu.getKoltukNo() != null)
                        koltukBirak(index);
                    // The passenger becomes active, so the next free-seat tap picks a seat for
                    // them again.
                    setAktifYolcu(index);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            layoutYolcu.addView(spinnerCinsiyet, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tvKoltuk = new TextView(myActivity);
            tvKoltuk.setGravity(Gravity.END);
            tvKoltuk.setTextColor(ContextCompat.getColor(myActivity, R.color.battleship_grey));
            layoutYolcu.addView(tvKoltuk, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            yolcuKoltukTextList.add(tvKoltuk);

            // Tapping a row makes that passenger the target of the next free-seat tap.
            layoutYolcu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAktifYolcu(index);
                }
            });
            layoutYolcular.addView(layoutYolcu);
            // No seat is set yet, so the row shows the not-chosen text.
            setYolcuKoltukText(i);
        }
        // The first passenger starts active; setAktifYolcu also paints every row's background.
        setAktifYolcu(0);

        spinnerVagon.setAdapter(new VagonBosYerAdapter(myActivity, R.layout.vagon_spinner, vagonList));
        spinnerVagon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The identity check skips a second request for the wagon already loaded. This
                // covers, for example, the spinner reporting the selection made below after
                // callVagonHaritasiService has already set seciliVagon.
                if (vagonList.get(position) != seciliVagon)
                    callVagonHaritasiService(vagonList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The first wagon with a free seat is shown first.
        if (vagonList.size() > 0) {
            // Falls back to the first wagon when none has a free seat. Example: free counts 0, 0,
            // 5 give index 2; counts 0, 0, 0 give index 0.
            int vagonIndex = 0;
            for (int i = 0; i < vagonList.size(); i++) {
                if (vagonList.get(i).getBosYer() > 0) {
                    vagonIndex = i;
                    break;
                }
            }
            spinnerVagon.setSelection(vagonIndex, false);
            // Loaded directly rather than through the spinner event. seciliVagon is set
            // synchronously, so the listener's check then skips the duplicate.
            callVagonHaritasiService(vagonList.get(vagonIndex));
        }

        rootView.findViewById(R.id.layout_btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNext();
            }
        });

        return rootView;
    }

    /**
     * Returns the live list, not a copy. Later-leg screens read the genders from the first
     * outbound screen through it.
     */
    public List<KoltukDurumu> getSelectedKoltukDurumus() {
        return selectedKoltukDurumus;
    }

    /**
     * The live map of this screen's seat locks, keyed by getKoltukListKey.
     */
    public Map<String, List<Koltuklarim>> getLockedKoltuklarimsMap() {
        return lockedKoltuklarimsMap;
    }

    /**
     * Passengers of the tickets being changed (requestCode 4), one per old passenger order number.
     */
    public List<Yolcu> getYolcuList() {
        return yolcuList;
    }

    /**
     * True when this leg's trip is the trip of one of the tickets being changed.
     */
    public boolean getOncekiSeferIdVarmi() {
        return oncekiSeferIdVarmi;
    }

    /**
     * Moves on only when every passenger has a seat. The first passenger without one is made
     * active and a warning names them.
     */
    private void gotoNext() {
        for (int i = 0; i < passengerCount; i++) {
            if (selectedKoltukDurumus.get(i).getKoltukNo() == null) {
                setAktifYolcu(i);
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), (i + 1) + ". yolcu için koltuk seçiniz.");
                return;
            }
        }
        SeferSec seferSec = (SeferSec) myActivity.getFragmentByTag("SEFER_SEC", seyahatYonu, -1);
        SeferSorgula seferSorgula = (SeferSorgula) myActivity.getFragmentByTag("SEFER_SORGULA", null, -1);
        // Screen order: the next leg of the same direction first; then, on an outbound round trip,
        // the return SeferSec; otherwise passenger details. Example: outbound with two legs and
        // tripIndex 0 opens leg 1; tripIndex 1 on a GIDIS_DONUS search opens the return search.
        if (tripIndex + 1 < seferSec.getTrips().size()) {
            String header = getString(seyahatYonu == Constant.SeyahatYonu.GIDIS ? R.string.gidis : R.string.donus)
                    + " - " + seferSec.getTrips().get(tripIndex + 1).getTrenAdi();
            // The new tag carries tripIndex + 1, which the new screen parses back in its
            // onCreateView.
            myActivity.createFragment(KoltukSec.class.getName(), myActivity.getFragmentTag("KOLTUK_SEC", seyahatYonu, tripIndex + 1), null, header);
        } else if (seyahatYonu == Constant.SeyahatYonu.GIDIS && seferSorgula.getSeyahatTuru() == Constant.SeyahatTuru.GIDIS_DONUS) {
            // Without arguments the return SeferSec lists the return trips of the outbound screen's search.
            myActivity.createFragment(SeferSec.class.getName(), myActivity.getFragmentTag("SEFER_SEC", Constant.SeyahatYonu.DONUS, -1), null, getString(R.string.sefer_listeleme));
        } else {
            myActivity.createFragment(YolcuBilgisi.class.getName(), "YOLCU_BILGISI", null, "Yolcu Bilgileri");
        }
    }

    /**
     * Highlights by child position, so row order must match passenger index. Every other row
     * becomes transparent.
     */
    private void setAktifYolcu(int index) {
        aktifYolcu = index;
        for (int i = 0; i < layoutYolcular.getChildCount(); i++) {
            layoutYolcular.getChildAt(i).setBackgroundColor(i == aktifYolcu ? ContextCompat.getColor(myActivity, R.color.pale_grey) : Color.TRANSPARENT);
        }
    }

    /**
     * Shows either the not-chosen text or the wagon label with the seat, for example wagon label,
     * then "3 / Koltuk 12".
     */
    private void setYolcuKoltukText(int index) {
        KoltukDurumu koltukDurumu = selectedKoltukDurumus.get(index);
        if (koltukDurumu.getKoltukNo() == null)
            yolcuKoltukTextList.get(index).setText("Koltuk seçilmedi");
        else
            yolcuKoltukTextList.get(index).setText(getString(R.string.vagon) + " " + koltukDurumu.getVagonSiraNo() + " / Koltuk " + koltukDurumu.getKoltukNo());
    }

    /**
     * Example: seferId 501, wagon 3 and seat "14" give "S501V3K14". The same key is written to
     * both lock maps, so koltukBirak can remove the entry from each.
     */
    private String getKoltukListKey(int vagonSiraNo, String koltukNo) {
        return "S" + trip.getSeferId() + "V" + vagonSiraNo + "K" + koltukNo;
    }

    /**
     * Index of the passenger holding this seat, or -1.
     */
    private int findYolcuByKoltuk(int vagonSiraNo, String koltukNo) {
        // Passengers without a seat never match, because koltukNo.equals(null) is false. The
        // koltukNo argument must not be null.
        for (int i = 0; i < selectedKoltukDurumus.size(); i++) {
            KoltukDurumu koltukDurumu = selectedKoltukDurumus.get(i);
            if (koltukDurumu.getVagonSiraNo() == vagonSiraNo && koltukNo.equals(koltukDurumu.getKoltukNo()))
                return i;
        }
        return -1;
    }

    /**
     * The server's state of a seat of the shown wagon, or null when the seat is not listed.
     */
    private KoltukDurumu findKoltukDurumu(String koltukNo) {
        // Linear search that returns the first entry with this number. It also returns null before
        // a map has loaded, and every caller treats null as a seat that cannot be chosen.
        if (vagonHaritasi != null && vagonHaritasi.getKoltukDurumlari() != null) {
            for (KoltukDurumu koltukDurumu : vagonHaritasi.getKoltukDurumlari()) {
                if (koltukNo.equals(koltukDurumu.getKoltukNo()))
                    return koltukDurumu;
            }
        }
        return null;
    }

    /**
     * Returns null when no definition has this id. Callers then use a one-cell span or show no
     * picture.
     */
    private NesneTanimWSDVO findNesneTanim(long nesneTanimId) {
        for (NesneTanimWSDVO nesneTanim : nesneTanimList) {
            if (nesneTanim.getNesneTanimId() == nesneTanimId)
                return nesneTanim;
        }
        return null;
    }

    //region Vagon Haritasi
    private void callVagonHaritasiService(final VagonBosYer vagon) {
        // The old map is cleared and the empty map drawn at once, so seats of the previous wagon
        // cannot be tapped while the new map loads.
        seciliVagon = vagon;
        vagonHaritasi = null;
        drawVagonHaritasi();

        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Vagon_Harita,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // An answer for a wagon other than seciliVagon is stale, because the
                            // user switched wagons meanwhile, and it is dropped. The finally block
                            // still hides the progress view.
                            if (response == null || vagon != seciliVagon)
                                return;
                            JSONObject vagonHaritasiJObj = response.getJSONObject("vagonHaritasiIcerikDVO");
                            // Gson fills every other field of the map from the same JSON object.
                            VagonHaritasiIcerikDVO haritasi = new Gson().fromJson(vagonHaritasiJObj.toString(), VagonHaritasiIcerikDVO.class);
                            // vagonYerlesim is transient, so Gson leaves it out; it is read here.
                            haritasi.setVagonYerlesim(getVagonYerlesimList(vagonHaritasiJObj.getJSONArray("vagonYerlesim")));
                            vagonHaritasi = haritasi;
                            drawVagonHaritasi();
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error),
                                    String.format(getString(R.string.content_response_parse_error), "VagonHaritasi", e.getMessage()));
                            e.printStackTrace();
                        } finally {
                            // Runs on every path of onResponse, including the early return and a
                            // parse error.
                            Util.stopProcessView(progressBar, window);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, window);
                    }
                }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String body = getVagonJson(vagon).toString();
                    // If building the body throws, the progress view is hidden and the request is
                    // sent without a body.
                    return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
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
        MainApp.getInstance().addToRequestQueue(request, "VagonHaritasi");
    }

    /**
     * What the wagon map and the seat lock both send: this leg's trip and stations and the wagon.
     */
    private JSONObject getVagonJson(VagonBosYer vagon) throws JSONException {
        // The map and lock requests share these base fields; the lock request adds koltukNo and
        // cinsiyet on top.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("kanalKodu", "3");
        jsonObject.put("mobilWsDetay", Util.getMobilWsDetayJObj());
        jsonObject.put("dil", Util.getDil());
        jsonObject.put("seferBaslikId", trip.getSeferId());
        jsonObject.put("vagonBaslikId", vagon.getVagonBaslikId());
        jsonObject.put("vagonSiraNo", vagon.getVagonSiraNo());
        jsonObject.put("binisIstasyonId", trip.getBinisIstasyonuId());
        jsonObject.put("inisIstasyonId", trip.getInisIstasyonuId());
        return jsonObject;
    }

    /**
     * An entry with koltukNo is a seat, with koltukGrupNo also a seat of a group; any other entry
     * is an object of the wagon (table, door...).
     */
    private List<VagonYerlesim> getVagonYerlesimList(JSONArray vagonYerlesimJArr) throws JSONException {
        // Optional ids and flags fall back to opt* defaults. nesneTanimId, satirNo and sutunNo are
        // required: a missing one throws JSONException, which onResponse reports as a parse error.
        List<VagonYerlesim> vagonYerlesimList = new ArrayList<>();
        for (int i = 0; i < vagonYerlesimJArr.length(); i++) {
            JSONObject yerlesim = vagonYerlesimJArr.getJSONObject(i);
            long vagonYerlesimId = yerlesim.optLong("vagonYerlesimId");
            long vagonBaslikId = yerlesim.optLong("vagonBaslikId");
            long nesneTanimId = yerlesim.getLong("nesneTanimId");
            int satirNo = yerlesim.getInt("satirNo");
            int sutunNo = yerlesim.getInt("sutunNo");
            boolean engelliUyarisi = yerlesim.optBoolean("engelliUyarisi");
            boolean tekKoltuk = yerlesim.optBoolean("tekKoltuk");
            // koltukGrupNo is tested first because group seats also carry koltukNo. Testing
            // koltukNo first would turn them into plain seats.
            if (yerlesim.has("koltukGrupNo")) {
                vagonYerlesimList.add(new VagonYerlesimGrupKoltuk(vagonYerlesimId, vagonBaslikId, nesneTanimId, satirNo, sutunNo, engelliUyarisi,
                        yerlesim.getString("koltukNo"), yerlesim.optInt("koltukGrupTipi"), yerlesim.getInt("koltukGrupNo"), yerlesim.optInt("koltukCinsiyetTipi"), tekKoltuk));
            } else if (yerlesim.has("koltukNo")) {
                vagonYerlesimList.add(new VagonYerlesimKoltuk(vagonYerlesimId, vagonBaslikId, nesneTanimId, satirNo, sutunNo, engelliUyarisi,
                        yerlesim.getString("koltukNo"), yerlesim.optInt("koltukCinsiyetTipi"), tekKoltuk));
            } else {
                // An object such as a table or door, with no seat number.
                vagonYerlesimList.add(new VagonYerlesim(vagonYerlesimId, vagonBaslikId, nesneTanimId, satirNo, sutunNo, engelliUyarisi, tekKoltuk));
            }
        }
        return vagonYerlesimList;
    }

    /**
     * Places every object and seat at its cell (rows and columns count from 1). An object spans
     * the rows and columns of its definition.
     */
    private void drawVagonHaritasi() {
        // Every call removes all views and redraws the whole map from vagonHaritasi and the
        // current selections.
        layoutVagonHarita.removeAllViews();
        if (vagonHaritasi == null || vagonHaritasi.getVagonYerlesim() == null)
            return;
        // Each cell is 48dp with a 2dp gap inside each edge, both converted to pixels.
        int hucre = Util.convertDpToPixel(myActivity, 48);
        int bosluk = Util.convertDpToPixel(myActivity, 2);
        // The minimum size follows the wagon header's columns and rows, so the frame is large
        // enough for the whole grid.
        layoutVagonHarita.setMinimumWidth(vagonHaritasi.getVagonBaslikDVO().getSutunSayisi() * hucre);
        layoutVagonHarita.setMinimumHeight(vagonHaritasi.getVagonBaslikDVO().getSatirSayisi() * hucre);

        for (VagonYerlesim vagonYerlesim : vagonHaritasi.getVagonYerlesim()) {
            View view;
            // Seats always get a view; objects get one only when a picture is found.
            if (vagonYerlesim instanceof VagonYerlesimKoltuk)
                view = getKoltukView((VagonYerlesimKoltuk) vagonYerlesim);
            else
                view = getNesneView(vagonYerlesim.getNesneTanimId());
            if (view == null)
                continue;
            NesneTanimWSDVO nesneTanim = findNesneTanim(vagonYerlesim.getNesneTanimId());
            // The span comes from the object's definition and is at least 1, so a missing
            // definition or a 0 still covers one cell.
            int satirSayisi = nesneTanim != null ? Math.max(nesneTanim.getSatirSayisi(), 1) : 1;
            int sutunSayisi = nesneTanim != null ? Math.max(nesneTanim.getSutunSayisi(), 1) : 1;
            // Example for a one-cell item at row 2, column 3: the size is 48 - 4 = 44dp square,
            // the left margin (3 - 1) * 48 + 2 = 98dp and the top margin (2 - 1) * 48 + 2 = 50dp.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sutunSayisi * hucre - 2 * bosluk, satirSayisi * hucre - 2 * bosluk);
            layoutParams.leftMargin = (vagonYerlesim.getSutunNo() - 1) * hucre + bosluk;
            layoutParams.topMargin = (vagonYerlesim.getSatirNo() - 1) * hucre + bosluk;
            layoutVagonHarita.addView(view, layoutParams);
        }
    }

    /**
     * The picture of an object: the bundled drawable "c" + id, else the image of its cached
     * definition, else nothing.
     */
    private View getNesneView(long nesneTanimId) {
        ImageView imageView = new ImageView(myActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A bundled drawable is tried first; its resource id is resolved by name at run time.
        String drawableName = "c" + nesneTanimId;
        if (Util.isDrawableExist(myActivity, drawableName)) {
            imageView.setImageResource(getResources().getIdentifier(drawableName, "drawable", myActivity.getPackageName()));
            return imageView;
        }
        NesneTanimWSDVO nesneTanim = findNesneTanim(nesneTanimId);
        if (nesneTanim != null && nesneTanim.getResimDosyasi() != null) {
            // If the bytes cannot be decoded, decodeByteArray yields null and the object is left
            // off the map.
            Bitmap bitmap = BitmapFactory.decodeByteArray(nesneTanim.getResimDosyasi(), 0, nesneTanim.getResimDosyasi().length);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return imageView;
            }
        }
        return null;
    }

    /**
     * A seat shows its number. Chosen (by a passenger of this screen): red with a white seat. Free:
     * white with a dark seat. Taken (durum other than 0, or not listed): grey.
     */
    private View getKoltukView(final VagonYerlesimKoltuk koltuk) {
        TextView tvKoltuk = new TextView(myActivity);
        tvKoltuk.setText(koltuk.getKoltukNo());
        tvKoltuk.setGravity(Gravity.CENTER);
        tvKoltuk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvKoltuk.setClickable(true);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Util.convertDpToPixel(myActivity, 4));
        int icon;
        // The server's state of this seat number on the shown wagon.
        KoltukDurumu koltukDurumu = findKoltukDurumu(koltuk.getKoltukNo());
        // The own-passenger check must come first. A seat locked here keeps the state it had when
        // the map was loaded, so in a later branch it would be drawn as free instead of chosen.
        if (findYolcuByKoltuk(seciliVagon.getVagonSiraNo(), koltuk.getKoltukNo()) != -1) {
            background.setColor(ContextCompat.getColor(myActivity, R.color.tomato));
            tvKoltuk.setTextColor(Color.WHITE);
            icon = koltuk.isEngelliUyarisi() ? R.drawable.bos_koltuk_engelli_white : R.drawable.icon_material_event_seat_white;
        } else if (koltukDurumu != null && koltukDurumu.getDurum() == 0) {
            background.setColor(Color.WHITE);
            background.setStroke(Util.convertDpToPixel(myActivity, 1), ContextCompat.getColor(myActivity, R.color.battleship_grey));
            tvKoltuk.setTextColor(ContextCompat.getColor(myActivity, R.color.dark_grey_blue));
            icon = koltuk.isEngelliUyarisi() ? R.drawable.bos_koltuk_engelli : R.drawable.icon_material_event_seat;
        } else {
            background.setColor(ContextCompat.getColor(myActivity, R.color.white_d6));
            tvKoltuk.setTextColor(ContextCompat.getColor(myActivity, R.color.battleship_grey));
            // Taken seats always use the plain icon, even when engelliUyarisi is set.
            icon = R.drawable.icon_material_event_seat;
        }
        tvKoltuk.setBackground(background);
        tvKoltuk.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);

        tvKoltuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a seat held here selects its passenger instead of locking the seat
                // again.
                int yolcuIndex = findYolcuByKoltuk(seciliVagon.getVagonSiraNo(), koltuk.getKoltukNo());
                if (yolcuIndex != -1) {
                    setAktifYolcu(yolcuIndex);
                    return;
                }
                KoltukDurumu koltukDurumu = findKoltukDurumu(koltuk.getKoltukNo());
                // A taken seat cannot be chosen.
                if (koltukDurumu == null || koltukDurumu.getDurum() != 0)
                    return;
                // Locks for whichever passenger is active at the moment of the tap.
                callKoltukSecService(aktifYolcu, koltuk);
            }
        });
        return tvKoltuk;
    }
    //endregion

    //region Koltuk Kilitleme
    private void callKoltukSecService(final int index, final VagonYerlesimKoltuk koltuk) {
        // The wagon and gender are captured now. The body and the saved seat then match the tap
        // even if the user switches wagon before the answer arrives.
        final VagonBosYer vagon = seciliVagon;
        final int cinsiyet = selectedKoltukDurumus.get(index).getDurum();
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Koltuk_Sec,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Util.stopProcessView(progressBar, window);
                        if (response == null) {
                            // The seat may have been taken meanwhile: the map is read again.
                            if (vagon == seciliVagon && isAdded())
                                callVagonHaritasiService(vagon);
                            return;
                        }
                        try {
                            List<Koltuklarim> koltuklarims = new Gson().fromJson(response.getJSONArray("koltuklarimListesi").toString(),
                                    new TypeToken<List<Koltuklarim>>() {
                                    }.getType());
                            // Back was pressed meanwhile: the screen is gone, so the seat is given back.
                            if (!isAdded()) {
                                callKlTimeOutService(koltuklarims);
                                return;
                            }
                            // Every entry is created in onCreateView as KoltukDurumuCinsiyetSira,
                            // so the cast holds.
                            KoltukDurumuCinsiyetSira koltukDurumu = (KoltukDurumuCinsiyetSira) selectedKoltukDurumus.get(index);
                            // The passenger's old seat is released first. koltukBirak builds its
                            // key from the current koltukNo and vagonSiraNo, which the setters
                            // below overwrite.
                            if (koltukDurumu.getKoltukNo() != null)
                                koltukBirak(index);
                            koltukDurumu.setKoltukNo(koltuk.getKoltukNo());
                            koltukDurumu.setVagonSiraNo(vagon.getVagonSiraNo());
                            koltukDurumu.setVagonSatirNo(koltuk.getSatirNo());
                            koltukDurumu.setVagonSutunNo(koltuk.getSutunNo());
                            koltukDurumu.setCinsiyetSira(koltuk.getKoltukCinsiyetTipi());

                            // Stored in both this screen's map and the activity's map, so either
                            // one can give the seat back later.
                            String key = getKoltukListKey(vagon.getVagonSiraNo(), koltuk.getKoltukNo());
                            lockedKoltuklarimsMap.put(key, koltuklarims);
                            myActivity.koltuklarimsMap.put(key, koltuklarims);

                            setYolcuKoltukText(index);
                            // The next passenger without a seat becomes the active one.
                            for (int i = 0; i < passengerCount; i++) {
                                // Example: with 3 passengers and index 1 just seated, the loop
                                // checks 2, then 0, then 1. If all have seats, the active
                                // passenger stays unchanged.
                                int sonraki = (index + 1 + i) % passengerCount;
                                if (selectedKoltukDurumus.get(sonraki).getKoltukNo() == null) {
                                    setAktifYolcu(sonraki);
                                    break;
                                }
                            }
                            // The redraw shows the new seat as chosen and any released seat as
                            // free.
                            drawVagonHaritasi();
                            // A permit query follows each successful lock, but only when a
                            // registry number is present.
                            if (!prmSicilNo.isEmpty())
                                callPermiSorgulaService(koltukDurumu);
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error),
                                    String.format(getString(R.string.content_response_parse_error), "KoltukSec", e.getMessage()));
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, window);
                    }
                }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject jsonObject = getVagonJson(vagon);
                    jsonObject.put("koltukNo", koltuk.getKoltukNo());
                    // Gender code 1 is sent as "E" and any other code as "K".
                    jsonObject.put("cinsiyet", cinsiyet == 1 ? "E" : "K");
                    String body = jsonObject.toString();
                    return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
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
        MainApp.getInstance().addToRequestQueue(request, "KoltukSec");
    }

    /**
     * Gives back the passenger's seat (klTimeOut, as BuyTicketActivity does on back) and clears it.
     */
    private void koltukBirak(int index) {
        // Call only for a passenger who has a seat. The key is built before the seat fields are
        // cleared further down.
        KoltukDurumu koltukDurumu = selectedKoltukDurumus.get(index);
        String key = getKoltukListKey(koltukDurumu.getVagonSiraNo(), koltukDurumu.getKoltukNo());
        List<Koltuklarim> koltuklarims = lockedKoltuklarimsMap.remove(key);
        myActivity.koltuklarimsMap.remove(key);
        // klTimeOut is sent only for a lock this screen recorded.
        if (koltuklarims != null)
            callKlTimeOutService(koltuklarims);
        // On the shown wagon the seat is free again.
        if (seciliVagon != null && seciliVagon.getVagonSiraNo() == koltukDurumu.getVagonSiraNo()) {
            // The local state is set to 0, so the map shows the seat free and tappable without
            // fetching the map again.
            KoltukDurumu sunucuKoltukDurumu = findKoltukDurumu(koltukDurumu.getKoltukNo());
            if (sunucuKoltukDurumu != null)
                sunucuKoltukDurumu.setDurum(0);
        }
        // vagonSiraNo is reset along with koltukNo, so findYolcuByKoltuk no longer finds this
        // passenger on that seat.
        koltukDurumu.setKoltukNo(null);
        koltukDurumu.setVagonSiraNo(0);
        setYolcuKoltukText(index);
        drawVagonHaritasi();
    }

    /**
     * Sends the release without listeners, so its result is not checked here. The callers have
     * already cleared or dropped the local state.
     */
    private void callKlTimeOutService(final List<Koltuklarim> koltuklarims) {
        StringRequestNoContext request = new StringRequestNoContext(Request.Method.POST,
                "https://tickets.example/WebServisWeb/rest/EybisRestApplication/klTimeOut", null, null) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The list is wrapped in a one-entry map because getTimeOutRequestBody takes a
                    // map shaped like koltuklarimsMap. If building it throws, the request carries
                    // no body.
                    return myActivity.getTimeOutRequestBody(Collections.singletonMap("", koltuklarims));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueue(request, "TimeOut");
    }
    //endregion

    //region Permi
    /**
     * The member's permits (by her registry number), offered for the seat just chosen.
     */
    private void callPermiSorgulaService(final KoltukDurumu koltukDurumu) {
        // The seat's koltukDurumu travels with the request to the dialog, so the permit lands on
        // the seat that triggered the query even if other seats are locked meanwhile.
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_PermiSorgula,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Util.stopProcessView(progressBar, window);
                        // The answer is ignored once the screen is detached, so no dialog opens
                        // over another screen.
                        if (response == null || !isAdded())
                            return;
                        try {
                            List<PermiItem> permiItemList = new Gson().fromJson(response.getJSONArray("permiList").toString(),
                                    new TypeToken<ArrayList<PermiItem>>() {
                                    }.getType());
                            // An empty list opens no dialog.
                            if (permiItemList.size() > 0)
                                showPermiDialog(koltukDurumu, permiItemList);
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error),
                                    String.format(getString(R.string.content_response_parse_error), "PermiSorgula", e.getMessage()));
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Util.stopProcessView(progressBar, window);
                    }
                }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("kanalKodu", "3");
                    jsonObject.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    jsonObject.put("dil", Util.getDil());
                    // Only the member's registry number identifies whose permits are requested.
                    jsonObject.put("sicilNo", prmSicilNo);
                    return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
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
        MainApp.getInstance().addToRequestQueue(request, "PermiSorgula");
    }

    /**
     * The permits, one group each; the group drawn expanded is the one chosen. Going on without a
     * permit, or with none expanded, leaves the seat without one.
     */
    private void showPermiDialog(final KoltukDurumu koltukDurumu, final List<PermiItem> permiItemList) {
        // The adapter keeps the expanded group in selectedGroupPosition, which is -1 when none is
        // expanded.
        final PermiExpandableAdapter permiAdapter = new PermiExpandableAdapter(myActivity, permiItemList, progressBar);
        ExpandableListView lvPermiler = new ExpandableListView(myActivity);
        lvPermiler.setAdapter(permiAdapter);
        // The dialog cannot be cancelled, so the user must press one of its two buttons and
        // setPermi always runs.
        new AlertDialog.Builder(myActivity)
                .setTitle(R.string.permi_sec)
                .setView(lvPermiler)
                .setCancelable(false)
                .setPositiveButton(R.string.permi_kullan, (dialog, which) -> setPermi(koltukDurumu,
                        permiAdapter.selectedGroupPosition == -1 ? null : permiItemList.get(permiAdapter.selectedGroupPosition)))
                .setNegativeButton(R.string.permisiz_devam, (dialog, which) -> setPermi(koltukDurumu, null))
                .show();
    }

    /**
     * Puts the permit, for this leg, on the seat; null takes it off.
     */
    private void setPermi(KoltukDurumu koltukDurumu, PermiItem permiItem) {
        // Stamps the chosen permit with this leg's trip and stations by changing the PermiItem
        // object from the query list.
        if (permiItem != null) {
            permiItem.setSeferBaslikId(trip.getSeferId());
            permiItem.setBinisIstId(trip.getBinisIstasyonuId());
            permiItem.setInisIstId(trip.getInisIstasyonuId());
        }
        // hasPermi, the permit and its relation text are always set together; a null permit clears
        // all three.
        koltukDurumu.setHasPermi(permiItem != null);
        koltukDurumu.setPermiItem(permiItem);
        koltukDurumu.setPermiYakinlikAck(permiItem == null ? "" : permiItem.getYakinlikAck());
    }
    //endregion

    /**
     * Degistirilen biletlerin yolcularini yolcu sira numarasina gore olusturur (requestCode 4).
     */
    private List<Yolcu> createDegistirYolcuList() {
        // Reservations are deduplicated by old passenger order number, and the first reservation
        // of each wins. Example: yolcuSiraNo values 1, 1, 2 (two legs for passenger 1) give two
        // Yolcu, numbered 1 and 2.
        List<Yolcu> yolcuList = new ArrayList<>();
        List<Integer> eskiSiraNoList = new ArrayList<>();
        // getBiletRezervasyonList is sorted by passenger order number, so the passengers come in order.
        for (BiletRezervasyon biletRezervasyon : myActivity.getBiletRezervasyonList()) {
            if (eskiSiraNoList.contains(biletRezervasyon.getYolcuSiraNo()))
                continue;
            eskiSiraNoList.add(biletRezervasyon.getYolcuSiraNo());

            // The new number is the passenger's position in this list plus one; the old number is
            // kept in eskiSiraNo.
            Yolcu yolcu = new Yolcu(yolcuList.size() + 1);
            yolcu.setEskiSiraNo(biletRezervasyon.getYolcuSiraNo());
            yolcu.setAd(biletRezervasyon.getAd());
            yolcu.setSoyad(biletRezervasyon.getSoyad());
            yolcu.setHesCode(biletRezervasyon.getHesCode());
            // Only the "MMM dd, yyyy" part is kept; the later steps append the time themselves.
            if (!Util.isEmptyString(biletRezervasyon.getDogumTar()))
                yolcu.setDogumTarihi(DateTimeController.getDateText(DateTimeController.getDateLocale(biletRezervasyon.getDogumTar(), "MMM dd, yyyy", Locale.US), "MMM dd, yyyy", Locale.US));
            yolcu.setCepTel(biletRezervasyon.getIletisimCepTel());
            yolcu.setePosta(biletRezervasyon.getIletisimEposta());
            // "E" gives 1; any other value, null included, gives 2.
            yolcu.setCinsiyet("E".equals(biletRezervasyon.getCinsiyet()) ? 1 : 2);
            // The fare is looked up by the reservation's tarifeId in the cached fare list.
            yolcu.setTarife(Util.findTarifeById(biletRezervasyon.getTarifeId(), PreferencesManager.getTarifeList(myActivity)));
            // A maliyeNo of "0" means the id field holds a TCKN, anything else a passport number.
            if (biletRezervasyon.getMaliyeNo() != null && biletRezervasyon.getMaliyeNo().trim().equals("0")) {
                yolcu.setTckn(biletRezervasyon.getTckn());
                yolcu.setTC(true);
            } else {
                // A null maliyeNo also lands here, so the id is stored as a passport number.
                yolcu.setPasaportNo(biletRezervasyon.getTckn());
                yolcu.setTC(false);
            }
            // The passenger is marked as the contact person when either the phone or the e-mail is
            // non-empty.
            yolcu.setIletisimKisi(!Util.isEmptyString(biletRezervasyon.getIletisimCepTel()) || !Util.isEmptyString(biletRezervasyon.getIletisimEposta()));
            yolcuList.add(yolcu);
        }
        return yolcuList;
    }
}
