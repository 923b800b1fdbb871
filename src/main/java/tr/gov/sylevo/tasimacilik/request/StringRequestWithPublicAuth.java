/*
 * Wraps a Volley request so that each JSON reply is checked for a cevapBilgileri.cevapKodu of
 * "000" before the caller's listener sees it. A null reply, code "977" or a missing key shows the
 * generic error; any other code shows a warning built from cevapMsj and detay. In every failure
 * case the listener gets null, so listeners only need a null check. Transport errors are forwarded
 * to errorListener and then mapped to a connection or error dialog.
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

public class StringRequestWithPublicAuth extends StringRequestCommon {

    /**
     * listener and errorListener may be null; context supplies every dialog and string lookup.
     */
    public StringRequestWithPublicAuth(int method, String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, final Context context)
    {
        super(method, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // Testing for null here keeps getJSONObject from throwing; a null
                            // reply still reaches the listener as null after the error dialog.
                            if (response != null) {

                                JSONObject cevapInfObj = response.getJSONObject("cevapBilgileri");

                                String callResult = cevapInfObj.getString("cevapKodu");

                                // Example: code "105" with detay "timeout" shows a warning titled
                                // with cevapMsj and body "timeout"; with detay "ioexception" the
                                // body is empty. Either way the listener then gets null.
                                if (!callResult.equals("000"))
                                {
                                    if (callResult.equals("977"))
                                    {
                                        DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                                    }
                                    else
                                    {
                                        if (cevapInfObj.has("detay")) {
                                            String detay = cevapInfObj.getString("detay");
                                            // When detay contains "exception" anywhere, only
                                            // cevapMsj is shown. The match is case-sensitive.
                                            if (detay.indexOf("exception") >= 0) {
                                                DialogManager.showWarning(context, cevapInfObj.getString("cevapMsj"), "");
                                            } else {
                                                DialogManager.showWarning(context, cevapInfObj.getString("cevapMsj"), cevapInfObj.getString("detay"));
                                            }
                                        }
                                        else
                                        {
                                            DialogManager.showWarning(context, context.getString(R.string.cevap), cevapInfObj.getString("cevapMsj"));
                                        }
                                    }
                                    // Clearing the reply routes every handled failure through the
                                    // same listener call as success.
                                    response = null;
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
                            // Missing keys end up here; the generic error dialog is shown and the
                            // listener gets null.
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
                        // Forwarding happens before the dialog, so errorListener runs even though
                        // a dialog follows.
                        if(errorListener != null){
                            errorListener.onErrorResponse(error);
                        }

                        // No-connection and network errors share the no-internet text, timeouts
                        // get the no-connection text, and any other VolleyError gets the generic
                        // error.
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
