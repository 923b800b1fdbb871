/*
 * Dialog button handler that reruns the fragment's sales data load on the same fragment, without
 * repeating the version check.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;

class RetryAcilisClickListener
  implements SweetAlertDialog.OnSweetClickListener
{
  final HomeFragment homeFragment;

  RetryAcilisClickListener(HomeFragment homeFragment) {
    this.homeFragment = homeFragment;
  }

  public void onClick(SweetAlertDialog sweetAlertDialog)
  {
    homeFragment.callAcilisService();
  }
}
