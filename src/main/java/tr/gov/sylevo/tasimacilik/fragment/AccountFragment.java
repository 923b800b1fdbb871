/*
 * Account menu screen that shows the stored customer's name and five rows leading to password
 * change, logout, profile update, train card and subscription screens. onViewCreated binds the
 * views and the activity, attaches the click handlers, then loads the stored user. The handlers
 * read userSaved and myActivity only when a row is clicked, so that order is enough. Logout clears
 * the stored credentials and user record, then replaces the whole back stack with the home screen.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;

/**
 * {@link Fragment} subclass.
 * Use the {@link AccountFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountFragment extends Fragment {
    /**
     * The five clickable rows, bound in setViews before any listener is attached.
     */
    private ConstraintLayout updateButton, logoutButton, trencardButton, abonmanButton, changePassButton;

    private SharedPreferences pref;
    private TextView name;
    private ProgressBar progressBar;
    private MenuActivity myActivity;
    /**
     * Read once in onViewCreated; the update and train card handlers decide from this copy, so
     * changes to the stored user show up only after the view is recreated.
     */
    private User userSaved;
    private View viewGlobal;
    private OnFragmentInteractionListener mListener;

    public AccountFragment() {
        // Required empty public constructor
    }

    public static AccountFragment newInstance(String param1, String param2) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_hesabim_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setViews must run first because it assigns myActivity and name, which the lines below
        // and the click handlers use.
        setViews(view);
        setOnClickListeners(view);

        userSaved = PreferencesManager.getUser(myActivity);
        name.setText(userSaved.getCrmMusteriDVO().getAdSoyad());
    }

    private void setOnClickListeners(View view) {
        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                changePassButton.setPressed(true);
                // Added to the back stack under a name, so back returns to this screen.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_fragment, new ChangePassFragmentNew())
                        .addToBackStack("ChangePassFragment").commit();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutButton.setPressed(true);
                // Every logout step runs inside this callback passed to the confirmation dialog,
                // so nothing is cleared before it fires.
                DialogManager.showYesNo(myActivity, 3, getString(R.string.title_warning), myActivity.getString(R.string.cikis_yapilsinmi), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // In SharedPreferences, putString with a null value removes the
                                // key, so the saved password and e-mail entries are deleted; apply
                                // writes them in the background.
                                SharedPreferences.Editor editor = myActivity.getSharedPreferences("TCDD_PREFS", 0).edit();
                                editor.putString("sifre", null);
                                editor.putString("eposta", null);
                                editor.apply();
                                // The stored user record is removed as well, along with the two
                                // credential keys above.
                                PreferencesManager.deleteUser(myActivity);

                                // The crash-reporting name key is blanked, so reports after logout
                                // no longer carry the customer's name.
                                FirebaseCrashlytics.getInstance().setCustomKey("Ad Soyad", "");

                                // The dialog is dismissed before navigation replaces this
                                // fragment.
                                sweetAlertDialog.dismiss();
                                // After logout the back stack is cleared and the home screen
                                // replaces this one, so back does not return here.
                                getActivity().getSupportFragmentManager()
                                        .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                // The home screen is added with the tag "ANASAYFA" and no back
                                // stack entry, so it becomes the root.
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.main_fragment, new HomeFragment(), "ANASAYFA")
                                        .commit();
                            }
                        }
                );
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Corporate memberships cannot be updated from the app
                if (userSaved.getCrmMusteriDVO().getKayitTur() == 2) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_kurumsal_uyelik_guncelleme));
                } else {
                    // Other registration types open the profile update screen with a back stack
                    // entry.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_fragment, new UpdateUserFragmentNew())
                            .addToBackStack("UpdateUserFragment").commit();
                }
            }
        });

        trencardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored user without a train card object gets a warning instead of the card
                // screen.
                if (userSaved.akilliKartWSDVO == null) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.trenkart_yok));
                } else {
                    myActivity.replaceFragmentWithBackStack(new TrenKartFragmentNew(), "TRENKART");
                }
            }
        });

        abonmanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subscription screen starts its own search request when its view is created,
                // so nothing is passed to it here.
                myActivity.replaceFragmentWithBackStack(new AbonmanBilgileriNew(), "ABONMAN");
            }
        });
    }

    private void setViews(View view) {
        // Sets the header title as a side effect; the cast throws ClassCastException if the host
        // is not a MenuActivity.
        myActivity = (MenuActivity) getActivity();
        myActivity.showTopLayout(getString(R.string.member_info));
        name = view.findViewById(R.id.tv_ad_soyad);
        updateButton = view.findViewById(R.id.update_info_layout);
        trencardButton = view.findViewById(R.id.trencard_info);
        abonmanButton = view.findViewById(R.id.abonman_info);
        logoutButton = view.findViewById(R.id.logout_layout);
        changePassButton = view.findViewById(R.id.change_pass_layout);
        progressBar = view.findViewById(R.id.progressBarLogin);
        // Opens the same "TCDD_PREFS" file that logout edits, in mode 0 (Context.MODE_PRIVATE).
        pref = myActivity.getSharedPreferences("TCDD_PREFS", 0);
    }

    public void onButtonPressed(Uri uri) {
        // Forwards only while a listener is set; onDetach clears it, so nothing is delivered after
        // detaching.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
