/*
 * Checks cevapBilgileri.cevapKodu of each parsed response and shows dialogs, like
 * StringRequestIgnoreNoData but with its own codes. "000", "989" and "953" reach the listener
 * unchanged. "977" and any other code become null with an error or warning dialog. A null object
 * from StringRequestCommon also shows the generic error before the listener gets null. Transport
 * errors go first to errorListener and then to a connection or generic dialog.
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

public class StringRequestOdeme extends StringRequestCommon {

    public StringRequestOdeme(int method, String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, final Context context) {
        super(method, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    if (object != null) {
                        JSONObject cevapBilgileri = object.getJSONObject("cevapBilgileri");
                        String cevapKodu = cevapBilgileri.getString("cevapKodu");
                        // The empty branch means "000" keeps the object and shows nothing.
                        if (cevapKodu.equals("000")) {
                        } else if (cevapKodu.equals("977")) {
                            // "977" is the only code that shows the generic error instead of the
                            // server's text.
                            object = null;
                            DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                        } else if (cevapKodu.equals("989") || cevapKodu.equals("953")) {
                            // passed on to the listener unchanged, without a dialog
                        } else {
                            object = null;
                            // For example, cevapKodu "500" with cevapMsj "X" and no detay shows a
                            // warning titled cevap with text X, and the listener gets null. A
                            // missing cevapMsj throws into the catch instead.
                            if (cevapBilgileri.has("detay")) {
                                DialogManager.showWarning(context, cevapBilgileri.getString("cevapMsj"), cevapBilgileri.getString("detay"));
                            } else {
                                DialogManager.showWarning(context, context.getString(R.string.cevap), cevapBilgileri.getString("cevapMsj"));
                            }
                        }
                    } else {
                        // A null object means the body could not be parsed; after this error
                        // dialog, null still goes to the listener below.
                        DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                    }

                    if (listener != null) {
                        listener.onResponse(object);
                    }
                } catch (JSONException e) {
                    // A missing cevapBilgileri or cevapKodu ends here; the generic error is
                    // shown and the listener gets null.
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
                // errorListener is told first, and the dialog follows whether or not it is null.
                if (errorListener != null)
                    errorListener.onErrorResponse(error);

                // Volley's NoConnectionError is a NetworkError; both show no_internet,
                // TimeoutError shows no_connection, and anything else shows the generic error.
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
