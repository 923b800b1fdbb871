/*
 * Runs a two-step phone verification before opening the menu screen. The user types a number on
 * the first pager page, and it is checked locally and then posted to the check endpoint. Depending
 * on the reply code, the activity either opens the menu at once, or stores the returned
 * verificationId, moves to the code page and listens for an incoming SMS to fill the code in.
 * Submitting the six-digit code posts it with that stored id. On success, the returned token and
 * the number are saved through Parameters and the menu is opened. The completion call depends on
 * the check call having set verificationId first.
 */
package tr.gov.sylevo.tasimacilik.sms;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.database.Parameters;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.request.StringRequestNoCheck;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class SmsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SmsActivity";

    private Button btnRequestSms, btnVerifyOtp;
    private EditText inputMobile, inputOtp;
    private ProgressBar progressBar;
    private ImageButton btnEditMobile;
    private TextView txtEditMobile;
    private LinearLayout layoutEditMobile;
    /**
     * Created anew for each SMS request and stopped in onStop; it is null until the first request
     * reaches the code page.
     */
    private SmsVerifyCatcher smsVerifyCatcher;
    /**
     * Set only when the check call answers "943" and sent back with the code in the completion
     * call; an empty string means no id has been issued yet.
     */
    private String verificationId;

    /**
     * Serves two pages that already exist in the layout: page 0 is the number form and page 1 is
     * the code form.
     */
    private ViewPagerAdapter adapter;
    private ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);

        viewPager = findViewById(R.id.viewPagerVertical);

        inputMobile = findViewById(R.id.inputMobile);
        inputOtp = findViewById(R.id.inputOtp);
        btnRequestSms = findViewById(R.id.btn_request_sms);
        btnVerifyOtp = findViewById(R.id.btn_verify_otp);
        progressBar = findViewById(R.id.progressBar);
        btnEditMobile = findViewById(R.id.btn_edit_mobile);
        txtEditMobile = findViewById(R.id.txt_edit_mobile);
        layoutEditMobile = findViewById(R.id.layout_edit_mobile);
        // Starts empty so a completion call made before any check call sends an empty id.
        verificationId = "";

        btnEditMobile.setOnClickListener(this);
        btnRequestSms.setOnClickListener(this);
        btnVerifyOtp.setOnClickListener(this);

        // The bar that shows the chosen number and the edit button stays hidden until
        // requestForSMS moves to the code page.
        layoutEditMobile.setVisibility(View.GONE);

        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);

        // Every callback is empty, so page changes have no side effects here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The id is kept across starts, so a code can still be confirmed after the activity
        // returns to the foreground.
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops listening for SMS while the activity is not visible; only requestForSMS creates
        // and starts a catcher again.
        if (smsVerifyCatcher != null) {
            smsVerifyCatcher.onStop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_request_sms:
                validateForm();
                break;
            case R.id.btn_verify_otp:
                verifyOtp();
                break;
            // Returns to the number page without touching verificationId; the next check call
            // clears it before a new request.
            case R.id.btn_edit_mobile:
                viewPager.setCurrentItem(0);
                layoutEditMobile.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The number is trimmed before validation, so surrounding spaces do not cause a rejection.
     */
    private void validateForm() {
        String phoneNumber = inputMobile.getText().toString().trim();

        if (isValidPhoneNumber(phoneNumber)) {
            progressBar.setVisibility(View.VISIBLE);
            callMobilOnayKontrol(phoneNumber);

        } else {
            DialogManager.showWarning(this, getString(R.string.title_warning), getString(R.string.yanlis_cep));
        }
    }

    /**
     * Called only after a "943" reply, once verificationId has been stored, so the code page is
     * never shown without an id.
     */
    private void requestForSMS(String piPhoneNumber) {
        viewPager.setCurrentItem(1);
        layoutEditMobile.setVisibility(View.VISIBLE);
        txtEditMobile.setText(piPhoneNumber);
        Toast.makeText(getApplicationContext(), "gelen mesajfsdsf", Toast.LENGTH_SHORT).show();

        progressBar.setVisibility(View.GONE);
        // Stops any earlier catcher before replacing it, so requesting again for a new number does
        // not leave two listeners running.
        if (smsVerifyCatcher != null) {
            smsVerifyCatcher.onStop();
        }
        // The callback overwrites the code field with the parsed code, or with an empty string
        // when the message holds no six-digit number.
        smsVerifyCatcher = new SmsVerifyCatcher(this, new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                // Parse verification code
                String code = parseCode(message);

                // Fill it into the code field
                inputOtp.setText(code);
            }
        });

        smsVerifyCatcher.setPhoneNumberFilter("TCDDEYBIS  ");
        smsVerifyCatcher.onStart();
    }

    private void callMobilOnayKontrol(String piTokenCep) {
        progressBar.setVisibility(View.VISIBLE);
        // Cleared before each check, so an id issued for an earlier number cannot be sent with a
        // code for a new one.
        verificationId = "";

        final byte[] postDataBytes;
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("kanalKodu", "3");
            jRequest.put("dil", Util.getDil());
            // The later put of the same key replaces this value with the object built below,
            // because JSONObject.put overwrites an existing key.
            jRequest.put("mobilWsDetay", Util.getMobilWsDetayJObj());

            JSONObject mobilWsDetayJObj = new JSONObject();
            mobilWsDetayJObj.put("mobilKanali", 1);
            mobilWsDetayJObj.put("mobilVersiyon", MainApp.versionCode);
            mobilWsDetayJObj.put("osVersiyon", Build.VERSION.RELEASE);
            mobilWsDetayJObj.put("token", "");
            mobilWsDetayJObj.put("cepTel", piTokenCep);
            mobilWsDetayJObj.put("imei", Util.getPhoneImei(getApplicationContext()));
            mobilWsDetayJObj.put("yeniMobil", true);

            jRequest.put("mobilWsDetay", mobilWsDetayJObj);

            String requestBody = jRequest.toString();
            postDataBytes = requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);

        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            SweetAlertDialog.OnSweetClickListener onSweetClickListener= new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    finish();
                    System.exit(0);
                }
            };
            DialogManager.show(this, getString(R.string.title_error), String.format(getString(R.string.content_request_error), "mobilOnayKontrol", e.getMessage()), 1, onSweetClickListener);
            e.printStackTrace();
            return;
        }

        // The request returns the body bytes prepared above through getBody; postDataBytes is
        // final so the anonymous subclass can capture it.
        StringRequestNoCheck jsonObjReq = new StringRequestNoCheck(Request.Method.POST, "https://api.example/WebServisWeb/rest/EybisRestApplication/mobilOnayKontrol",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                JSONObject cevapBilgileriJObj = response.getJSONObject("cevapBilgileri");
                                String cevapKodu = cevapBilgileriJObj.getString("cevapKodu");
                                // Only three reply codes lead to an action. Any other code, or a
                                // missing key that throws, ends with just the progress bar hidden.
                                if (cevapKodu.equals("000")) {
                                    startMenuActivityNew();
                                } else if (cevapKodu.equals("943")) {
                                    verificationId = response.getString("verificationId");
                                    requestForSMS(piTokenCep);
                                } else if (cevapKodu.equals("942")) {
                                    DialogManager.showDialog(SmsActivity.this, getString(R.string.title_error), cevapBilgileriJObj.getString("cevapMsj"), SweetAlertDialog.ERROR_TYPE, null);
                                }
                            } else {
                                DialogManager.showDialog(SmsActivity.this, getString(R.string.title_error), getString(R.string.verification_code_failed), SweetAlertDialog.ERROR_TYPE, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        }, SmsActivity.this) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return postDataBytes;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // The request is queued under the endpoint name as its tag.
        MainApp.getInstance().addToRequestQueue(jsonObjReq, "mobilOnayKontrol");
    }

    /**
     * Sends the stored verificationId together with the typed code; it relies on an earlier "943"
     * reply having set the id.
     */
    private void callMobilOnayTamamla(String piOnayKodu) {
        progressBar.setVisibility(View.VISIBLE);

        final byte[] postDataBytes;
        try {
            JSONObject jRequest = new JSONObject();
            jRequest.put("kanalKodu", "3");
            jRequest.put("dil", Util.getDil());
            jRequest.put("id", verificationId);
            jRequest.put("code", piOnayKodu);

            String requestBody = jRequest.toString();

            postDataBytes = requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);

            SweetAlertDialog.OnSweetClickListener onSweetClickListener= new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    finish();
                    System.exit(0);
                }
            };
            DialogManager.show(this, getString(R.string.title_error), String.format(getString(R.string.content_request_error), "mobilOnayTamamla", e.getMessage()), 1, onSweetClickListener);
            e.printStackTrace();
            return;
        }
        StringRequestNoCheck jsonObjReq = new StringRequestNoCheck(Request.Method.POST, "https://api.example/WebServisWeb/rest/EybisRestApplication/mobilOnayTamamla",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                // As in the check call, a missing cevapBilgileri or cevapKodu
                                // throws and is caught below, so the only visible result is the
                                // hidden progress bar.
                                JSONObject cevapBilgileriJObj = response.getJSONObject("cevapBilgileri");
                                String cevapKodu = cevapBilgileriJObj.getString("cevapKodu");

                                if (cevapKodu.equals("000")) {
                                    String token = response.getString("token");

                                    Parameters.insertDataString(getApplicationContext(), "token", token);
                                    // The saved number is read from the edit bar, which holds the
                                    // number the SMS was requested for, rather than from the input
                                    // field, which the user may have changed since.
                                    Parameters.insertDataString(getApplicationContext(), "token_cep", txtEditMobile.getText().toString());

                                    startMenuActivityNew();
                                } else if (cevapKodu.equals("942")) {
                                    DialogManager.showDialog(SmsActivity.this, getString(R.string.title_error), cevapBilgileriJObj.getString("cevapMsj"), SweetAlertDialog.ERROR_TYPE, null);
                                }
                            } else {
                                DialogManager.showDialog(SmsActivity.this, getString(R.string.title_error), getString(R.string.verification_code_failed), SweetAlertDialog.ERROR_TYPE, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        }, SmsActivity.this) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return postDataBytes;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(jsonObjReq, "mobilOnayTamamla");
    }

    /**
     * Need to parse the verification code
     *
     * @param message sms message
     * @return the last six-digit number in the message string
     */
    private String parseCode(String message) {
        Pattern p = Pattern.compile("\\b\\d{6}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    private void verifyOtp() {
        String inputCode = inputOtp.getText().toString().trim();

        // Only a trimmed code of exactly six characters is sent; any other length shows a short
        // prompt and makes no request.
        if (!inputCode.isEmpty() && inputCode.length() == 6) {
            callMobilOnayTamamla(inputCode);
        } else {
            Toast.makeText(getApplicationContext(), "Onay Kodunu giriniz", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Accepts exactly eleven ASCII digits with no spaces or plus sign, so "01234567890" passes and
     * the ten-digit "1234567890" fails.
     */
    private static boolean isValidPhoneNumber(String phone) {
        return phone.matches("^[0-9]{11}$");
    }

    /**
     * Finishing after starting the menu removes this screen from the back stack, so Back from the
     * menu does not return to verification.
     */
    private void startMenuActivityNew() {
        Intent i = new Intent(SmsActivity.this, MenuActivity.class);
        startActivity(i);
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the SMS catcher can react to its own permission request.
        smsVerifyCatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed at two pages to match the two layouts in instantiateItem.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        /**
         * Returns views already inflated in the activity layout instead of creating and adding new
         * ones, so each page object is the existing layout view. isViewFromObject then matches it
         * by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            int pozID = 0;
            switch (position) {
                case 0:
                    pozID = R.id.layout_sms;
                    break;
                case 1:
                    pozID = R.id.layout_otp;
                    break;
            }
            return findViewById(pozID);
        }
    }

}
