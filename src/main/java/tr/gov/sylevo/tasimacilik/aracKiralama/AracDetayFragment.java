/*
 * Shows the details of one rental car listing, which arrives as Gson JSON strings in the fragment
 * arguments, and passes the chosen listing on to AracTeslimatFragment. onCreateView decodes the
 * DataModel, Message and SearchStatistics first. It then binds the views, fills the car, price,
 * rules and office panels, and wires taps that open info dialogs or slide in the office panel. A
 * static back-press listener exists from view creation until onDestroyView, so the host can close
 * the office panel before leaving the screen. Booking packs a CarSelected, the raw search string
 * and the re-encoded DataModel into a Bundle for the next fragment.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.CarSelected;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Car;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.DataModel;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.DetailValue;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Message;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.SearchStatistics;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class AracDetayFragment extends Fragment {

    Context mContext;
    private ConstraintLayout layoutOfisDetay, layoutAracDetay;
    private AracKiralaActivity myActivity;
    private ProgressBar progressBar;
    /**
     * These empty models are used only when the fragment has no arguments; otherwise onCreateView
     * replaces all three with the decoded JSON.
     */
    DataModel dataModel = new DataModel();
    Message message = new Message();
    SearchStatistics searchStatistics = new SearchStatistics();
    /**
     * Read from the arguments and handed unchanged to the next fragment's bundle under the same
     * key.
     */
    String pickUplocation = "";
    private String carRentalSearchId;
    /**
     * Carried through untouched: read under "aracSorgulamaRaw" and written back under that key
     * when the user books.
     */
    private String aracSorgulamaRawSTR;
    /**
     * Static so the host activity can reach the listener without a reference to this fragment; it
     * is set in onCreateView and cleared in onDestroyView.
     */
    public static Backpressedlistener backpressedlistener;
    /**
     * HTML passed to Util.showKiralamaKosullari; it stays empty when the "yolcuTasimaKosullari"
     * argument is absent, because of the default in the getString call.
     */
    String yolcuTasimaKurallariHTML = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.arac_kirala_detay, container, false);
        mContext = getContext();
        // The cast requires the host to be AracKiralaActivity; any other activity throws
        // ClassCastException here.
        myActivity = (AracKiralaActivity) getActivity();
        // Back closes the office detail panel first, otherwise leaves the screen
        backpressedlistener = new Backpressedlistener() {
            @Override
            public void onBackPressed() {
                // layoutOfisDetay is assigned further down, which works only because back presses
                // reach this listener after onCreateView has returned.
                if (layoutOfisDetay.getVisibility() == View.VISIBLE) {
                    layoutOfisDetay.setVisibility(View.GONE);
                    layoutOfisDetay.startAnimation(upDownDisappear);

                    // Restores the car detail title that the office panel replaced with the office
                    // info text when it opened.
                    myActivity.setHeader(getString(R.string.car_detail));
                } else {
                    myActivity.goToBack();
                }

            }
        };
        progressBar = v.findViewById(R.id.progressBar);


        // The argument keys read here must match those written by the fragment that opens this
        // one.
        Bundle bundle = getArguments();
        if (bundle != null) {

            carRentalSearchId = bundle.getString("carRentalSearchId");
            String dataModelStr = bundle.getString("dataModelStr");
            dataModel = new Gson().fromJson(dataModelStr, new TypeToken<DataModel>() {
            }.getType());
            String messageStr = bundle.getString("messageStr");
            message = new Gson().fromJson(messageStr, new TypeToken<Message>() {
            }.getType());
            String searchStatisticsStr = bundle.getString("searchStatistics");
            searchStatistics = new Gson().fromJson(searchStatisticsStr, new TypeToken<SearchStatistics>() {
            }.getType());
            pickUplocation = bundle.getString("pickUplocation");
            aracSorgulamaRawSTR = bundle.getString("aracSorgulamaRaw");
            yolcuTasimaKurallariHTML = bundle.getString("yolcuTasimaKosullari", "");

        }

        // Must run after myActivity is set, because each animation is loaded with it as the
        // context.
        initAnimation();

        layoutAracDetay = v.findViewById(R.id.layout_arac_detay);
        layoutOfisDetay = v.findViewById(R.id.layout_ofis_detay);
        progressBar = v.findViewById(R.id.progressBar);
        nestedScrollView = v.findViewById(R.id.nestedScrollView);
        containerCL = v.findViewById(R.id.containerCL);
        aracMarkasi = v.findViewById(R.id.arac_markasi);
        textView4 = v.findViewById(R.id.textView4);
        logoIv = v.findViewById(R.id.logo_iv);
        view4 = v.findViewById(R.id.view4);
        textView8 = v.findViewById(R.id.textView8);
        carLl = v.findViewById(R.id.car_ll);
        carIv = v.findViewById(R.id.car_iv);
        vitesTxt = v.findViewById(R.id.vites_txt);
        fuelTxt = v.findViewById(R.id.fuel_txt);
        classTxt = v.findViewById(R.id.class_txt);
        toplamTutar = v.findViewById(R.id.toplam_tutar);
        gunlukFiyatTxt = v.findViewById(R.id.gunluk_fiyat_txt);
        fiyatTxt = v.findViewById(R.id.fiyat_txt);
        teslimOfisiTxt = v.findViewById(R.id.teslim_ofisi_txt);
        ofisBilgileriLl = v.findViewById(R.id.ofis_bilgileri_ll);
        ofisBilgileriTxt = v.findViewById(R.id.ofis_bilgileri_txt);
        ofisBilgileriIv = v.findViewById(R.id.ofis_bilgileri_iv);
        kiralamaKosullariLbl = v.findViewById(R.id.kiralama_kosullari_lbl);
        kiralamaKosullariTxt = v.findViewById(R.id.kiralama_kosullari_txt);
        depozitoUcretiLl = v.findViewById(R.id.depozito_ucreti_ll);
        depozitoUcretiHeader = v.findViewById(R.id.depozito_ucreti_header);
        depozitoUcretiTxt = v.findViewById(R.id.depozito_ucreti_txt);
        kmLimitLl = v.findViewById(R.id.km_limit_ll);
        kmLimitHeader = v.findViewById(R.id.km_limit_header);
        kmLimitTxt = v.findViewById(R.id.km_limit_txt);
        firmaKiralamKosullariLl = v.findViewById(R.id.firma_kiralam_kosullari_ll);
        firmaKiralamKosullariHeader = v.findViewById(R.id.firma_kiralam_kosullari_header);
        firmaKiralamKosullariIv = v.findViewById(R.id.firma_kiralam_kosullari_iv);
        surucuGereksinimiLbl = v.findViewById(R.id.surucu_gereksinimi_lbl);
        surucuGereksinimiTxt = v.findViewById(R.id.surucu_gereksinimi_txt);
        minSurucuYasiLl = v.findViewById(R.id.min_surucu_yasi_ll);
        minSurucuYasiHeader = v.findViewById(R.id.min_surucu_yasi_header);
        minSurucuYasiTxt = v.findViewById(R.id.min_surucu_yasi_txt);
        ehliyetYiliLl = v.findViewById(R.id.ehliyet_yili_ll);
        ehliyetYiliHeader = v.findViewById(R.id.ehliyet_yili_header);
        ehliyetYiliTxt = v.findViewById(R.id.ehliyet_yili_txt);
        minGencSurucuYasiLl = v.findViewById(R.id.min_genc_surucu_yasi_ll);
        minGencSurucuYasiHeader = v.findViewById(R.id.min_genc_surucu_yasi_header);
        minGencSurucuYasiTxt = v.findViewById(R.id.min_genc_surucu_yasi_txt);
        gencEhliyetYiliLl = v.findViewById(R.id.genc_ehliyet_yili_ll);
        gencEhliyetYiliHeader = v.findViewById(R.id.genc_ehliyet_yili_header);
        gencEhliyetYiliTxt = v.findViewById(R.id.genc_ehliyet_yili_txt);
        layoutBottom = v.findViewById(R.id.layout_bottom);
        toplamTutarGunTxt = v.findViewById(R.id.toplam_tutar_gun_txt);
        toplamTutarFiyatTxt = v.findViewById(R.id.toplam_tutar_fiyat_txt);
        hemenKiralaLl = v.findViewById(R.id.hemen_kirala_ll);

        // Placed after the arguments are decoded, since initOfficeDetay reads dataModel.office.
        initOfficeDetay(v);


        Car car = dataModel.car;
        aracMarkasi.setText(car.brand.name);
        Picasso.get().load(dataModel.vendor.logoUrl).into(logoIv);
        Picasso.get().load(car.image.small).into(carIv);
        // Transmission or fuel values other than the ones checked leave the text from the layout
        // in place.
        if (car.transmission.equals("automatic")) {
            vitesTxt.setText(getResources().getString(R.string.otomatik));
        } else if (car.transmission.equals("manual")) {
            vitesTxt.setText(getResources().getString(R.string.manuel));
        }
        if (car.fuel.equals("diesel")) {
            fuelTxt.setText(getResources().getString(R.string.dizel));
        } else if (car.fuel.equals("gas")) {
            fuelTxt.setText(getResources().getString(R.string.benzin));
        }
        // A null or unmatched class leaves classTxt unchanged; matched classes are shown as fixed
        // lowercase words, except "Suv".
        if (car.classStr != null) {
            if (car.classStr.equals("suv")) {
                classTxt.setText("Suv");
            } else if (car.classStr.equals("premium")) {
                classTxt.setText("premium");

            } else if (car.classStr.equals("luxury")) {
                classTxt.setText("luxury");

            } else if (car.classStr.equals("economic")) {
                classTxt.setText("economic");

            } else if (car.classStr.equals("comfort")) {
                classTxt.setText("comfort");

            } else if (car.classStr.equals("intermediate")) {
                classTxt.setText("intermediate");

            } else if (car.classStr.equals("standard")) {
                classTxt.setText("standard");

            }
        }


        // The day label is the default, so only a "month" unit changes it, and any other unit is
        // still shown as days.
        String period = getResources().getString(R.string.gun);
        if (dataModel.rentalPeriod.unit.equals("day")) {
            period = getResources().getString(R.string.gun);

        }
        if (dataModel.rentalPeriod.unit.equals("month")) {
            period = getResources().getString(R.string.ay);

        }

        // Formats the count and the unit label into one string, so a count of 3 with unit "day"
        // passes 3 and the day label.
        toplamTutar.setText(String.format(getResources().getString(R.string.toplam_tutar_gun), dataModel.rentalPeriod.count, period));

        // The per-period price is finalPrice divided by the period count, so 1500 over 3 days
        // shows 500. It assumes count is not zero.
        gunlukFiyatTxt.setText(String.format(getResources().getString(R.string.gunluk_fiyat_s), Util.getMoneyText(dataModel.pricing.finalPrice / dataModel.rentalPeriod.count)));


        // The full finalPrice, unlike the per-period figure above.
        fiyatTxt.setText(Util.getMoneyText(dataModel.pricing.finalPrice));


        // Looks up the display text for the office's delivery type; if several entries share the
        // value the last one wins, and no match leaves the text unchanged.
        for (DetailValue detailValue : searchStatistics.delivery_type) {
            if (dataModel.office.deliveryType.equals(detailValue.value)) {
                teslimOfisiTxt.setText(detailValue.display);
            }
        }

        ofisBilgileriTxt.setText(String.format(getResources().getString(R.string.s_ofis_bilgileri), dataModel.vendor.name));

        depozitoUcretiTxt.setText(Util.getMoneyText(dataModel.pricing.provision));

        // The limit and the unit are joined with no space, so 3000 shows as "3000KM".
        kmLimitTxt.setText(dataModel.rules.totalRangeLimit + "KM");

        // Appending "" makes a string, so the CharSequence overload of setText is used; if the
        // field is an int, a bare value would go to setText(int) and be read as a resource id.
        minSurucuYasiTxt.setText(dataModel.rules.driverAge + "");

        ehliyetYiliTxt.setText(dataModel.rules.licenseYears + "");

        minGencSurucuYasiTxt.setText(dataModel.rules.driverAgeWithYoungDriver + "");

        gencEhliyetYiliTxt.setText(dataModel.rules.licenseYearsWithYoungDriver + "");

        // The bottom bar repeats the same period text as the header row, built from the same count
        // and label.
        toplamTutarGunTxt.setText(String.format(getResources().getString(R.string.toplam_tutar_gun), dataModel.rentalPeriod.count, period));

        toplamTutarFiyatTxt.setText(Util.getMoneyText(dataModel.pricing.finalPrice));


        firmaKiralamKosullariHeader.setText(String.format(getResources().getString(R.string.s_kiralama_kosullari), dataModel.vendor.name));

        // Opening the panel changes the header; the back listener is what reverses both the
        // visibility and the title.
        ofisBilgileriLl.setOnClickListener(v1 -> {
            layoutOfisDetay.setVisibility(View.VISIBLE);
            layoutOfisDetay.setAnimation(bottomUpAppear);
            myActivity.setHeader(ofisBilgileriTxt.getText().toString());
        });
        // Each info row shows a dialog titled with its own header text and a body taken from the
        // decoded Message, so a Message without toolTip or accordion data fails on tap rather than
        // at creation.
        depozitoUcretiHeader.setOnClickListener(v1 -> DialogManager.showDialog(myActivity, depozitoUcretiHeader.getText().toString(), this.message.toolTip.deposit, 6, null));

        kmLimitLl.setOnClickListener(v1 -> DialogManager.showDialog(myActivity, kmLimitHeader.getText().toString(), this.message.toolTip.dailyRangeLimit, 6, null));

        // Shows the rental conditions HTML, which comes from the arguments rather than from the
        // DataModel.
        firmaKiralamKosullariLl.setOnClickListener(v1 -> {
            Util.showKiralamaKosullari(getActivity().getWindow(), requireContext(), yolcuTasimaKurallariHTML, dataModel.vendor.name);
        });
        minSurucuYasiLl.setOnClickListener(v1 -> DialogManager.showDialog(myActivity, minSurucuYasiHeader.getText().toString(), this.message.accordion.driverAge, 6, null));

        ehliyetYiliLl.setOnClickListener(v1 -> DialogManager.showDialog(myActivity, ehliyetYiliHeader.getText().toString(), this.message.accordion.licenseYears, 6, null));

        minGencSurucuYasiLl.setOnClickListener(v1 -> DialogManager.showDialog(myActivity, minGencSurucuYasiHeader.getText().toString(), this.message.accordion.driverAgeWithYoungDriver, 6, null));

        gencEhliyetYiliLl.setOnClickListener(v1 -> DialogManager.showDialog(myActivity, gencEhliyetYiliHeader.getText().toString(), this.message.accordion.licenseYearsWithYoungDriver, 6, null));

        // Builds the CarSelected record from the decoded DataModel at tap time, so it reflects the
        // same data shown on screen.
        hemenKiralaLl.setOnClickListener(v1 -> {
            CarSelected carSelected = new CarSelected();
            carSelected.carRentalSearchId = carRentalSearchId;
            carSelected.listingId = dataModel.listingId;
            carSelected.carBrandName = dataModel.car.brand.name;
            carSelected.carImage = dataModel.car.image.small;
            carSelected.carTransmission = dataModel.car.transmission;
            carSelected.carFuel = dataModel.car.fuel;
            carSelected.carClass = dataModel.car.classStr;
            carSelected.carPricingTotal = dataModel.pricing.finalPrice;
            carSelected.carRentalPeriodCount = dataModel.rentalPeriod.count;
            carSelected.carRentalPeriodUnit = dataModel.rentalPeriod.unit;
            // Uses the same division as the per-period price shown above, so 1500 over 3 stores
            // 500.
            carSelected.carPricingPeriod = dataModel.pricing.finalPrice / dataModel.rentalPeriod.count;

            Bundle bundle1 = new Bundle();
            // Serialized with Gson, in the same way this fragment decodes its own arguments.
            bundle1.putString("carSelectedStr", new Gson().toJson(carSelected, new TypeToken<CarSelected>() {
            }.getType()));
            bundle1.putString("pickUplocation", pickUplocation);
            bundle1.putString("aracSorgulamaRaw", aracSorgulamaRawSTR);
            // The whole DataModel is re-encoded under the same "dataModelStr" key this fragment
            // reads.
            bundle1.putString("dataModelStr", new Gson().toJson(dataModel, new TypeToken<DataModel>() {
            }.getType()));
            // Opens AracTeslimatFragment through the activity with the tag "TeslimatBilgileri" and
            // the delivery info title.
            myActivity.createFragment(AracTeslimatFragment.class.getName(), "TeslimatBilgileri", bundle1, getString(R.string.teslimat_bilgileri));
        });

        return v;
    }

    /**
     * View references assigned in onCreateView and initOfficeDetay; they point into the current
     * view only between onCreateView and onDestroyView.
     */
    private LinearLayout carLl, minSurucuYasiLl, ehliyetYiliLl, minGencSurucuYasiLl, gencEhliyetYiliLl, kmLimitLl, depozitoUcretiLl, ofisBilgileriLl, hemenKiralaLl, firmaKiralamKosullariLl, layoutBottom;
    private TextView day1Txt, day2Txt, day3Txt, day4Txt, day5Txt, day6Txt, day7Txt, ofisAdresTxt, ofisTelefonTxt,
            ofisBilgileriTxt, fiyatTxt, gunlukFiyatTxt, toplamTutar, classTxt, fuelTxt, vitesTxt, aracMarkasi, teslimOfisiTxt,
            textView4, textView8, kiralamaKosullariLbl, kiralamaKosullariTxt, depozitoUcretiHeader, depozitoUcretiTxt,
            kmLimitHeader, firmaKiralamKosullariHeader, kmLimitTxt, surucuGereksinimiLbl, surucuGereksinimiTxt,
            minSurucuYasiHeader, minSurucuYasiTxt, ehliyetYiliHeader, ehliyetYiliTxt, minGencSurucuYasiHeader, minGencSurucuYasiTxt,
            gencEhliyetYiliHeader, gencEhliyetYiliTxt, toplamTutarGunTxt, toplamTutarFiyatTxt;
    private ImageView logoIv, carIv, ofisBilgileriIv, firmaKiralamKosullariIv;
    private View view4;

    /**
     * Loaded once per view creation; the office panel uses bottomUpAppear when it opens and
     * upDownDisappear when back closes it.
     */
    private Animation bottomUpAppear, bottomUpDisappear, upDownAppear, upDownDisappear, fadeIn;

    /**
     * Loads each animation from its resource using the activity as the context, so calling it
     * before myActivity is set would pass null.
     */
    private void initAnimation() {
        bottomUpAppear = AnimationUtils.loadAnimation(myActivity, R.anim.bottom_up_appear);
        bottomUpDisappear = AnimationUtils.loadAnimation(myActivity, R.anim.bottom_up_disappear);
        upDownAppear = AnimationUtils.loadAnimation(myActivity, R.anim.up_down_appear);
        upDownDisappear = AnimationUtils.loadAnimation(myActivity, R.anim.up_down_disappear);
        fadeIn = AnimationUtils.loadAnimation(myActivity, R.anim.fade_in);
    }

    /**
     * Fills the office panel: the address, the first phone number, and opening hours for Monday to
     * Sunday in day1Txt to day7Txt.
     */
    private void initOfficeDetay(View v1) {
        ofisAdresTxt = v1.findViewById(R.id.ofis_adres_txt);
        ofisTelefonTxt = v1.findViewById(R.id.ofis_telefon_txt);

        day1Txt = v1.findViewById(R.id.day_1_txt);
        day2Txt = v1.findViewById(R.id.day_2_txt);
        day3Txt = v1.findViewById(R.id.day_3_txt);
        day4Txt = v1.findViewById(R.id.day_4_txt);
        day5Txt = v1.findViewById(R.id.day_5_txt);
        day6Txt = v1.findViewById(R.id.day_6_txt);
        day7Txt = v1.findViewById(R.id.day_7_txt);

        ofisAdresTxt.setText(dataModel.office.address.line);
        // Only the first phone is shown; an empty list leaves the phone text as it is in the
        // layout.
        if (dataModel.office.phones.size() > 0) {
            // The dial code goes through String.valueOf because the formatter takes it as a string
            // together with the number.
            ofisTelefonTxt.setText(Util.formateToPhoneNumber(String.valueOf(dataModel.office.phones.get(0).dialCode), dataModel.office.phones.get(0).number));
        }
        // Each day is shown as its open value, " - ", then its close value, with no check that
        // either is present.
        day1Txt.setText(dataModel.office.openingHours.monday.open + " - " + dataModel.office.openingHours.monday.close);
        day2Txt.setText(dataModel.office.openingHours.tuesday.open + " - " + dataModel.office.openingHours.tuesday.close);
        day3Txt.setText(dataModel.office.openingHours.wednesday.open + " - " + dataModel.office.openingHours.wednesday.close);
        day4Txt.setText(dataModel.office.openingHours.thursday.open + " - " + dataModel.office.openingHours.thursday.close);
        day5Txt.setText(dataModel.office.openingHours.friday.open + " - " + dataModel.office.openingHours.friday.close);
        day6Txt.setText(dataModel.office.openingHours.saturday.open + " - " + dataModel.office.openingHours.saturday.close);
        day7Txt.setText(dataModel.office.openingHours.sunday.open + " - " + dataModel.office.openingHours.sunday.close);
    }

    private NestedScrollView nestedScrollView;
    private ConstraintLayout containerCL;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Clearing the static field stops the host from routing back presses into a destroyed view
        // and keeps this fragment from staying reachable through it.
        backpressedlistener = null;
        super.onDestroyView();
    }

}
