/*
 * Shows the details of one car rental reservation and lets the user cancel it. onCreateView parses
 * the order JSON passed in the fragment arguments into an OrderResponse, binds the widgets through
 * initView, attaches tooltip dialogs in initInfoDialog and, when an order was parsed, fills the
 * screen in setOrder. Cancelling goes through a yes/no dialog to rezervasyonIptal, which posts the
 * reservation number and renter email and finishes the host activity once the success dialog is
 * confirmed. Back presses are routed through a static listener that this fragment installs when
 * its view is created and clears when that view is destroyed.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Car;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.orderResponse.Listing;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.orderResponse.OrderResponse;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.orderResponse.Renter;
import tr.gov.sylevo.tasimacilik.aracKiralama.request.StringRequestWithPublicAuthArac;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Must be hosted by AracKiralaActivity: onCreateView casts getActivity() to it, and both the back
 * handler and the cancel flow call methods of that activity.
 */
public class AracRezervasyonDetayFragment extends Fragment {
    Context mContext;
    private ProgressBar progressBar;
    private AracKiralaActivity myActivity;
    /**
     * Chooses the back behaviour: the value "orderSuccess" finishes the activity, and any other
     * value returns through the activity's goToBack. It stays null when no arguments bundle is
     * given.
     */
    String fromPage;
    /**
     * Parsed anew from the arguments on each onCreateView. setOrder, the tooltip listeners and the
     * cancel request body all read from this one object.
     */
    private OrderResponse orderResponse;
    private String carRentalSearchId;

