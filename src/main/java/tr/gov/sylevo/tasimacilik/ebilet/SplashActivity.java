/*
 * Runs an app's startup sequence as a chain of Volley POST requests, where each response callback
 * starts the next step. The main chain goes from the version check in callMobilVersOkuService to
 * the data load in callAcilisService, then to an optional saved login in callCrmOturumAc, then to
 * the announcement query and one dialog per announcement, and finally opens MenuActivity. A
 * separate branch (mobilOnay, callMobilOnayKontrol) checks phone permission and a stored token,
 * and ends at SmsActivity or MenuActivity. Every step uses the prefs store, the acilisTarihi value
 * and one progressBar, which each step shows or dismisses.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.database.Parameters;
import tr.gov.sylevo.tasimacilik.model.DuyuruReklam;
import tr.gov.sylevo.tasimacilik.request.StringRequestNoCheck;
import tr.gov.sylevo.tasimacilik.request.StringRequestSplash;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.sms.SmsActivity;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class SplashActivity extends FragmentActivity {

    /**
     * Request code passed to requestPermissions in mobilOnay and matched in
     * onRequestPermissionsResult; a result with any other code is ignored there.
     */
    private static final int MY_PERMISSIONS_REQUEST = 312;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Date string sent as "tarih" by callAcilisService. It is set while the request is built and
     * read again in the response handler to tell a full reload from an incremental one.
     */
    private String acilisTarihi = "";
    private boolean newUpdate = false;
    /**
     * Filled from the announcement response and walked by checkDuyuru, which uses each item's
     * shown flag to choose the next dialog.
     */
    private List<DuyuruReklam> duyuruReklamsList;
    /**
     * One dialog shared by every step, so success, failure and exception paths dismiss it before
     * handing control on.
     */
    ProgressDialog progressBar;
    ImageView tcddLogoStart;
    ImageView tcddLogoFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hands off to MenuActivity at once with the isSplash extra set to true, and finishes so
        // that back navigation does not return here; no layout is set.
        Intent i = new Intent(this, MenuActivity.class);
        i.putExtra("isSplash", true);
        startActivity(i);
        finish();
    }

    /**
     * Sends the version check and branches on versNo2. The exact value 3000 is tested first and
     * leads to a website dialog. A value above MainApp.versionCode (for example 57 against a local
     * 55) forces the store dialog, and any other value goes on to callAcilisService. A cevapKodu
     * other than "000", a null response or a parse exception all end in finishAcilisAyarlari.
     */
    private void callMobilVersOkuService() {
        progressBar.setTitle(this.getString(R.string.settings_loading));
        progressBar.setMessage(this.getString(R.string.please_wait));
        // Shown here and left open through callAcilisService and callCrmOturumAc, which do not
        // show it themselves.
        progressBar.show();
        byte[] requestBody;
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("kanalKodu", "3");
            jsonBody.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            jsonBody.put("dil", Util.getDil());
            jsonBody.put("mobilKanali", 1);
            String requestBodyString = jsonBody.toString();
            // requestBody is assigned only inside the try and the catch returns, so it is
            // definitely assigned and effectively final when getBody in the anonymous request
            // captures it.
            requestBody = requestBodyString == null ? null : requestBodyString.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            progressBar.dismiss();
            SweetAlertDialog.OnSweetClickListener errorRequestClickListener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    finish();
                    System.exit(0);
                }
            };
            DialogManager.show(this,
                    this.getString(R.string.title_error),
                    String.format(this.getString(R.string.content_request_error), "mobilVersOku", e.getMessage()),
                    1, errorRequestClickListener);
            e.printStackTrace();
            return;
        }
        StringRequestSplash strReq = new StringRequestSplash(Request.Method.POST,
                "https://tickets.example/WebServisWeb/rest/EybisRestApplication/mobilVersOku",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                // getJSONObject and getString throw when cevapBilgileri or
                                // cevapKodu is missing, which sends control to the catch; "000" is
                                // the only code treated as success.
                                JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                                String cevapKodu = cevapBilgileri.getString("cevapKodu");
                                if (cevapKodu.equals("000")) {
                                    JSONObject mobilWSDVO = response.getJSONObject("mobilWSDVO");
                                    int versNo2 = mobilWSDVO.getInt("versNo2");
                                    // The threeD flag is stored before any version branch, so it
                                    // is saved even when an update is forced.
                                    PreferencesManager.setThreeD(getApplicationContext(), mobilWSDVO.getBoolean("threeD"));
                                    // Tested before the comparison with versionCode, so 3000 takes
                                    // this branch even though it would also exceed a smaller local
                                    // versionCode.
                                    if (versNo2 == 3000) {
                                        DialogManager.show(getApplicationContext(),
                                                getString(R.string.title_info),
                                                getString(R.string.yeni_versiyon_hazirlaniyor),
                                                getString(R.string.go_to_website),
                                                0, new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.railway.example/")));
                                                        finish();
                                                        System.exit(0);
                                                    }
                                                });
                                    } else if (versNo2 > MainApp.versionCode) {
                                        // Marks an update as pending. The dialog's only action
                                        // opens the store page and exits, so no later step of the
                                        // chain runs.
                                        newUpdate = true;
                                        progressBar.dismiss();
                                        DialogManager.showDialog(SplashActivity.this,
                                                getString(R.string.title_info),
                                                getString(R.string.new_version_required),
                                                0, new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                                .parse("market://details?id=" + getPackageName())));
                                                        finish();
                                                        System.exit(0);
                                                    }
                                                });
                                    } else {
                                        // The progress dialog stays open while callAcilisService
                                        // continues under it.
                                        callAcilisService();
                                    }
                                } else {
                                    finishAcilisAyarlari();
                                }
                            } else {
                                finishAcilisAyarlari();
                            }
                        } catch (Exception e) {
                            finishAcilisAyarlari();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only dismisses the progress dialog; no dialog is shown and no
                // next step is started.
                progressBar.dismiss();
            }
        }, this) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Queued through MainApp under the tag "mobilVersOku", which is the tag Volley's cancelAll
        // matches on.
        MainApp.getInstance().addToRequestQueue(strReq, "mobilVersOku");
    }

    /**
     * Also called from the click handler in SplashActivity$2$4. It sends the stored acilis_tarihi,
     * or a fixed reset date when none is stored or the app version has grown. From the response it
     * caches nesneTanimWSDVO, istasyonBilgileriList, ekHizmetList, tarifeList and paramDetayList,
     * then continues to the login or announcement step.
     */
    final void callAcilisService() {
        byte[] requestBody;
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("kanalKodu", "3");
            jsonBody.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            jsonBody.put("dil", Util.getDil());
            acilisTarihi = prefs.getString("acilis_tarihi", "");
            int versionSavedApp = prefs.getInt("versionSavedApp", 0);
            int versionCode = MainApp.versionCode;
            // Reset rule: an empty date, or a versionCode above versionSavedApp (for example saved
            // 40 and current 41), clears the five cached keys and sends the reset date.
            // versionSavedApp defaults to 0, so a first run with any positive versionCode also
            // resets.
            if (acilisTarihi.equals("") || versionCode > versionSavedApp) {
                // A local editor separate from the editor field; it opens TCDD_PREFS directly, and
                // apply() writes in the background.
                SharedPreferences.Editor editor = getSharedPreferences("TCDD_PREFS", MODE_PRIVATE).edit();
                editor.putString("nesnelerKey", "");
                editor.putString("istasyonlarKey", "");
                editor.putString("ek_hizmetlerKey", "");
                editor.putString("tarifelerKey", "");
                editor.putString("paramDegersKey", "");
                editor.apply();
                // This exact literal is compared again in the response handler, so the strings
                // must stay identical; it uses the same MMM dd, yyyy hh:mm:ss a layout that
                // duyuruReklamSorgula formats.
                acilisTarihi = "Jan 01, 2011 12:00:00 AM";
            }
            jsonBody.put("tarih", acilisTarihi);
            String requestBodyString = jsonBody.toString();
            requestBody = requestBodyString == null ? null : requestBodyString.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Same stop-and-exit handling as in callMobilVersOkuService, reported under the name
            // SatisVeriYukle.
            progressBar.dismiss();
            SweetAlertDialog.OnSweetClickListener errorRequestClickListener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    finish();
                    System.exit(0);
                }
            };
            DialogManager.show(this,
                    this.getString(R.string.title_error),
                    String.format(this.getString(R.string.content_request_error), "SatisVeriYukle", e.getMessage()),
                    1, errorRequestClickListener);
            e.printStackTrace();
            return;
        }
        StringRequestSplash strReq = new StringRequestSplash(Request.Method.POST,
                "https://tickets.example/WebServisWeb/rest/EybisRestApplication/satisVeriYukle",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                                String cevapKodu = cevapBilgileri.getString("cevapKodu");
                                if (cevapKodu.equals("000")) {
                                    // Assigns the editor field. Its edits are committed only by
                                    // the apply() below, on the path that stores the lists.
                                    editor = prefs.edit();
                                    // nesneTanimWSDVO is optional and cached only when present.
                                    // The four arrays below are required: getJSONArray throws if
                                    // one is missing, which leads to the error dialog in the
                                    // catch.
                                    if (response.has("nesneTanimWSDVO")) {
                                        JSONArray nesneTanimArray = response.getJSONArray("nesneTanimWSDVO");
                                        PreferencesManager.setNesneTanimList(getApplicationContext(), nesneTanimArray);
                                    }
                                    JSONArray istasyonBilgileriList = response.getJSONArray("istasyonBilgileriList");
                                    JSONArray ekHizmetList = response.getJSONArray("ekHizmetList");
                                    JSONArray tarifeList = response.getJSONArray("tarifeList");
                                    JSONArray paramDetayList = response.getJSONArray("paramDetayList");
                                    // An empty station list starts a separate request that is
                                    // queued, not awaited, so this handler carries on at once.
                                    if (istasyonBilgileriList.length() == 0) {
                                        callIstasyonYukleService();
                                    }
                                    // Failure applies only to a full reload. When the reset date
                                    // was sent and any of the three arrays is empty (for example
                                    // tarifeList of length 0), nothing is cached and the failure
                                    // dialog ends the app. On an incremental load, empty arrays
                                    // are accepted and passed on below.
                                    if (acilisTarihi.equals("Jan 01, 2011 12:00:00 AM") &&
                                            (ekHizmetList.length() == 0 || tarifeList.length() == 0 || paramDetayList.length() == 0)) {
                                        finishAcilisAyarlari();
                                    } else {
                                        // Each array is handed to PreferencesManager even when it
                                        // is empty.
                                        PreferencesManager.setIstasyonList(getApplicationContext(), istasyonBilgileriList);
                                        PreferencesManager.setEkHizmetList(getApplicationContext(), ekHizmetList);
                                        PreferencesManager.setTarifeList(getApplicationContext(), tarifeList);
                                        PreferencesManager.setParamList(getApplicationContext(), paramDetayList);
                                        // Only a full reload takes the server's "tarih" as the new
                                        // acilis_tarihi; incremental loads keep the stored date.
                                        if (acilisTarihi.equals("Jan 01, 2011 12:00:00 AM")) {
                                            editor.putString("acilis_tarihi", response.getString("tarih"));
                                        }
                                        // Saving the current versionCode stops the next launch
                                        // from resetting again under the rule above.
                                        editor.putInt("versionSavedApp", MainApp.versionCode);
                                        editor.apply();

                                        String eposta = prefs.getString("eposta", "");
                                        String sifre = prefs.getString("sifre", "");

                                        // Both stored credentials must be non-empty for the
                                        // automatic login; otherwise startup goes straight to the
                                        // announcement step.
                                        if (!eposta.equals("") && !sifre.equals("")) {
                                            callCrmOturumAc(eposta, sifre);
                                        } else {
                                            progressBar.dismiss();
                                            startMenuActivity();
                                        }
                                    }
                                } else {
                                    finishAcilisAyarlari();
                                }
                            } else {
                                finishAcilisAyarlari();
                            }
                        } catch (Exception e) {
                            // A parse failure shows an error dialog whose button finishes the
                            // activity and exits the process.
                            progressBar.dismiss();
                            DialogManager.showDialog(SplashActivity.this,
                                    getString(R.string.title_error),
                                    String.format(getString(R.string.content_response_parse_error), "SatisVeriYukle", e.getMessage()),
                                    1, new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            finish();
                                            System.exit(0);
                                        }
                                    });
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
            }
        }, this) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(strReq, "SatisVeriYukle");
    }

    /**
     * Shared failure end: it dismisses the progress dialog and shows settings_loading_failed,
     * whose button finishes the activity and ends the process. It is used for non-"000" codes,
     * null responses and some parse errors.
     */
    private void finishAcilisAyarlari() {
        progressBar.dismiss();
        DialogManager.showDialog(SplashActivity.this,
                getString(R.string.title_error),
                getString(R.string.settings_loading_failed),
                1, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        finish();
                        System.exit(0);
                    }
                });
    }

    /**
     * Logs in with the stored eposta and sifre. When crmOturumSonuc is 1, it rewrites the
     * credentials, stores the whole response with PreferencesManager.setUser and continues. Other
     * replies delete the stored user and show an error dialog whose button still continues to the
     * announcement step, so a failed login does not stop startup.
     */
    private void callCrmOturumAc(final String eposta, final String sifre) {
        byte[] requestBody;
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("kanalKodu", "3");
            jsonBody.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            jsonBody.put("dil", Util.getDil());
            jsonBody.put("email", eposta);
            jsonBody.put("sifre", sifre);
            String requestBodyString = jsonBody.toString();
            requestBody = requestBodyString == null ? null : requestBodyString.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            progressBar.dismiss();
            SweetAlertDialog.OnSweetClickListener errorRequestClickListener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    finish();
                    System.exit(0);
                }
            };
            DialogManager.show(this,
                    this.getString(R.string.title_error),
                    String.format(this.getString(R.string.content_request_error), "crmOturumAc", e.getMessage()),
                    1, errorRequestClickListener);
            e.printStackTrace();
            return;
        }
        StringRequestSplash strReq = new StringRequestSplash(Request.Method.POST,
                Constant.URL_Oturum_Ac,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                                String cevapKodu = cevapBilgileri.getString("cevapKodu");
                                if (cevapKodu.equals("000")) {
                                    // crmOturumSonuc must be exactly 1; any other value is handled
                                    // as a failed login.
                                    if (response.getInt("crmOturumSonuc") == 1) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("eposta", eposta);
                                        editor.putString("sifre", sifre);
                                        PreferencesManager.setUser(getApplicationContext(), response.toString());
                                        editor.apply();
                                        startMenuActivity();
                                    } else {
                                        PreferencesManager.deleteUser(getApplicationContext());
                                        SweetAlertDialog.OnSweetClickListener clickListener = new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                startMenuActivity();
                                            }
                                        };
                                        DialogManager.showDialog(SplashActivity.this,
                                                getString(R.string.title_error),
                                                getString(R.string.logging_failed),
                                                1, clickListener);
                                    }
                                } else {
                                    PreferencesManager.deleteUser(getApplicationContext());
                                    SweetAlertDialog.OnSweetClickListener clickListener = new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            startMenuActivity();
                                        }
                                    };
                                    DialogManager.showDialog(SplashActivity.this,
                                            getString(R.string.title_error),
                                            getString(R.string.logging_failed),
                                            1, clickListener);
                                }
                            } else {
                                PreferencesManager.deleteUser(getApplicationContext());
                                SweetAlertDialog.OnSweetClickListener clickListener = new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        startMenuActivity();
                                    }
                                };
                                DialogManager.showDialog(SplashActivity.this,
                                        getString(R.string.title_error),
                                        getString(R.string.logging_failed),
                                        1, clickListener);
                            }
                        } catch (Exception e) {
                            // An exception continues without deleting the user or showing a
                            // dialog.
                            startMenuActivity();
                            e.printStackTrace();
                        } finally {
                            progressBar.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error removes the stored user and starts no next step.
                PreferencesManager.deleteUser(getApplicationContext());
                progressBar.dismiss();
            }
        }, this) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(strReq, "crmOturumAc");
    }

    /**
     * Runs the announcement query instead of opening the menu directly; MenuActivity is opened
     * later by startMenuActivityNew.
     */
    private void startMenuActivity() {
        duyuruReklamSorgula();
    }

    /**
     * Needs READ_PHONE_STATE before the check, because the device IMEI is read later. If the
     * permission is missing, it asks for it and returns, and onRequestPermissionsResult calls this
     * method again once it is granted. With the permission held, an empty stored token leads to
     * SmsActivity; otherwise the token and the token_cep value are checked with the server.
     */
    private void mobilOnay() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST);
        } else {
            String token = Parameters.getParameterByName(this, "token");
            String tokenCep = Parameters.getParameterByName(this, "token_cep");
            if (token.equals("")) {
                startSmsActiviy();
            } else {
                // tokenCep is passed in as the cepTel argument.
                callMobilOnayKontrol(token, tokenCep);
            }
        }
    }

    /**
     * Sends the token, phone number, version data and IMEI. A cevapKodu of "000" opens
     * MenuActivity, "942" shows the server's cevapMsj in an error dialog, and any other code only
     * dismisses the progress dialog. A null response offers SmsActivity through the dialog's
     * button, and an exception goes there directly.
     */
    private void callMobilOnayKontrol(final String token, final String cepTel) {
        progressBar.setTitle(getString(R.string.cep_onaylaniyor));
        byte[] requestBody;
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("kanalKodu", "3");
            jsonBody.put("dil", Util.getDil());
            jsonBody.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            // This object is stored under mobilWsDetay below; put() with the same key replaces the
            // value from Util.getMobilWsDetayJObj, so only this object is sent.
            JSONObject jsonkeyInfo = new JSONObject();
            jsonkeyInfo.put("mobilKanali", 1);
            jsonkeyInfo.put("mobilVersiyon", MainApp.versionCode);
            jsonkeyInfo.put("osVersiyon", Build.VERSION.RELEASE);
            jsonkeyInfo.put("token", token);
            jsonkeyInfo.put("cepTel", cepTel);
            // mobilOnay calls this method only after READ_PHONE_STATE has been granted.
            jsonkeyInfo.put("imei", Util.getPhoneImei(getApplicationContext()));
            jsonkeyInfo.put("yeniMobil", true);
            jsonBody.put("mobilWsDetay", jsonkeyInfo);

            String requestBodyString = jsonBody.toString();
            requestBody = requestBodyString == null ? null : requestBodyString.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            progressBar.dismiss();
            SweetAlertDialog.OnSweetClickListener errorRequestClickListener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    finish();
                    System.exit(0);
                }
            };
            DialogManager.show(this,
                    this.getString(R.string.title_error),
                    String.format(this.getString(R.string.content_request_error), "mobilOnayKontrol", e.getMessage()),
                    1, errorRequestClickListener);
            e.printStackTrace();
            return;
        }
        StringRequestNoCheck strReq = new StringRequestNoCheck(Request.Method.POST, "https://tickets.example/WebServisWeb/rest/EybisRestApplication/mobilOnayKontrol", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                try {
                    if (jsonResponse != null) {
                        JSONObject cevapBilgileri = jsonResponse.getJSONObject("cevapBilgileri");
                        String cevapKodu = cevapBilgileri.getString("cevapKodu");
                        if (cevapKodu.equals("000")) {
                            startMenuActivityNew();
                        } else if (cevapKodu.equals("942")) {
                            SweetAlertDialog.OnSweetClickListener onSweetClickListener = new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    startSmsActiviy();
                                }
                            };
                            String cevapMsj = cevapBilgileri.getString("cevapMsj");
                            DialogManager.showDialog(SplashActivity.this, getString(R.string.title_error),
                                    cevapMsj, 1, null);
                        }
                    } else {
                        SweetAlertDialog.OnSweetClickListener clickListener = new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                startSmsActiviy();
                            }
                        };
                        DialogManager.showDialog(SplashActivity.this, getString(R.string.title_error),
                                getString(R.string.verification_code_failed), 1, clickListener);
                    }
                } catch (Exception e) {
                    startSmsActiviy();
                    e.printStackTrace();
                } finally {
                    // Runs on every path of this handler, including the exception and
                    // unmatched-code paths.
                    progressBar.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
            }
        }, this) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueue(strReq, "mobilOnayKontrol");
    }

    /**
     * Queries announcements with the current time formatted in Locale.US, so month names and AM/PM
     * stay in English whatever the device locale is; "tur" is fixed at "0". When duyuruReklamList
     * is present it goes to checkDuyuru. A code other than "000", a missing list, a null response
     * or an exception opens MenuActivity directly.
     */
    private void duyuruReklamSorgula() {
        progressBar.setMessage(getString(R.string.please_wait));
        progressBar.show();
        byte[] requestBody;
        try {
            JSONObject jsonBody = new JSONObject();
            Date date = new Date();
            String pattern = "MMM dd, yyyy hh:mm:ss a";
            String tarih = DateTimeController.getDateText(date, pattern, Locale.US);
            jsonBody.put("tarih", tarih);
            jsonBody.put("tur", "0");
            jsonBody.put("kanalKodu", "3");
            jsonBody.put("dil", Util.getDil());
            String requestBodyString = jsonBody.toString();
            requestBody = requestBodyString == null ? null : requestBodyString.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            progressBar.dismiss();
            SweetAlertDialog.OnSweetClickListener errorRequestClickListener = new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    finish();
                    System.exit(0);
                }
            };
            DialogManager.show(this,
                    this.getString(R.string.title_error),
                    String.format(this.getString(R.string.content_request_error), "mobilVersOku", e.getMessage()),
                    1, errorRequestClickListener);
            e.printStackTrace();
            return;
        }
        StringRequestSplash strReq = new StringRequestSplash(Request.Method.POST,
                "https://tickets.example/WebServisWeb/rest/EybisRestApplication/duyuruReklamSorgula",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                progressBar.dismiss();
                                JSONObject cevapBilgileri = response.getJSONObject("cevapBilgileri");
                                String cevapKodu = cevapBilgileri.getString("cevapKodu");
                                if (cevapKodu.equals("000")) {
                                    if (response.has("duyuruReklamList")) {
                                        duyuruReklamsList = DuyuruReklam
                                                .getDuyuruReklamList(response.getJSONArray("duyuruReklamList"), 0);
                                        checkDuyuru();
                                    } else {
                                        progressBar.dismiss();
                                        startMenuActivityNew();
                                    }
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
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
            }
        }, this) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Uses the same tag as the version request, so a cancelAll on "mobilVersOku" would cancel
        // both requests.
        MainApp.getInstance().addToRequestQueue(strReq, "mobilVersOku");
    }

    /**
     * Shows the first item whose shown flag is still false. Each dialog callback marks its item
     * and calls back here, so items are walked one at a time in list order. When none remain,
     * including for an empty list, started stays true and MenuActivity opens. Example: with three
     * items and the second flagged never-show, the first is shown, the second is marked and
     * skipped, the third is shown, and then the menu opens.
     */
    private void checkDuyuru() {
        progressBar.dismiss();
        boolean started = true;
        for (DuyuruReklam duyuruReklam : duyuruReklamsList) {
            if (!duyuruReklam.isGosterildi()) {
                started = false;
                duyuruGoster(duyuruReklam);
                // Stops after one item so only one dialog is open at a time; the next item is
                // reached through the dialog callback.
                break;
            }
        }
        if (started) {
            startMenuActivityNew();
        }
    }

    /**
     * Items whose "never_show" flag for their id is set in TCDD_PREFS are marked shown in memory
     * and skipped without a dialog.
     */
    private void duyuruGoster(final DuyuruReklam duyuruReklam) {
        final SharedPreferences prefs = getSharedPreferences("TCDD_PREFS", MODE_PRIVATE);
        // The key is built per announcement id, so the never-show choice is kept per item across
        // launches.
        final String NEVER_SHOW_ID = "never_show" + duyuruReklam.getDuyuruReklamId();
        boolean neverShow = prefs.getBoolean(NEVER_SHOW_ID, false);
        if (!neverShow) {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, 3);
            // Not cancelable, so the chain moves on only through the two buttons.
            sweetAlertDialog.setCancelable(false);
            sweetAlertDialog.setTitleText(duyuruReklam.getBaslik());
            // Html.fromHtml parses the HTML body and toString() drops the markup spans, leaving
            // plain text.
            sweetAlertDialog.setContentText(Html.fromHtml(duyuruReklam.getText()).toString());
            // The okey button is wired as the cancel action and marks the item only in memory, so
            // the item appears again on the next launch; the never_show button is the confirm
            // action and saves the flag.
            sweetAlertDialog.setCancelText(getString(R.string.okey));
            sweetAlertDialog.setConfirmText(getString(R.string.never_show));
            sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                    duyuruReklam.setGosterildi(true);
                    checkDuyuru();
                }
            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Writes through a fresh editor to TCDD_PREFS, the same file read above.
                    SharedPreferences.Editor editor = getSharedPreferences("TCDD_PREFS", MODE_PRIVATE).edit();
                    editor.putBoolean(NEVER_SHOW_ID, true);
                    editor.apply();
                    sDialog.dismiss();
                    duyuruReklam.setGosterildi(true);
                    checkDuyuru();
                }
            });
            sweetAlertDialog.show();
        } else {
            duyuruReklam.setGosterildi(true);
            checkDuyuru();
        }
    }

    /**
     * Opens SmsActivity and finishes this activity so back navigation does not return here.
     */
    private void startSmsActiviy() {
        startActivity(new Intent(SplashActivity.this, SmsActivity.class));
        finish();
    }

    /**
     * Last step of both branches: it dismisses the progress dialog, opens MenuActivity without the
     * isSplash extra, and finishes.
     */
    private void startMenuActivityNew() {
        progressBar.dismiss();
        startActivity(new Intent(this, MenuActivity.class));
        finish();
    }

    /**
     * A station reload that nothing waits for. The body is built in getBody whenever Volley asks
     * for it, null responses and errors are ignored, and a successful response is handed to
     * setIstasyonList.
     */
    private void callIstasyonYukleService() {
        StringRequestWithPublicAuth strReq = new StringRequestWithPublicAuth(Request.Method.POST,
                "https://tickets.example/WebServisWeb/rest/EybisRestApplication/istasyonYukle", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                try {
                    JSONArray istasyonBilgileriList = response.getJSONArray("istasyonBilgileriList");
                    PreferencesManager.setIstasyonList(getApplicationContext(), istasyonBilgileriList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, this) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject jsonBody = new JSONObject();
                    jsonBody.put("kanalKodu", "3");
                    jsonBody.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    jsonBody.put("dil", Util.getDil());
                    String requestBody = jsonBody.toString();
                    // Any exception from building the JSON or encoding the bytes is caught below,
                    // and getBody then returns null.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueue(strReq, "IstasyonYukle");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 312 is handled. A grant calls mobilOnay again, which now passes the
        // permission check; a denial, or an empty grantResults from a cancelled request, finishes
        // the activity.
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mobilOnay();
            } else {
                finish();
            }
        }
    }
}
