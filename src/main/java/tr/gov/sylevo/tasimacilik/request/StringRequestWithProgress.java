/*
 * Sends a fixed JSON body through StringRequestWithPublicAuth and shows a progress view over the
 * given Activity's window from construction until a null reply or a transport error arrives.
 */
package tr.gov.sylevo.tasimacilik.request;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.utility.Util;

public class StringRequestWithProgress extends StringRequestWithPublicAuth {

    private final ProgressBar progressBar;
    private final byte[] requestBody;

    /**
     * context must be an Activity, because it is cast to reach its window; the progress view
     * starts as soon as this object is built, not when it is queued.
     */
    public StringRequestWithProgress(int method, String url, final Response.Listener<JSONObject> listener, final Context context, ProgressBar progressBar, final byte[] requestBody)
    {
        super(method, url, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {

              // A null reply means the parent already showed a dialog, so only the progress view
              // is stopped; a non-null reply goes to listener with the progress view still
              // running.
              if(response == null){

                  Util.stopProcessView(progressBar, ((Activity) context).getWindow());
              } else {

                  listener.onResponse(response);
              }
          }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The parent forwards the error here before showing its connection or error
                // dialog.
                Util.stopProcessView(progressBar, ((Activity) context).getWindow());
            }
        }, context);

        Util.startProcessView(progressBar, ((Activity) context).getWindow());

        this.requestBody = requestBody;
        this.progressBar = progressBar;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Returns the constructor's array as given, sent with the JSON content type below.
        return requestBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
