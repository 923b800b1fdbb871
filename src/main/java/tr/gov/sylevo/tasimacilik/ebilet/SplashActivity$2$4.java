/*
 * Click handler for a SweetAlertDialog that has the outer listener's activity run
 * callAcilisService again.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;

class SplashActivity$2$4 implements SweetAlertDialog.OnSweetClickListener {
    final SplashActivity$2 listener;

    SplashActivity$2$4(SplashActivity$2 outer) {
        this.listener = outer;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        this.listener.this$0.callAcilisService();
    }
}
