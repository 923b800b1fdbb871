/*
 * Parses each response into a JSONObject like StringRequestCommon, but sends an empty header map,
 * logs nothing and uses a 25-second timeout. The retry count is the same -1, so there is no second
 * attempt. A body that fails to parse reaches the listener as null, and errors are forwarded
 * unchanged when errorListener is not null.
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

public class StringRequestCommonTalep extends StringRequest {

    public StringRequestCommonTalep(int method, final String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        super(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject object = null;
                        try {
                            // Encoding to UTF-8 and decoding as UTF-8 leaves the text as Volley
                            // decoded it, unlike the ISO-8859-1 round trip in StringRequestCommon.
                            byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
                            response = new String(bytes, StandardCharsets.UTF_8);
                            object = new JSONObject(response);
                        } catch (Exception e) {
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
        setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(25), -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh empty map means no auth token or other custom header goes with these requests.
        Map<String, String> params = new HashMap<>();
        return params;
    }
}
