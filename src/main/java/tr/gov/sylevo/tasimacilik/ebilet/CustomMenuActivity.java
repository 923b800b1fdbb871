/*
 * Hosts the app's screens as fragments in the main_fragment container and switches between them by
 * string key. Views whose tag holds a key send taps through onClick to callFragment. callFragment
 * looks up the fragment now in the container and skips the switch when the key already equals its
 * tag. Otherwise it builds the matching fragment and hands it to one of the replace helpers, then
 * recolors the status bar for that key even when nothing was switched. The activity also shows or
 * hides the app bar, deletes the cache directory recursively, and hides the soft keyboard when a
 * touch lands outside the focused text field.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;

import tr.gov.sylevo.tasimacilik.fragment.AccountFragment;
import tr.gov.sylevo.tasimacilik.fragment.AcikBiletFragment;
import tr.gov.sylevo.tasimacilik.fragment.BasvurularimFragment;
import tr.gov.sylevo.tasimacilik.fragment.HatiraBiletFragment;
import tr.gov.sylevo.tasimacilik.fragment.HomeFragment;
import tr.gov.sylevo.tasimacilik.fragment.HomeMenuFragment;
import tr.gov.sylevo.tasimacilik.fragment.IletisimFragment;
import tr.gov.sylevo.tasimacilik.fragment.IstasyonSorgulaFragment;
import tr.gov.sylevo.tasimacilik.fragment.Kisilerim;
import tr.gov.sylevo.tasimacilik.fragment.LoginFragmentNew;
import tr.gov.sylevo.tasimacilik.fragment.NewUserFragment;
import tr.gov.sylevo.tasimacilik.fragment.RegionalTrainsFragment;
import tr.gov.sylevo.tasimacilik.fragment.SettingsFragment;
import tr.gov.sylevo.tasimacilik.fragment.TicketsFragment;

/**
 * Bu Activity üzerinde fragment değiştirme işlemleri gerçekleşir.
 */
public class CustomMenuActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Back area of the app bar; a click on it runs the same back handling as the system back
     * button.
     */
    private RelativeLayout navigation;
    protected boolean isFinishCalled = false;
    /**
     * Top bar made visible by showTopLayout and hidden by hideTopLayout; headlineText is its
     * title.
     */
    private ConstraintLayout customAppbar;
    private TextView headlineText;
    private CustomMenuActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, otherwise they return
        // null.
        setContentView(R.layout.custom_menu);
        mContext = this;

        customAppbar = (ConstraintLayout) findViewById(R.id.custom_appbar);
        navigation = (RelativeLayout) findViewById(R.id.navigation);
        headlineText = (TextView) findViewById(R.id.headlineText);

        // Tapping the navigation area pops the fragment back stack the way the hardware back
        // button does, since the replace helpers used by callFragment add each transaction to the
        // back stack.
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Every view registered with this listener must carry a non-null tag, and its string form
        // is the navigation key; for example, a tag of AYARLAR opens SettingsFragment.
        String anString = view.getTag().toString();
        callFragment(anString);
    }

    public void callFragment(String key) {
        // The container must already hold a fragment when this runs, because getTag is called on
        // the result directly. Its tag was set by the replace helpers, so comparing it with key
        // stops the same screen from being pushed twice. Keys that match no branch below change no
        // fragment.
        String currentFragmentTag = getSupportFragmentManager().findFragmentById(R.id.main_fragment).getTag();
        if (!key.equals(currentFragmentTag)) {
            if (key.equals("ANASAYFA")) {
                replaceFragmentWithBackStack(new HomeFragment(), key);
            } else if (key.equals("ANASAYFA_MENU")) {
                // The home menu is the only key that uses the sliding menu animation instead of
                // the fade transition.
                replaceFragmentWithMenu(new HomeMenuFragment(), key);
            }else if (key.equals("HESABIM")) {
                replaceFragmentWithBackStack(new AccountFragment(), key);
            } else if (key.equals("LOGIN")) {
                replaceFragmentWithBackStack(new LoginFragmentNew(), key);
            } else if (key.equals("HATIRA_BILET")) {
                replaceFragmentWithBackStack(new HatiraBiletFragment(), key);
            } else if (key.equals("UYE_OL")) {
                replaceFragmentWithBackStack(new NewUserFragment(), key);
            } else if (key.equals("BILETLERIM")) {
                // BILETLERIM and REZERVASYONLARIM share TicketsFragment and differ only in the
                // isOdeme argument: true for tickets, false for reservations. Each keeps its own
                // key as tag, so moving from one to the other is not skipped.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isOdeme",true);
                TicketsFragment ticketsFragment = new TicketsFragment();
                ticketsFragment.setArguments(bundle);
                replaceFragmentWithBackStack(ticketsFragment, key);
            } else if (key.equals("REZERVASYONLARIM")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isOdeme",false);
                TicketsFragment ticketsFragment = new TicketsFragment();
                ticketsFragment.setArguments(bundle);
                replaceFragmentWithBackStack(ticketsFragment, key);
            } else if (key.equals("ISTASYON_SORGULA")) {
                replaceFragmentWithBackStack(new IstasyonSorgulaFragment(), key);
            } else if (key.equals("BOLGESEL_TRENLER")) {
                replaceFragmentWithBackStack(new RegionalTrainsFragment(), key);
            } else if (key.equals("ACIK_BILETLERIM")) {
                // Only the open-tickets key sets and shows the app bar title here; no other key
                // touches the app bar in this method.
                showTopLayout(getString(R.string.acik_biletlerim));
                replaceFragmentWithBackStack(new AcikBiletFragment(), key);
            } else if (key.equals("AYARLAR")) {
                replaceFragmentWithBackStack(new SettingsFragment(), key);
            } else if (key.equals("KISILERİM")) {
                replaceFragmentWithBackStack( new Kisilerim(), key);
            } else if (key.equals("ILETISIM")) {
                replaceFragmentWithBackStack(new IletisimFragment(), key);
            } else if (key.equals("BASVURULAR")) {
                replaceFragmentWithBackStack(new BasvurularimFragment(), key);
            }else if (key.equals("FORCECRASH")) {
                // Passing this key throws a RuntimeException out of callFragment to its caller.
                throw new RuntimeException("This is a crash");
        }
    }

        // Runs for every key, including unknown ones and the screen already shown.
        setStatusBar(key);

}

