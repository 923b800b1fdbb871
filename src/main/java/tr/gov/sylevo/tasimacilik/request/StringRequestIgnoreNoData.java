/*
 * Adds response-code handling on top of StringRequestCommon. The value of cevapBilgileri.cevapKodu
 * decides whether the listener gets the object or null and whether a dialog appears. Only "000"
 * passes the object through; "998" turns it into null silently, "977" shows the generic error, and
 * any other code shows the server's message. Transport errors go first to errorListener and then
 * to a connection or generic error dialog.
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

public class StringRequestIgnoreNoData extends StringRequestCommon {

    public StringRequestIgnoreNoData(int method, String url, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, final Context context) {
        super(method, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject object) {
                try {
                    // A null object here means StringRequestCommon could not parse the body; it
                    // goes to the listener as null, with no dialog.
                    if (object != null) {
                        JSONObject cevapBilgileri = object.getJSONObject("cevapBilgileri");
                        String cevapKodu = cevapBilgileri.getString("cevapKodu");

                        // For example, a cevapKodu of "998" leaves object null and shows nothing,
                        // while "123" with cevapMsj "A" and detay "B" shows a warning titled A
                        // with text B.
                        switch (cevapKodu){
                            case "000":
                                break;
                            case "998":
                                // no data: dropped without a dialog
                                object = null;
                                break;
                            case "977":
                                object = null;
                                DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                                break;
                            default:
                                object = null;
                                // With detay, cevapMsj becomes the title; without it, the fixed
                                // cevap string is the title. A missing cevapMsj throws before the
                                // listener runs, so the catch below delivers null.
                                if (cevapBilgileri.has("detay"))
                                    DialogManager.showWarning(context, cevapBilgileri.getString("cevapMsj"), cevapBilgileri.getString("detay"));
                                else
                                    DialogManager.showWarning(context, context.getString(R.string.cevap), cevapBilgileri.getString("cevapMsj"));
                                break;
                        }
                    }
                    // Every code other than "000" has set object to null by now.
                    if (listener != null) {
                        listener.onResponse(object);
                    }
                } catch (JSONException e) {
                    // A missing cevapBilgileri or cevapKodu ends here, and the listener receives
                    // null.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onResponse(null);
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // errorListener runs before any dialog, and a null errorListener still gets the
                // dialog.
                if (errorListener != null)
                    errorListener.onErrorResponse(error);

                // In Volley, NoConnectionError is a NetworkError, and both show the no_internet
                // warning.
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    DialogManager.showWarning(context, context.getString(R.string.connection), context.getString(R.string.no_internet));
                } else if (error instanceof TimeoutError) {
                    // A TimeoutError shows no_connection; every other VolleyError, such as a
                    // server or parse error, falls to the generic error.
                    DialogManager.showWarning(context, context.getString(R.string.connection), context.getString(R.string.no_connection));
                }
                else {
                    DialogManager.showError(context, context.getString(R.string.title_error), context.getString(R.string.error_occured));
                }
            }
        });
    }
}
