/*
 * Checks each JSON reply's cevapBilgileri block and shows a dialog only when a cevapKodu other
 * than "000" comes with a detay field. With detay, "977" gives the generic error and any other
 * code a warning titled with cevapMsj showing detay; the listener then gets null. Without detay,
 * such a reply raises no dialog and reaches the listener unchanged, so the listener must read
 * cevapKodu itself. A null reply or a missing key gives the generic error and null.
 */
package tr.gov.sylevo.tasimacilik.request;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;

public class StringRequestWithPublicAuthNoDialog extends StringRequestCommon {

    /**
     * listener and errorListener may be null; every dialog uses context for its strings.
     */
    public StringRequestWithPublicAuthNoDialog(int method, String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, final Context context)
    {
        super(method, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // A null reply skips parsing, shows the generic error and is still
                            // forwarded as null below.
                            if (response != null) {

                                JSONObject cevapInfObj = response.getJSONObject("cevapBilgileri");

                                String callResult = cevapInfObj.getString("cevapKodu");

                                if (!callResult.equals("000"))
                                {
                                    // Example: a reply with cevapKodu "105" and cevapMsj but no
                                    // detay skips this block, shows nothing and reaches the
                                    // listener as received.
                                    if (cevapInfObj.has("detay")) {

                                        if (callResult.equals("977")) {
                                            DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                                        } else {
                                            if (cevapInfObj.has("detay")) {
                                                DialogManager.showWarning(context, cevapInfObj.getString("cevapMsj"), cevapInfObj.getString("detay"));
                                            } else {
                                                DialogManager.showWarning(context, context.getString(R.string.cevap), cevapInfObj.getString("cevapMsj"));
                                            }
                                        }
                                        // The reply is cleared only inside the detay branch, so
                                        // null-for-failure applies just to replies that carry
                                        // detay.
                                        response = null;
                                    }
                                }
                            }
                            else
                            {
                                DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                            }

                            if(listener != null){
                                listener.onResponse(response);
                            }

                        }  catch (JSONException e) {
                            // Missing keys end up here; the generic error dialog is shown and
                            // listener receives null.
                            e.printStackTrace();
                            DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                            if(listener != null){
                                listener.onResponse(null);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // errorListener is called before any dialog, so it runs first on every
                        // transport error.
                        if(errorListener != null){
                            errorListener.onErrorResponse(error);
                        }

                        // Network and no-connection errors give the no-internet warning, timeouts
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
