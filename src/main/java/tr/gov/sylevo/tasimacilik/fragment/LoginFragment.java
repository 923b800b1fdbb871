/*
 * Shows either a login form or a logged-in profile panel, depending on whether PreferencesManager
 * returns a stored User. On login the trimmed inputs are checked and posted as JSON to
 * Constant.URL_Oturum_Ac. A result of 1 saves the email and password in shared preferences, parses
 * the whole response into a User with fastjson and stores that same JSON through
 * PreferencesManager. The panel is then filled from userSaved. That field is shared by the
 * panel-filling code and the update and train-card handlers, so those rely on it being set first.
 * Panel buttons navigate by replacing R.id.main_fragment or through CustomMenuActivity. Logout
 * removes the credentials and the stored user.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.ebilet.CustomMenuActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.model.CrmMusteriDVO;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class LoginFragment extends Fragment {

	private EditText sifre, eposta;
	private TextView name, toplamPuan, seyahatPuani, kullanilanPuan;
	private Button updateButton, logoutButton, changePassButton, trencardButton, abonmanButton, permiButton;
	private LinearLayout loginRL;
	private ImageView userImage;
	private RelativeLayout butonGiris,rlMain;

	private Activity myActivity;
	private View viewGlobal;
	private ProgressBar progressBar;

	/**
	 * Last trimmed form input. Both stay null until the login button has been pressed in this
	 * instance, so the forgot-password screen may receive a null email.
	 */
	String  sifreT, epostaT;

	/**
	 * Null until a stored user is found in onViewCreated or a login succeeds; panel code and
	 * several handlers dereference it.
	 */
	private User userSaved;
	private SharedPreferences pref;
    private OnFragmentInteractionListener mListener;

	public LoginFragment() {
		// Required empty public constructor
	}


	/**
	 * Factory method that creates a new instance of this fragment
	 * with an empty argument bundle; the parameters are not used.
	 *
	 * @return A new instance of fragment LoginFragment.
	 */
	public static LoginFragment newInstance(String sifre, String eposta) {
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_login, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setViews(view);
		setOnClickListeners(view);
		// Must run after setViews, because it reads myActivity and setLoggedInRelativeLayoutFields
		// touches the looked-up views.
		userSaved = PreferencesManager.getUser(myActivity);
		if (userSaved != null) {
			setLoggedInRelativeLayoutFields();
		} else {
			// With no stored user, the crash-report name key is reset to empty and only the form
			// and login button are shown.
			FirebaseCrashlytics.getInstance().setCustomKey("Ad Soyad", "");
			butonGiris.setVisibility(View.VISIBLE);
			loginRL.setVisibility(View.GONE);
			rlMain.setVisibility(View.VISIBLE);
		}

	}
	
	private void setOnClickListeners(View view) {

		view.findViewById(R.id.button_new_member).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new UserFragment()).addToBackStack("UserFragment").commit();
			}
		});

		view.findViewById(R.id.button_forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Forwards the last attempted email through the arguments bundle that
				// ForgotPassFragment requires.
				ForgotPassFragment fragment = new ForgotPassFragment();
				Bundle bundle=new Bundle();
				bundle.putString("eposta", epostaT);
				fragment.setArguments(bundle);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).addToBackStack("ForgotPassFragment").commit();

			}
		});


		butonGiris.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRequiredFieldsAndCheck();
			}
		});

		changePassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changePassButton.setPressed(true);  //TOUCH etkisi için
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new ChangePassFragment()).addToBackStack("ChangePassFragment").commit();

			}
		});

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutButton.setPressed(true); //TOUCH etkisi için
				DialogManager.showYesNo(myActivity, 3, getString(R.string.title_warning),
						myActivity.getString(R.string.cikis_yapilsinmi),
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								// Passing null to putString removes those keys, unlike
								// ForgotPassFragment, which stores empty strings under the same
								// names.
								SharedPreferences.Editor editor = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE).edit();
								editor.putString("sifre", null);
								editor.putString("eposta", null);
								editor.apply();					
								PreferencesManager.deleteUser(myActivity);
								FirebaseCrashlytics.getInstance().setCustomKey("Ad Soyad", "");
								sweetAlertDialog.dismiss();
								// After logout the home screen is shown and the transaction is
								// added to the back stack.
								getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new HomeFragment()).addToBackStack("HomeFragment").commit();
							}
						});
			}
		});
		// Any registration type other than 2 opens UpdateUserFragment; type 2 stops at the
		// warning.
		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//kurumsal müşteri güncelleme yapamaz
				if(userSaved.crmMusteriDVO.getKayitTur() == 2)
				{
					DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_kurumsal_uyelik_guncelleme));
					return;
				}

				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new UpdateUserFragment()).addToBackStack("UpdateUserFragment").commit();

			}
		});

		trencardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without smart-card data a warning is shown instead of TrenKartFragment. The cast
				// in this and the next two handlers requires the host activity to be a
				// CustomMenuActivity, or a ClassCastException is thrown.
				if (userSaved.akilliKartWSDVO == null)
					DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.trenkart_yok));
				else
					((CustomMenuActivity)  myActivity).replaceFragmentWithBackStack(new TrenKartFragment(), "TRENKART");

			}
		});
		// This button is only visible when the user has a non-empty abonmanlik list, as set in
		// setLoggedInRelativeLayoutFields.
		abonmanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CustomMenuActivity)  myActivity).replaceFragmentWithBackStack(new AbonmanBilgileri(), "ABONMAN");

			}
		});

		// This button is only made visible when getPrmSicilNo() is non-null.
		permiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CustomMenuActivity)  myActivity).replaceFragmentWithBackStack(new PermiBilgileri(), "PERMI_BILGILERI");

			}
		});
		
		
	}

	/**
	 * Caches the views and the activity; it must run before the listeners are attached, since they
	 * use these fields.
	 */
	private void setViews(View view) {
		sifre = view.findViewById(R.id.sifre);
		eposta = view.findViewById(R.id.e_posta);

		butonGiris = (RelativeLayout) view
				.findViewById(R.id.btn_giris_yap_ly);
	
		name = view.findViewById(R.id.name);
		toplamPuan = view.findViewById(R.id.toplam_puan);
		seyahatPuani = view.findViewById(R.id.seyahat_puani);
		kullanilanPuan = view.findViewById(R.id.kullanilan_puan);

		rlMain = view.findViewById(R.id.relativeLayoutMain);
		loginRL = view.findViewById(R.id.succesful_login_rl);
		
		updateButton = view.findViewById(R.id.button12);
		trencardButton = view.findViewById(R.id.btn_tren_kart);
		abonmanButton = view.findViewById(R.id.btn_abonman);
		permiButton = view.findViewById(R.id.btn_permi_info);
		logoutButton = view.findViewById(R.id.button14);
		changePassButton = view.findViewById(R.id.button11);

		userImage = view.findViewById(R.id.user_image);
		myActivity = getActivity();
		progressBar = view.findViewById(R.id.progressBarLogin);
		pref = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);
	}
	
	private void setRequiredFieldsAndCheck() {
		sifreT = sifre.getText().toString().trim();
		epostaT = eposta.getText().toString().trim();

		if (!sifreT.equalsIgnoreCase("") && !epostaT.equalsIgnoreCase("")) {
			if (Patterns.EMAIL_ADDRESS.matcher(epostaT).matches()) {
				sendRegisterRequest(epostaT, sifreT);
			} else
				DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.e_posta_mismatch));

		} else
			DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.content_warning_all_required_fields));

	}

	/**
	 * Posts the login body. The progress bar is stopped before parseLoginResponse, so its dialogs
	 * appear after the bar is hidden; the catch stops it again harmlessly.
	 */
	private void sendRegisterRequest(String eposta,String sifre) {
		Window window = myActivity.getWindow();
		Util.startProcessView(progressBar, window);
		StringRequestWithPublicAuth stringRequest =
				new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Oturum_Ac, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							if (jsonObject == null) {
								Util.stopProcessView(progressBar, window);
								return;
							}

							Util.stopProcessView(progressBar, window);
							Util.hideKeyboard(myActivity, true);
							parseLoginResponse(jsonObject, eposta, sifre);

						} catch (Exception e) {
							DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
							Util.stopProcessView(progressBar, window);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Util.stopProcessView(progressBar, window);
					}
				}, myActivity) {

					// The login JSON is built at send time from the captured email and password
					// and encoded as UTF-8. A failure returns an empty body and hides the progress
					// bar.
					@Override
					public byte[] getBody() throws AuthFailureError {
						try {

							JSONObject crmOturumAcJSON = new JSONObject();
							crmOturumAcJSON.put("kanalKodu", "3");
							crmOturumAcJSON.put("mobilWsDetay", Util.getMobilWsDetayJObj());
							crmOturumAcJSON.put("dil", Util.getDil());
							crmOturumAcJSON.put("email", eposta);
							crmOturumAcJSON.put("sifre", sifre);

							String requestBody = crmOturumAcJSON.toString();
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
		MainApp.getInstance().addToRequestQueue(stringRequest, "crmOturumAc");

	}

	private void parseLoginResponse(JSONObject jsonObject, String eposta, String sifre) {
		try {
			// Only crmOturumSonuc equal to 1 counts as success; any other value shows the
			// login-failed warning. A missing key, or a response that does not convert to User,
			// makes the JSONException path show an error.
			if (jsonObject.getInt("crmOturumSonuc") == 1) {
				SharedPreferences.Editor editor = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE).edit();
				editor.putString("eposta", eposta);
				editor.putString("sifre", sifre);
				userSaved = JSON.parseObject((jsonObject.toString()), User.class);
				// The raw response string is what PreferencesManager.getUser later restores in
				// onViewCreated, so the panel can be rebuilt without logging in again.
				PreferencesManager.setUser(myActivity, jsonObject.toString());
				editor.apply();
				setLoggedInRelativeLayoutFields();
			} else {
				DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.login_failed));
			}
		} catch (JSONException e) {
			DialogManager.showError(myActivity, getString(R.string.title_error), getString(R.string.login_failed));
			e.printStackTrace();
		}
	}

	/**
	 * The subscription and permit buttons are hidden first and re-shown only when their data is
	 * present, so visibility never carries over from a previous user.
	 */
	private void setLoggedInRelativeLayoutFields() {
		rlMain.setVisibility(View.GONE);
		butonGiris.setVisibility(View.GONE);
		loginRL.setVisibility(View.VISIBLE);
		abonmanButton.setVisibility(View.GONE);
		permiButton.setVisibility(View.GONE);
		
		// For example, a card with two subscriptions shows the button, while an empty list or no
		// card leaves it hidden.
		if (userSaved.akilliKartWSDVO != null && userSaved.akilliKartWSDVO.getAbonmanlikList().size() > 0)
			abonmanButton.setVisibility(View.VISIBLE);
		CrmMusteriDVO crmMusteriDVO = userSaved.crmMusteriDVO;

		if (crmMusteriDVO.getPrmSicilNo()  != null)
			permiButton.setVisibility(View.VISIBLE);
		
		// The surname is appended with a space only when non-empty, so a user with just "Ali" is
		// shown as "Ali". The same text becomes the crash-report name key.
		String userNameSurname = crmMusteriDVO.getAd();
		
		if(!Util.isEmptyString(crmMusteriDVO.getSoyad()))
			userNameSurname += " " + crmMusteriDVO.getSoyad();
		
		FirebaseCrashlytics.getInstance().setCustomKey("Ad Soyad", userNameSurname);
		name.setText(userNameSurname);
		seyahatPuani.setText(userSaved.getSeyahatPuani());
		toplamPuan.setText(userSaved.getToplamPuan());
		kullanilanPuan.setText(userSaved.getKullanilanPuan());
		// Any non-empty gender value other than "E" (ignoring case) selects the female icon; "E",
		// "e" or an empty value selects the male icon.
		if (!Util.isEmptyString(crmMusteriDVO.getCinsiyet()) && !crmMusteriDVO.getCinsiyet().equalsIgnoreCase("E"))
			userImage.setBackgroundResource(R.drawable.icon_profile_female);
		else
			userImage.setBackgroundResource(R.drawable.icon_profile_male);
	}

    /**
     * Forwards the uri only when a listener is set; onDetach clears it, so calls after detaching
     * do nothing.
     */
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


    /**
     * Callback type that a host can implement to receive a uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
