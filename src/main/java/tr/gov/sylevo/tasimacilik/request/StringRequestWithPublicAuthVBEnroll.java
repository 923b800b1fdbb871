/*
 * Passes each JSON reply straight to the caller's listener without reading cevapBilgileri, so
 * result codes are left entirely to the caller. Only a null reply shows the generic error dialog,
 * and it is still forwarded as null. Transport errors go to errorListener first and then to the
 * same connection or error dialog mapping the other request classes use.
 */
package tr.gov.sylevo.tasimacilik.request;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;

public class StringRequestWithPublicAuthVBEnroll extends StringRequestCommon {

    public StringRequestWithPublicAuthVBEnroll(int method, String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, final Context context)
    {
        super(method, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // No try block is needed here because nothing parses the reply.
                        if(response == null) {

                            DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                        }

                        // Non-null replies arrive unchanged, including ones whose cevapKodu is not
                        // "000".
                        if(listener != null){
                            listener.onResponse(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // errorListener may be null and always runs before the dialog below.
                        if(errorListener != null){
                            errorListener.onErrorResponse(error);
                        }

                        // Network and no-connection errors show the no-internet warning, timeouts
                        // the no-connection warning, and any other VolleyError the generic error.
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
                }
        );

    }

}
