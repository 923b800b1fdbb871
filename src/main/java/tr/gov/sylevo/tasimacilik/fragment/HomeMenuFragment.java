/*
 * Builds the side menu and sends each row tap to MenuActivity.callFragment as a tag string.
 * onCreateView hides the activity's top bar, binds the rows, and shows either the member rows
 * (name, account centre, logout) or the login and register links, depending on whether a user is
 * stored. Logout asks for confirmation first. It then clears the stored credentials and user,
 * blanks the Crashlytics name key, and resets navigation to HomeFragment. The login state is read
 * only when the view is created, so the menu shows a change only after the view is rebuilt.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;

public class HomeMenuFragment extends Fragment {
    private View parentView;
    private MenuActivity myActivity;
    private ImageView navigation;
    private LinearLayout homePageLayout, myTicketsLayout, reservationsLayout, openTicketsLayout, searchStationLayout,
            regionalTrainsLayout, helpCenterLayout, hesapMerkeziLayout, logoutLayout,loginOrRegisterLayout;
    private TextView nameText,loginText,registerText;
    /**
     * Read once in onCreateView; null means no one is logged in.
     */
    private User userSaved;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_home_menu, container, false);
        myActivity = (MenuActivity) getActivity();
        // The menu has its own header with a navigation icon, so the activity's shared top bar is
        // hidden while it is shown.
        myActivity.hideTopLayout();

        navigation = parentView.findViewById(R.id.navigation);
        homePageLayout = parentView.findViewById(R.id.home_page_layout);
        myTicketsLayout = parentView.findViewById(R.id.my_tickets_layout);
        reservationsLayout = parentView.findViewById(R.id.reservations_layout);
        openTicketsLayout = parentView.findViewById(R.id.open_tickets_layout);
        searchStationLayout = parentView.findViewById(R.id.search_station_layout);
        regionalTrainsLayout = parentView.findViewById(R.id.regional_trains_layout);
        helpCenterLayout = parentView.findViewById(R.id.help_center_layout);
        hesapMerkeziLayout = parentView.findViewById(R.id.hesap_merkezi_layout);
        nameText = parentView.findViewById(R.id.nameText);
        logoutLayout = parentView.findViewById(R.id.logoutLayout);
        loginOrRegisterLayout = parentView.findViewById(R.id.loginOrRegisterLayout);
        loginText = parentView.findViewById(R.id.loginText);
        registerText = parentView.findViewById(R.id.registerText);
        userSaved = PreferencesManager.getUser(myActivity);
        // Each branch sets all four visibilities, so both states are fully defined whatever the
        // layout defaults are.
        if (userSaved != null) {
            loginOrRegisterLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            hesapMerkeziLayout.setVisibility(View.VISIBLE);
            nameText.setText(userSaved.crmMusteriDVO.getAdSoyad());
        }else {
            loginOrRegisterLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            hesapMerkeziLayout.setVisibility(View.GONE);
        }

        // The name text and the account centre row both open "HESABIM". Both are visible only when
        // a user is stored.
        nameText.setOnClickListener(v -> myActivity.callFragment("HESABIM"));
        loginText.setOnClickListener(v -> myActivity.callFragment("LOGIN"));
        registerText.setOnClickListener(v -> myActivity.callFragment("UYE_OL"));
        logoutLayout.setOnClickListener(v -> {
        // The listener passed here does the whole logout; the other numeric and text arguments
        // only configure the dialog.
        DialogManager.showYesNo(myActivity, 3, getString(R.string.title_warning), myActivity.getString(R.string.cikis_yapilsinmi), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Mode 0 is MODE_PRIVATE. By the SharedPreferences contract, writing null for a
                // key removes it, so both stored login values are deleted rather than set to empty
                // strings.
                SharedPreferences.Editor editor = myActivity.getSharedPreferences("TCDD_PREFS", 0).edit();
                editor.putString("sifre", null);
                editor.putString("eposta", null);
                // apply writes to disk asynchronously, but the in-memory preferences change at
                // once, so reads made right after this line already see the keys gone.
                editor.apply();
                PreferencesManager.deleteUser(myActivity);
                // Resets the crash-report name key so reports sent after logout do not carry the
                // previous user's name.
                FirebaseCrashlytics.getInstance().setCustomKey("Ad Soyad", "");
                sweetAlertDialog.dismiss();
                 // After logout the back stack is cleared and the home screen replaces
                 // main_fragment under the "ANASAYFA" tag, so back does not return to a member's
                 // screen.
                 getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                 getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new HomeFragment(),"ANASAYFA").commit();
            }
        });


            });

        // The navigation icon closes the menu by popping the back stack, returning to whatever
        // screen opened it.
        navigation.setOnClickListener(v -> myActivity.getSupportFragmentManager().popBackStack());

        // Unlike logout, which replaces the main container directly after clearing the back stack,
        // this row goes through callFragment like the other rows.
        homePageLayout.setOnClickListener(v -> myActivity.callFragment("ANASAYFA"));

        myTicketsLayout.setOnClickListener(v -> myActivity.callFragment("BILETLERIM"));

        reservationsLayout.setOnClickListener(v -> myActivity.callFragment("REZERVASYONLARIM"));

        openTicketsLayout.setOnClickListener(v -> myActivity.callFragment("ACIK_BILETLERIM"));

        searchStationLayout.setOnClickListener(v -> myActivity.callFragment("ISTASYON_SORGULA"));

        regionalTrainsLayout.setOnClickListener(v -> myActivity.callFragment("BOLGESEL_TRENLER"));

        // The help centre row opens the "BASVURULAR" screen, not a separate help tag.
        helpCenterLayout.setOnClickListener(v -> myActivity.callFragment("BASVURULAR"));

        hesapMerkeziLayout.setOnClickListener(v -> myActivity.callFragment("HESABIM"));


        return parentView;
    }

}
