package tr.gov.sylevo.tasimacilik.aracKiralama.request;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuthVBEnroll;

/**
 * Request of the car-rental API. Car answers carry no cevapBilgileri, so it is the request that reads
 * none: the object, or null after the generic error dialog, goes to the listener as it is.
 */
public class StringRequestWithPublicAuthArac extends StringRequestWithPublicAuthVBEnroll {

    public StringRequestWithPublicAuthArac(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Context context) {
        super(method, url, listener, errorListener, context);
    }
}
