/*
 * Hosts the car rental screens: fragments are stacked in R.id.main_fragment by adding each new one
 * and hiding the visible one, and back navigation walks the fragment manager's list to show the
 * one before the visible fragment, finishing the activity when there is none. The static
 * carRentalListSearch is created fresh in onCreate and filled in by the hosted fragments, such as
 * the calendar fragment. Two timers can end the session: a ten-minute idle check driven by
 * onUserInteraction, and a thirty-minute payment countdown. Both show a three-second countdown
 * dialog and then call forceToFinish, which returns a result for MenuActivity.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.CarRentalListRequest;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;

public class AracKiralaActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Kept in registration order; add does not check for duplicates, and remove drops only the
     * first equal entry.
     */
    private final List<OnBackPressedListener> mOnBackPressedListeners = new ArrayList<>();

    public void registerOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListeners.add(listener);
    }

    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListeners.remove(listener);
    }

    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    private RelativeLayout mainMenu;
    private TextView aracKiralaHeaderTxt;
    private LinearLayout layoutTop, layoutTitle;

    /**
     * Starts at 1, but onCreate overwrites it with the "requestCode" extra, or -1 when the key is
     * missing; getIslemKodu exposes the value.
     */
    private int requestCode = 1;

    /**
     * Shared by the hosted fragments. onCreate replaces it, so each new instance of this activity
     * starts from an empty request.
     */
    public static CarRentalListRequest carRentalListSearch;

    private FragmentTransaction ft;

    /**
     * Nothing in this class assigns it again, so getIslemTipi always returns SATIS.
     */
    private Constant.IslemTipi islemTipi = Constant.IslemTipi.SATIS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_arac_kirala);

        layoutTop = findViewById(R.id.layout_top);

        // Stamps the interaction time before onResume runs the idle check, so a timestamp left
        // from earlier screens cannot expire the session on arrival.
        MainApp.lastUserInteraction = new Date().getTime();

        pbMain = findViewById(R.id.pbMain);

        mainMenu = findViewById(R.id.main_menu);
        layoutTitle = findViewById(R.id.layout_title);

        aracKiralaHeaderTxt = findViewById(R.id.bilet_header_txt);

        odemeIcinKalanSureLayout = findViewById(R.id.odeme_icin_kalan_sure_layout);
        // Stays hidden until startOdemeSuresi, showOdemeSuresi or stopOdemeSuresi(false) shows it.
        odemeIcinKalanSureLayout.setVisibility(View.GONE);

        odemeIcinKalanSureSaat = findViewById(R.id.odeme_icin_kalan_sure_saat);
        odemeIcinKalanSureDakika = findViewById(R.id.odeme_icin_kalan_sure_dakika);

        carRentalListSearch = new CarRentalListRequest();

        aracKiralaHeaderTxt.setText(R.string.car_rental);

        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        Bundle bExtras = getIntent().getExtras();
        if (bExtras != null) {
            // Only code 1 opens the query fragment. With no extras at all, requestCode keeps its
            // default of 1 but no fragment is created.
            requestCode = bExtras.getInt("requestCode", -1);
            if (requestCode == 1) {
                createFragment(AracSorgulaFragment.class.getName(), "ARAC_SORGULA", null, getString(R.string.car_rental));
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs the idle-time check every time the screen comes back to the foreground.
        onUserInteraction();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a later onFinish from touching views or showing the expiry dialog
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    public void setHeader(String header) {
        this.aracKiralaHeaderTxt.setText(header);
    }

    /**
     * Builds the tag as flag + "_" + fragmentTag when a flag is given, then appends randomcode + 1
     * when randomcode is 0 or more. For example, ("LIST", null, 0) gives "LIST1", and ("LIST",
     * null, -1) gives "LIST".
     */
    public String getFragmentTag(String fragmentTag, Constant.SeyahatYonu targetFlag, int randomcode) {
        String tag = fragmentTag;
        if (targetFlag != null)
            tag = targetFlag + "_" + fragmentTag;
        if (randomcode >= 0)
            tag += (randomcode + 1);
        return tag;
    }

    public Fragment getFragmentByTag(String fragmentTag, Constant.SeyahatYonu targetFlag, int randomcode) {
        String tag = getFragmentTag(fragmentTag, targetFlag, randomcode);
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void createFragment(String className, String fragmentTag, Bundle args, String title) {
        aracKiralaHeaderTxt.setText(title);
        createFragment(className, fragmentTag, args);
    }

    /**
     * Uses add rather than replace, so earlier fragments stay in the manager, hidden, in the order
     * that getPreviousFragment relies on.
     */
    public void createFragment(String className, String fragmentTag, Bundle args) {

        ft = getSupportFragmentManager().beginTransaction();

        Fragment fragment;

        if (args != null) {
            fragment = Fragment.instantiate(this, className, args);
        }
        else {
            fragment = Fragment.instantiate(this, className);
        }

        ft.add(R.id.main_fragment, fragment, fragmentTag);

        // The add is not applied until commit, so this lookup still finds the fragment that was
        // showing before, and that is the one that gets hidden.
        Fragment currentFragment = getVisibleFragment();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        ft.show(fragment);
        ft.commit();

    }

    /**
     * Same stacking as the class-name overload, but for an already built fragment, and the header
     * text is left unchanged.
     */
    public void createFragment(Fragment fragment, String fragmentTag) {
        Fragment currentFragment = getVisibleFragment();

        ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.main_fragment, fragment , fragmentTag);

        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        ft.show(fragment);
        ft.commit();

    }

    /**
     * Delegates to the visible fragment's static listener for the four listed fragment types, but
     * only when that listener is set. Otherwise it asks for confirmation while
     * MainApp.isProcessing is true, or goes back directly.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getVisibleFragment();

        if (fragment instanceof AracSorgulaFragment && AracSorgulaFragment.backpressedlistener != null) {
            AracSorgulaFragment.backpressedlistener.onBackPressed();
        }
        else if (fragment instanceof AracDetayFragment && AracDetayFragment.backpressedlistener != null) {
            AracDetayFragment.backpressedlistener.onBackPressed();
        }
        else if (fragment instanceof AracSecListFragment && AracSecListFragment.backpressedlistener != null) {
            AracSecListFragment.backpressedlistener.onBackPressed();
        }
        else if (fragment instanceof AracRezervasyonDetayFragment && AracRezervasyonDetayFragment.backpressedlistener != null) {
            AracRezervasyonDetayFragment.backpressedlistener.onBackPressed();
        }
        else if (MainApp.isProcessing) {


            DialogManager.showYesNo(this, 3,
                    getString(R.string.title_warning),
                    getString(R.string.warning_go_back),
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // On confirmation, the processing flag and the window's not-touchable
                            // flag are cleared before navigating, so the previous screen accepts
                            // touches again.
                            sweetAlertDialog.dismiss();
                            MainApp.isProcessing = false;
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            goToBack();
                        }
                    });


        }
        else {
            goToBack();
        }
    }

    /**
     * Pops one level: it finishes the activity when no fragment sits before the visible one, and
     * otherwise shows that earlier fragment.
     */
    public void goToBack() {
        getVisibleFragment();

        Fragment previousFragment = getPreviousFragment();

        if (previousFragment == null) {
            this.finish();
        } else {
            gotoPreviousFragment(previousFragment);
        }
    }

    /**
     * Removes the visible fragment and shows the previous one. If that previous entry is tagged
     * "SupportLifecycleFragmentImpl", it is removed as well, and the fragment before it is shown
     * instead.
     */
    private void gotoPreviousFragment(Fragment previousFragment) {
        Fragment currentFragment = getVisibleFragment();

        ft = getSupportFragmentManager().beginTransaction();

        ft.remove(currentFragment);

        if(previousFragment.getTag().equals("SupportLifecycleFragmentImpl")){
            ft.remove(previousFragment);
            previousFragment = getPreviousFragment(previousFragment);
        }

        ft.show(previousFragment);
        ft.commit();
    }

    /**
     * Returns the element just before the given fragment in the manager's list, or null when it is
     * first or not found.
     */
    private Fragment getPreviousFragment(Fragment fragment) {

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        Fragment previousFragment = null;

        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) == fragment) {
                if (i != 0) {
                    previousFragment = fragments.get(i - 1);
                }
            }
        }

        return previousFragment;
    }

    /**
     * Collects fragments until it reaches the visible one. For example, with [A, B, C] and C
     * visible it returns B, and with A visible it returns null. If nothing is visible, it returns
     * the last fragment.
     */
    private Fragment getPreviousFragment() {

        Fragment current = getVisibleFragment();

        Fragment previous = null;

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (Fragment fragment : fragments) {
            if (fragment == current)
                break;
            previous = fragment;
        }

        return previous;
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    public void forceToFinish(String flag) {
        getVisibleFragment();
        finisharacKiralaActivity(flag);
    }

    /**
     * Hands the flag back to the caller in the "fragment_tag" extra, under result code
     * EXIT_BUY_TICKET, before closing.
     */
    private void finisharacKiralaActivity(String flag) {

        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("fragment_tag", flag);

        setResult(Constant.EXIT_BUY_TICKET, intent);

        finish();
    }

    /**
     * Returns the first visible fragment in the manager's order, or null. Stacking through the
     * createFragment methods normally leaves exactly one fragment visible.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    /**
     * Once set, by the idle expiry or by cancelAllRequest, the idle check is skipped and each
     * interaction only refreshes the timestamp; nothing in this class resets it.
     */
    protected boolean isFinishCalled = false;

    @Override
    public void onUserInteraction() {

        if (isFinishCalled == false) {

            long _tick = new Date().getTime();

            long elapsed = _tick - MainApp.lastUserInteraction;
            long sn = TimeUnit.MILLISECONDS.toSeconds(elapsed);

            // 600 seconds is ten minutes. A gap of 601 seconds expires the session, while 599
            // seconds only refreshes the timestamp in the else branch.
            if (sn >= 10 * 60) {

                isFinishCalled = true;

                MainApp.getInstance().cancelAllRequests();

                // The %1$d placeholder is filled with the seconds left on each tick.
                final String title = getString(R.string.title_warning) + "(%1$d)";

                final SweetAlertDialog _dialog = DialogManager.showDialog(this, title,
                        getString(R.string.session_expired),
                        0, null);

                // Hiding the confirm button leaves the dialog showing only the countdown until the
                // activity finishes itself.
                _dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);

                // With 3200 ms and 1000 ms ticks, ticks arrive at about 3200, 2200 and 1200 ms
                // left, which round to 3, 2 and 1; onFinish then shows 0. The extra 200 ms keeps
                // each rounding on the intended second.
                new CountDownTimer(3200, 1000) {

                    public void onTick(long millisUntilFinished) {
                        _dialog.setTitleText(String.format(title, Math.round(millisUntilFinished / 1000.0)));
                    }

                    public void onFinish() {
                        _dialog.setTitleText(String.format(title, 0));

                        forceToFinish("ANASAYFA");
                    }
                }.start();
            }
            else {
                MainApp.lastUserInteraction = new Date().getTime();
            }
        }
        else {
            MainApp.lastUserInteraction = new Date().getTime();
        }
    }

    private ProgressBar pbMain;

    private RelativeLayout odemeIcinKalanSureLayout;
    private CountDownTimer countDownTimer;
    private TextView odemeIcinKalanSureSaat;
    private TextView odemeIcinKalanSureDakika;

    public void showOdemeSuresi() {
        odemeIcinKalanSureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The null check means repeated calls do not restart a countdown that is already running. The
     * 1,800,000 ms total is thirty minutes, and reaching zero triggers cancelAllRequest.
     */
    public void startOdemeSuresi() {
        if (countDownTimer == null) {
            odemeIcinKalanSureLayout.setVisibility(View.VISIBLE);

            countDownTimer = new CountDownTimer(1800000, 1000) {

                public void onTick(long millisUntilFinished) {

                    // The "saat" view receives whole minutes and the "dakika" view receives the
                    // leftover seconds. For example, 125,000 ms shows "02" and "05", since 125 -
                    // 120 = 5.
                    odemeIcinKalanSureSaat.setText(String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    odemeIcinKalanSureDakika.setText(String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                }

                public void onFinish() {
                    // Cleared first so that cancelAllRequest skips its own cancel step and a later
                    // startOdemeSuresi can create a new timer.
                    countDownTimer = null;

                    odemeIcinKalanSureSaat.setText("00");
                    odemeIcinKalanSureDakika.setText("00");

                    cancelAllRequest();
                }
            };

            countDownTimer.start();
        }
    }

    /**
     * Resets the labels and cancels the countdown only when one is running; the layout's
     * visibility is set either way.
     */
    public void stopOdemeSuresi(boolean gone) {

        if (countDownTimer != null) {
            odemeIcinKalanSureSaat.setText("10");
            odemeIcinKalanSureDakika.setText("00");
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (gone)
            odemeIcinKalanSureLayout.setVisibility(View.GONE);
        else
            odemeIcinKalanSureLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the payment flow. It stops the payment timer, disables the idle check through
     * isFinishCalled, cancels the app's pending requests, then runs the same three-second
     * countdown dialog as the idle expiry before returning to "ANASAYFA".
     */
    public void cancelAllRequest() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        isFinishCalled = true;

        MainApp.getInstance().cancelAllRequests();

        final String title = getString(R.string.title_warning) + "(%1$d)";

        final SweetAlertDialog _dialog = DialogManager.showDialog(this, title,
                getString(R.string.odeme_suresi_expired),
                0, null);

        _dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);

        new CountDownTimer(3200, 1000) {

            public void onTick(long millisUntilFinished) {
                _dialog.setTitleText(String.format(title, Math.round(millisUntilFinished / 1000.0)));
            }

            public void onFinish() {
                _dialog.setTitleText(String.format(title, 0));

                forceToFinish("ANASAYFA");
            }
        }.start();
    }

    public Constant.IslemTipi getIslemTipi() {
        return islemTipi;
    }

    public int getIslemKodu() {
        return requestCode;
    }

}
