/*
 * Dialog button handler that dismisses the fragment's progress dialog, tries to open the app's
 * store details page, and then finishes the activity and ends the process.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;

class MarketUpdateClickListener
  implements SweetAlertDialog.OnSweetClickListener
{
  final HomeFragment homeFragment;

  MarketUpdateClickListener(HomeFragment homeFragment) {
    this.homeFragment = homeFragment;
  }
  
  public void onClick(SweetAlertDialog sweetAlertDialog)
  {
    homeFragment.progressBar.dismiss();
    // Catching ActivityNotFoundException lets the exit below run even when no app can open the
    // store link.
    try {
      homeFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + homeFragment.getActivity().getPackageName())));
    } catch (ActivityNotFoundException e) {
      // no application can open the store link
    }
    

    homeFragment.getActivity().finish();
    System.exit(0);
  }
}
