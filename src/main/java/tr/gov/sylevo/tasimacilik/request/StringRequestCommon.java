/*
 * Wraps a Volley StringRequest so callers get a parsed JSONObject instead of text. The body is
 * re-encoded from ISO-8859-1 bytes to UTF-8, parsed, and logged under the part of the URL after
 * the REST path; any exception in that step hands null to the listener. Each request gets a
 * 60-second timeout with no retry, and getHeaders builds the header map through MainApp's
 * addAuthToken.
 */
package tr.gov.sylevo.tasimacilik.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.utility.Log;

public class StringRequestCommon extends StringRequest {

    public StringRequestCommon(int method, final String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        super(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject object = null;
                        try {
                            // When the response headers name no charset, Volley decodes the body
                            // as ISO-8859-1, so getting the bytes back with ISO-8859-1 and
                            // decoding them as UTF-8 restores text that the server sent as UTF-8.
                            byte[] bytes = response.getBytes(StandardCharsets.ISO_8859_1);
                            response = new String(bytes, StandardCharsets.UTF_8);
                            object = new JSONObject(response);
                            // The 39 added to indexOf is the length of the marker, so the tag
                            // starts just past it. If the marker is missing, indexOf gives -1 and
                            // the substring starts at index 38.
                            Log.i(url.substring(url.indexOf("WebServisWeb/rest/EybisRestApplication/") + 39) + " - response :  ", object.toString());


                            // When the response text contains this fixed digit string, an extra
                            // log line carries the mernis_zorunlu tag and the endpoint path.
                            if (object.toString().contains("15817099150")){
                                Log.i("mernis_zorunlu: "+url.substring(url.indexOf("WebServisWeb/rest/EybisRestApplication/") + 39));
                            }


                        } catch (Exception e) {
                            // A body that cannot be read, such as one that is not a JSON object,
                            // reaches the listener as null.
                            object = null;
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            listener.onResponse(object);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (errorListener != null)
                            errorListener.onErrorResponse(error);
                    }
                });
        // The initial timeout is 60 000 ms. With a retry count of -1, Volley's check fails on the
        // first retry, so a timed-out request goes straight to the error listener.
        setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
            Log.i( getUrl().substring(
                    getUrl().indexOf("WebServisWeb/rest/EybisRestApplication/") + 39));
        Map<String, String> params = new HashMap<>();
        // The map starts empty, so whatever addAuthToken puts in it is the whole header set for
        // the request.
        MainApp.getInstance().addAuthToken(params);
        return params;
    }
}
