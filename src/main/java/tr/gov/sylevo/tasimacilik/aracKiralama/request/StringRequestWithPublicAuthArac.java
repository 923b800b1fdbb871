package tr.gov.sylevo.tasimacilik.aracKiralama.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;

/**
 * Request of the car-rental API. The body is read as UTF-8 JSON and the object is handed to the
 * listener as it is: car answers carry no cevapBilgileri, so there is no answer-code check. A body
 * that is not a JSON object gives the generic error dialog and reaches the listener as null.
 * Errors go to the error listener first, then to a dialog by type. Auth header, 60 s timeout and
 * no retry as in StringRequestCommon.
 */
public class StringRequestWithPublicAuthArac extends Request<String> {

    private final Response.Listener<JSONObject> listener;
    private final Context context;

    public StringRequestWithPublicAuthArac(int method, String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, final Context context)
    {
        super(method, url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(error);
                        }

                        if (error instanceof NoConnectionError || error instanceof NetworkError)
                        {
                            DialogManager.showWarning(context, context.getString(R.string.connection), context.getString(R.string.no_internet));
                        }
                        else if (error instanceof TimeoutError)
                        {
                            DialogManager.showWarning(context, context.getString(R.string.connection), context.getString(R.string.no_connection));
                        }
                        else
                        {
                            DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                        }
                    }
                });
        this.listener = listener;
        this.context = context;
        setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        JSONObject object = null;
        try {
            object = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (object == null) {
            DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
        }

        if (listener != null) {
            listener.onResponse(object);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        MainApp.getInstance().addAuthToken(params);
        return params;
    }
}
