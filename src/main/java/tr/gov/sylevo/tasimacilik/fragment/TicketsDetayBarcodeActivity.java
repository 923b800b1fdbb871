/*
 * Shows the detail screen for one ticket or reservation leg, together with its barcode image.
 * onCreate reads the ticket, a ready-made barcode bitmap and the outbound and return leg maps from
 * the launching Intent. init then fills each text view from the leg record held inside biletRez.
 * For connecting journeys, setBeklemeSuresi looks up the previous leg in the matching map to show
 * the waiting time. Tapping the info row posts a stop-list query for the train's service, and a
 * successful reply opens a bottom sheet of the active stops, with the boarding and alighting
 * station ids passed to its adapter.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.SeferIstasyonlarAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.model.SeferDetay;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class TicketsDetayBarcodeActivity extends FragmentActivity {
    /**
     * Ticket from the launching Intent. init reads the ticket number from its summary and every
     * other field from biletRezYerBilgileri.biletWSDVO, so it must be set before init runs.
     */
    private BiletRez biletRez;
    /**
     * Barcode image drawn by the caller and shown without changes.
     */
    private Bitmap barcodeBitmap;
    private boolean isBilet = false;
    private final boolean hideSorgula = false;
    private boolean editMode = false;
    private final int selected = 0;

    /**
     * Starts as REZERVASYON and is replaced in onCreate according to isBilet.
     */
    private Constant.IslemTipi islemTipi = Constant.IslemTipi.REZERVASYON;

    /**
     * Outbound legs keyed by transfer sequence number. onCreate replaces this map with the Intent
     * extra, which is null when the extra is absent.
     */
    private Map<Integer, BiletRezervasyon> gidisler = new LinkedHashMap<>();
    /**
     * Return legs with the same key scheme; they are used when the travel type is neither 0 nor 2.
     */
    private Map<Integer, BiletRezervasyon> donusler = new LinkedHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bilet_item_detay_barcode);

        try {
            Intent intent = getIntent();
            // The extras are cast without checks, so a wrong type throws here and falls into the
            // catch below.
            biletRez = (BiletRez) intent.getSerializableExtra("biletRez");
            barcodeBitmap = intent.getParcelableExtra("barcodeBitmap");
            // Defaults to true, so an Intent without isBilet is treated as a sale (SATIS) rather
            // than a reservation.
            isBilet = intent.getBooleanExtra("isBilet", true);
            islemTipi = isBilet ? Constant.IslemTipi.SATIS : Constant.IslemTipi.REZERVASYON;
            gidisler = (Map<Integer, BiletRezervasyon>) intent.getSerializableExtra("gidisler");
            donusler = (Map<Integer, BiletRezervasyon>) intent.getSerializableExtra("donusler");
            editMode = intent.getBooleanExtra("editMode", false);

            // init runs inside the try, so any failure while binding views shows an error dialog
            // instead of crashing. Views filled before the failure keep their values.
            init();
        } catch (Exception e) {
            // The parse-error format string is filled with the tickets label and the exception
            // message.
            String content = String.format(getString(R.string.content_response_parse_error), getString(R.string.tickets), e.getMessage());
            DialogManager.showError(this, getString(R.string.title_error), content);
            e.printStackTrace();
        }
    }

    /**
     * Binds the layout to the leg record and wires the back and info clicks. Both departure and
     * arrival times are derived from the record's date text.
     */
    private void init() {
        RelativeLayout back_rl = findViewById(R.id.back_rl);
        ImageView ivBarcode = findViewById(R.id.barcode);
        TextView tvAdSoyad = findViewById(R.id.yolcu_adi);
        TextView tvCikisVaris = findViewById(R.id.cikis_varis);
        TextView tvBeklemeSuresi = findViewById(R.id.tvBeklemeSuresi);
        TextView tvUcret = findViewById(R.id.cost);
        TextView tvCikisIstAdi = findViewById(R.id.from_date);
        TextView tvVarisIstAdi = findViewById(R.id.to_date);
        TextView tvErkekKadin = findViewById(R.id.fare_sex_info);
        TextView tvSeyahatSuresi = findViewById(R.id.duration);
        TextView tvBiletTipi = findViewById(R.id.ticket_type);
        TextView tvBiletTarihiTxt = findViewById(R.id.bilet_tarihi_txt);
        TextView tvBiletTarihi = findViewById(R.id.option_date);
        TextView tvBiletNo = findViewById(R.id.ticket_no);
        TextView tvKoltukNo = findViewById(R.id.seat_no);
        TextView tvVagonSira = findViewById(R.id.vagon_sequence);
        TextView tvStatus = findViewById(R.id.status);

        LinearLayout iv_info_ll = findViewById(R.id.iv_info_ll);

        back_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivBarcode.setImageBitmap(barcodeBitmap);

        BiletRezervasyon biletRezervasyon = biletRez.biletRezYerBilgileri.biletWSDVO;

        tvBiletNo.setText(biletRez.biletRezOzeti.biletNO);
        // The record's date text follows MMM dd, yyyy hh:mm:ss aaa. Locale.US is used so English
        // month names and AM/PM markers parse whatever the device language is.
        Date hareketTarihi = DateTimeController.getDateLocale(biletRezervasyon.getHareketTarihi(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US);
        // Reformatted for display as day, month name and 24-hour time.
        String hareketTarihiFormatted = DateTimeController.getDateText(hareketTarihi, "dd MMMM, HH:mm");
        tvBiletTarihiTxt.setText(getResources().getString(R.string.bilet_tarhi));
        tvBiletTarihi.setText(hareketTarihiFormatted);


        // The numeric status is used as an ordinal into BiletDurum, so the server's codes must
        // match the enum's declaration order. A value out of range throws, and the catch in
        // onCreate handles it.
        getBiletDurumText(Constant.BiletDurum.values()[biletRezervasyon.getStatu()], tvStatus);

        tvAdSoyad.setText(biletRezervasyon.getAd() + " " + biletRezervasyon.getSoyad());
        tvCikisVaris.setText(biletRezervasyon.getTrenAdi());
        // Grouping separators with two decimals in the default locale; for example, 1234.5 becomes
        // 1,234.50 under an English locale.
        tvUcret.setText(String.format("%1$,.2f", biletRezervasyon.getUcret()));
        tvCikisIstAdi.setText(DateTimeController.getDateText(hareketTarihi, "HH:mm") + "-" + biletRezervasyon.getBinisIstAd());

        Date varisTarihi = DateTimeController.getDateLocale(biletRezervasyon.getVarisTarihi(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US);

        tvVarisIstAdi.setText(DateTimeController.getDateText(varisTarihi, "HH:mm") + "-" + biletRezervasyon.getInisIstAd());
        // Any gender code other than E, compared without case, is shown with the kadin string. The
        // fare name is appended after a slash.
        tvErkekKadin.setText(getString(biletRezervasyon.getCinsiyet().equalsIgnoreCase("E") ? R.string.erkek : R.string.kadin) + " / " + biletRezervasyon.getTarifeAdi());
        // Ticket type 0 maps to hesapli, 1 to standart, and every other value to esnek.
        tvBiletTipi.setText(biletRezervasyon.getBiletTipi() == 0 ? getString(R.string.hesapli_bilet) : getString(biletRezervasyon.getBiletTipi() == 1 ? R.string.standart_bilet : R.string.esnek_bilet));
        tvVagonSira.setText(String.valueOf(biletRezervasyon.getVagonSiraNo()));
        tvKoltukNo.setText(biletRezervasyon.getKoltukNo());

        // A stored duration in minutes comes first; for example, 135 gives 2 hours and 15 minutes.
        // When it is zero, the text is computed from the departure and arrival times instead.
        if (biletRezervasyon.getSureDK() != 0) {
            int sure_saat = biletRezervasyon.getSureDK() / 60;
            int sure_dk = biletRezervasyon.getSureDK() % 60;
            tvSeyahatSuresi.setText(String.format(getString(R.string.saat_dakika_sure), sure_saat, sure_dk));
        } else {
            String hourMinText = DateTimeController.getHourMinDifference(hareketTarihi, varisTarihi, this);
            tvSeyahatSuresi.setText(hourMinText);
        }

        // Travel types 0 and 2 take the previous leg from the outbound map; every other type uses
        // the return map.
        if (biletRezervasyon.getSeyahatTur() == 0 || biletRezervasyon.getSeyahatTur() == 2)
            setBeklemeSuresi(gidisler, biletRezervasyon.getAktarmaSiraNo(), hareketTarihi, tvBeklemeSuresi);
        else
            setBeklemeSuresi(donusler, biletRezervasyon.getAktarmaSiraNo(), hareketTarihi, tvBeklemeSuresi);

        iv_info_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSeferDetaySorgulaService(biletRezervasyon);
            }
        });
    }

    // Shows the waiting time between the previous leg's arrival and this leg's departure
    private void setBeklemeSuresi(Map<Integer, BiletRezervasyon> seferler, int aktarmaSiraNo, Date hareketTarihi, TextView tvBeklemeSuresi) {
        // Acts only when the map holds at least two legs and this is not the first leg. The
        // previous leg is found under key aktarmaSiraNo - 1, so keys must be consecutive sequence
        // numbers. Example: leg 2 leaves at 14:30 and leg 1 arrived at 13:45, so dif is 2,700,000
        // ms, or 45 minutes.
        if (seferler != null && seferler.size() > 1 && aktarmaSiraNo > 0) {
            BiletRezervasyon biletRezervasyon = seferler.get(aktarmaSiraNo - 1);
            Date varisTarihi = DateTimeController.getDateLocale(biletRezervasyon.getVarisTarihi(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US);
            long dif = hareketTarihi.getTime() - varisTarihi.getTime();

            // With a zero gap nothing changes, so the view keeps the visibility given by the
            // layout.
            if (dif != 0) {
                tvBeklemeSuresi.setVisibility(View.VISIBLE);
                String message = String.format(getString(R.string.bekleme_suresi), DateTimeController.getHourMinuteShortText(dif, this));
                tvBeklemeSuresi.setText(message);
            }
        }
    }

    /**
     * Sets both the colour and the text for a ticket status. GECERLI and KONTROL_EDILDI share
     * green, the two refund states share tomato, and any other status gets empty text with the
     * current colour unchanged.
     */
    private void getBiletDurumText(Constant.BiletDurum statusType, TextView textView) {
        String statusText = "";
        if (statusType == Constant.BiletDurum.GECERLI) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.bluish_green));
            statusText = getString(R.string.GECERLI);
        } else if (statusType == Constant.BiletDurum.IADE_EDILDI) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.tomato));
            statusText = getString(R.string.IADE_EDILDI);
        } else if (statusType == Constant.BiletDurum.DEGISTIRILDI) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.mango));
            statusText = getString(R.string.DEGISTIRILDI);
        } else if (statusType == Constant.BiletDurum.ACIK_BILETE_CEVRILDI) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.cornflower));
            statusText = getString(R.string.ACIK_BILETE_CEVRILDI);
        } else if (statusType == Constant.BiletDurum.KONTROL_EDILDI) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.bluish_green));
            statusText = getString(R.string.KONTROL_EDILDI);
        } else if (statusType == Constant.BiletDurum.KURUMDAN_KAYNAKLI_IADE) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.tomato));
            statusText = getString(R.string.KURUMDAN_KAYNAKLI_IADE);
        }

        textView.setText(statusText);
    }

    /**
     * Reservation-status counterpart of getBiletDurumText. SATISA_CEVRILDI and
     * OPSIYON_SURESI_DOLDU are shown in green, and the cancel and refund states in tomato.
     * Unlisted states get empty text.
     */
    private void getRezervasyonDurumText(Constant.RezervasyonDurum statusType, TextView textView){
        String statusText = "";
        if(statusType == Constant.RezervasyonDurum.GECERLI){
            textView.setTextColor(ContextCompat.getColor(this, R.color.bluish_green));
            statusText = getString(R.string.GECERLI);
        }else if(statusType == Constant.RezervasyonDurum.IADE_EDILDI){
            textView.setTextColor(ContextCompat.getColor(this, R.color.tomato));
            statusText = getString(R.string.IADE_EDILDI);
        }else if(statusType == Constant.RezervasyonDurum.DEGISTIRILDI){
            textView.setTextColor(ContextCompat.getColor(this, R.color.mango));
            statusText = getString(R.string.DEGISTIRILDI);
        }else if(statusType == Constant.RezervasyonDurum.SATISA_CEVRILDI){
            textView.setTextColor(ContextCompat.getColor(this, R.color.bluish_green));
            statusText = getString(R.string.SATISA_CEVRILDI);
        }else if(statusType == Constant.RezervasyonDurum.OPSIYON_SURESI_DOLDU){
            textView.setTextColor(ContextCompat.getColor(this, R.color.bluish_green));
            statusText = getString(R.string.OPSIYON_SURESI_DOLDU);
        }else if(statusType == Constant.RezervasyonDurum.IPTAL_EDILDI){
            textView.setTextColor(ContextCompat.getColor(this, R.color.tomato));
            statusText = getString(R.string.IPTAL_EDILDI);
        }else if(statusType == Constant.RezervasyonDurum.KURUMDAN_KAYNAKLI_IADE){
            textView.setTextColor(ContextCompat.getColor(this, R.color.tomato));
            statusText = getString(R.string.KURUMDAN_KAYNAKLI_IADE);
        }

        textView.setText(statusText);
    }

    /**
     * Posts a stop-detail query for the leg's service (seferBaslikId) through the shared Volley
     * queue. The response listener turns the reply into a station list and opens the dialog.
     */
    public void callSeferDetaySorgulaService(BiletRezervasyon biletRezervasyon) {

        StringRequestWithPublicAuth seferDetaySorgulaRequest = new StringRequestWithPublicAuth(Request.Method.POST, "https://api.railway.example/WebServisWeb/rest/EybisRestApplication/seferDetaySorgula", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null reply is ignored, with no message.
                if (response == null)
                    return;

                try {
                    List<SeferDetay> seferDetayList = new ArrayList<>();
                    SeferDetay seferDetay;
                    JSONArray seferDetaySonucList = response.getJSONArray("seferDetaySonucList");

                    for (int i = 0; i < seferDetaySonucList.length(); i++) {
                        JSONObject seferDetayObj = seferDetaySonucList.getJSONObject(i);
                        // Only stops whose durum is the string "1" are kept; all others are
                        // skipped.
                        if (seferDetayObj.getString("durum").equals("1")) {
                            seferDetay = new SeferDetay();
                            // At every stop except the passenger's alighting station, the
                            // departure time is used when present. At the alighting station, or
                            // where no departure time exists, the arrival time is used. A missing
                            // varisSaati then throws and reaches the catch.
                            if(seferDetayObj.has("hareketSaati") && biletRezervasyon.getInisIstasyonId() != seferDetayObj.getLong("istasyonId"))
                                seferDetay.setHareketSaati(seferDetayObj.getString("hareketSaati"));
                            else
                                seferDetay.setHareketSaati(seferDetayObj.getString("varisSaati"));
                            seferDetay.setIstasyonAdi(seferDetayObj.getString("istasyonAdi"));
                            seferDetay.setIstasyonId(seferDetayObj.getLong("istasyonId"));
                            seferDetayList.add(seferDetay);
                        }
                    }
                    // The dialog opens even when no stop passed the filter, so it can show an
                    // empty list.
                    showIstasyonlarDialog(seferDetayList, biletRezervasyon);

                } catch (Exception e) {
                    // Any JSON failure shows the raw exception message in an error dialog.
                    DialogManager.showError(
                            TicketsDetayBarcodeActivity.this,
                            getString(R.string.title_error),
                            e.getMessage()
                    );
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, this) {

            // Built when Volley sends the request: channel code 3, the device detail object, the
            // language and the service id. A JSON failure returns an empty body instead of
            // throwing.
            @Override
            public byte[] getBody() throws AuthFailureError {

                try {

                    JSONObject jBody = new JSONObject();
                    jBody.put("kanalKodu", "3");
                    jBody.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    jBody.put("dil", Util.getDil());
                    jBody.put("seferId", biletRezervasyon.getSeferBaslikId());

                    String requestBody = jBody.toString();

                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                // Declares UTF-8, which matches the encoding used for the bytes in getBody.
                return "application/json; charset=utf-8";
            }

        };

        // Queued in the application-wide request queue under its own tag.
        MainApp.getInstance().addToRequestQueue(seferDetaySorgulaRequest, "KlSeferDetaySorgula");
    }

    /**
     * Bottom sheet listing the stops, headed by the train name and train number. The adapter also
     * receives the boarding and alighting station ids.
     */
    private void showIstasyonlarDialog(List<SeferDetay> seferDetayList, BiletRezervasyon rezervasyon) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.MyTransparentBottomSheetDialogTheme);
        // Removes the dialog's title bar so only the inflated layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because setContentView below attaches it to the dialog.
        View dialogView = inflater.inflate(R.layout.sefer_istasyonlar, null);

        TextView tvTrenAdi = dialogView.findViewById(R.id.tv_tren_adi);
        ImageView close_btn = dialogView.findViewById(R.id.close_btn);
        ListView istasyonListView = dialogView.findViewById(R.id.lv_istasyonlar);

        String trenAdi = rezervasyon.getTrenAdi() + " " + rezervasyon.getTrenNO();
        tvTrenAdi.setText(trenAdi);
        SeferIstasyonlarAdapter adapter = new SeferIstasyonlarAdapter(this, seferDetayList, rezervasyon.getBinisIstasyonId(), rezervasyon.getInisIstasyonId());
        istasyonListView.setAdapter(adapter);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }

}
