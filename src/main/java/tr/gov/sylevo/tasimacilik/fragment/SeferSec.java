package tr.gov.sylevo.tasimacilik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.ebilet.SeferSecExpandableListAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.Trip;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.model.VagonTipleriBosYerUcret;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;

/**
 * Bir yonun seferlerini listeler (GIDIS_SEFER_SEC / DONUS_SEFER_SEC). Bir sefer, vagon tipleri ve
 * fiyat tipleri SeferSecExpandableListAdapter ile secilir; secim ilerlerken saklanir ve sonraki
 * adimlar getTrips, getFiyatTipleriMap ve getVagonTipleriMap ile okur.
 */
public class SeferSec extends Fragment {

    private BuyTicketActivity myActivity;
    private View rootView;
    private ProgressBar progressBar;
    private ExpandableListView lvSeferler;
    private SeferSecExpandableListAdapter seferSecAdapter;
    private Constant.SeyahatYonu seyahatYonu;

    private final Map<String, List<Trip>> tripsGidis = new LinkedHashMap<>();
    private final Map<String, List<Trip>> tripsDonus = new LinkedHashMap<>();

    /**
     * The chosen journey, snapshot when going on to the seats: legs in travel order, and the fare
     * type and wagon type of each leg keyed by leg index.
     */
    private List<Trip> trips;
    private Map<Integer, Constant.FiyatTipi> fiyatTipleriMap;
    private Map<Integer, VagonTipleriBosYerUcret> vagonTipleriMap;

    public SeferSec() {
        // Required empty public constructor
    }

    public List<Trip> getTrips() {
        return trips;
    }

    public Map<Integer, Constant.FiyatTipi> getFiyatTipleriMap() {
        return fiyatTipleriMap;
    }

    public Map<Integer, VagonTipleriBosYerUcret> getVagonTipleriMap() {
        return vagonTipleriMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sefer_sec, container, false);
        myActivity = (BuyTicketActivity) getActivity();

        progressBar = rootView.findViewById(R.id.progress_bar);
        lvSeferler = rootView.findViewById(R.id.lv_seferler);
        TextView tvSeyahatYonu = rootView.findViewById(R.id.tv_seyahat_yonu);

        seyahatYonu = getTag().equals(myActivity.getFragmentTag("SEFER_SEC", Constant.SeyahatYonu.DONUS, -1))
                ? Constant.SeyahatYonu.DONUS : Constant.SeyahatYonu.GIDIS;

        // One query answers both directions. The return list is built from the outbound screen's
        // arguments when this one was opened without them.
        Bundle bundle = getArguments();
        if (bundle == null || !bundle.containsKey("seferSorgulamaSonucList"))
            bundle = myActivity.getFragmentByTag("SEFER_SEC", Constant.SeyahatYonu.GIDIS, -1).getArguments();

        try {
            myActivity.setTrips(new JSONArray(bundle.getString("seferSorgulamaSonucList")), tripsGidis, tripsDonus);
            tvSeyahatYonu.setText(getBaslik(new JSONObject(bundle.getString("seferSorgulamaRaw"))));
        } catch (JSONException e) {
            DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
            e.printStackTrace();
        }

        seferSecAdapter = new SeferSecExpandableListAdapter(myActivity,
                seyahatYonu == Constant.SeyahatYonu.GIDIS ? tripsGidis : tripsDonus, progressBar, getSeferId());
        lvSeferler.setAdapter(seferSecAdapter);
        lvSeferler.setEmptyView(rootView.findViewById(R.id.tv_sefer_yok));

        // The adapter prices the open group through its single selectedGroupPosition, so only one
        // group may be open at a time.
        lvSeferler.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < seferSecAdapter.getGroupCount(); i++) {
                    if (i != groupPosition)
                        lvSeferler.collapseGroup(i);
                }
            }
        });

        rootView.findViewById(R.id.layout_btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoKoltukSec();
            }
        });

        return rootView;
    }

    /**
     * Direction, date and route of this list, e.g. "Gidiş 20.12.2025  ANKARA GAR - ESKİŞEHİR".
     */
    private String getBaslik(JSONObject seferSorgulamaRaw) throws JSONException {
        JSONObject kriter = seferSorgulamaRaw.getJSONObject("seferSorgulamaKriterWSDVO");
        String yon, tarih, guzergah;
        if (seyahatYonu == Constant.SeyahatYonu.GIDIS) {
            yon = getString(R.string.gidis);
            tarih = kriter.getString("gidisTarih");
            guzergah = kriter.getString("binisIstasyonu") + " - " + kriter.getString("inisIstasyonu");
        } else {
            yon = getString(R.string.donus);
            tarih = kriter.getString("donusTarih");
            guzergah = kriter.getString("inisIstasyonu") + " - " + kriter.getString("binisIstasyonu");
        }
        // The query's dates are "MMM dd, yyyy 00:00:00 AM"; only the day part is read.
        tarih = DateTimeController.getDateText(DateTimeController.getDateLocale(tarih, "MMM dd, yyyy", Locale.US), "dd.MM.yyyy");
        return yon + " " + tarih + "  " + guzergah;
    }

    /**
     * Trips with this id keep their full wagon types selectable. On a change (requestCode 4) it is
     * the trip of the first old ticket of this direction (seyahatTur 1 is the return); otherwise
     * -1.
     */
    private long getSeferId() {
        long seferId = -1;
        if (myActivity.getIslemKodu() == 4) {
            for (BiletRezervasyon biletRezervasyon : myActivity.getBiletRezervasyonList()) {
                if ((biletRezervasyon.getSeyahatTur() == 1) == (seyahatYonu == Constant.SeyahatYonu.DONUS)) {
                    seferId = biletRezervasyon.getSeferBaslikId();
                    break;
                }
            }
        }
        return seferId;
    }

    /**
     * Needs an open journey with a wagon type on every leg. The choice is copied, since the
     * adapter's maps follow whichever group is drawn open, and the first leg's seat screen is
     * opened.
     */
    private void gotoKoltukSec() {
        if (seferSecAdapter.selectedGroupPosition == -1) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.seciniz));
            return;
        }
        if (seferSecAdapter.isDolu()) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.dolu));
            return;
        }
        trips = new ArrayList<>((List<Trip>) seferSecAdapter.getGroup(seferSecAdapter.selectedGroupPosition));
        fiyatTipleriMap = new HashMap<>(seferSecAdapter.getFiyatTipleriMap());
        vagonTipleriMap = new HashMap<>(seferSecAdapter.getVagonTipleriBosYerMap());

        String header = getString(seyahatYonu == Constant.SeyahatYonu.GIDIS ? R.string.gidis : R.string.donus)
                + " - " + trips.get(0).getTrenAdi();
        myActivity.createFragment(KoltukSec.class.getName(), myActivity.getFragmentTag("KOLTUK_SEC", seyahatYonu, 0), null, header);
    }
}
