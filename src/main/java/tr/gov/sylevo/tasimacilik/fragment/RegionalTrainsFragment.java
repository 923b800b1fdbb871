/*
 * Lists the regional train regions fetched from the server and opens a detail grid for a chosen
 * sub-region. Each time the view is created, it may show an info dialog and then posts a request
 * for the region list. The response fills bolgeselBolgeList, and setAdapterView binds it to the
 * ListView. The adapter's callback turns the chosen sub-region and its station list into
 * JSON-string arguments for RegionalTrainDetailFragment and swaps that fragment in on the back
 * stack. A progress view starts before the request and stops on success, on a null response, on a
 * parse failure and on a network error.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.adapter.RegionalTrainAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class RegionalTrainsFragment extends Fragment {

    /**
     * Starts empty and is replaced as a whole by each successful response.
     */
    private JSONArray bolgeselBolgeList = new JSONArray();
    private RegionalTrainAdapter regionalTrainsAdapter;
    private MenuActivity myActivity;

    private ListView listView;
    private ProgressBar progressBar;

    private OnFragmentInteractionListener mListener;

    public RegionalTrainsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a MenuActivity. It also supplies the window for the progress view and
        // the context for the request.
        myActivity = (MenuActivity) getActivity();
        myActivity.showTopLayout(getString(R.string.bolgesel_trenler));

        Context context = getContext();
        SharedPreferences prefs = context.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);
        // The stored flag defaults to false, so the info dialog appears until the user chooses the
        // never-show button.
        Boolean neverShow = prefs.getBoolean("never_show", false);
        if (!neverShow) {
            SweetAlertDialog dialog = new SweetAlertDialog(myActivity, SweetAlertDialog.NORMAL_TYPE);
            // Not cancelable, so the dialog closes only through one of its two buttons.
            dialog.setCancelable(false);
            dialog.setTitleText(getString(R.string.title_info));
            dialog.setContentText(getString(R.string.info_regional_train));
            dialog.setCancelText(getString(R.string.never_show));
            dialog.setConfirmText(getString(R.string.okey));


            // Confirm only dismisses, so the dialog comes back the next time this view is created.
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();

                }
            });

            // The cancel button acts as never-show: it saves the flag before dismissing.
            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    SharedPreferences preferences = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("never_show", true);
                    // apply() writes in the background, so the click is not blocked while the flag
                    // is saved.
                    editor.apply();
                    sweetAlertDialog.dismiss();

                }
            });
            dialog.show();
        }

        View view = inflater.inflate(R.layout.fragment_regional_trains, container, false);
        setViews(view);
        // Runs on every onCreateView, so coming back from the detail screen through the back stack
        // fetches the list again.
        sendRequest(buildRequestBody().toString(), Constant.URL_Bolgesel_Bolge_Oku,"bolgeselBolgeOku");
        return view;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void setViews(View view){
        listView = view.findViewById(R.id.istasyon_sefer_list);
        progressBar = view.findViewById(R.id.progressBar);
    }

    private JSONObject buildRequestBody() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("kanalKodu", "3");
            obj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            obj.put("dil",Util.getDil());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private void sendRequest(final String jsonReq, String url, String tag) {
        final Window window = myActivity.getWindow();
        // Started here; each outcome of the request below stops it again.
        Util.startProcessView(progressBar, window);
        StringRequestWithPublicAuth jsonObjReq = new StringRequestWithPublicAuth(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response == null) {
                                Util.stopProcessView(progressBar, window);
                            } else {
                                Util.stopProcessView(progressBar, window);
                                // A response without a bolgeselBolgeList key throws here, and the
                                // catch below shows the exception message in an error dialog.
                                bolgeselBolgeList = response.getJSONArray("bolgeselBolgeList");
                                setAdapterView();
                            }
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                            Util.stopProcessView(progressBar, window);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network error only hides the progress view; the list keeps the adapter
                        // it already had, if any.
                        Util.stopProcessView(progressBar, window);

                    }
                }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is the JSON text from buildRequestBody, encoded as UTF-8 to match
                    // the declared content type.
                    return jsonReq == null ? null : jsonReq.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                    return new byte[0];
                }
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // The tag names this request in the app-wide queue.
        MainApp.getInstance().addToRequestQueue(jsonObjReq, tag);
    }

    private void setAdapterView() {

        regionalTrainsAdapter = new RegionalTrainAdapter(getContext(),myActivity, bolgeselBolgeList, progressBar);
        regionalTrainsAdapter.setAdapterOnClickListener(new RegionalTrainAdapter.AdapterOnClickListener() {
            @Override
            public void initiateAltBolge(JSONArray bolgeselDetayList, JSONObject altBolge) {
                RegionalTrainDetailFragment fragment = new RegionalTrainDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("bolgeselDetayList",bolgeselDetayList.toString());
                bundle.putString("altBolge",altBolge.toString());
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).addToBackStack("RegionalTrainDetailFragment").commit();
            }
        });
        listView.setAdapter(regionalTrainsAdapter);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
