/*
 * Checks cevapBilgileri.cevapKodu like the dialog-showing variants but shows nothing. The listener
 * gets the object only for "000". It gets null for any other code, a missing cevapBilgileri or
 * cevapKodu, or a body that could not be parsed. errorListener is passed through untouched.
 */
package tr.gov.sylevo.tasimacilik.request;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StringRequestNoContext extends StringRequestCommon {

    public StringRequestNoContext(int method, String url, final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject object) {
                try {
                    if (object != null) {
                        JSONObject cevapBilgileri = object.getJSONObject("cevapBilgileri");
                        // For example, "998" and "977" both give null here, so the listener cannot
                        // tell them apart.
                        if (!cevapBilgileri.getString("cevapKodu").equals("000")) {
                            object = null;
                        }
                    }
                    if (listener != null) {
                        listener.onResponse(object);
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onResponse(null);
                    }
                    e.printStackTrace();
                }
            }
        }, errorListener);
    }
}
