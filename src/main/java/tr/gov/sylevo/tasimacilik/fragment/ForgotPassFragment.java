/*
 * Shows a form whose email field is prefilled from the "eposta" argument and, when send is tapped,
 * posts that address as JSON through a StringRequestWithPublicAuth on the MainApp request queue. A
 * progress bar runs while the request is in flight. Every handled response first clears the saved
 * "eposta" and "sifre" preferences. A "000" result code opens a dialog that leads to
 * LoginFragment; any other code shows a warning. The argument is read in onCreateView before
 * onViewCreated builds the views, because setViews writes it into the field.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class ForgotPassFragment extends Fragment {

	private EditText ePosta;
	private RelativeLayout sendButton;
	private SharedPreferences prefs;
	private Activity myActivity;
	private ProgressBar progressBar;

	/**
	 * Holds the "eposta" argument between onCreateView and setViews; TextView.setText treats a
	 * null value as empty text.
	 */
	String epostaInitial ;
	
	public ForgotPassFragment() {
		// Required empty public constructor
	}


	@Override
	public Context getContext() {
		return super.getContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The caller must set an arguments bundle before showing this fragment (LoginFragment's
	 * forgot-password button does so), otherwise getArguments() returns null here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		epostaInitial = getArguments().getString("eposta");
		return inflater.inflate(R.layout.fragment_forgot_pass,
				container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setViews(view);
		setOnClickListeners();
	}

	private void setViews(View view) {
		ePosta = view.findViewById(R.id.e_posta);
		sendButton = view.findViewById(R.id.button_send);
		myActivity = getActivity();
		progressBar = view.findViewById(R.id.progressBarLogin);
		// This is the same preferences file LoginFragment writes credentials to; parseResponse
		// blanks those entries.
		prefs = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);
		ePosta.setText(epostaInitial);
	}

	private void setOnClickListeners() {

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means input made only of spaces counts as empty and goes to the warning
				// branch without any network call.
				String epostaT= String.valueOf(ePosta.getText()).trim();

				try {

					if (!epostaT.equalsIgnoreCase("")) {
						// The body carries the channel code, the device detail object, the
						// language and the trimmed address; a JSONException from put is only
						// logged, and no request is sent.
						JSONObject crmSifeMuaUJson = new JSONObject();
						crmSifeMuaUJson.put("kanalKodu", "3");
						crmSifeMuaUJson.put("mobilWsDetay", Util.getMobilWsDetayJObj());
						crmSifeMuaUJson.put("dil", Util.getDil());
						crmSifeMuaUJson.put("ePosta", epostaT);
						sendRequest(crmSifeMuaUJson, Constant.URL_CrmSifremiUnuttum,"crmSifremiUnuttum");

					} else {
						DialogManager.showWarning(myActivity, getString(R.string.title_warning), "E-posta alanı doldurulmadan işleme devam edilemez.");
					}

				}catch (JSONException e){
					e.printStackTrace();
				}


			}
		});

	}

	/**
	 * Shows the progress bar and queues the POST under the given tag; the null-response path, the
	 * success path (through finally) and the error listener each stop it.
	 */
	private void sendRequest(JSONObject jsonReq,String url, String tag) {
		Window window = myActivity.getWindow();
		Util.startProcessView(progressBar, window);

		StringRequestWithPublicAuth jsonObjectRequest =
				new StringRequestWithPublicAuth(Request.Method.POST, url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						// A null response only hides the progress bar: preferences are not touched
						// and no dialog is shown.
						if (jsonObject == null) {
							Util.stopProcessView(progressBar, window);
							return;
						}
						try {
							parseResponse(jsonObject);

						} catch (Exception e) {
							DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
							e.printStackTrace();
						} finally {
							Util.stopProcessView(progressBar, window);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server error only hides the progress bar; the user gets no
						// message.
						Util.stopProcessView(progressBar, window);
					}
				}, myActivity) {

					@Override
					public byte[] getBody() throws AuthFailureError {
						// The body is serialized from jsonReq at send time as UTF-8; if encoding
						// fails an empty body is sent.
						try {
							String requestBody = jsonReq.toString();
							return requestBody == null ? null : requestBody.getBytes("utf-8");

						} catch (Exception e) {
							Util.stopProcessView(progressBar, window);
							e.printStackTrace();
						}
						return new byte[0];
					}

					@Override
					public String getBodyContentType() {
						return "application/json; charset=utf-8";
					}
				};
		MainApp.getInstance().addToRequestQueue(jsonObjectRequest, tag);
	}

	/**
	 * The saved credentials are blanked before the result code is checked, so this happens for
	 * failed requests too.
	 */
	private void parseResponse(JSONObject jsonObject) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("eposta", "");
		editor.putString("sifre", "");
		editor.apply();
		try {
			// Success is read from cevapBilgileri.cevapKodu. The failure warning reads "cevapMsj"
			// and "detay" from the top level instead. A missing key in either branch throws
			// JSONException, which is only logged, so no dialog appears.
			if (jsonObject.getJSONObject("cevapBilgileri").getString("cevapKodu").equalsIgnoreCase("000")) {
				DialogManager.show(myActivity, getString(R.string.process_success), jsonObject.getJSONObject("cevapBilgileri").getString("cevapMsj"), 2, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						// Confirming the success dialog swaps in a fresh LoginFragment and puts it
						// on the back stack.
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new LoginFragment()).addToBackStack("LoginFragment").commit();
					}
				});
			}
			else
				DialogManager.showWarning(myActivity, jsonObject.getString("cevapMsj"), jsonObject.getString("detay"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
