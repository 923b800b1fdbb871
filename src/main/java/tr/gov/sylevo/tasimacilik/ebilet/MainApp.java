/*
 * Application subclass that keeps a static reference to itself and owns the Volley request queue
 * that its helpers share. On startup it records the package version code and name and sets dil to
 * 1. getRequestQueue builds the queue lazily over an HTTPS stack whose trust comes from five
 * certificates loaded from assets, and the add and cancel helpers all go through that one queue.
 * The static helpers read PNR numbers, ticket and reservation numbers and coupon lists stored as
 * JSON strings in the app's shared preferences file.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.database.BiletPnrNo;
import tr.gov.sylevo.tasimacilik.database.DataBaseHelper;
import tr.gov.sylevo.tasimacilik.database.RezervasyonPnrNo;
import tr.gov.sylevo.tasimacilik.model.AcikBilet;
import tr.gov.sylevo.tasimacilik.model.BiletRezNo;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class MainApp extends Application {

    public static final String TAG = MainApp.class.getSimpleName();
    public static int versionCode = 0;
    public static String versionName;
    public static int dil;
    /**
     * Set in onCreate; getInstance returns null until the application has been created.
     */
    private static MainApp mInstance;
    public static boolean isProcessing = false;
    public static long lastUserInteraction = 0;

    /**
     * One queue serves both getRequestQueue and getRequestQueueArac, and whichever runs first
     * creates it. If getRequestQueueArac runs first, hurlStack is still null and the queue is
     * built with Volley's default stack, and later getRequestQueue calls return that same queue.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private HurlStack hurlStack;

    @Override
    public void onCreate() {

        super.onCreate();
        mInstance = this;
        // Stored as epoch milliseconds.
        lastUserInteraction = new Date().getTime();

        try {
            // On failure the exception is only printed, leaving versionCode at 0 and versionName
            // null.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dil = 1;

    }

    /**
     * Moves the stored ticket and reservation PNR lists from preferences into the database. Each
     * preference key is cleared only when its list was non-empty. The preference edits are applied
     * only after all inserts succeed; a JSONException skips both the apply and the database close.
     */
    private void fromPreferencesToDB(){
        DataBaseHelper dbHelper = new DataBaseHelper(getApplicationContext());
        SharedPreferences prefs = this.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        try{
            List<String> biletPnrNoList = new ArrayList<>();
            biletPnrNoList =  getPnrNoList(getApplicationContext(), Constant.IslemTipi.SATIS);
            if(biletPnrNoList.size() > 0) {
                BiletPnrNo.insertBiletPnrNo(getApplicationContext(), biletPnrNoList);
                // An empty string makes getPnrNoList return an empty list next time, so the same
                // numbers are not inserted twice.
                prefsEditor.putString("bilet_pnr_no_list", "");
            }

            List<String> rezervasyonPnrNoList = new ArrayList<>();
            rezervasyonPnrNoList = getPnrNoList(getApplicationContext(), Constant.IslemTipi.REZERVASYON);
            if(rezervasyonPnrNoList.size() > 0) {
                RezervasyonPnrNo.insertRezervasyonPnrNo(getApplicationContext(), rezervasyonPnrNoList);
                prefsEditor.putString("rezervasyon_pnr_no_list", "");
            }
        // Passes the stored userKey back through PreferencesManager.setUser when the user
        // preference flag is set and the key exists.
        if (PreferencesManager.isUserSavedPreferences(getApplicationContext())) {
            SharedPreferences shPrefs = getSharedPreferences("TCDD_PREFS", MODE_PRIVATE);
            if (shPrefs.contains("userKey")) {
                String userKey = shPrefs.getString("userKey", "");
                PreferencesManager.setUser(getApplicationContext(), userKey);
            }
        }
            dbHelper.close();
            prefsEditor.apply();
        }catch (JSONException exc){
            exc.printStackTrace();
        }
    }

    /**
     * Each of the four stored JSON lists (nesneler, istasyonlar, ek_hizmetler, tarifeler) is
     * passed to its PreferencesManager setter only when it is non-empty. A parse error in one is
     * printed, and the others still run.
     */
    private void staticToPref(){
        //Sharedpreferences'da tutulan static listeler
        SharedPreferences prefs = this.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);

        String nesneListStr = prefs.getString("nesneler", "");
        if(!nesneListStr.equals("")) {
            try {
                PreferencesManager.setNesneTanimList(getApplicationContext(), nesneListStr);
            }catch (JSONException exc){
                exc.printStackTrace();
            }
        }
        String istListStr = prefs.getString("istasyonlar", "");
        if(!istListStr.equals("")) {
            try {
                PreferencesManager.setIstasyonList(getApplicationContext(), istListStr);
            }catch (JSONException exc){
                exc.printStackTrace();
            }
        }
        String ekHizmetListStr = prefs.getString("ek_hizmetler", "");
        if(!ekHizmetListStr.equals("")) {
            try {
                PreferencesManager.setEkHizmetList(getApplicationContext(), ekHizmetListStr);
            }catch (JSONException exc){
                exc.printStackTrace();
            }
        }

        String tarifeListStr = prefs.getString("tarifeler", "");
        if(!tarifeListStr.equals("")) {
            try {
                PreferencesManager.setTarifeList(getApplicationContext(), tarifeListStr);
            }catch (JSONException exc){
                exc.printStackTrace();
            }
        }
    }

    /**
     * Shows an error dialog whose confirm button ends the process with exit status 2. The stack
     * trace is printed once the show call returns, not after the tap.
     */
    public void handleUncaughtException (Thread thread, Throwable e) {
        DialogManager.show(this, getString(R.string.title_error),
                getString(R.string.settings_loading_failed),
                SweetAlertDialog.ERROR_TYPE, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        System.exit(2);
                    }
                });
        e.printStackTrace();
    }

    public static synchronized MainApp getInstance() {
        return mInstance;
    }

    /**
     * Built once. The five certificates are parsed as X.509, put in an empty in-memory key store,
     * and used to initialise a TLS context whose trust managers accept only chains ending at those
     * certificates. Any exception is logged and leaves hurlStack null, and Volley then creates its
     * default stack.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            try {
                Context context = getApplicationContext();
                // loading CAs from an InputStream
                InputStream cert = new BufferedInputStream(context.getAssets().open("tcddtasimacilikgovtr.crt"));
                InputStream cert2 = new BufferedInputStream(context.getAssets().open("tcddtasimacilikgovtr2.crt"));
                InputStream cert3 = new BufferedInputStream(context.getAssets().open("tcddtasimacilikgovtr3.crt"));
                InputStream cert4 = new BufferedInputStream(context.getAssets().open("tcddtasimacilikgovtr4.crt"));
                InputStream cert5 = new BufferedInputStream(context.getAssets().open("tcddtasimacilikgovtr5.crt"));
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                Certificate ca = cf.generateCertificate(cert);
                Certificate ca2 = cf.generateCertificate(cert2);
                Certificate ca3 = cf.generateCertificate(cert3);
                Certificate ca4 = cf.generateCertificate(cert4);
                Certificate ca5 = cf.generateCertificate(cert5);
                cert.close();
                cert2.close();
                cert3.close();
                cert4.close();
                cert5.close();

                // creating a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // load(null, null) creates an empty store, which must happen before
                // setCertificateEntry.
                keyStore.load(null, null);
                // Each alias must be distinct, or a later entry would overwrite an earlier one.
                keyStore.setCertificateEntry("ca", ca);
                keyStore.setCertificateEntry("ca2", ca2);
                keyStore.setCertificateEntry("ca3", ca3);
                keyStore.setCertificateEntry("ca4", ca4);
                keyStore.setCertificateEntry("ca5", ca5);

                // creating a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = "X509";
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);
                SSLContext sslContext = null;

                sslContext = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered, and a null random
                // source means the default SecureRandom.
                sslContext.init(null, tmf.getTrustManagers(), null);

                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                // The null URL rewriter leaves URLs unchanged; only the socket factory is
                // customised.
                hurlStack = new HurlStack(null, sslSocketFactory);

            } catch (Exception ex) {
                Log.d("my_app", "LoginScreen.java - SSL Exception: " + ex);

                ex.printStackTrace();
            }
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), hurlStack);
        }
        return mRequestQueue;
    }

    public RequestQueue getRequestQueueArac() {
        if (mRequestQueue == null) {

            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), hurlStack);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // An empty or null tag falls back to TAG, so cancelPendingRequests(TAG) also cancels these
        // requests.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueueArac(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueueArac().add(req);

    }
    public <T> void addToRequestQueueArac(Request<T> req) {
        req.setTag(TAG);
        getRequestQueueArac().add(req);

    }

    public void cancelPendingRequests(Object tag) {
        // Does nothing while the queue does not exist yet.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void cancelAllRequests(){
        if (mRequestQueue != null) {
            // A filter that accepts every request cancels all pending requests in the queue
            // regardless of tag.
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    public void saveLoginUserJSON(JSONObject jso){
        SharedPreferences.Editor edit = getSharedPreferences("TCDD_PREFS", MODE_PRIVATE).edit();
        edit.putString("LoginUserJSON",jso.toString());
        edit.apply();
    }

    /**
     * Removes every "Bearer " substring, so "Bearer abc" becomes "abc", and stores the rest only
     * if it is non-empty. commit writes synchronously, unlike the apply used elsewhere, so the
     * token is on disk when this returns.
     */
    public final void saveAuthToken(Context context, Map<String, String> headers) {
        if (headers.containsKey("Authorization")) {
            String authToken = headers.get("Authorization");
            authToken = authToken.replace("Bearer ","");
            if(authToken.length() > 0)
            {
                SharedPreferences.Editor editor = context.getSharedPreferences("TCDD_PREFS", MODE_PRIVATE).edit();
                editor.putString("Authorization", authToken);
                editor.commit();
            }
        }
    }
    /**
     * Overwrites any existing Authorization entry in the given map with a fixed value.
     */
    public final void addAuthToken(Map<String, String> headers) {
        headers.put("Authorization", "AUTH_CREDENTIALS_PLACEHOLDER");
    }

    /**
     * REZERVASYON reads the reservation key, and every other IslemTipi reads the ticket key. A
     * missing or empty entry yields an empty list; otherwise Gson parses the string as a JSON
     * array of strings.
     */
    public static List<String> getPnrNoList(Context context, Constant.IslemTipi islemTipi) throws JSONException {
        List<String> pnrNoList = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences("TCDD_PREFS", MODE_PRIVATE);
        String pnrNoListStr = "";
        if(islemTipi == Constant.IslemTipi.REZERVASYON) {
            pnrNoListStr = prefs.getString("rezervasyon_pnr_no_list", "");
        }else{
            pnrNoListStr = prefs.getString("bilet_pnr_no_list", "");
        }
        if(!pnrNoListStr.equals("")){
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            pnrNoList = gson.fromJson(pnrNoListStr, type);
        }
        return pnrNoList;
    }

    /**
     * Same selection as getPnrNoList: REZERVASYON reads the reservation table and any other type
     * reads the ticket table.
     */
    public static List<String> getPnrNoListFromDB(Context context, Constant.IslemTipi islemTipi) {
        List<String> pnrNoList = new ArrayList<>();
        if(islemTipi == Constant.IslemTipi.REZERVASYON) {
            pnrNoList = RezervasyonPnrNo.getAllRezervasyonPnrNos(context);
        }else{
            pnrNoList = BiletPnrNo.getAllBiletPnrNos(context);
        }
        return pnrNoList;
    }

    /**
     * islemTipi is compared with the ordinal of each entry's IslemTipi enum, so callers pass an
     * ordinal, such as 0 for the first constant. Only numbers of matching entries are collected,
     * and a missing entry gives an empty array.
     */
    public static JSONArray getBiletRezNoListJArr(Context context, int islemTipi) throws JSONException {
        JSONArray biletRezNoJArr = new JSONArray();
        SharedPreferences prefs = context.getSharedPreferences("TCDD_PREFS", MODE_PRIVATE);
        String biletRezNoListStr = prefs.getString("bilet_rez_no_list", "");
        if(!biletRezNoListStr.equals("")){
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<BiletRezNo>>() {}.getType();
            List<BiletRezNo> biletRezNoList = gson.fromJson(biletRezNoListStr, type);
            for (BiletRezNo biletRezNo : biletRezNoList) {
                if(islemTipi == biletRezNo.getIslemTipi().ordinal()) {
                    biletRezNoJArr.put(biletRezNo.getNo());
                }
            }
        }
        return biletRezNoJArr;
    }

    /**
     * Parses the stored coupon string directly as a JSON array; a missing or empty entry gives an
     * empty array.
     */
    public static JSONArray getKuponListJArr(Context context) throws JSONException {
        JSONArray kuponListJArr = new JSONArray();
        SharedPreferences prefs = context.getSharedPreferences("TCDD_PREFS", MODE_PRIVATE);
        String kuponListStr = prefs.getString("kupon_list", "");
        if(!kuponListStr.equals("")){
            kuponListJArr = new JSONArray(kuponListStr);
        }
        return kuponListJArr;
    }

    /**
     * Starts from all stored coupon numbers and removes each one that matches an open ticket's
     * coupon number, leaving those with no matching open ticket. For example, stored [A, B, C]
     * with open tickets for B and D returns [A, C]. The inner loop breaks after the first removal,
     * so a stored number that appears twice loses one copy per matching ticket.
     */
    public static JSONArray getRemovedKuponListJArr(Context context, List<AcikBilet> acikBiletList) throws JSONException{
        JSONArray removedKuponListArr = getKuponListJArr(context);
        if(removedKuponListArr.length() > 0){
            for(AcikBilet acikBilet :  acikBiletList){
                for(int i = 0; i < removedKuponListArr.length(); i++){
                    if(acikBilet.getAcikBiletKuponNo().equals(removedKuponListArr.getString(i))){
                        removedKuponListArr = Util.removeJsonObjectAtJsonArrayIndex(removedKuponListArr, i);
                        break;
                    }
                }
            }
        }
        return removedKuponListArr;
    }
    

}
