/*
 * Hands the parsed JSONObject, or null when StringRequestCommon could not parse it, straight to
 * the caller's listener, without checking cevapKodu and without any dialog. errorListener is
 * passed on unchanged.
 */
package tr.gov.sylevo.tasimacilik.request;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONObject;

public class StringRequestNoCheck extends StringRequestCommon {

    public StringRequestNoCheck(int method, String url, final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, final Context context) {
        super(method, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject object) {
                    if (listener != null){
                        listener.onResponse(object);
                }
            }


        }, errorListener);
    }
}