private void setStatusBar(String key){

        // Translucent status must be cleared and system bar background drawing enabled, or
        // setStatusBarColor has no visible effect.
        Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar color can only be set from API 21. The home key gets its own color, and
            // every other key, unknown ones included, gets midnight.
            if (key.equals("ANASAYFA")) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color_home));
            }else{
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.midnight));
            }
        }

    }

    public void hideTopLayout() {
        customAppbar.setVisibility(View.GONE);
    }

    public void showTopLayout(String text) {
        headlineText.setText(text);
        customAppbar.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the container without a back stack entry, so back leaves this screen instead of
     * returning to the previous one.
     */
    protected void replaceFragment(Fragment f, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, f,tag);
        transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    /**
     * The tag serves both as the fragment tag that callFragment compares against and as the name
     * of the back stack entry.
     */
    public void replaceFragmentWithBackStack(Fragment f, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_fragment, f, tag);
        transaction.addToBackStack(tag);
        transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    public void replaceFragmentWithMenu(Fragment f, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Menu animation
        transaction.setCustomAnimations(R.anim.from_left, R.anim.to_right, R.anim.from_right, R.anim.to_left);
        transaction.replace(R.id.main_fragment, f, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void disableSwipeDirection() {
    }

    /**
     * Any exception from deleteDir is printed and swallowed, and the boolean result is dropped, so
     * callers get no signal whether the cache was removed.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first: a directory is removed only after all its children succeed, because
     * File.delete fails on a non-empty directory. It stops at the first failure and returns false,
     * leaving the remaining entries in place. A null or nonexistent path also returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the initial press is checked, so moves and lifts pass straight through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Compares raw screen coordinates with the field's on-screen rectangle. A touch
                // outside it drops focus and hides the keyboard; for example, tapping a button
                // below a focused search field closes the keyboard.
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        // The event is still dispatched normally afterwards, so the touched view receives it too.
        return super.dispatchTouchEvent(event);
    }

}
