/*
 * Click handler for a SweetAlertDialog that, through the outer listener's activity, dismisses its
 * progress dialog, opens the app's store page with a market URI built from the package name,
 * finishes the activity and ends the process.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import android.content.Intent;
import android.net.Uri;

import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;

class SplashActivity$2$3 implements SweetAlertDialog.OnSweetClickListener {
    final SplashActivity$2 listener;

    SplashActivity$2$3(SplashActivity$2 outer) {
        this.listener = outer;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        this.listener.this$0.progressBar.dismiss();
        this.listener.this$0.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.listener.this$0.getPackageName())));
        this.listener.this$0.finish();
        System.exit(0);
    }
}