    //////////////////////////////////////////
    /////WİDGETS//////////
    public static Backpressedlistener backpressedlistener = null;
    //////Rezervasyon başarılı//////
    private ConstraintLayout layoutAracRezervasyon;
    private View view3;
    private NestedScrollView nestedScrollView;
    private LinearLayout headerCv;
    private TextView resTextView;
    private TextView statusTextView;
    private TextView pickupTxtRes;
    private TextView pickupDateRes;
    private TextView pickupTimeRes;
    private TextView dropTxtRes;
    private TextView dropDateRes;
    private TextView dropTimeRes;
    private TextView iptalEt;
    private ConstraintLayout containerCL;
    private TextView aracMarkasi;
    private TextView textView4;
    private ImageView logoIv;
    private View view4;
    private TextView textView8;
    private LinearLayout carLlRes;
    private ImageView carIv;
    private TextView vitesTxtRes;
    private TextView fuelTxtRes;
    private TextView classTxtRes;
    private LinearLayout depozitoLl;
    private TextView depozitoUcretHeader;
    private TextView depozitoUcretTxt;
    private LinearLayout kmLimitLl;
    private TextView kmLimitHeader;
    private TextView kmLimitTxt;
    private LinearLayout aracTeslimLl;
    private TextView aracTeslimHeader;
    private TextView aracTeslimTxt;
    private LinearLayout rentACarLl;
    private TextView rentACarHeader;
    private TextView rentACarTxt;
    private TextView ofisBilgileri;
    private View view5;
    private TextView textView9;
    private LinearLayout carLl;
    private LinearLayout adresLl;
    private TextView adresTxt;
    private LinearLayout telefonLl;
    private TextView telefonTxt;
    private TextView telefonTxtPassenger;
    private TextView kiraSozlesmeBtn;
    private LinearLayout minSurucuYasiLl;
    private TextView calismaSaatiPzt;
    private TextView calismaSaatiSal;
    private TextView calismaSaatiCar;
    private TextView calismaSaatiPer;
    private TextView calismaSaatiCum;
    private TextView calismaSaatiCmt;
    private TextView calismaSaatiPaz;
    private TextView surucuBilgileri;
    private View view10;
    private TextView textView10;
    private LinearLayout surucuBilgiLl;
    private TextView adiTxt;
    private TextView soyadiTxt;
    private TextView dogumTarihiTxt;
    private TextView ePostaTxt;
    private TextView tcNoTxt;
    private TableRow firmaAdiLl;
    private TextView firmaAdiTxt;
    private ConstraintLayout paymentCL;
    private TextView odemeSecenekleri;
    private View view11;
    private LinearLayout kiralamaSuresiLl;
    private TextView kiralamaSuresiHeader;
    private TextView kiralamaSuresiTxt;
    private LinearLayout kiralamaBedeliLl;
    private TextView kiralamaBedeliHeader;
    private TextView kiralamaBedeliTxt;
    private LinearLayout toplamKiralamaBedeliLl;
    private TextView toplamKiralamaBedeliHeader;
    private TextView toplamKiralamaBedeliTxt;
    private LinearLayout faturaBedeliLl;
    private TextView faturaBedeliHeader;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.arac_rezervasyon_sonuc, container, false);
        // Captured once per view creation. setOrder uses it to read string resources.
        mContext = getContext();
        myActivity = (AracKiralaActivity) getActivity();
        progressBar = view.findViewById(R.id.progressBar);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The order arrives as a raw JSON string under "orderResponseRAW". If that key is
            // missing, the string is null, Gson returns a null object, and the null check further
            // down skips setOrder.
            orderResponse = new Gson().fromJson(bundle.getString("orderResponseRAW"), new TypeToken<OrderResponse>() {
            }.getType());
            // An empty default keeps the equals call in the back handler from failing when the key
            // is absent but a bundle exists.
            fromPage = bundle.getString("fromPage", "");

        }

        // initView must run before initInfoDialog and setOrder, because both dereference the
        // widget fields it assigns.
        initView(view);
        initInfoDialog();
        if (orderResponse != null) {
            setOrder();
        }

        progressBar = view.findViewById(R.id.progressBar);

        // The listener reads fromPage when back is pressed, not when it is created. It therefore
        // always follows the arguments of the fragment whose view was created most recently.
        backpressedlistener = new Backpressedlistener() {
            @Override
            public void onBackPressed() {
                if (fromPage.equals("orderSuccess")) {
                    getActivity().finish();


                } else {
                    myActivity.goToBack();
                }
            }
        };


        return view;
    }

    /**
     * Copies the parsed order into the widgets section by section: status and dates, car and
     * vendor, office, driver, then payment. It also installs the cancel and contract click
     * handlers.
     */
    private void setOrder() {


        //////Rezervasyon başarılı//////


        iptalEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel request is sent only after the user confirms in the yes/no dialog.
                // Dismissing the dialog without confirming leaves the order untouched.
                DialogManager.showYesNo(myActivity, 3, myActivity.getString(R.string.title_warning), getResources().getString(R.string.arac_rezervasyon_iptal), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        Util.startProcessView(progressBar, myActivity.getWindow());
                        rezervasyonIptal();

                    }
                });
            }
        });

        resTextView.setText(String.format(mContext.getResources().getString(R.string.rezervasyon_number), orderResponse.reservationNumber));
        // A cancelled order hides the cancel action, so the cancel request can only be started for
        // an order that is still active.
        if (orderResponse.cancelled) {
            statusTextView.setText(mContext.getResources().getString(R.string.IPTAL_EDILDI));
            iptalEt.setVisibility(View.GONE);
        } else {
            statusTextView.setText(mContext.getResources().getString(R.string.aktif));
            iptalEt.setVisibility(View.VISIBLE);
        }

        pickupTxtRes.setText(orderResponse.related.pickupLocation.name);
        dropTxtRes.setText(orderResponse.related.dropoffLocation.name);
        // The server sends pickup and dropoff times as "dd.MM.yyyy - HH:mm". These are parsed with
        // Locale.US and then re-rendered in the default locale as a day-and-month line and a
        // separate time line.
        Date pickUpDate = DateTimeController.getDate(orderResponse.listing.appointment.pickupDatetime, "dd.MM.yyyy - HH:mm", Locale.US);
        Date dropDate = DateTimeController.getDate(orderResponse.listing.appointment.dropoffDatetime, "dd.MM.yyyy - HH:mm", Locale.US);
        pickupDateRes.setText(DateTimeController.getDateText(pickUpDate, "d MMMM EEEE"));
        pickupTimeRes.setText(DateTimeController.getDateText(pickUpDate, "HH:mm"));
        dropDateRes.setText(DateTimeController.getDateText(dropDate, "d MMMM EEEE"));
        dropTimeRes.setText(DateTimeController.getDateText(dropDate, "HH:mm"));

        Picasso.get().load(orderResponse.listing.vendor.logoUrl).into(logoIv);
        final Car car = orderResponse.listing.car;
        aracMarkasi.setText(car.brand.name + " " + car.name);
        Picasso.get().load(car.image.small).into(carIv);
        // Only "automatic" and "manual" map to localized labels. Any other transmission value
        // leaves the label's layout text unchanged. Fuel follows the same rule with "diesel" and
        // "gas".
        if (car.transmission.equals("automatic")) {
            vitesTxtRes.setText(getResources().getString(R.string.otomatik));
        } else if (car.transmission.equals("manual")) {
            vitesTxtRes.setText(getResources().getString(R.string.manuel));

        }

        if (car.fuel.equals("diesel")) {
            fuelTxtRes.setText(getResources().getString(R.string.dizel));
        } else if (car.fuel.equals("gas")) {

            fuelTxtRes.setText(getResources().getString(R.string.benzin));
        }


        // Only "suv" gets a changed spelling. The other known classes are shown as their raw
        // lowercase value. A null class or an unknown class leaves the label unchanged.
        if (car.classStr != null) {
            if (car.classStr.equals("suv")) {
                classTxtRes.setText("Suv");

            } else if (car.classStr.equals("premium")) {
                classTxtRes.setText("premium");
            } else if (car.classStr.equals("luxury")) {
                classTxtRes.setText("luxury");
            } else if (car.classStr.equals("economic")) {
                classTxtRes.setText("economic");
            } else if (car.classStr.equals("comfort")) {
                classTxtRes.setText("comfort");
            } else if (car.classStr.equals("intermediate")) {
                classTxtRes.setText("intermediate");
            } else if (car.classStr.equals("standard")) {
                classTxtRes.setText("standard");
            }
        }
        final Listing dataModel = orderResponse.listing;

        // This scales the pricing values down by 100 in place on the listing model. Every money
        // figure read below depends on it having run exactly once. Because onCreateView parses a
        // new object each time, one call per setOrder is enough.
        dataModel.pricing.DivideValuesBy100();
        depozitoUcretTxt.setText(Util.getMoneyText(dataModel.pricing.provision));
        // The range limit is shown as a number with "KM" appended directly after it, for example
        // 500 becomes "500KM".
        kmLimitTxt.setText(dataModel.rules.totalRangeLimit + "KM");
        aracTeslimTxt.setText(String.format(getResources().getString(R.string.s_ofisi), dataModel.vendor.name));

        rentACarTxt.setText(dataModel.insurance.includedInsuranceType);

        ofisBilgileri.setText(String.format(getResources().getString(R.string.s_ofis_bilgileri), dataModel.vendor.name));
        adresTxt.setText(dataModel.office.address.line);
        // Only the first office phone is shown. With an empty list, the phone label keeps its
        // layout text.
        if (dataModel.office.phones.size() > 0) {
            telefonTxt.setText(Util.formateToPhoneNumber(String.valueOf(dataModel.office.phones.get(0).dialCode), dataModel.office.phones.get(0).number));

        }
        kiraSozlesmeBtn.setText(String.format(getResources().getString(R.string.s_kiralama_sozlesmesi_icin_tiklayin), dataModel.vendor.name));
        kiraSozlesmeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contract text comes from the order itself. The activity window is passed so
                // the helper can display it over the current screen.
                Util.showKiralamaKosullari(getActivity().getWindow(), requireContext(), orderResponse.vendorContract, dataModel.vendor.name);
            }
        });
        // Each weekday line fills that day's open and close times into a resource format string.
        // Html.fromHtml then renders any markup in that string, such as bold day names, instead of
        // showing it as literal text.
        calismaSaatiPzt.setText(Html.fromHtml(String.format(getString(R.string.ofis_pzt_saat), dataModel.office.openingHours.monday.open, dataModel.office.openingHours.monday.close)));
        calismaSaatiSal.setText(Html.fromHtml(String.format(getString(R.string.ofis_sal_saat), dataModel.office.openingHours.tuesday.open, dataModel.office.openingHours.tuesday.close)));
        calismaSaatiCar.setText(Html.fromHtml(String.format(getString(R.string.ofis_crs_saat), dataModel.office.openingHours.wednesday.open, dataModel.office.openingHours.wednesday.close)));
        calismaSaatiPer.setText(Html.fromHtml(String.format(getString(R.string.ofis_prs_saat), dataModel.office.openingHours.thursday.open, dataModel.office.openingHours.thursday.close)));
        calismaSaatiCum.setText(Html.fromHtml(String.format(getString(R.string.ofis_cum_saat), dataModel.office.openingHours.friday.open, dataModel.office.openingHours.friday.close)));
        calismaSaatiCmt.setText(Html.fromHtml(String.format(getString(R.string.ofis_cmt_saat), dataModel.office.openingHours.saturday.open, dataModel.office.openingHours.saturday.close)));
        calismaSaatiPaz.setText(Html.fromHtml(String.format(getString(R.string.ofis_paz_saat), dataModel.office.openingHours.sunday.open, dataModel.office.openingHours.sunday.close)));


        Renter renter = orderResponse.renter;
        adiTxt.setText(renter.user.firstName);
        soyadiTxt.setText(renter.user.lastName);
        // The birth date arrives as "yyyy-MM-dd" and is reformatted to "dd.MM.yyyy". For example,
        // a value of the form yyyy-MM-dd is shown with day first and dots between the parts.
        dogumTarihiTxt.setText(DateTimeController.getDateText(DateTimeController.getDate(renter.user.birthDate, "yyyy-MM-dd"), "dd.MM.yyyy"));
        ePostaTxt.setText(renter.user.email);
        telefonTxtPassenger.setText(Util.formateToPhoneNumber(String.valueOf(renter.contactInformation.phone.dialCode), renter.contactInformation.phone.number));
        tcNoTxt.setText(renter.user.identityNumber);
        // The company name is filled in only when the billing type is "company". The company row's
        // visibility is set to GONE in both branches.
        if (orderResponse.billing.billingType.equals("company")) {
            firmaAdiTxt.setText(orderResponse.billing.companyDetails.name);
            firmaAdiLl.setVisibility(View.GONE);
        } else {
            firmaAdiLl.setVisibility(View.GONE);
        }
        //////Ödeme seçenekleri/////
        String period = getResources().getString(R.string.gun);
        if (dataModel.rentalPeriod.unit.equals("day")) {
            period = getResources().getString(R.string.gun);

        }
        if (dataModel.rentalPeriod.unit.equals("month")) {
            period = getResources().getString(R.string.ay);
        }
        kiralamaSuresiTxt.setText(dataModel.rentalPeriod.count + " " + period);

        // The per-period price is the total divided by the period count. For example, a finalPrice
        // of 1500.0 over 3 days shows 500.0 here and 1500.0 as the total. The count is converted
        // to a Double, so a count of zero gives Infinity instead of throwing.
        kiralamaBedeliTxt.setText(Util.getMoneyText(dataModel.pricing.finalPrice / Double.valueOf(dataModel.rentalPeriod.count)));
        toplamKiralamaBedeliTxt.setText(Util.getMoneyText(dataModel.pricing.finalPrice));


    }


    /**
     * Posts the cancellation for the current order. The progress view blocks the window until the
     * response arrives, the request fails, or the body cannot be built.
     */
    private void rezervasyonIptal() {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        String url = "https://api.example/car-rental/order-cancel";

        StringRequestWithPublicAuthArac stringRrequestWithPublicAuthArac = new StringRequestWithPublicAuthArac(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null response only releases the progress view. No dialog is shown, and the
                // screen stays as it is.
                if (response == null) {

                    Util.stopProcessView(progressBar, window);


                    return;
                }
                try {

                    // Confirming the success dialog finishes the whole activity rather than only
                    // popping this fragment, so the now-stale reservation details are not shown
                    // again.
                    SweetAlertDialog.OnSweetClickListener listener = new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            myActivity.finish();
                        }
                    };

                    DialogManager.show(requireContext(), "", getString(R.string.rezervasyon_iptal_edildi), 2, listener);

                } catch (Exception e) {
                    DialogManager.showError(getContext(), getContext().getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();

                } finally {
                    // The progress view is released whether or not the dialog could be shown, so
                    // the window is not left blocked.
                    Util.stopProcessView(progressBar, window);


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // On a network or HTTP error, the progress view is released and nothing is
                // reported to the user.
                Util.stopProcessView(progressBar, window);

            }
        }, getContext()) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("carRentalOrderId", orderResponse.reservationNumber);
                    jsonObject.put("email", orderResponse.renter.user.email);
                    final String requestBody = jsonObject.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception ignored) {
                    Util.stopProcessView(progressBar, window);
                    ignored.printStackTrace();


                    // If building the JSON fails, an empty body is sent after releasing the
                    // progress view. The request itself is still queued.
                    return new byte[0];
                }

            }

            @Override
            public String getBodyContentType() {
                // Declares the body as JSON so the server reads it as a JSON object and not as
                // form fields.
                return "application/json; charset=utf-8";
            }


        };

        // The request goes into the app-wide car rental queue under a fixed tag, which lets this
        // request be identified in that shared queue.
        MainApp.getInstance().addToRequestQueueArac(stringRrequestWithPublicAuthArac, "Car_Rental_Order_Refund");


    }



    /**
     * Binds every widget from the arac_rezervasyon_sonuc layout. Several of these fields are only
     * bound here and are not read anywhere in this class.
     */
    private void initView(View view) {
        layoutAracRezervasyon = view.findViewById(R.id.layout_arac_rezervasyon);
        view3 = view.findViewById(R.id.view3);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        headerCv = view.findViewById(R.id.header_cv);
        resTextView = view.findViewById(R.id.resTextView);
        statusTextView = view.findViewById(R.id.statusTextView);
        pickupTxtRes = view.findViewById(R.id.pickup_txt_res);
        pickupDateRes = view.findViewById(R.id.pickup_date_res);
        pickupTimeRes = view.findViewById(R.id.pickup_time_res);
        dropTxtRes = view.findViewById(R.id.drop_txt_res);
        dropDateRes = view.findViewById(R.id.drop_date_res);
        dropTimeRes = view.findViewById(R.id.drop_time_res);
        iptalEt = view.findViewById(R.id.iptal_et);
        containerCL = view.findViewById(R.id.containerCL);
        aracMarkasi = view.findViewById(R.id.arac_markasi);
        textView4 = view.findViewById(R.id.textView4);
        logoIv = view.findViewById(R.id.logo_iv);
        view4 = view.findViewById(R.id.view4);
        textView8 = view.findViewById(R.id.textView8);
        carLlRes = view.findViewById(R.id.car_ll_res);
        carIv = view.findViewById(R.id.car_iv);
        vitesTxtRes = view.findViewById(R.id.vites_txt_res);
        fuelTxtRes = view.findViewById(R.id.fuel_txt_res);
        classTxtRes = view.findViewById(R.id.class_txt_res);
        depozitoLl = view.findViewById(R.id.depozito_ll);
        depozitoUcretHeader = view.findViewById(R.id.depozito_ucret_header);
        depozitoUcretTxt = view.findViewById(R.id.depozito_ucret_txt);
        kmLimitLl = view.findViewById(R.id.km_limit_ll);
        kmLimitHeader = view.findViewById(R.id.km_limit_header);
        kmLimitTxt = view.findViewById(R.id.km_limit_txt);
        aracTeslimLl = view.findViewById(R.id.arac_teslim_ll);
        aracTeslimHeader = view.findViewById(R.id.arac_teslim_header);
        aracTeslimTxt = view.findViewById(R.id.arac_teslim_txt);
        rentACarLl = view.findViewById(R.id.rent_a_car_ll);
        rentACarHeader = view.findViewById(R.id.rent_a_car_header);
        rentACarTxt = view.findViewById(R.id.rent_a_car_txt);
        ofisBilgileri = view.findViewById(R.id.ofis_bilgileri);
        view5 = view.findViewById(R.id.view5);
        textView9 = view.findViewById(R.id.textView9);
        carLl = view.findViewById(R.id.car_ll);
        adresLl = view.findViewById(R.id.adres_ll);
        adresTxt = view.findViewById(R.id.adres_txt);
        telefonLl = view.findViewById(R.id.telefon_ll);
        telefonTxt = view.findViewById(R.id.telefon_txt);
        telefonTxtPassenger = view.findViewById(R.id.telefon_txt_passanger);
        kiraSozlesmeBtn = view.findViewById(R.id.kira_sozlesme_btn);
        minSurucuYasiLl = view.findViewById(R.id.min_surucu_yasi_ll);
        calismaSaatiPzt = view.findViewById(R.id.calisma_saati_pzt);
        calismaSaatiSal = view.findViewById(R.id.calisma_saati_sal);
        calismaSaatiCar = view.findViewById(R.id.calisma_saati_car);
        calismaSaatiPer = view.findViewById(R.id.calisma_saati_per);
        calismaSaatiCum = view.findViewById(R.id.calisma_saati_cum);
        calismaSaatiCmt = view.findViewById(R.id.calisma_saati_cmt);
        calismaSaatiPaz = view.findViewById(R.id.calisma_saati_paz);
        surucuBilgileri = view.findViewById(R.id.surucu_bilgileri);
        view10 = view.findViewById(R.id.view10);
        textView10 = view.findViewById(R.id.textView10);
        surucuBilgiLl = view.findViewById(R.id.surucu_bilgi_ll);
        adiTxt = view.findViewById(R.id.adi_txt);
        soyadiTxt = view.findViewById(R.id.soyadi_txt);
        dogumTarihiTxt = view.findViewById(R.id.dogum_tarihi_txt);
        ePostaTxt = view.findViewById(R.id.e_posta_txt);
        tcNoTxt = view.findViewById(R.id.tc_no_txt);
        firmaAdiLl = view.findViewById(R.id.firma_adi_ll);
        firmaAdiTxt = view.findViewById(R.id.firma_adi_txt);
        paymentCL = view.findViewById(R.id.paymentCL);
        odemeSecenekleri = view.findViewById(R.id.odeme_secenekleri);
        view11 = view.findViewById(R.id.view11);
        kiralamaSuresiLl = view.findViewById(R.id.kiralama_suresi_ll);
        kiralamaSuresiHeader = view.findViewById(R.id.kiralama_suresi_header);
        kiralamaSuresiTxt = view.findViewById(R.id.kiralama_suresi_txt);
        kiralamaBedeliLl = view.findViewById(R.id.kiralama_bedeli_ll);
        kiralamaBedeliHeader = view.findViewById(R.id.kiralama_bedeli_header);
        kiralamaBedeliTxt = view.findViewById(R.id.kiralama_bedeli_txt);
        toplamKiralamaBedeliLl = view.findViewById(R.id.toplam_kiralama_bedeli_ll);
        toplamKiralamaBedeliHeader = view.findViewById(R.id.toplam_kiralama_bedeli_header);
        toplamKiralamaBedeliTxt = view.findViewById(R.id.toplam_kiralama_bedeli_txt);
        faturaBedeliLl = view.findViewById(R.id.fatura_bedeli_ll);
        faturaBedeliHeader = view.findViewById(R.id.fatura_bedeli_header);
        progressBar = view.findViewById(R.id.progressBar);

    }

    /**
     * Attaches info dialogs to the deposit, km limit and delivery headers. The dialog text is read
     * from orderResponse when the user taps, not when the listener is set, so a tap needs a parsed
     * order.
     */
    private void initInfoDialog() {
        depozitoUcretHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title reuses the header's own visible text, and the body is the deposit
                // tooltip from the order's message block.
                DialogManager.showDialog(myActivity, depozitoUcretHeader.getText().toString(), orderResponse.message.toolTip.deposit, 6, null);

            }
        });

        kmLimitLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The km limit row opens a dialog with its own header as the title and the same
                // deposit tooltip text as the body.
                DialogManager.showDialog(myActivity, kmLimitHeader.getText().toString(), orderResponse.message.toolTip.deposit, 6, null);

            }
        });
        aracTeslimHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog renders its body as HTML, because the credit card warning text may
                // contain markup.
                DialogManager.showDialogHTML(myActivity, aracTeslimHeader.getText().toString(), orderResponse.message.warning.creditCardPresentation, 6, null);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down so back presses are no longer routed into a
        // fragment whose widgets are gone.
        backpressedlistener = null;
        super.onDestroyView();
    }
}
