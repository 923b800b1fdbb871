/*
 * Passes the caller's listener straight to StringRequestCommon, so responses, parsed or null, get
 * no code check here; only transport errors get extra handling. Each error goes first to
 * errorListener and then into a DialogManager.showDialog call with 3 as its fourth argument. That
 * dialog's click handler finishes the activity and ends the process. context must be an Activity,
 * because the click handler casts it.
 */
package tr.gov.sylevo.tasimacilik.request;

import android.app.Activity;
import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;

public class StringRequestSplash extends StringRequestCommon {

    public StringRequestSplash(int method, String url, Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener, final Context context) {
        super(method, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null)
                    errorListener.onErrorResponse(error);

                // One listener serves all three dialogs; the cast throws ClassCastException at
                // click time if context is not an Activity.
                SweetAlertDialog.OnSweetClickListener alertListener = new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        ((Activity) context).finish();
                        // System.exit(0) ends the whole process after finish(), so no other screen
                        // of the app stays open.
                        System.exit(0);
                    }
                };

                // A NoConnectionError is also a NetworkError in Volley; both show no_internet, a
                // timeout shows no_connection, and any other error shows the generic message.
                if (error instanceof NoConnectionError || error instanceof NetworkError) {
                    DialogManager.showDialog(context, context.getString(R.string.connection), context.getString(R.string.no_internet), 3, alertListener);
                } else if (error instanceof TimeoutError) {
                    DialogManager.showDialog(context, context.getString(R.string.connection), context.getString(R.string.no_connection), 3, alertListener);
                }
                else {
                    DialogManager.showDialog(context, context.getString(R.string.title_error), context.getString(R.string.error_occured), 3, alertListener);
                }
            }
        });
    }
}
