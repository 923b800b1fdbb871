/*
 * Displays the user's train card as an Aztec barcode with the holder's name, fetched from the
 * card-read service. onCreateView hides the card and its shadow, fills the header name from the
 * saved user and starts the request. The response listener draws the barcode, fills the name and
 * customer number, and only then reveals the card. When the reply has no barcode object, a no-card
 * warning is shown instead. The progress view is stopped on every response path.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.zxing.BarcodeFormat;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithProgress;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.StaticVariables;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class TrenKartFragmentNew extends Fragment {
    private View view;
    private MenuActivity myActivity;
    /**
     * Saved user from preferences. Both the request body and the response read its customer
     * record. If it is null, building the body throws and the catch shows a request error.
     */
    private User userSaved;
    /**
     * Stays hidden until a reply with a barcode arrives.
     */
    private RelativeLayout layoutTrenkart;
    private RelativeLayout layoutShadow;

    ImageView ivBarcode;
    ImageView ivPicture;
    ProgressBar progressBar;

    TextView tvAdSoyad;
    TextView tvTopAdSoyad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MenuActivity, or this cast throws.
        myActivity = (MenuActivity) getActivity();
        myActivity.disableSwipeDirection();
        myActivity.showTopLayout(getString(R.string.trencard_info));

        view = inflater.inflate(R.layout.fragment_trenkart_new, container, false);
        layoutTrenkart = view.findViewById(R.id.layout_tren_card);
        // Card and shadow start hidden so that no empty card shows while the request runs.
        layoutTrenkart.setVisibility(View.GONE);
        layoutShadow = view.findViewById(R.id.layout_shadow);
        layoutShadow.setVisibility(View.GONE);
        tvAdSoyad = view.findViewById(R.id.tv_ad_soyad);
        tvTopAdSoyad = view.findViewById(R.id.tv_top_ad_soyad);
        ivBarcode = view.findViewById(R.id.iv_barcode);
        progressBar = view.findViewById(R.id.progressBar);

        userSaved = PreferencesManager.getUser(myActivity);
        if (userSaved != null) {
            tvTopAdSoyad.setText(userSaved.getCrmMusteriDVO().getAdSoyad());
        }

        // A new request is sent each time the view is created.
        callKartBilgiOkuService();

        return view;
    }

    /**
     * The body is built into postData before the request object exists. A failure here shows an
     * error and returns without queuing anything.
     */
    private void callKartBilgiOkuService() {
        byte[] postData;
        try {
            JSONObject trenKartRequest = new JSONObject();
            trenKartRequest.put("kanalKodu", "3");
            trenKartRequest.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            trenKartRequest.put("dil", Util.getDil());
            trenKartRequest.put("mobilKanali", 1); // mobil kanali
            trenKartRequest.put("musteriId", userSaved.crmMusteriDVO.getMusteriId());
            String requestBody = trenKartRequest.toString();
            postData = requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            String title = getString(R.string.title_error);
            String content = String.format(getString(R.string.content_request_error), "KartBilgiOku", e.getMessage());
            DialogManager.showError(myActivity, title, content);
            e.printStackTrace();
            return;
        }

        StringRequestWithProgress trenKartOkuRequest = new StringRequestWithProgress(Request.Method.POST, "https://api.railway.example/WebServisWeb/rest/EybisRestApplication/kartBilgiOku",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // optJSONObject gives null when the key is absent or not an object,
                            // which leads to the no-card warning branch.
                            JSONObject musteriBarkodWSData = response.optJSONObject("musteriBarkodWSData");
                            if (musteriBarkodWSData != null) {
                                float density = StaticVariables.getDensity(myActivity);
                                String barkodCode = musteriBarkodWSData.getString("barkodCode");
                                // The side length is 120 scaled by screen density; for example,
                                // density 2.0 gives a 240 by 240 pixel Aztec image.
                                Bitmap bitmap = Util.getBarcodeAsBitmap(barkodCode, BarcodeFormat.AZTEC, (int)(120*density), (int)(120*density));
                                ivBarcode.setImageBitmap(bitmap);

                                // The name comes from the reply, and the customer number from the
                                // saved user on a second line.
                                String adSoyad = musteriBarkodWSData.getString("ad") + " " + musteriBarkodWSData.getString("soyad") + "\n" + userSaved.crmMusteriDVO.getMusteriNo();
                                tvAdSoyad.setText(adSoyad);
                                int width = layoutTrenkart.getWidth();
                                int height = layoutTrenkart.getHeight();

                                // Revealed only after the barcode and text have been set.
                                layoutTrenkart.setVisibility(View.VISIBLE);
                                layoutShadow.setVisibility(View.VISIBLE);
                            }else
                                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.trenkart_yok));

                        } catch (Exception e) {
                            String title = getString(R.string.title_error);
                            String content = String.format(getString(R.string.content_response_parse_error), "KartBilgiOku", e.getMessage());
                            DialogManager.showError(myActivity, title, content);
                            e.printStackTrace();
                        } finally {
                            // Runs after the success, warning and parse-error paths alike, so the
                            // progress view never stays on after a reply.
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                    }
                },
                myActivity, progressBar, postData) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "YOUR_USER:YOUR_PASSWORD");
                return headers;
            }

        };

        // Queued in the application-wide request queue under the KartBilgiOku tag.
        MainApp.getInstance().addToRequestQueue(trenKartOkuRequest, "KartBilgiOku");
    }
}
