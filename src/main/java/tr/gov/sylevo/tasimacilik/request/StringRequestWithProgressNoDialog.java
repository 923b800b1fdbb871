/*
 * Sends a fixed JSON body through StringRequestWithPublicAuthNoDialog2 while a progress view
 * covers the given Activity's window. A null reply or transport error stops that view; a non-null
 * reply, including a "936" one the parent lets through, is handed to listener.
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

public class StringRequestWithProgressNoDialog extends StringRequestWithPublicAuthNoDialog2 {

    private final ProgressBar progressBar;
    private final byte[] requestBody;

    /**
     * context must be an Activity, since it is cast for its window, and the progress view starts
     * during construction.
     */
    public StringRequestWithProgressNoDialog(int method, String url, final Response.Listener<JSONObject> listener, final Context context, ProgressBar progressBar, final byte[] requestBody)
    {
        super(method, url, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {

              // Null here means the parent has already shown its dialog, so only the progress view
              // needs stopping.
              if(response == null){

                  Util.stopProcessView(progressBar, ((Activity) context).getWindow());
              } else {

                  listener.onResponse(response);
              }
          }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Runs before the parent's connection or error dialog, because the parent forwards
                // errors first.
                Util.stopProcessView(progressBar, ((Activity) context).getWindow());
            }
        }, context);

        Util.startProcessView(progressBar, ((Activity) context).getWindow());

        this.requestBody = requestBody;
        this.progressBar = progressBar;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The array is returned exactly as passed in and labelled as UTF-8 JSON below.
        return requestBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }
}
