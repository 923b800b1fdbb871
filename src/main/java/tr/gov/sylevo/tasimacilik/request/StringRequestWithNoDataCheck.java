/*
 * Builds a Volley request whose success path reads the cevapBilgileri block of each JSON reply and
 * turns every cevapKodu other than "000" into one dialog before calling the caller's listener. A
 * caller-chosen code_result counts as an empty result and shows no_data_msg as a warning. "977"
 * shows the generic error. Any other code shows the server's cevapMsj and, when present, detay.
 * Both wrapper listeners go to StringRequestCommon; the caller's listener gets the reply only for
 * "000" and null otherwise.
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

public class StringRequestWithNoDataCheck extends StringRequestCommon {

    /**
     * code_result is compared with equals against cevapKodu, so a null code_result never matches
     * and that reply falls through to the other branches.
     */
    public StringRequestWithNoDataCheck(int method, String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, final Context context, final String no_data_msg, final String code_result)
    {
        super(method, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONObject cevapInfObj = response.getJSONObject("cevapBilgileri");

                            String callResult = cevapInfObj.getString("cevapKodu");

                            // The code_result check comes first, so it wins over the fixed codes.
                            // Example: with code_result "977", a "977" reply shows no_data_msg and
                            // not the generic error.
                            if (!callResult.equals("000"))
                            {
                                if (callResult.equals(code_result)) {
                                    DialogManager.showWarning(context, context.getString(R.string.title_warning), no_data_msg);
                                }
                                else if (callResult.equals("977"))
                                {
                                    DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                                }
                                else
                                {
                                    // With detay, cevapMsj becomes the dialog title and detay the
                                    // body; without it, cevapMsj is the body under the fixed cevap
                                    // title.
                                    if (cevapInfObj.has("detay")) {
                                        DialogManager.showWarning(context, cevapInfObj.getString("cevapMsj"), cevapInfObj.getString("detay"));
                                    }
                                    else
                                    {
                                        DialogManager.showWarning(context, context.getString(R.string.cevap), cevapInfObj.getString("cevapMsj"));
                                    }
                                }
                                // Clearing the reply instead of returning lets the single listener
                                // call below serve both outcomes, with null meaning a dialog was
                                // already shown.
                                response = null;
                            }

                            if(listener != null){
                                listener.onResponse(response);
                            }

                        }  catch (JSONException e) {
                            // A missing cevapBilgileri, cevapKodu or cevapMsj ends up here; it is
                            // shown as a generic error and the listener then gets null.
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
                        // The caller's error listener runs before any dialog is chosen, so it sees
                        // the error first.
                        if(errorListener != null){
                            errorListener.onErrorResponse(error);
                        }

                        // NetworkError and NoConnectionError share the no-internet warning,
                        // TimeoutError gets the no-connection text, and any other VolleyError gets
                        // the generic error dialog.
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
