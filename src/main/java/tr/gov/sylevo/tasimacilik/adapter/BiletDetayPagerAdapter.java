/*
 * Builds one swipeable card per BiletRez in a ViewPager, using the ticket layout when isBilet is
 * true and the reservation layout otherwise. instantiateItem inflates a page and hands it to bind,
 * which fills the card from the ticket's biletWSDVO or the reservation's rezervasyonWSDVO and
 * attaches the click handlers. The pages share selectedBiletRezMap, keyed by page position, which
 * the owning fragment reads through getSelectedBilet and setSelectedCost. mViews holds the live
 * CardViews for the CardAdapter contract. Tapping the info row posts a trip-detail request, then
 * shows the returned stations in a bottom sheet.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.fragment.TicketsDetayBarcodeActivity;
import tr.gov.sylevo.tasimacilik.fragment.TicketsDetayFragment;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.model.SeferDetay;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.utility.CardAdapter;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class BiletDetayPagerAdapter extends PagerAdapter implements CardAdapter {
    /**
     * Maps a page position to its BiletRez for each card the user has checked. Only cards whose
     * status text is GECERLI can be added. bind reads this map to restore the checkbox whenever a
     * page is rebuilt.
     */
    public Map<Integer, BiletRez> selectedBiletRezMap;
    public int selectedGroupPosition = -1;
    private final Context _context;
    /**
     * Must hold at least one element, because the constructor reads the PNR from element 0; an
     * empty list throws IndexOutOfBoundsException.
     */
    private final List<BiletRez> biletRezList;
    /**
     * Always the same size as biletRezList. A slot holds a card only while its page is
     * instantiated, so getCardViewAt can return null.
     */
    private List<CardView> mViews;
    /**
     * Stays 0 until the first card is inflated, then holds that card's elevation.
     */
    private float mBaseElevation;
    /**
     * Indexed by page position and read only for tickets, so it needs an entry for every ticket
     * position.
     */
    private final List<Bitmap> imageViewList;
    /**
     * Legs keyed by transfer sequence number; setBeklemeSuresi looks up the previous leg under
     * aktarmaSiraNo - 1.
     */
    private final Map<Integer, BiletRezervasyon> gidisler;
    private final Map<Integer, BiletRezervasyon> donusler;
    private final boolean isBilet;
    private final TicketsDetayFragment ticketsDetayFragment;
    private final ProgressBar progressBar;
    private final boolean editMode;
    private final boolean iadeMethod = false;
    private final String pnrNumber;
    private TextView durum;
    private TextView selectedChildViewsTV;

    public BiletDetayPagerAdapter(Context context, List<BiletRez> biletRezList, List<Bitmap> imageViewList, boolean isBilet,
                                  Map<Integer, BiletRezervasyon> gidisler, Map<Integer, BiletRezervasyon> donusler,
                                  ProgressBar progressBar, boolean editMode, TicketsDetayFragment ticketsDetayFragment) {
        this._context = context;
        this.biletRezList = biletRezList;
        // All pages show and copy this single PNR, taken from the first booking.
        this.pnrNumber = biletRezList.get(0).biletRezOzeti.pnrNO;
        this.imageViewList = imageViewList;
        this.gidisler = gidisler;
        this.donusler = donusler;
        this.isBilet = isBilet;
        this.ticketsDetayFragment = ticketsDetayFragment;
        this.progressBar = progressBar;
        this.editMode = editMode;
        this.selectedBiletRezMap = new HashMap<>();
        mViews = new ArrayList<>();

        // Pre-filling with nulls lets instantiateItem and destroyItem call set at any position in
        // any order; ArrayList.set on an empty list would throw.
        for (int i = 0; i < biletRezList.size(); i++) {
            mViews.add(null);
        }
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return biletRezList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == o;
    }

    // notifyDataSetChanged rebuilds every page, so a changed status shows on its card.
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        if (isBilet)
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.bilet_item_detay, container, false);
        else
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.bilet_rezervasyon_item_detay, container, false);
        // The page must be attached to the container before it is returned, as the PagerAdapter
        // contract requires.
        container.addView(view);

        bind(biletRezList.get(position), view, position);
        CardView cardView = view.findViewById(R.id.cardView);

        // The first inflated card fixes the base elevation. If that card's elevation is 0, the
        // check simply runs again on the next page.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        // Leaves headroom for CardAdapter elevation changes: a base of 4 gives a maximum of 32.
        cardView.setMaxCardElevation(mBaseElevation * 8.0F);
        mViews.set(position, cardView);


        // The shared progress view is stopped when the last position is instantiated. Because
        // every page is rebuilt, this also runs each time that page is recreated.
        if (position == biletRezList.size() - 1) {
            Util.stopProcessView(progressBar, ticketsDetayFragment.getActivity().getWindow());
        }

        return view;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Clearing the slot makes getCardViewAt return null for pages the pager has discarded.
        mViews.set(position, null);
    }

    /**
     * Fills every field of one card from either the ticket or the reservation record and wires its
     * checkbox, info, barcode and copy handlers. childPosition is both the bitmap index and the
     * selection key.
     */
    private void bind(final BiletRez biletRez, View view, final int childPosition) {
        TextView yolcuAdi, cikisVaris, cost, fromDate, toDate, fareSexInfo, duration, ticketType, biletTarihiTxt,
                optionDate, ticketNo, seatNo, vagonSequence, tvBeklemeSuresi, status, pnrNo;
        ImageView barcodeView;
        final CheckBox ivCheckBox;
        LinearLayout ivCheckRl, ivInfoLl, copyPnr;
        ivCheckRl = view.findViewById(R.id.iv_check_rl);
        ivCheckBox = view.findViewById(R.id.iv_check);
        barcodeView = view.findViewById(R.id.barcode);
        yolcuAdi = view.findViewById(R.id.yolcu_adi);
        cikisVaris = view.findViewById(R.id.cikis_varis);
        tvBeklemeSuresi = view.findViewById(R.id.tvBeklemeSuresi);
        cost = view.findViewById(R.id.cost);
        fromDate = view.findViewById(R.id.from_date);
        toDate = view.findViewById(R.id.to_date);
        fareSexInfo = view.findViewById(R.id.fare_sex_info);
        duration = view.findViewById(R.id.duration);
        ticketType = view.findViewById(R.id.ticket_type);
        biletTarihiTxt = view.findViewById(R.id.bilet_tarihi_txt);
        optionDate = view.findViewById(R.id.option_date);
        ticketNo = view.findViewById(R.id.ticket_no);
        seatNo = view.findViewById(R.id.seat_no);
        vagonSequence = view.findViewById(R.id.vagon_sequence);
        status = view.findViewById(R.id.status);
        ivInfoLl = view.findViewById(R.id.iv_info_ll);
        pnrNo = view.findViewById(R.id.pnr_no);
        copyPnr = view.findViewById(R.id.copy_pnr);

        // Outside edit mode the selection row is hidden, so no card can be checked.
        if (!editMode)
            ivCheckRl.setVisibility(View.GONE);

        BiletRezervasyon biletRezervasyon = null;
        if (isBilet) {
            Bitmap bmp = imageViewList.get(childPosition);
            barcodeView.setImageBitmap(bmp);
            biletRezervasyon = biletRez.biletRezYerBilgileri.biletWSDVO;
            ticketNo.setText(biletRez.biletRezOzeti.biletNO);
            String biletTarihi = biletRezervasyon.getHareketTarihi();
            // Server times arrive in the pattern "MMM dd, yyyy hh:mm:ss aaa" with US month names
            // and AM/PM. They are reformatted as day, full month name and 24-hour time.
            Date bilTarihiDate = DateTimeController.getDateLocale(biletTarihi, "MMM dd, yyyy hh:mm:ss aaa", Locale.US);
            biletTarihi = DateTimeController.getDateText(bilTarihiDate, "dd MMMM, HH:mm");
            biletTarihiTxt.setText(_context.getResources().getString(R.string.bilet_tarhi));
            optionDate.setText(biletTarihi);
            // The numeric status is used as an ordinal into BiletDurum; a value outside the enum's
            // range throws ArrayIndexOutOfBoundsException.
            Constant.BiletDurum biletDurum = Constant.BiletDurum.values()[biletRezervasyon.getStatu()];
            getBiletDurumText(biletDurum, status);
        } else {
            barcodeView.setVisibility(View.GONE);
            biletRezervasyon = biletRez.biletRezYerBilgileri.rezervasyonWSDVO;
            biletTarihiTxt.setText(_context.getResources().getString(R.string.opsiyon_tarihi));
            // The raw option time is shown first and replaced by the reformatted text only when it
            // is non-null.
            String opsiyonTarihi = biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getOpsiyonTarihSaat();
            optionDate.setText(opsiyonTarihi);
            ticketNo.setText(biletRez.biletRezOzeti.rezNO);
            if (opsiyonTarihi != null) {
                Date bilTarihiDate = DateTimeController.getDateLocale(opsiyonTarihi, "MMM dd, yyyy hh:mm:ss aaa", Locale.US);
                opsiyonTarihi = DateTimeController.getDateText(bilTarihiDate, "dd MMMM HH:mm");
                optionDate.setText(opsiyonTarihi);
            }

            // Same ordinal lookup as for tickets, but into RezervasyonDurum.
            Constant.RezervasyonDurum rezervasyonDurum = Constant.RezervasyonDurum.values()[biletRezervasyon.getStatu()];
            getRezervasyonDurumText(rezervasyonDurum, status);
        }

        pnrNo.setText(String.format(_context.getString(R.string.pnr_no), pnrNumber));

        // Screen readers spell the numbers out character by character
        String biletNo = ticketNo.getText().toString();
        // Reads back the text just set, so this applies to the ticket number or the reservation
        // number. Each character is followed by a non-breaking space and a comma: "AB1" becomes
        // "A, B, 1, " with a pause between characters.
        StringBuilder numberBuilder = new StringBuilder();

        for (int i = 0; i < biletNo.length(); i++) {
            numberBuilder.append(biletNo.charAt(i));
            numberBuilder.append("\u00A0, ");
        }
        ticketNo.setContentDescription(numberBuilder);


        StringBuilder pnr = new StringBuilder();
        String pnrNoText = pnrNumber;
        // A fixed spoken prefix read before the PNR characters, which then follow the same
        // per-character pattern as the ticket number.
        String pnrNoCharset = "PE\u00A0, NE\u00A0, RE\u00A0, No\u00A0, ";

        pnr.append(pnrNoCharset);
        for (int i = 0; i < pnrNoText.length(); i++) {
            pnr.append(pnrNoText.charAt(i));
            pnr.append("\u00A0, ");
        }
        pnrNo.setContentDescription(pnr);

        // Every field below comes from whichever record the branch above picked, so both layouts
        // must contain all these view ids.
        yolcuAdi.setText(biletRezervasyon.getAd() + " " + biletRezervasyon.getSoyad());
        cikisVaris.setText(biletRezervasyon.getTrenAdi());
        // Two decimals with grouping in the default locale: 1234.5 shows as "1,234.50" under an
        // English locale and "1.234,50" under a Turkish one.
        cost.setText(String.format("%1$,.2f", biletRezervasyon.getUcret()));

        Date hareketDate = DateTimeController.getDateLocale(biletRezervasyon.getHareketTarihi(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US);

        fromDate.setText(DateTimeController.getDateText(hareketDate, "HH:mm") + "-" + biletRezervasyon.getBinisIstAd());

        Date varisDate = DateTimeController.getDateLocale(biletRezervasyon.getVarisTarihi(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US);
        toDate.setText(DateTimeController.getDateText(varisDate, "HH:mm") + "-" + biletRezervasyon.getInisIstAd());

        // Only "E", in any case, selects the erkek string; every other value selects kadin. The
        // tariff name is appended after a slash.
        fareSexInfo.setText((biletRezervasyon.getCinsiyet().equalsIgnoreCase("E") ? _context.getString(R.string.erkek) : _context.getString(R.string.kadin)) + " / " + biletRezervasyon.getTarifeAdi());

        String biletTipiText;
        // Ticket type 0 and 1 have their own strings; any other value, negative included, shows
        // the esnek text.
        if (biletRezervasyon.getBiletTipi() == 0) {
            biletTipiText = _context.getString(R.string.hesapli_bilet);
        } else if (biletRezervasyon.getBiletTipi() == 1) {
            biletTipiText = _context.getString(R.string.standart_bilet);
        } else {
            biletTipiText = _context.getString(R.string.esnek_bilet);
        }

        ticketType.setText(biletTipiText);
        vagonSequence.setText(String.valueOf(biletRezervasyon.getVagonSiraNo()));
        seatNo.setText(biletRezervasyon.getKoltukNo());

        // A stored duration in minutes wins: 135 gives 2 hours and 15 minutes. Zero falls back to
        // the gap between departure and arrival times.
        if (biletRezervasyon.getSureDK() != 0) {
            int saat = biletRezervasyon.getSureDK() / 60;
            int dakika = biletRezervasyon.getSureDK() % 60;
            duration.setText(String.format(_context.getString(R.string.saat_dakika_sure), saat, dakika));
        } else
            duration.setText(DateTimeController.getHourMinDifference(hareketDate, varisDate, _context));

        // Travel types 0 and 2 take the waiting time from the outbound legs; every other type uses
        // the return legs.
        if (biletRezervasyon.getSeyahatTur() == 0 || biletRezervasyon.getSeyahatTur() == 2)
            setBeklemeSuresi(gidisler, biletRezervasyon.getAktarmaSiraNo(), hareketDate, tvBeklemeSuresi);
        else
            setBeklemeSuresi(donusler, biletRezervasyon.getAktarmaSiraNo(), hareketDate, tvBeklemeSuresi);


        // Pages are recreated on every notifyDataSetChanged, so the checkbox state must come from
        // the map rather than from the old view.
        boolean state = selectedBiletRezMap.containsKey(new Integer(childPosition));
        ivCheckBox.setChecked(state);

        // A final copy so the anonymous click listener can capture the record chosen above.
        final BiletRezervasyon biletRezervasyon2 = biletRezervasyon;
        ivInfoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSeferDetaySorgulaService(biletRezervasyon2);
            }
        });

        // Runs on every bind, so the fragment's selected total is recomputed whenever any page is
        // rebuilt.
        ticketsDetayFragment.setSelectedCost();

        ivCheckRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Compares the displayed status text with the GECERLI string, which both status
                // methods use, so the rule covers tickets and reservations alike.
                if (status.getText().toString().equals(_context.getString(R.string.GECERLI))) {
                    // Toggles the selection: a second tap on a checked card removes it. The
                    // fragment total is refreshed after either change.
                    if (selectedBiletRezMap.containsKey(new Integer(childPosition))) {
                        selectedBiletRezMap.remove(new Integer(childPosition));
                        ivCheckBox.setChecked(false);
                    } else {
                        selectedBiletRezMap.put(new Integer(childPosition), biletRez);
                        ivCheckBox.setChecked(true);
                    }

                    ticketsDetayFragment.setSelectedCost();
                } else
                    Toast.makeText(_context, _context.getString(R.string.islem_icin_gecerli_olması_gerekir), Toast.LENGTH_LONG).show();

            }

        });

        // For reservations the barcode view is GONE and receives no taps, so this handler's bitmap
        // lookup runs only for tickets.
        barcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen receives the same booking, bitmap, leg maps and flags this
                // adapter was built with, so it can render the same card.
                Intent intent = new Intent(_context, TicketsDetayBarcodeActivity.class);
                intent.putExtra("biletRez", biletRez);
                intent.putExtra("barcodeBitmap", imageViewList.get(childPosition));
                intent.putExtra("isBilet", isBilet);
                intent.putExtra("gidisler", (Serializable) gidisler);
                intent.putExtra("donusler", (Serializable) donusler);
                intent.putExtra("editMode", editMode);
                _context.startActivity(intent);

            }

        });

        // Copies the booking-wide PNR, not the per-card ticket number.
        copyPnr.setOnClickListener(v -> copyTextToClipboard(pnrNumber));
    }

    private void copyTextToClipboard(String textToCopy) {
        ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed; the clip text is the PNR.
        ClipData clip = ClipData.newPlainText("Copied Text", textToCopy);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(_context, _context.getString(R.string.pnr_kopyalandı), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the wait between the previous leg's arrival and this leg's departure. It returns early
     * for a missing map, a map with one leg or fewer, or the first leg (sequence 0 or less),
     * leaving the view at its layout visibility.
     */
    private void setBeklemeSuresi(Map<Integer, BiletRezervasyon> mapList, int aktarmaSiraNo, Date hareketTarihi, TextView tvBeklemeSuresi) {
        if (mapList == null || mapList.size() <= 1 || aktarmaSiraNo <= 0)
            return;

        // The map must hold the previous sequence number; a missing key gives null and the next
        // line throws.
        BiletRezervasyon biletRezervasyon = mapList.get(aktarmaSiraNo - 1);
        Date varisTarihi = DateTimeController.getDateLocale(biletRezervasyon.getVarisTarihi(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US);
        // Difference in milliseconds: an arrival at 10:20 and a departure at 11:05 give 2,700,000,
        // which is formatted as a 45-minute wait. A zero gap hides nothing and shows nothing.
        long fark = hareketTarihi.getTime() - varisTarihi.getTime();
        if (fark == 0)
            return;

        tvBeklemeSuresi.setVisibility(View.VISIBLE);
        tvBeklemeSuresi.setText(String.format(_context.getString(R.string.bekleme_suresi), DateTimeController.getHourMinuteShortText(fark, _context)));
    }

    /**
     * Sets both colour and text for the six listed ticket statuses. Any other value leaves the
     * text empty and the colour unchanged.
     */
    private void getBiletDurumText(Constant.BiletDurum biletDurum, TextView statusTV) {
        String biletDurumText = "";
        if (biletDurum == Constant.BiletDurum.GECERLI) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.bluish_green));
            biletDurumText = _context.getString(R.string.GECERLI);
        } else if (biletDurum == Constant.BiletDurum.IADE_EDILDI) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.tomato));
            biletDurumText = _context.getString(R.string.IADE_EDILDI);
        } else if (biletDurum == Constant.BiletDurum.DEGISTIRILDI) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.mango));
            biletDurumText = _context.getString(R.string.DEGISTIRILDI);
        } else if (biletDurum == Constant.BiletDurum.ACIK_BILETE_CEVRILDI) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.cornflower));
            biletDurumText = _context.getString(R.string.ACIK_BILETE_CEVRILDI);
        } else if (biletDurum == Constant.BiletDurum.KONTROL_EDILDI) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.bluish_green));
            biletDurumText = _context.getString(R.string.KONTROL_EDILDI);
        } else if (biletDurum == Constant.BiletDurum.KURUMDAN_KAYNAKLI_IADE) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.tomato));
            biletDurumText = _context.getString(R.string.KURUMDAN_KAYNAKLI_IADE);
        }

        statusTV.setText(biletDurumText);
    }

    /**
     * Same mapping for reservations. SATISA_CEVRILDI and OPSIYON_SURESI_DOLDU share the GECERLI
     * colour; unlisted values leave the text empty.
     */
    private void getRezervasyonDurumText(Constant.RezervasyonDurum rezervasyonDurum, TextView statusTV) {
        String rezervasyonDurumText = "";
        if (rezervasyonDurum == Constant.RezervasyonDurum.GECERLI) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.bluish_green));
            rezervasyonDurumText = _context.getString(R.string.GECERLI);
        } else if (rezervasyonDurum == Constant.RezervasyonDurum.IADE_EDILDI) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.tomato));
            rezervasyonDurumText = _context.getString(R.string.IADE_EDILDI);
        } else if (rezervasyonDurum == Constant.RezervasyonDurum.DEGISTIRILDI) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.mango));
            rezervasyonDurumText = _context.getString(R.string.DEGISTIRILDI);
        } else if (rezervasyonDurum == Constant.RezervasyonDurum.SATISA_CEVRILDI) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.bluish_green));
            rezervasyonDurumText = _context.getString(R.string.SATISA_CEVRILDI);
        } else if (rezervasyonDurum == Constant.RezervasyonDurum.OPSIYON_SURESI_DOLDU) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.bluish_green));
            rezervasyonDurumText = _context.getString(R.string.OPSIYON_SURESI_DOLDU);
        } else if (rezervasyonDurum == Constant.RezervasyonDurum.IPTAL_EDILDI) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.tomato));
            rezervasyonDurumText = _context.getString(R.string.IPTAL_EDILDI);
        } else if (rezervasyonDurum == Constant.RezervasyonDurum.KURUMDAN_KAYNAKLI_IADE) {
            statusTV.setTextColor(ContextCompat.getColor(_context, R.color.tomato));
            rezervasyonDurumText = _context.getString(R.string.KURUMDAN_KAYNAKLI_IADE);
        }

        statusTV.setText(rezervasyonDurumText);
    }

    /**
     * Posts the trip id, channel code, device details and language as JSON. On success it builds
     * the list of stops and opens the station sheet for the given record.
     */
    public void callSeferDetaySorgulaService(final BiletRezervasyon biletRezervasyon) {
        // istasyonlari al
        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST,
                "https://api.example/WebServisWeb/rest/EybisRestApplication/seferDetaySorgula",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response is ignored, so no sheet is shown.
                        if (response == null) return;
                        try {
                            List<SeferDetay> seferDetayList = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("seferDetaySonucList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectTemp = jsonArray.getJSONObject(i);
                                // Only entries whose durum is the string "1" become stops; the
                                // others are dropped.
                                if (jsonObjectTemp.getString("durum").equals("1")) {
                                    SeferDetay seferDetay = new SeferDetay();
                                    // The passenger's alighting station, and any stop without
                                    // hareketSaati, show the arrival time instead of the departure
                                    // time.
                                    if (jsonObjectTemp.has("hareketSaati") && biletRezervasyon.getInisIstasyonId() != jsonObjectTemp.getLong("istasyonId")) {
                                        seferDetay.setHareketSaati(jsonObjectTemp.getString("hareketSaati"));
                                    } else {
                                        seferDetay.setHareketSaati(jsonObjectTemp.getString("varisSaati"));
                                    }
                                    seferDetay.setIstasyonAdi(jsonObjectTemp.getString("istasyonAdi"));
                                    seferDetay.setIstasyonId(jsonObjectTemp.getLong("istasyonId"));
                                    seferDetayList.add(seferDetay);
                                }
                            }

                            showIstasyonlarDialog(seferDetayList, biletRezervasyon);

                        } catch (Exception ex) {
                            DialogManager.showError(_context, _context.getString(R.string.title_error), ex.getMessage());
                            ex.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, _context) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject params = null;
                try {
                    params = new JSONObject();
                    params.put("kanalKodu", "3");
                    params.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    params.put("dil", Util.getDil());
                    params.put("seferId", biletRezervasyon.getSeferBaslikId());
                    String requestBody = params.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";

            }
        };

        // Adding String request to request queue
        MainApp.getInstance().addToRequestQueue(request, "KlSeferDetaySorgula");
    }

    /**
     * Shows the stop list in a bottom sheet titled with the train name and number. The adapter
     * also receives the boarding and alighting station ids.
     */
    private void showIstasyonlarDialog(List<SeferDetay> list, BiletRezervasyon biletRezervasyon) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(_context, R.style.MyTransparentBottomSheetDialogTheme);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent because setContentView attaches the view to the dialog below.
        View view = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sefer_istasyonlar, null);
        TextView trenAdiTv = view.findViewById(R.id.tv_tren_adi);
        ImageView closeBtn = view.findViewById(R.id.close_btn);
        ListView lvIstasyonlar = view.findViewById(R.id.lv_istasyonlar);

        trenAdiTv.setText(biletRezervasyon.getTrenAdi() + " " + biletRezervasyon.getTrenNO());
        SeferIstasyonlarAdapter seferIstasyonlarAdapter = new SeferIstasyonlarAdapter(_context, list,
                biletRezervasyon.getBinisIstasyonId(), biletRezervasyon.getInisIstasyonId());

        lvIstasyonlar.setAdapter(seferIstasyonlarAdapter);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }


    /**
     * Returns the live map rather than a copy, so changes made by the caller alter the adapter's
     * selection.
     */
    public Map<Integer, BiletRez> getSelectedBilet() {
        return selectedBiletRezMap;
    }

    /**
     * Checkboxes already on screen keep their state until their pages are rebuilt, for example by
     * notifyDataSetChanged.
     */
    public void clearselectedBiletRezMap() {
        this.selectedBiletRezMap.clear();
    }
}
