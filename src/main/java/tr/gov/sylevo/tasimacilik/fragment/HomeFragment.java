/*
 * Home screen fragment that, on the first home entry, runs a chain of web service calls before
 * revealing its menu tiles with an animation. The chain goes from the version check to the sales
 * data load, then an optional automatic login with saved credentials, then the announcement query,
 * and then shows each pending announcement in its own dialog before the reveal. Each step posts a
 * JSON body through the app's Volley queue, and its response handler calls the next step, so the
 * order comes from callbacks, not from sequential code. The steps share fields for the progress
 * dialog, the preferences object, the requested data date and the announcement list. Fatal setup
 * failures show an error dialog whose button finishes the activity and ends the process, while
 * tapped tiles dim and are restored in onResume.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.database.Parameters;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.DuyuruReklam;
import tr.gov.sylevo.tasimacilik.request.StringRequestNoCheck;
import tr.gov.sylevo.tasimacilik.request.StringRequestSplash;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.sms.SmsActivity;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Log;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class HomeFragment extends Fragment {
    /**
     * Blocking progress dialog shared by every startup step. It is created only in setSettings, so
     * each later step that shows or dismisses it relies on setSettings having run in this fragment
     * instance first.
     */
    ProgressDialog progressBar;
    private static final int VIEWPAGER_ITEM_COUNT = 3;
    /**
     * Request code sent with the phone state permission request; onRequestPermissionsResult
     * matches on this value to recognise the answer.
     */
    private static final int MY_PERMISSIONS_REQUEST = 312;
    private TextView pleaseLogin, nameSurname, testSurumuTxt;
    private Button loginButton;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private RelativeLayout mainLayout;
    private LinearLayout buyTicketLayout, myTicketsLayout, myReservationsLayout, informationLayout, helpCenterLayout, aracKiralaLayout;
    private ImageView navigation;
    private MenuActivity myActivity;
    /**
     * Date sent with the sales data request. callAcilisService sets it before posting, and its
     * response handler compares it with the fixed baseline text to tell a full load from an update
     * load.
     */
    private String acilisTarihi = "";
    private boolean newUpdate = false;
    private View parentView;
    private User userSaved;
    /**
     * Announcements parsed from the last query. checkDuyuru walks this list, and each item's shown
     * flag records how far the walk has gone.
     */
    private List<DuyuruReklam> duyuruReklamsList;
    ImageView tcddLogoStart, tcddLogoFinish;
    private ProgressBar progressBarHome;
    /**
     * Builds the view and wires every tile to the host's navigation. Only when the host tag marks
     * the first home entry does it hide the content and start the startup chain; otherwise the
     * content is visible at once. The host must be a MenuActivity, or the cast below throws
     * ClassCastException.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.home_fragment_2, container, false);
        myActivity = (MenuActivity) getActivity();

        setStatusBarGradiant(myActivity);
        myActivity.hideTopLayout();

        mainLayout = parentView.findViewById(R.id.layoutHome);
        tcddLogoStart = parentView.findViewById(R.id.tcdd_logo_start);
        tcddLogoFinish = parentView.findViewById(R.id.tcdd_logo_finish);

        loginButton = parentView.findViewById(R.id.loginButton);
        buyTicketLayout = parentView.findViewById(R.id.buy_ticket_layout);
        myTicketsLayout = parentView.findViewById(R.id.my_tickets_layout);
        myReservationsLayout = parentView.findViewById(R.id.my_reservations_layout);
        informationLayout = parentView.findViewById(R.id.information_layout);
        helpCenterLayout = parentView.findViewById(R.id.help_center_layout);
        aracKiralaLayout = parentView.findViewById(R.id.arac_kirala_layout);

        navigation = parentView.findViewById(R.id.navigation);
        testSurumuTxt = parentView.findViewById(R.id.test_surumu_txt);

        pleaseLogin = parentView.findViewById(R.id.pleaseLogin);
        nameSurname = parentView.findViewById(R.id.nameSurname);

        // The car rental tile stays only when the configuration locale language is "tr". For
        // example, a device set to "en" or "de" gets GONE, which also frees the tile's space in
        // the layout.
        if (!getResources().getConfiguration().locale.getLanguage().equals("tr")) {
            aracKiralaLayout.setVisibility(View.GONE);
        }

        Log.i("HomeFragment2 tag " + myActivity.getTag());

        // The tag "ANASAYFA_ILK" marks the first entry. It is switched to "ANASAYFA" before the
        // chain starts, so a later recreation of this fragment's view skips the startup services
        // and shows the content directly.
        if (myActivity.getTag().equals("ANASAYFA_ILK")) {
            myActivity.setTag("ANASAYFA");

            // The end logo and the main content stay hidden until scaleAnimate reveals them at the
            // end of the startup chain.
            tcddLogoFinish.setVisibility(View.GONE);
            mainLayout.setVisibility(View.GONE);

            setSettings();
        }

        // Kullanıcı oturumu açıksa ad soyadını ve giriş bilgisini al
        userSaved = PreferencesManager.getUser(myActivity);
        // The stored user decides between the name label and the login prompt. It is read at view
        // creation, before any automatic login started by the startup chain has answered.
        if (userSaved != null) {
            pleaseLogin.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            nameSurname.setVisibility(View.VISIBLE);
            String name = userSaved.crmMusteriDVO.getAdSoyad();
            nameSurname.setText(name);
        } else {
            pleaseLogin.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            nameSurname.setVisibility(View.GONE);
        }

        // Ad Soyad alanına basılırsa Hesabım ekranına git
        nameSurname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myActivity.callFragment("HESABIM");
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myActivity.callFragment("LOGIN");
            }
        });

        // Navigation drawer menü butonuna basılırsa menüyü aç
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myActivity.callFragment("ANASAYFA_MENU");
            }
        });

        // Bilet Al butonuna basılırsa
        buyTicketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dimming to 0.4 alpha gives tap feedback while the next screen opens; onResume
                // sets the dimmed tiles back to full opacity when this screen returns.
                buyTicketLayout.setAlpha(0.4f);
                ((MenuActivity) getActivity()).startBuyTicketActivity(1, null);
            }
        });

        // Biletlerim butonuna basılırsa
        myTicketsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myTicketsLayout.setAlpha(0.4f);
                myActivity.callFragment("BILETLERIM");
            }
        });

        // Rezervasyonlarım butonuna basılırsa
        myReservationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myReservationsLayout.setAlpha(0.4f);
                myActivity.callFragment("REZERVASYONLARIM");
            }
        });

        // Bilgi Servisleri butonuna basılırsa
        informationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                informationLayout.setAlpha(0.4f);
                // The keys passed to callFragment choose the screen, not the tile names: the
                // information tile sends "AYARLAR" and the help centre tile sends "BASVURULAR".
                myActivity.callFragment("AYARLAR");
            }
        });

        // Yardım Merkezi butonuna basılırsa
        helpCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpCenterLayout.setAlpha(0.4f);
                myActivity.callFragment("BASVURULAR");
            }
        });

        // Araç Kirala butonuna basılırsa
        aracKiralaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aracKiralaLayout.setAlpha(0.4f);
                ((MenuActivity) getActivity()).startAracKiralaActivity(1, null);
            }
        });

        testSurumuTxt.setVisibility(View.GONE);

        // The token request runs on every view creation and does not depend on the startup chain.
        getFirebaseToken();

        return parentView;
    }

    /**
     * Makes the status bar and navigation bar transparent over a gradient window background.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor and setNavigationBarColor
     * to take effect. On API levels below 21 nothing changes. The method is static and touches
     * only the activity passed in.
     */
    public static void setStatusBarGradiant(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.status_bg2);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Three-stage reveal: the start logo zooms out, then the end logo moves up, then the main
     * content fades in over 1500 ms. Each stage starts from the end callback of the one before, so
     * the stages never overlap. The last callback clears all three animations. It is reached only
     * through startMenuActivityNew, at the end of the startup chain.
     */
    private void scaleAnimate() {
        // Both views are hidden first, so the content cannot appear before its fade-in begins,
        // even if an earlier path had made it visible.
        mainLayout.setVisibility(View.GONE);
        tcddLogoFinish.setVisibility(View.GONE);

        final Animation myAnim1 = AnimationUtils.loadAnimation(myActivity, R.anim.zoom_out);
        final Animation myAnim2 = AnimationUtils.loadAnimation(myActivity, R.anim.move_up);
        final Animation animFadeIn = AnimationUtils.loadAnimation(myActivity, R.anim.fade_in);
        animFadeIn.setDuration(1500);

        tcddLogoStart.startAnimation(myAnim1);
        myAnim1.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                tcddLogoStart.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationEnd(Animation animation) {
                // Hiding the start logo when its zoom ends and starting the end logo's move-up
                // here chains stage two after stage one.
                tcddLogoStart.setVisibility(View.GONE);
                tcddLogoFinish.startAnimation(myAnim2);
            }
            @Override public void onAnimationRepeat(Animation animation) {
            }
        });

        myAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                tcddLogoFinish.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationEnd(Animation animation) {
                // The content must be VISIBLE before the fade starts; a GONE view is not drawn, so
                // the fade-in would never be seen.
                mainLayout.setVisibility(View.VISIBLE);
                mainLayout.startAnimation(animFadeIn);
            }
            @Override public void onAnimationRepeat(Animation animation) {
            }
        });

        animFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
            }
            @Override public void onAnimationEnd(Animation animation) {
                // Clearing the finished animations detaches them from the three views, so later
                // visibility changes are not tied to the last animation state.
                mainLayout.clearAnimation();
                tcddLogoStart.clearAnimation();
                tcddLogoFinish.clearAnimation();
            }
            @Override public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Requests the messaging registration token asynchronously. Only a failed task is acted on, by
     * logging its exception; the success result is not read in this method.
     */
    private void getFirebaseToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.i("Fetching FCM registration token failed", task.getException().toString());
                        }
                    }
                });
    }

    /**
     * Acts only on request code 1 with RESULT_OK; other codes and cancelled results are ignored.
     * It opens the tickets screen with the returned list. For example, is_odeme true opens the
     * "BILETLERIM" tab, while an absent is_odeme extra defaults to false and opens
     * "REZERVASYONLARIM".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String biletRezList = data.getStringExtra("bilet_rez_list");
                boolean isOdeme = data.getBooleanExtra("is_odeme", false);

                Bundle bundle = new Bundle();
                bundle.putBoolean("isOdeme", isOdeme);
                bundle.putString("biletRezList", biletRezList);

                TicketsFragment ticketFragment = new TicketsFragment();
                ticketFragment.setArguments(bundle);

                String tabName = isOdeme ? "BILETLERIM" : "REZERVASYONLARIM";
                myActivity.replaceFragmentWithBackStack(ticketFragment, tabName);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        buyTicketLayout.setAlpha(1f);
        myTicketsLayout.setAlpha(1f);
        myReservationsLayout.setAlpha(1f);
        informationLayout.setAlpha(1f);
        aracKiralaLayout.setAlpha(1f);

        // Crashlytics custom values
        User user = PreferencesManager.getUser(myActivity);
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        // With no stored user the name key is set to an empty string, so a name set earlier in the
        // same process does not stay in later crash reports.
        if (user != null) {
            firebaseCrashlytics.setCustomKey("Ad Soyad", user.crmMusteriDVO.getAd());
        } else {
            firebaseCrashlytics.setCustomKey("Ad Soyad", "");
        }
        // Sefer Sorgulama
        firebaseCrashlytics.setCustomKey("Sefer Sorgulama", "");
        firebaseCrashlytics.setCustomKey("vagonBosYerSorgula", "");
    }

    /**
     * Entry point of the startup chain. It prepares the non-cancelable progress dialog and the
     * private preferences file that callAcilisService and callCrmOturumAc read, then starts the
     * version check. The fragment must be attached, because getActivity is used directly.
     */
    public void setSettings() {
        progressBar = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressBar.setCancelable(false);
        prefs = getActivity().getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);

        callMobilVersOkuService();
    }

    /** Web servise mobilVersOku servisi çağrılır ve version kontrolü yapılır. **/
    private void callMobilVersOkuService() {
        // First startup step. On answer code "000" it stores the threeD flag, then branches on
        // versNo2: exactly 3000 shows a website dialog and exits, a value above
        // MainApp.versionCode forces an update and exits, and anything else continues to
        // callAcilisService. Any other code, a null response or a parse error goes to
        // finishAcilisAyarlari. A network error only dismisses the progress dialog.
        progressBar.show();

        // postData is final so the anonymous request subclass can return it from getBody. It is
        // assigned inside the try, and the catch returns, so the request is built only after it
        // has been assigned.
        final byte[] postData;
        String postJson = null;

        try {
            // Post request json
            JSONObject request = new JSONObject();

            // kanalKodu goes out as the string "3" and mobilKanali as the number 1; JSONObject
            // keeps the Java type, so the body carries the first quoted and the second unquoted.
            request.put("kanalKodu", "3");
            request.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            request.put("dil", Util.getDil());
            request.put("mobilKanali", 1);

            postJson = request.toString();
            postData = (postJson == null) ? null : postJson.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A failure while building the body is fatal. The error dialog names the service and
            // the exception message, and its button finishes the activity and ends the process.
            progressBar.dismiss();
            final String finalExceptionMessage = e.getMessage();

            SweetAlertDialog.OnSweetClickListener closeAffListener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    getActivity().finish();
                    // System.exit(0) after finish terminates the whole process, so no other
                    // activity of the app stays alive.
                    System.exit(0);
                }
            };
            DialogManager.show(getActivity(), getString(R.string.title_error), String.format(getString(R.string.content_request_error), "mobilVersOku", finalExceptionMessage), SweetAlertDialog.ERROR_TYPE, closeAffListener);

            e.printStackTrace();
            return;
        }

        StringRequestSplash request = new StringRequestSplash(Request.Method.POST, "https://ebilet.tcddtasimacilik.gov.tr/WebServisWeb/rest/EybisRestApplication/mobilVersOku",
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                                String cevapKodu = cevapBilgileri.getString("cevapKodu");
                                // "000" is the success code every startup step checks. Here any
                                // other value ends startup through finishAcilisAyarlari.
                                if (cevapKodu.equals("000")) {
                                    JSONObject mobilWSDVO = response.getJSONObject("mobilWSDVO");
                                    int versionNo = mobilWSDVO.getInt("versNo2");
                                    // The threeD flag is saved before the version branches, so it
                                    // is stored even when an update dialog follows. If the key is
                                    // absent, getBoolean throws and the catch ends startup.
                                    PreferencesManager.setThreeD(getContext(), mobilWSDVO.getBoolean("threeD"));
                                    // This test comes before the version comparison, so a value of
                                    // 3000 never reaches the update-required branch.
                                    if (versionNo == 3000) {
                                        DialogManager.show(getActivity(), getString(R.string.title_info), getString(R.string.yeni_versiyon_hazirlaniyor), getString(R.string.go_to_website), SweetAlertDialog.NORMAL_TYPE, new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                String url = "https://bilet.sylevo.gov.tr/";
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse(url));
                                                startActivity(i);

                                                // Uygulamayı kapat
                                                getActivity().finish();
                                                System.exit(0);
                                            }
                                        });
                                    }
                                    else if (versionNo > MainApp.versionCode) {
                                        newUpdate = true;
                                        progressBar.dismiss();

                                        DialogManager.showDialog(getActivity(), getString(R.string.title_info), getString(R.string.new_version_required), SweetAlertDialog.NORMAL_TYPE, new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                // The store details URI is built from the runtime
                                                // package name, so it always points at the installed
                                                // package.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ getActivity().getPackageName())));

                                                // Uygulamayı kapat
                                                getActivity().finish();
                                                System.exit(0);
                                            }
                                        });
                                    } else {
                                        // Başarılı olursa sonraki servisi çağır
                                        callAcilisService();
                                    }
                                } else {
                                    // Hata Alındı
                                    finishAcilisAyarlari();
                                }
                            } else {
                                // Servis null döndürdü
                                finishAcilisAyarlari();
                            }
                        } catch (Exception e) {
                            // Diğer Hatalar
                            finishAcilisAyarlari();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
            }
        }, getActivity()) {
            // These overrides make Volley post the prebuilt UTF-8 JSON bytes with a JSON content
            // type, in place of form-encoded parameters.
            @Override
            public byte[] getBody() throws AuthFailureError { return postData; }
            @Override
            public String getBodyContentType() { return "application/json; charset=utf-8"; }
        };

        MainApp.getInstance().addToRequestQueue(request, "mobilVersOku");
    }

    /**
     * mobilVersOku servisinden sonra çağrılacak servis
     * satisVeriYukle servisini açılır
     */
    final void callAcilisService() {
        // Second startup step; it reads the prefs field set in setSettings. It chooses a full or
        // an update load, posts the request, and on success stores the lists, records the load
        // date and app version, and then either logs in with saved credentials or goes to the
        // announcements.
        final byte[] postData;

        try {
            // Post request json
            JSONObject request = new JSONObject();

            request.put("kanalKodu", "3");
            request.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            request.put("dil", Util.getDil());

            // The date of the last full load and the app version that saved it decide the request
            // mode.
            acilisTarihi = prefs.getString("acilis_tarihi", "");
            int oldVersion = prefs.getInt("versionSavedApp", 0);

            // A full reload happens when no date is stored or the app version grew. For example,
            // stored version 40 with current version 41 clears the five cached keys and sends the
            // baseline. With the same version and a stored date, that stored date is sent
            // unchanged.
            if (acilisTarihi.equals("") || MainApp.versionCode > oldVersion) {
                Parameters.insertDataString(getActivity(), "nesnelerKey", "");
                Parameters.insertDataString(getActivity(), "istasyonlarKey", "");
                Parameters.insertDataString(getActivity(), "ek_hizmetlerKey", "");
                Parameters.insertDataString(getActivity(), "tarifelerKey", "");
                Parameters.insertDataString(getActivity(), "paramDegersKey", "");
                // The fixed baseline text also works as a marker: the response handler compares
                // acilisTarihi with this exact literal, so the literals here and in the handler
                // must stay identical.
                acilisTarihi = "Jan 01, 2011 12:00:00 AM";
            }
            request.put("tarih", acilisTarihi);

            String requestBody = request.toString();
            postData = (requestBody == null) ? null : requestBody.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            progressBar.dismiss();
            final String finalExceptionMessage = e.getMessage();

            SweetAlertDialog.OnSweetClickListener closeAffListener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    getActivity().finish();
                    System.exit(0);
                }
            };
            DialogManager.show(getActivity(), getString(R.string.title_error), String.format(getString(R.string.content_request_error), "SatisVeriYukle", finalExceptionMessage), SweetAlertDialog.ERROR_TYPE, closeAffListener);

            e.printStackTrace();
            return;
        }

        StringRequestSplash request = new StringRequestSplash(Request.Method.POST, "https://ebilet.tcddtasimacilik.gov.tr/WebServisWeb/rest/EybisRestApplication/satisVeriYukle",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Web Servisten cevap geldi
                            if (response != null) {
                                JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                                String cevapKodu = cevapBilgileri.getString("cevapKodu");
                                if (cevapKodu.equals("000")) {
                                    // Başarılı
                                    editor = prefs.edit();

                                    /********** (1) Satış Verilerini Güncelle **********/
                                    if (response.has("nesneTanimWSDVO")) {
                                        JSONArray nesneTanimWSDVO = response.getJSONArray("nesneTanimWSDVO");
                                        // nesneTanimWSDVO a elemanlari telefona kaydediliyor.
                                        PreferencesManager.setNesneTanimList(getActivity().getApplicationContext(), nesneTanimWSDVO);
                                    }
                                    JSONArray istasyonBilgileriList = response.getJSONArray("istasyonBilgileriList");
                                    JSONArray ekHizmetList = response.getJSONArray("ekHizmetList");
                                    JSONArray tarifeList = response.getJSONArray("tarifeList");
                                    JSONArray paramDetayList = response.getJSONArray("paramDetayList");

                                    // An empty station list starts a separate station load. That
                                    // request runs on its own and stores its own list when it
                                    // answers; the empty list is still stored below.
                                    if (istasyonBilgileriList.length() == 0) {
                                        callIstasyonYukleService();
                                    }

                                    // On a full load, an empty extra services, tariff or parameter
                                    // list is fatal and none of the four lists is stored. The
                                    // object definitions may already have been saved above. Update
                                    // loads accept empty lists.
                                    if (acilisTarihi.equals("Jan 01, 2011 12:00:00 AM")) {
                                        if (ekHizmetList.length() == 0 || tarifeList.length() == 0 || paramDetayList.length() == 0) {
                                            finishAcilisAyarlari();
                                            return;
                                        }
                                    }
                                    // The application context is passed so the stored lists do not
                                    // depend on this activity's lifetime.
                                    PreferencesManager.setIstasyonList(getActivity().getApplicationContext(), istasyonBilgileriList);
                                    PreferencesManager.setEkHizmetList(getActivity().getApplicationContext(), ekHizmetList);
                                    PreferencesManager.setTarifeList(getActivity().getApplicationContext(), tarifeList);
                                    PreferencesManager.setParamList(getActivity().getApplicationContext(), paramDetayList);

                                    /********** (2) Alınan Verinin Tarihini Kaydet **********/
                                    if (acilisTarihi.equals("Jan 01, 2011 12:00:00 AM")) {
                                        String tarih = response.getString("tarih");
                                        editor.putString("acilis_tarihi", tarih);
                                    }
                                    editor.putInt("versionSavedApp", MainApp.versionCode);
                                    // apply updates the in-memory preferences at once and writes
                                    // them to disk in the background.
                                    editor.apply();
                                    String eposta = prefs.getString("eposta", "");
                                    String sifre = prefs.getString("sifre", "");
                                    // Automatic login runs only when both the saved e-mail and the
                                    // saved password are non-empty. Otherwise the progress dialog
                                    // is dismissed here, and duyuruReklamSorgula shows it again.
                                    if (!eposta.equals("") && !sifre.equals("")) {
                                        callCrmOturumAc(eposta, sifre);
                                    } else {
                                        progressBar.dismiss();
                                        startMenuActivity();
                                    }
                                } else {
                                    // Hata Alındı
                                    finishAcilisAyarlari();
                                }
                            } else {
                                // Servis null döndürdü
                                finishAcilisAyarlari();
                            }
                        } catch (Exception e) {
                            // Diğer Hatalar
                            progressBar.dismiss();

                            final String finalExceptionMessage = e.getMessage();

                            SweetAlertDialog.OnSweetClickListener closeAffListener = new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    getActivity().finish();
                                    System.exit(0);
                                }
                            };

                            DialogManager.showDialog(getActivity(), getString(R.string.title_error), String.format(getString(R.string.content_response_parse_error), "SatisVeriYukle", finalExceptionMessage), SweetAlertDialog.ERROR_TYPE, closeAffListener);

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only dismisses the progress dialog: no dialog is shown and no
                // next step is called.
                progressBar.dismiss();
            }
        }, getActivity()) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return postData;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(request, "SatisVeriYukle");
    }

    // Açılış ayarları yüklenemezse hata gösterilir ve uygulama kapatılır.
    private void finishAcilisAyarlari() {
        // Shared fatal end for the version check and sales data steps. It dismisses the progress
        // dialog and shows the settings failure dialog, whose only action finishes the activity
        // and calls System.exit(0).
        progressBar.dismiss();
        DialogManager.showDialog(getActivity(), getString(R.string.title_error), getString(R.string.settings_loading_failed), SweetAlertDialog.ERROR_TYPE, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                getActivity().finish();
                System.exit(0);
            }
        });
    }

    /**
     * satisVeriYukle servisinden sonra çağrılacak servis
     * istasyonlar telefona yüklendikten sonra çağrılır.
     */
    private void callCrmOturumAc(final String eposta, final String sifre) {
        // Third, optional step: logs in with the saved credentials. Every response outcome,
        // including rejected credentials and parse errors, still calls startMenuActivity, so a
        // failed login never stops startup. Only a network error stops the chain here.
        final byte[] postData;

        try {
            // Post request json
            JSONObject request = new JSONObject();

            request.put("kanalKodu", "3");
            request.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            request.put("dil", Util.getDil());
            request.put("email", eposta);
            request.put("sifre", sifre);

            String requestBody = request.toString();
            postData = (requestBody == null) ? null : requestBody.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            progressBar.dismiss();

            final String finalExceptionMessage = e.getMessage();

            SweetAlertDialog.OnSweetClickListener closeAffListener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    getActivity().finish();
                    System.exit(0);
                }
            };
            DialogManager.show(getActivity(), getString(R.string.title_error), String.format(getString(R.string.content_request_error), "crmOturumAc", finalExceptionMessage), SweetAlertDialog.ERROR_TYPE, closeAffListener);

            e.printStackTrace();
            return;
        }

        StringRequestSplash request = new StringRequestSplash(Request.Method.POST, Constant.URL_Oturum_Ac,
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                                String cevapKodu = cevapBilgileri.getString("cevapKodu");
                                if (cevapKodu.equals("000")) {
                                    // Only crmOturumSonuc 1 stores the user; any other value
                                    // continues without storing. If the key is absent, getInt
                                    // throws and the catch also continues.
                                    int crmOturumSonuc = response.getInt("crmOturumSonuc");
                                    if (crmOturumSonuc == 1) {
                                        // Kullanıcı bilgileri doğruysa kullanıcı oturum açmış sayılır ve bilgileri kaydedilir
                                        SharedPreferences.Editor editor = prefs.edit();
                                        // The credentials are written back with the same values
                                        // they were read from, and the whole response text is
                                        // stored as the user record.
                                        editor.putString("eposta", eposta);
                                        editor.putString("sifre", sifre);

                                        // Global olarak kullanıcı bilgileri kaydedilir
                                        PreferencesManager.setUser(getActivity().getApplicationContext(), response.toString());
                                        editor.apply();
                                        startMenuActivity();
                                    } else {
                                        startMenuActivity();
                                    }
                                } else {
                                    startMenuActivity();
                                }
                            } else {
                                startMenuActivity();
                            }
                        } catch (Exception e) {
                            startMenuActivity();
                            e.printStackTrace();
                        } finally {
                            // The finally block runs after startMenuActivity has returned in every
                            // branch.
                            progressBar.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the stored user record is deleted and the progress dialog is
                // dismissed; the chain does not continue from here.
                PreferencesManager.deleteUser(getActivity().getApplicationContext());
                progressBar.dismiss();
            }
        }, getActivity()) {
            @Override public byte[] getBody() throws AuthFailureError {
                return postData;
            }
            @Override public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(request, "crmOturumAc");
    }

    /**
     * Açılış kontrolleri yapıldıktan sonra çağrılır,
     * duyuru ve reklamları sorgular
     */
    private void startMenuActivity() {
        // Starts no activity; it only runs the announcement query, which ends in the reveal
        // animation.
        duyuruReklamSorgula();
    }

    /**
     * Permission gate before the device approval check. If READ_PHONE_STATE is not granted, it
     * requests the permission, and onRequestPermissionsResult calls this method again after a
     * grant. Once granted, an empty stored token sends the user to the SMS screen; otherwise the
     * stored token and phone number are checked with the server.
     */
    private void mobilOnay() {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);

        // Telefonun okuma izni alınıp alınmadığı kontrol edilir
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST);
        } else {
            String key = Parameters.getParameterByName(getActivity(), "token");
            String token_cep = Parameters.getParameterByName(getActivity(), "token_cep");

            if (key.equals("")) {
                // SMS aktivitesi çağrılır
                startSmsActiviy();
            } else {
                // Sms işlemi tamamlanmışsa aktiviteyi çağır
                callMobilOnayKontrol(key, token_cep);
            }
        }
    }

    private void callMobilOnayKontrol(final String token, final String token_cep) {
        // Builds the approval request, then handles the answer: "000" reveals the home content,
        // "942" shows the server's message, any other code only dismisses the progress dialog, a
        // null response offers the SMS screen, and a parse error opens it directly.
        final byte[] postData;

        try {
            // Post request json
            JSONObject request = new JSONObject();
            request.put("kanalKodu", "3");
            request.put("dil", Util.getDil());
            request.put("mobilWsDetay", Util.getMobilWsDetayJObj());

            // JSONObject.put replaces the mobilWsDetay value set above, so the server gets this
            // hand-built object carrying the token, phone number and device identifier, not the
            // one from Util.
            JSONObject mobilWSDetayVO = new JSONObject();
            mobilWSDetayVO.put("mobilKanali", 1);
            mobilWSDetayVO.put("mobilVersiyon", MainApp.versionCode);
            mobilWSDetayVO.put("osVersiyon", Build.VERSION.RELEASE);
            mobilWSDetayVO.put("token", token);
            mobilWSDetayVO.put("cepTel", token_cep);
            // This point is reached only after mobilOnay has confirmed that READ_PHONE_STATE is
            // granted.
            mobilWSDetayVO.put("imei", Util.getPhoneImei(getActivity().getApplicationContext()));
            mobilWSDetayVO.put("yeniMobil", true);
            request.put("mobilWsDetay", mobilWSDetayVO);

            String requestBody = request.toString();
            postData = (requestBody == null) ? null : requestBody.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            progressBar.dismiss();

            final String finalExceptionMessage = e.getMessage();

            SweetAlertDialog.OnSweetClickListener closeAffListener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    getActivity().finish();
                    System.exit(0);
                }
            };
            DialogManager.show(getActivity(), getString(R.string.title_error), String.format(getString(R.string.content_request_error), "mobilOnayKontrol", finalExceptionMessage), SweetAlertDialog.ERROR_TYPE, closeAffListener);

            e.printStackTrace();
            return;
        }

        StringRequestNoCheck request = new StringRequestNoCheck(Request.Method.POST, "https://ebilet.tcddtasimacilik.gov.tr/WebServisWeb/rest/EybisRestApplication/mobilOnayKontrol",
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                                String cevapKodu = cevapBilgileri.getString("cevapKodu");

                                if (cevapKodu.equals("000")) {
                                    startMenuActivityNew();
                                } else if (cevapKodu.equals("942")) {
                                    SweetAlertDialog.OnSweetClickListener sendSmsListener = new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            startSmsActiviy();
                                        }
                                    };
                                    String cevapMsj = cevapBilgileri.getString("cevapMsj");
                                    // For code 942 the dialog text is the server's own cevapMsj,
                                    // not a local string.
                                    DialogManager.showDialog(getActivity(), getString(R.string.title_error), cevapMsj, SweetAlertDialog.ERROR_TYPE, null);
                                }
                            } else {
                                // Doğrulama kodu işlemleri başarısız oldu
                                SweetAlertDialog.OnSweetClickListener sendSmsListener = new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        startSmsActiviy();
                                    }
                                };
                                DialogManager.showDialog(getActivity(), getString(R.string.title_error), getString(R.string.verification_code_failed), SweetAlertDialog.ERROR_TYPE, sendSmsListener);
                            }
                        } catch (Exception e) {
                            // Diğer Hatalar
                            startSmsActiviy();
                            // Any exception while reading the answer sends the user to the SMS
                            // screen, which also finishes this activity.
                            e.printStackTrace();
                        } finally {
                            progressBar.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
            }
        }, getActivity()) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return postData;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(request, "mobilOnayKontrol");
    }

    /** Web servisinden reklam ve duyuru bilgileri sorgulanır **/
    private void duyuruReklamSorgula() {
        // Last service step, reached from startMenuActivity. The body carries the current time and
        // the fields tur and kanalKodu, without the mobilWsDetay block. A success with a list goes
        // on to checkDuyuru. Any other code, an absent list, a null response or a parse error goes
        // straight to the reveal. A network error only dismisses the progress dialog.
        progressBar.show();

        final byte[] postData;
        String postJson = null;

        try {
            // Post request json
            JSONObject request = new JSONObject();

            // Locale.US keeps month abbreviations and the AM/PM marker in English whatever the
            // device language. The pattern gives the same shape of text as the fixed baseline sent
            // by callAcilisService.
            String currentTime = DateTimeController.getDateText(new Date(), "MMM dd, yyyy hh:mm:ss a", Locale.US);
            request.put("tarih", currentTime);
            request.put("tur", "0");

            request.put("kanalKodu", "3");
            request.put("dil", Util.getDil());

            postJson = request.toString();
            postData = (postJson == null) ? null : postJson.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            progressBar.dismiss();

            SweetAlertDialog.OnSweetClickListener closeAffListener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    getActivity().finish();
                    System.exit(0);
                }
            };

            DialogManager.show(getActivity(), getString(R.string.title_error), String.format(getString(R.string.content_request_error), "mobilVersOku", e.getMessage()), SweetAlertDialog.ERROR_TYPE, closeAffListener);

            e.printStackTrace();
            return;
        }

        StringRequestSplash request = new StringRequestSplash(Request.Method.POST, "https://ebilet.tcddtasimacilik.gov.tr/WebServisWeb/rest/EybisRestApplication/duyuruReklamSorgula",
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                progressBar.dismiss();

                                JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                                String cevapKodu = cevapBilgileri.getString("cevapKodu");

                                if (cevapKodu.equals("000") && response.has("duyuruReklamList")) {
                                    JSONArray listJSONArray = response.getJSONArray("duyuruReklamList");
                                    duyuruReklamsList = DuyuruReklam.getDuyuruReklamList(listJSONArray, 0);
                                    checkDuyuru();
                                } else {
                                    progressBar.dismiss();
                                    startMenuActivityNew();
                                }
                            } else {
                                progressBar.dismiss();
                                startMenuActivityNew();
                            }
                        } catch (Exception e) {
                            progressBar.dismiss();
                            startMenuActivityNew();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
            }
        }, getActivity()) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return postData;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(request, "mobilVersOku");
    }

    /**
     * Shows the first announcement not yet shown. Each dialog button marks its item shown and
     * calls back here, so the list is walked one dialog at a time. An empty or fully shown list
     * goes straight to the reveal. Example: with items A, B and C where B is flagged never-show, A
     * gets a dialog, B is skipped, C gets a dialog, and then the animation runs.
     */
    private void checkDuyuru() {
        // This is re-entered after each dialog; dismissing a progress dialog that is not showing
        // has no effect.
        progressBar.dismiss();

        boolean bitti = true;
        for (DuyuruReklam duyuru : duyuruReklamsList) {
            if (!duyuru.isGosterildi()) {
                duyuruGoster(duyuru);
                bitti = false;
                break;
            }
        }

        if (bitti) {
            startMenuActivityNew();
        }
    }

    private void duyuruGoster(final DuyuruReklam duyuruReklam) {
        SharedPreferences prefs = getActivity().getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);
        // Each announcement has its own persistent flag key; for example, id 15 gives
        // "never_show15".
        final String neverShowID = "never_show" + duyuruReklam.getDuyuruReklamId();
        boolean neverShow = prefs.getBoolean(neverShowID, false);

        // Flagged announcements are marked shown without a dialog and the walk continues at once.
        if (!neverShow) {
            final SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), 31);
            // Non-cancelable because only the two buttons call checkDuyuru again. Closing the
            // dialog any other way would stop the walk before the reveal.
            alertDialog.setCancelable(false);
            alertDialog.setTitleText(duyuruReklam.getBaslik());
            String text = duyuruReklam.getText();
            // Html.fromHtml parses the announcement's markup, and toString keeps only the plain
            // text; for example, "<b>Note</b> text" becomes "Note text".
            CharSequence sequence = Html.fromHtml(text);
            alertDialog.setContentText(sequence.toString());
            // The cancel button, labelled okey, marks the item shown for this run only. The
            // confirm button, labelled never show, also stores the flag.
            alertDialog.setCancelText(getString(R.string.okey));
            alertDialog.setConfirmText(getString(R.string.never_show));

            alertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Okey button clicked
                    sweetAlertDialog.dismiss();
                    duyuruReklam.setGosterildi(true);
                    checkDuyuru();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override public void onClick(SweetAlertDialog sDialog) {
                    // Do not show again button clicked
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE).edit();
                    // Once stored, this flag makes duyuruGoster skip the announcement on later
                    // launches as well.
                    editor.putBoolean(neverShowID, true);
                    editor.apply();
                    sDialog.dismiss();
                    duyuruReklam.setGosterildi(true);
                    checkDuyuru();
                }});

            alertDialog.show();
        } else {
            duyuruReklam.setGosterildi(true);
            checkDuyuru();
        }
    }

    private void startSmsActiviy() {
        // Opens the SMS verification screen and finishes the hosting activity, so the user cannot
        // go back to it from there.
        Intent intent = new Intent(getActivity(), SmsActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    private void startMenuActivityNew() {
        // Ends the startup chain with the reveal animation; it starts no activity.
        scaleAnimate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A grant retries mobilOnay, which now passes the permission check. A denial, or an empty
        // result array, finishes the activity. Other request codes are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mobilOnay();
                } else {
                    getActivity().finish();
                }
                return;
        }
    }

    // Açılış verilerinde istasyon listesi boş gelirse istasyonlar bu servisten yüklenir.
    private void callIstasyonYukleService() {
        // Fallback station loader, used when the sales data answer has an empty station list. It
        // stores the returned list, only prints parse errors, ignores network errors, and never
        // touches the progress dialog or the startup chain.
        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST, "https://ebilet.tcddtasimacilik.gov.tr/WebServisWeb/rest/EybisRestApplication/istasyonYukle",
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                JSONArray istasyonBilgileriList = response.getJSONArray("istasyonBilgileriList");
                                PreferencesManager.setIstasyonList(getActivity().getApplicationContext(), istasyonBilgileriList);
                            } catch (Exception e) {
                                // Hataları Görmezden Gel.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
            }
        }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is built inside getBody each time Volley asks for it. Any failure is
                // swallowed and leaves the body null.
                byte[] body = null;
                try {
                    JSONObject request = new JSONObject();
                    request.put("kanalKodu", "3");
                    request.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    request.put("dil", Util.getDil());
                    String requestBody = request.toString();

                    if (requestBody != null) {
                        // getBytes with a charset name can throw UnsupportedEncodingException; the
                        // catch below absorbs it.
                        body = requestBody.getBytes("utf-8");
                    }
                } catch (Exception e) {
                    // Hataları görmezden gel
                }
                return body;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueue(request, "IstasyonYukle");
    }
}
