package tr.gov.sylevo.tasimacilik.fragment;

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
    homeFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + homeFragment.getActivity().getPackageName())));
    

    homeFragment.getActivity().finish();
    System.exit(0);
  }
}
