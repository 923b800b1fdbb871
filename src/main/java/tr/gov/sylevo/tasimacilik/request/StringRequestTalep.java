/*
 * Builds on StringRequestCommonTalep, so these requests send no headers and time out after 25
 * seconds. The check reads a top-level "code" field instead of cevapBilgileri. Any code other than
 * "0" shows a warning, yet the object still reaches the listener, so callers must read code
 * themselves. A null object or a missing code shows the generic error and delivers null. Transport
 * errors go to errorListener and then to a connection or generic dialog.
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

public class StringRequestTalep extends StringRequestCommonTalep {

    public StringRequestTalep(int method, String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, final Context context) {
        super(method, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    if (object != null) {
                        // Android's getString turns a numeric value into text, so both 0 and "0"
                        // pass the check below.
                        String cevapKodu = object.getString("code");
                        if (!cevapKodu.equals("0")) {
                            // The server's description comes first, then the fixed text for "107",
                            // then the generic message with the code added. For example,
                            // {"code":"107"} shows kullanici_bulunamadi, and {"code":"42"} shows
                            // error_occured followed by "Code: 42".
                            if (object.has("description")) {
                                DialogManager.showWarning(context, context.getString(R.string.cevap), object.getString("description"));
                            }else if(cevapKodu.equals("107")){
                                DialogManager.showWarning(context, context.getString(R.string.cevap), context.getResources().getString(R.string.kullanici_bulunamadi));
                            }
                            else {
                                DialogManager.showWarning(context, context.getString(R.string.cevap),  context.getResources().getString(R.string.error_occured) + " \n Code: " + cevapKodu);

                            }
                        }

                    } else {
                        // A null object means StringRequestCommonTalep could not parse the body.
                        DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                    }


                    // The object is never nulled here, so a non-"0" code reaches the listener with
                    // its full body after the warning.
                    if (listener != null) {
                        listener.onResponse(object);
                    }
                } catch (JSONException e) {
                    // A missing "code" shows the generic error, and the listener then gets null.
                    e.printStackTrace();
                    DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                    if (listener != null) {
                        listener.onResponse(null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // errorListener is told before the dialog, and the dialog shows even when
                // errorListener is null.
                if (errorListener != null)
                    errorListener.onErrorResponse(error);

                // In Volley, NoConnectionError is a NetworkError, and both show no_internet. A
                // TimeoutError shows no_connection, and every other error the generic message.
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    DialogManager.showWarning(context, context.getString(R.string.connection), context.getString(R.string.no_internet));
                } else if (error instanceof TimeoutError) {
                    DialogManager.showWarning(context, context.getString(R.string.connection), context.getString(R.string.no_connection));
                }
                else {
                    DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                }
            }
        });
    }
}
