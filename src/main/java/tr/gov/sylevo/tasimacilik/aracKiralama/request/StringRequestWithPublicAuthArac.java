package tr.gov.sylevo.tasimacilik.aracKiralama.request;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.request.StringRequestCommon;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;

/**
 * Request of the car-rental API. Car answers carry no cevapBilgileri, so the object is handed to the
 * listener as it is; a body that is not a JSON object gives the generic error dialog and reaches the
 * listener as null. Errors go to the error listener first, then to a dialog by type.
 */
public class StringRequestWithPublicAuthArac extends StringRequestCommon {

    public StringRequestWithPublicAuthArac(int method, String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, final Context context)
    {
        super(method, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                        }

                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }
                },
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
    }
}
