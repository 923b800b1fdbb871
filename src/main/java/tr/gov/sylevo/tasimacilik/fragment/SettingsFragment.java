/*
 * Fills the settings screen with four tappable rows and routes each tap. The rows open the
 * Util.showSatisKurallariDialog dialog, two screens reached by string key through
 * MenuActivity.callFragment, or this app's market details page. showRateDialog is a separate
 * static helper that asks the user to rate the app and opens the same market link from a dialog.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class SettingsFragment extends Fragment {

    private MenuActivity myActivity;

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The host must be a MenuActivity, both for the title bar and for callFragment below.
        myActivity = (MenuActivity) getActivity();
        myActivity.showTopLayout(getString(R.string.information));

        ConstraintLayout satisKurallari = view.findViewById(R.id.layout_satis_kurallari);
        ConstraintLayout iletisim = view.findViewById(R.id.layout_iletisim);
        ConstraintLayout puanVer = view.findViewById(R.id.layout_puan_ver);
        ConstraintLayout kisilerim = view.findViewById(R.id.layout_kisilerim);

        satisKurallari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showSatisKurallariDialog(getActivity().getWindow(), myActivity);
            }
        });

        iletisim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is passed to callFragment exactly as written, so its spelling must match
                // what that method handles.
                myActivity.callFragment("ILETISIM");

            }
        });

        puanVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market details URI is built from this app's own package name. If no
                    // installed app handles market links, the exception is swallowed and the tap
                    // does nothing.
                    myActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myActivity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // no app installed that can open market links
                }

            }
        });

        kisilerim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This key spells KISILERİM with the dotted capital İ (U+0130), which is a
                // different character from ASCII I, so the two spellings are different strings.
                myActivity.callFragment("KISILERİM");

            }
        });

        return view;
    }


    /**
     * Builds a light-themed alert from string resources. Its positive button opens the market
     * listing and its negative button only dismisses.
     */
    public static void showRateDialog(final Context context) {
        new Dialog(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        String message = context.getResources().getString(R.string.uygulamaya_puan_ver);
        String title = context.getResources().getString(R.string.rate_app);
        String buttonOk = context.getResources().getString(R.string.rate_app_now);
        String buttonCancel = context.getResources().getString(R.string.rate_app_later);

        // With setCancelable(false), Back and taps outside do not close the dialog; only the two
        // buttons do.
        builder.setMessage(message)
                .setTitle(title)
                .setIcon(context.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton(buttonOk,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // Same market details URI as the rating row above. A missing
                                    // handler is ignored.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                } catch (ActivityNotFoundException anfe) {
                                }
                                // Dismissed whether or not the market link could be opened.
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(buttonCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }
}
