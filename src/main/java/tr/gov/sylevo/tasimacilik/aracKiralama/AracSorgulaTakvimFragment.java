/*
 * Shows a range-selection calendar covering the period from now to two months ahead, and writes
 * the chosen pickup date, dropoff date and day count into the shared
 * AracKiralaActivity.carRentalListSearch. After each selection, setView redraws the three labels
 * from that shared object, so the labels always reflect the request rather than local state. The
 * fragment must be hosted by AracKiralaActivity, which creates that request in its onCreate.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.LocationModel;
import tr.gov.sylevo.tasimacilik.calendardatepicker.CalendarPickerView;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;

public class AracSorgulaTakvimFragment extends Fragment implements Backpressedlistener {

    private AracKiralaActivity myActivity;

    private Animation bottomUpAppear, bottomUpDisappear, upDownAppear, upDownDisappear, fadeIn, blinking;

    private View fragmentView;

    private List<LocationModel> locationModelList = new ArrayList<>();

    private TextView alisTarihi, alisSaati, birakisTarihi, birakisSaati, gunSayisi;

    private Calendar nextYear, lastYear;
    private JSONObject seferSorgulamaRaw;
    private ProgressBar progressBar;

    private CalendarPickerView dayPickerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.arac_kirala_calendar, container, false);

        fragmentView = v;

        // The cast requires the host to be AracKiralaActivity; any other host throws
        // ClassCastException here.
        myActivity = (AracKiralaActivity) getActivity();

        bottomUpAppear = AnimationUtils.loadAnimation(myActivity, R.anim.bottom_up_appear);
        bottomUpDisappear = AnimationUtils.loadAnimation(myActivity, R.anim.bottom_up_disappear);
        upDownAppear = AnimationUtils.loadAnimation(myActivity, R.anim.up_down_appear);
        upDownDisappear = AnimationUtils.loadAnimation(myActivity, R.anim.up_down_disappear);
        fadeIn = AnimationUtils.loadAnimation(myActivity, R.anim.fade_in);
        blinking = AnimationUtils.loadAnimation(myActivity, R.anim.blinking);

        alisTarihi = v.findViewById(R.id.alis_tarihi);
        alisSaati = v.findViewById(R.id.alis_saati);
        birakisTarihi = v.findViewById(R.id.birakis_tarihi);
        birakisSaati = v.findViewById(R.id.birakis_saati);
        gunSayisi = v.findViewById(R.id.gun_sayisi);

        dayPickerView = v.findViewById(R.id.calendar_view);

        // Despite its name, nextYear holds the current time plus two months, and lastYear holds
        // the current time; together they bound the dates that can be selected.
        nextYear = Calendar.getInstance();
        nextYear.add(Calendar.MONTH, 2);
        lastYear = Calendar.getInstance();

        // RANGE mode lets the user pick a start date and an end date; the pattern formats each
        // month header.
        dayPickerView
                .init(lastYear.getTime(), nextYear.getTime(),
                        new SimpleDateFormat("MMMM yyyy", Locale.getDefault()))
                .inMode(CalendarPickerView.SelectionMode.RANGE);

        // Draws the labels from whatever the shared request already holds, before any date is
        // tapped.
        setView();






        dayPickerView.scrollToDate(new Date());

        dayPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(Date date) {

                Date alisTarihi, birakisTarihi;
                List<Date> dates;

                alisTarihi = dayPickerView.getSelectedFirstDate();
                birakisTarihi = dayPickerView.getSelectedLastDate();
                dates = dayPickerView.getSelectedDates();

                // The pickup is rewritten on every tap: "yyyy-MM-dd" for the request and the
                // day-name pattern for display.
                AracKiralaActivity.carRentalListSearch.pickupDate= DateTimeController.getDateText(alisTarihi,"yyyy-MM-dd");
                AracKiralaActivity.carRentalListSearch.pickupDay= DateTimeController.getDateText(alisTarihi, "dd MMMMM EEEEE ");

                // More than one selected date means a range was chosen. The millisecond gap is
                // truncated to whole days, so a pickup on the 10th at 00:00 and a dropoff on the
                // 13th at 00:00 give 259,200,000 ms, which is 3 days.
                if (dates.size() > 1) {
                    AracKiralaActivity.carRentalListSearch.dropoffDate = DateTimeController.getDateText(birakisTarihi, "yyyy-MM-dd");
                    AracKiralaActivity.carRentalListSearch.dropoffDay = DateTimeController.getDateText(birakisTarihi, "dd MMMMM EEEEE ");

                    long diff = birakisTarihi.getTime() - alisTarihi.getTime();
                    AracKiralaActivity.carRentalListSearch.gunSayisi = (int) TimeUnit.MILLISECONDS.toDays(diff);

                } else {
                    // A single date clears the dropoff, and the -1 day count makes setView show
                    // "-".
                    AracKiralaActivity.carRentalListSearch.dropoffDate = "";
                    AracKiralaActivity.carRentalListSearch.dropoffDay = "";

                    AracKiralaActivity.carRentalListSearch.gunSayisi = -1;
                }


                setView();
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });


        return v;
    }

    /**
     * Each empty date shows the "choose date" prompt in tomato color; otherwise the display text
     * appears in light blue. A negative day count is shown as "-".
     */
    void setView () {

        if (AracKiralaActivity.carRentalListSearch.pickupDate.isEmpty())
        {
            alisTarihi.setText(getString(R.string.tarih_secin));
            alisTarihi.setTextColor(ContextCompat.getColor(getContext(), R.color.tomato));
        }
        else
        {
            alisTarihi.setText(AracKiralaActivity.carRentalListSearch.pickupDay);
            alisTarihi.setTextColor(ContextCompat.getColor(getContext(), R.color.lightblue));
        }

        if (AracKiralaActivity.carRentalListSearch.dropoffDate.isEmpty())
        {
            birakisTarihi.setText(getString(R.string.tarih_secin));
            birakisTarihi.setTextColor(ContextCompat.getColor(getContext(), R.color.tomato));
        }
        else
            {
            birakisTarihi.setText(AracKiralaActivity.carRentalListSearch.dropoffDay);
            birakisTarihi.setTextColor(ContextCompat.getColor(getContext(), R.color.lightblue));
        }
        if (AracKiralaActivity.carRentalListSearch.gunSayisi < 0)
            gunSayisi.setText("-");
        else
            gunSayisi.setText(String.valueOf(AracKiralaActivity.carRentalListSearch.gunSayisi));





    }

    /**
     * The callback is implemented with no action, so it does nothing when called.
     */
    @Override
    public void onBackPressed() {

    }
}
