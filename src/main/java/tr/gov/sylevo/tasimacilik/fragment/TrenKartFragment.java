/*
 * Shows a rail card screen filled from a remote service. When its view is created, the fragment
 * hides the card layout, reads the saved user and POSTs a JSON body with that user's customer id
 * through the app-wide request queue. The response callback fills in the photo, an Aztec barcode
 * and the name text, then reveals the card. If the response has no card object, a warning dialog
 * is shown instead. Every response outcome ends by stopping the progress view.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.zxing.BarcodeFormat;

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

public class TrenKartFragment extends Fragment {
    private MenuActivity myActivity;
    private User userSaved;
    private View view;

    ImageView ivPicture, ivBarcode;
    TextView tvAdSoyad;
    ScrollView sv;
    private RelativeLayout layoutTrenkart;
    ProgressBar progressBar;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be a MenuActivity, and swipe is disabled each
        // time this view is created.
        myActivity = (MenuActivity) getActivity();
        myActivity.disableSwipeDirection();
        view = inflater.inflate(R.layout.trenkart, container, false);
        sv = view.findViewById(R.id.sv);
        layoutTrenkart = view.findViewById(R.id.layout_tren_card);
        // The card stays hidden until a successful response has filled it, so an empty or
        // half-filled card is never shown.
        layoutTrenkart.setVisibility(View.GONE);
        tvAdSoyad = view.findViewById(R.id.tv_ad_soyad);
        ivPicture = view.findViewById(R.id.iv_picture);
        ivBarcode = view.findViewById(R.id.iv_barcode);
        progressBar = view.findViewById(R.id.progress_bar);
        userSaved = PreferencesManager.getUser(myActivity);
        // The request goes out before the view is returned, and its callback later writes into the
        // views stored in the fields above.
        callKartBilgiOkuService();
        return view;
    }

    private void callKartBilgiOkuService() {
        byte[] requestBody = null;

        String tag = "KartBilgiOku";

        String url = "https://api.example/WebServisWeb/rest/EybisRestApplication/kartBilgiOku";

        // Any exception while building the body, such as userSaved or its crmMusteriDVO being
        // null, is caught below.
        try {
            JSONObject requestJsonObject = new JSONObject();
            requestJsonObject.put("kanalKodu", "3");
            requestJsonObject.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            requestJsonObject.put("dil", Util.getDil());
            requestJsonObject.put("mobilKanali", 1);
            requestJsonObject.put("musteriId", userSaved.crmMusteriDVO.getMusteriId());
            String requestString = requestJsonObject.toString();
            requestBody = requestString == null ? null : requestString.getBytes("utf-8");
        } catch (Exception e) {
            DialogManager.showError(myActivity, getString(R.string.title_error),
                    String.format(getString(R.string.content_request_error), tag, e.getMessage()));
            e.printStackTrace();
            // Returning here means no request is queued when the body could not be built.
            return;
        }

        StringRequestWithProgress request = new StringRequestWithProgress(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "musteriBarkodWSData" key or a non-object value gives
                            // null here, so that case reaches the 'no card' warning in the else
                            // branch below.
                            JSONObject responseJsonObject = response.optJSONObject("musteriBarkodWSData");
                            if(responseJsonObject != null){
                                if (responseJsonObject.has("pictureFile")) {
                                    // The picture arrives as a JSON array that Util.getImageByte
                                    // turns into bytes. BitmapFactory returns null for undecodable
                                    // bytes, which leaves the image view empty.
                                    byte[] pictureFileByte = Util.getImageByte(responseJsonObject.getJSONArray("pictureFile"));
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(pictureFileByte, 0, pictureFileByte.length);
                                    ivPicture.setImageBitmap(bitmap);
                                } else {
                                    // When there is no picture key, the view is removed from the
                                    // layout rather than left blank.
                                    ivPicture.setVisibility(View.GONE);
                                }
                                // The barcode is 120 dp converted to pixels and truncated by the
                                // int cast. For example, density 2.0 gives 240 x 240 px and
                                // density 1.5 gives 180 x 180 px.
                                float density = StaticVariables.getDensity(myActivity);
                                // getString throws if barkodCode is missing, which jumps to the
                                // parse-error dialog and keeps the card hidden.
                                Bitmap bitmapBarcode = Util.getBarcodeAsBitmap(responseJsonObject.getString("barkodCode"), BarcodeFormat.AZTEC,
                                        (int)(120 * density), (int)(120 * density));
                                ivBarcode.setImageBitmap(bitmapBarcode);
                                // This builds two lines: first and last name from the response,
                                // then the customer number taken from the saved user rather than
                                // the response.
                                String adSoyad = responseJsonObject.getString("ad")+" "+
                                        responseJsonObject.getString("soyad")+"\n"+
                                        userSaved.crmMusteriDVO.getMusteriNo();
                                tvAdSoyad.setText(adSoyad);

                                int width = layoutTrenkart.getWidth();
                                int height = layoutTrenkart.getHeight();
                                int parentWidth = sv.getWidth();

                                // The card is revealed only after every field above has been set
                                // without an exception.
                                layoutTrenkart.setVisibility(View.VISIBLE);
                            }else{
                                DialogManager.showWarning(myActivity, getString(R.string.title_warning),
                                        getString(R.string.trenkart_yok));
                            }
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error),
                                    String.format(getString(R.string.content_response_parse_error), tag, e.getMessage()));
                            e.printStackTrace();
                        }finally {
                            // In finally, the progress view is stopped for success, for the
                            // no-card warning and for parse errors alike.
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                    }
                }, myActivity, progressBar, requestBody) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new header map is built on each call.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "YOUR_USER:YOUR_PASSWORD");
                return headers;
            }
        };

        // The request is queued under the same tag that appears in the error messages.
        MainApp.getInstance().addToRequestQueue(request, tag);
    }

}
