/*
 * Hosts the app's main menu and swaps fragments inside R.id.main_fragment, starting with a home
 * fragment. It launches the ticket-purchase and car-rental screens for a result, then shows a
 * ticket-list fragment or calls callFragment depending on what comes back. onUserInteraction and
 * onResume run an inactivity check: after ten idle minutes away from the "ANASAYFA" fragment it
 * cancels pending requests, shows a countdown dialog and resets to home. sessionTimer,
 * sessionDialog, sessionResetPending and the inherited isFinishCalled carry that reset across
 * onPause and onResume.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.aracKiralama.AracKiralaActivity;
import tr.gov.sylevo.tasimacilik.fragment.HomeFragment;
import tr.gov.sylevo.tasimacilik.fragment.TicketsFragment;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Log;

/**
 * Main Activity
 * <p/>
 * Creates main menu.
 */
public class MenuActivity extends CustomMenuActivity implements
        View.OnClickListener {

    /**
     * Static, so every class that reads it sees the instance assigned by the most recent onCreate;
     * it stays null until some MenuActivity has been created.
     */
    public static SharedPreferences prefs;

    /**
     * Holds the tag of the fragment this activity last put in place; onBackPressed logs it.
     */
    private String tag;

    /**
     * Non-null only while the session-expiry countdown runs; onFinish and onPause clear it.
     */
    private CountDownTimer sessionTimer;

    /**
     * Assigned just before sessionTimer and cleared together with it, so while sessionTimer is
     * non-null this is non-null too, which onPause relies on when it dismisses it.
     */
    private SweetAlertDialog sessionDialog;

    /**
     * Set by onPause when it stops a countdown, so that the next onResume finishes the reset to
     * home.
     */
    private boolean sessionResetPending;

    public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE);

        // Launched from the splash screen, the home fragment gets "ANASAYFA_ILK".
        // onUserInteraction exempts only the exact tag "ANASAYFA", so that first home screen is
        // still subject to the idle check.
        tag = "ANASAYFA";

        if (getIntent().getBooleanExtra("isSplash", false)) {
            tag = "ANASAYFA_ILK";
        }

        // On recreation the fragment manager restores the existing fragment, and adding another
        // home fragment would replace it.
        if (savedInstanceState == null) {
            replaceFragment(new HomeFragment(), tag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sessionResetPending) {
            sessionResetPending = false;
            // Clears the back stack so the home fragment becomes the root, and onBackPressed then
            // sees an empty stack.
            FragmentManager fm = getSupportFragmentManager();
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            replaceFragment(new HomeFragment(), "ANASAYFA");
            // Returns without calling onUserInteraction, so this resume does not run the idle
            // check.
            isFinishCalled = false;
            return;
        }
		// A normal resume runs the idle check, so time spent away from the app counts toward the
		// ten-minute limit.
		onUserInteraction();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running session countdown is stopped here; onResume completes the return to home.
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
            sessionDialog.dismiss();
            sessionDialog = null;
            sessionResetPending = true;
        }
    }

    /**
     * This method forces the application to crash.
     *
     * @param v button view
     */
    @SuppressWarnings("unused")
    public void forceCrash(View v) {
        throw new RuntimeException("This is a crash");
    }

    @Override
    public void onClick(View v) {

        // v.getTag() must be non-null here. Views tagged "BILET_AL" start the purchase screen with
        // request code 1, and all other views go to the parent's handler.
        if (v.getTag().toString().equals("BILET_AL")) {
            startBuyTicketActivity(1, null);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Calls BuyTicketActivity to get ticket information
     */
    public void startBuyTicketActivity(int requestCode, Bundle args) {
        Intent intent = new Intent(this, BuyTicketActivity.class);
        // The request code is also sent as an extra so the started screen can read it. args are
        // merged afterwards, so an args entry named "requestCode" would replace it.
        intent.putExtra("requestCode", requestCode);

        if (args != null)
            intent.putExtras(args);

        startActivityForResult(intent, requestCode);
    }

    public void startAracKiralaActivity(int requestCode, Bundle args) {
        Intent intent = new Intent(this, AracKiralaActivity.class);
        intent.putExtra("requestCode", requestCode);
        if (args != null)
            intent.putExtras(args);

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for codes 1, 3 and 4 are handled here; other codes reach only the parent's
        // handler.
        if ((requestCode == 1
                || requestCode == 3
                || requestCode == 4)) {

            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK, data must be non-null, or these reads throw.
                String biletRezList = data.getStringExtra("bilet_rez_list");
                boolean isOdeme = data.getBooleanExtra("is_odeme", false);

                Bundle args = new Bundle();
                args.putBoolean("isOdeme", isOdeme);
                args.putBoolean("hideSorgula", true);
                args.putString("biletRezList", biletRezList);

                TicketsFragment fragment = new TicketsFragment();
                fragment.setArguments(args);

                // The tag depends on the "is_odeme" extra: true gives "BILETLERIM_SONUC", false
                // gives "REZERVASYONLARIM_SONUC".
                String tag = "REZERVASYONLARIM_SONUC";
                if (isOdeme) {
                    tag = "BILETLERIM_SONUC";
                }

                this.tag = tag;
                // The result fragment is added to the back stack, so pressing back returns to the
                // previous fragment.
                replaceFragmentWithBackStack(fragment, tag);
            }

            if (resultCode == Constant.EXIT_BUY_TICKET) {
                // The launched screen names the fragment to open in "fragment_tag".
                String tag = data.getStringExtra("fragment_tag");
                callFragment(tag);
            }
        }
    }

    @Override
    public void disableSwipeDirection() {
        super.disableSwipeDirection();
    }

    @Override
    public void onBackPressed() {

        Log.i("MenuActivity onBackPressed " + tag);

        // With an empty back stack the task is sent to the background, so the activity is not
        // finished.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onUserInteraction() {

        // A fragment must be present in R.id.main_fragment, because its tag is read without a null
        // check.
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                R.id.main_fragment);

        // While an expiry is in progress, or on the "ANASAYFA" fragment, the timestamp is only
        // refreshed, so staying on that fragment never expires.
        if (isFinishCalled || "ANASAYFA".equals(fragment.getTag())) {
            MainApp.lastUserInteraction = new Date().getTime();
            return;
        }

        long difference = new Date().getTime()
                - MainApp.lastUserInteraction;

        // toSeconds truncates, so 599,999 ms gives 599 s, which stays under the 600 s limit and
        // simply refreshes the timestamp.
        long chkDiffSeconds = TimeUnit.MILLISECONDS.toSeconds(difference);

        if (chkDiffSeconds >= 10 * 60) {

            // Set first so that interactions during the countdown take the early-return path and
            // cannot start a second dialog.
            isFinishCalled = true;

            MainApp.getInstance().cancelAllRequests();

            // "(%1$d)" is filled with the remaining seconds on each tick.
            final String title = getString(R.string.title_info)
                    + "(%1$d)";

            final SweetAlertDialog dialog = DialogManager.showDialog(
                    this, title,
                    getString(R.string.session_expired), 0, null);

            // Hiding the confirm button leaves the countdown as the only thing that closes the
            // dialog.
            dialog.findViewById(R.id.confirm_button).setVisibility(
                    View.GONE);

            sessionDialog = dialog;
            // With a 1000 ms interval, ticks come at about 3200, 2200 and 1200 ms left and show
            // round(3.2)=3, 2 and 1; onFinish then shows 0.
            sessionTimer = new CountDownTimer(3200L, 1000) {

                public void onTick(long millisUntilFinished) {
                    dialog.setTitleText(String.format(title, Math
                            .round(millisUntilFinished / 1000.0)));
                }

                public void onFinish() {
                    dialog.setTitleText(String.format(title, 0));
                    dialog.dismiss();
                    sessionTimer = null;
                    sessionDialog = null;
                    FragmentManager fm = getSupportFragmentManager();
                    for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                        fm.popBackStack(null,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }

                    // The new home fragment gets tag "ANASAYFA", so later idle checks skip it
                    // until the user leaves it.
                    replaceFragment(new HomeFragment(),
                            "ANASAYFA");

                    isFinishCalled = false;
                }

            }.start();

        } else {
            // Any interaction under the limit restarts the ten-minute window from now.
            MainApp.lastUserInteraction = new Date().getTime();
        }
    }

}
