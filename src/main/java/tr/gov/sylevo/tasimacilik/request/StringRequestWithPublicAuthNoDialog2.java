/*
 * Checks each JSON reply's cevapBilgileri block, accepting both "000" and "936" as codes that
 * reach the caller's listener untouched. "977" shows the generic error; other codes show a warning
 * from cevapMsj, using detay as the body when present, and the listener then gets null. A null
 * reply or missing key shows the generic error and passes null. Transport errors go to
 * errorListener first and then to a connection or error dialog. StringRequestWithProgressNoDialog
 * builds on this class.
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

public class StringRequestWithPublicAuthNoDialog2 extends StringRequestCommon {

    /**
     * listener and errorListener may be null; context is needed for every dialog and string.
     */
    public StringRequestWithPublicAuthNoDialog2(int method, String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, final Context context)
    {
        super(method, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            // Null is tested up front so parsing never runs on it; the generic
                            // error is shown and null still reaches the listener.
                            if (response != null) {

                                JSONObject cevapInfObj = response.getJSONObject("cevapBilgileri");

                                String callResult = cevapInfObj.getString("cevapKodu");

                                // Example: "936" skips this block, raises no dialog and reaches
                                // the listener with its body intact, so listeners must tell it
                                // from "000" by reading cevapKodu; "120" with detay shows cevapMsj
                                // over detay and the listener gets null.
                                if (!callResult.equals("000") && !callResult.equals("936"))
                                {
                                    if (callResult.equals("977"))
                                    {
                                        DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                                    }
                                    else
                                    {
                                        // Without detay, cevapMsj becomes the body under the fixed
                                        // cevap title.
                                        if (cevapInfObj.has("detay")) {
                                            DialogManager.showWarning(context, cevapInfObj.getString("cevapMsj"), cevapInfObj.getString("detay"));
                                        }
                                        else
                                        {
                                            DialogManager.showWarning(context, context.getString(R.string.cevap), cevapInfObj.getString("cevapMsj"));
                                        }
                                    }
                                    // Clearing the reply makes null the single signal that a
                                    // dialog has already been shown.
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
                            // A missing cevapBilgileri, cevapKodu or cevapMsj ends up here, gets
                            // the generic error dialog and reaches listener as null.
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
                        if(errorListener != null){
                            // The error is forwarded before the dialog, so the caller reacts
                            // first.
                            errorListener.onErrorResponse(error);
                        }

                        // Network and no-connection errors map to the no-internet text, timeouts
                        // to the no-connection text, and anything else to the generic error.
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
