/*
 * Pages through a passenger's tickets, one page per barcode bitmap, showing the barcode together
 * with the passenger, route, times, fare, seat and ticket type of the reservation at the same
 * index in biletRezList. Pages are built in instantiateItem, added to the ViewPager's container
 * and returned as their own key, which isViewFromObject checks by identity and destroyItem
 * removes. Left and right arrows move the shared ViewPager by one page. Building the last page
 * stops the progress indicator shown over the fragment's window. It also answers CardAdapter
 * queries.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.fragment.BarcodeFragment;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.utility.CardAdapter;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class BarcodePagerAdapter extends PagerAdapter implements CardAdapter {

    private final Context mContext;
    private final BarcodeFragment barcodeFragment;
    private final List<BiletRez> biletRezList;
    /**
     * Decides the page count. biletRezList is read at the same positions, so the two lists must be
     * parallel and of equal length.
     */
    private final List<Bitmap> imageViewList;
    private final Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap;
    private final Map<String, Map<Integer, BiletRezervasyon>> donusTripMap;
    private final ProgressBar progressBar;
    private final ViewPager mViewPager;
    private List<CardView> mViews;
    private final LayoutInflater inflater;
    /**
     * Overwritten by each instantiateItem call, so these hold the views of the most recently built
     * page, not of the current one.
     */
    private ImageView barcode;
    private ImageView ivLeft;
    private ImageView ivRight;
    private float mBaseElevation;
    private String[] aztecStringArray;

    public BarcodePagerAdapter(Context context,
                               List<Bitmap> imageViewList,
                               List<BiletRez> biletRezList,
                               Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap,
                               Map<String, Map<Integer, BiletRezervasyon>> donusTripMap,
                               BarcodeFragment barcodeFragment,
                               ProgressBar progressBar,
                               ViewPager viewPager) {
        this.mContext = context;
        this.imageViewList = imageViewList;
        this.biletRezList = biletRezList;
        this.gidisTripMap = gidisTripMap;
        this.donusTripMap = donusTripMap;
        this.barcodeFragment = barcodeFragment;
        this.progressBar = progressBar;
        this.mViewPager = viewPager;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imageViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated without a parent and added to the container explicitly further down.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.image_view_barcode, null);

        barcode = view.findViewById(R.id.barcode);
        ivLeft = view.findViewById(R.id.iv_left);
        ivRight = view.findViewById(R.id.iv_right);

        // With a single ticket neither arrow is shown. Otherwise the first page hides the left
        // arrow and the last hides the right; e.g. with three tickets, index 1 keeps both.
        if (biletRezList.size() == 1) {
            ivLeft.setVisibility(View.GONE);
            ivRight.setVisibility(View.GONE);
        } else {
            if (position == 0) {
                ivLeft.setVisibility(View.GONE);
            }

            if (position == biletRezList.size() - 1) {
                ivRight.setVisibility(View.GONE);
            }
        }

        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the page's own index, so these taps move exactly one page from the
                // page that holds the arrow.
                mViewPager.setCurrentItem(position - 1);
            }
        });

        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(position + 1);
            }
        });

        Bitmap bitmap = imageViewList.get(position);

        barcode.setImageBitmap(bitmap);

        BiletRez biletRez = biletRezList.get(position);

        TextView yolcuAdi = view.findViewById(R.id.yolcu_adi);
        TextView cikisVaris = view.findViewById(R.id.cikis_varis);
        TextView cost = view.findViewById(R.id.cost);
        TextView from = view.findViewById(R.id.from);
        TextView fromDate = view.findViewById(R.id.from_date);
        TextView to = view.findViewById(R.id.to);
        TextView toDate = view.findViewById(R.id.to_date);
        TextView fareSexInfo = view.findViewById(R.id.fare_sex_info);
        TextView duration = view.findViewById(R.id.duration);
        TextView ticketType = view.findViewById(R.id.ticket_type);
        TextView optionDate = view.findViewById(R.id.option_date);
        TextView ticketNo = view.findViewById(R.id.ticket_no);
        TextView seatNo = view.findViewById(R.id.seat_no);
        TextView vagonSequence = view.findViewById(R.id.vagon_sequence);
        TextView ticketNoLabelTxt = view.findViewById(R.id.ticket_no_label);
        TextView sequenceBarcode = view.findViewById(R.id.sequence_barcode);

        // All displayed ticket details come from this nested reservation object; only the ticket
        // number comes from the summary.
        BiletRezervasyon biletRezervasyonWSDVO = biletRez.biletRezYerBilgileri.biletWSDVO;

        ticketNoLabelTxt.setText(mContext.getString(R.string.bilet_no));
        ticketNo.setText(biletRez.biletRezOzeti.biletNO);

        yolcuAdi.setText(biletRezervasyonWSDVO.getAd() + " " + biletRezervasyonWSDVO.getSoyad());
        // A missing boarding station becomes empty text, leaving the line as " - " followed by the
        // arrival station.
        cikisVaris.setText((null != biletRezervasyonWSDVO.getBinisIstAd() ? biletRezervasyonWSDVO.getBinisIstAd() : "") + " - " + biletRezervasyonWSDVO.getInisIstAd());
        // Two decimals with grouping in the default locale, e.g. 1234.5 shows as 1,234.50 under an
        // English locale.
        cost.setText(String.format("%1$,.2f", biletRezervasyonWSDVO.getUcret()));
        from.setText(biletRezervasyonWSDVO.getBinisIstAd());
        to.setText(biletRezervasyonWSDVO.getInisIstAd());
        // The timestamp text is parsed with US month names and AM/PM markers whatever the device
        // locale. It is then re-rendered as day, full month and 24-hour time.
        fromDate.setText(DateTimeController.getDateText(DateTimeController.getDateLocale(biletRezervasyonWSDVO.getHareketTarihi(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US), "dd MMMM HH:mm"));
        toDate.setText(DateTimeController.getDateText(DateTimeController.getDateLocale(biletRezervasyonWSDVO.getVarisTarihi(), "MMM dd, yyyy hh:mm:ss aaa", Locale.US), "dd MMMM HH:mm"));

        // Gender code E, in either case, gives the male label; any other value gives the female
        // label.
        fareSexInfo.setText((biletRezervasyonWSDVO.getCinsiyet().equalsIgnoreCase("E") ? mContext.getString(R.string.erkek) : mContext.getString(R.string.kadin)) + " / " + biletRezervasyonWSDVO.getTarifeAdi());
        String ticketTypeTxt = "";
        // Types 0 and 1 have their own labels; every other value falls to the flexible-ticket
        // label.
        if (biletRezervasyonWSDVO.getBiletTipi() == 0) {
            ticketTypeTxt = mContext.getString(R.string.hesapli_bilet);
        } else if (biletRezervasyonWSDVO.getBiletTipi() == 1) {
            ticketTypeTxt = mContext.getString(R.string.standart_bilet);
        } else {
            ticketTypeTxt = mContext.getString(R.string.esnek_bilet);
        }
        ticketType.setText(ticketTypeTxt);
        vagonSequence.setText(String.valueOf(biletRezervasyonWSDVO.getVagonSiraNo()));
        seatNo.setText(biletRezervasyonWSDVO.getKoltukNo());
        // Shown 1-based. indexOf returns the first equal entry, so this equals position + 1 unless
        // an earlier entry is equal to this one.
        sequenceBarcode.setText(String.valueOf(biletRezList.indexOf(biletRez) + 1));
        // Minutes are split into hours and minutes, e.g. 135 gives 2 and 15. A zero duration
        // leaves the layout's text in place.
        if (biletRezervasyonWSDVO.getSureDK() != 0) {
            int hour = biletRezervasyonWSDVO.getSureDK() / 60;
            int minute = biletRezervasyonWSDVO.getSureDK() % 60;
            duration.setText(String.format(mContext.getString(R.string.saat_dakika_sure), hour, minute));
        }

        container.addView(view);

        // Progress stops when the last page is built. BarcodeFragment keeps every page alive, so
        // all pages, the last one too, are built in the first layout.
        if (position == biletRezList.size() - 1) {
            // getActivity must be non-null here, so the fragment has to be attached when the last
            // page is built.
            Util.stopProcessView(progressBar, barcodeFragment.getActivity().getWindow());
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the view that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }
}
