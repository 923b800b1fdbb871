/*
 * Static helpers that build a SweetAlertDialog, set its title, content, button texts and
 * listeners, and show it at once; only showDialog and showDialogHTML hand the dialog back, so the
 * caller can dismiss or update it later. SweetAlertDialog.htmlText is a static flag shared by all
 * dialogs: the show overloads set it to false, showDialogHTML sets it to true, and every other
 * method leaves whatever value the previous call left. The progress bar colour is set to the same
 * value everywhere except in the two showYesNo methods.
 */
package tr.gov.sylevo.tasimacilik.utility;

import android.content.Context;
import android.graphics.Color;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;

public class DialogManager {
    /**
     * Only the confirm listener is attached, so pressing the No button falls back to the dialog's
     * own default handling.
     */
    public static void showYesNo(Context context, int type, String title, String content,
                                 SweetAlertDialog.OnSweetClickListener listener)
    {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, type);
        // Made not cancelable, unlike showWarning, showError and showSuccess, which keep the
        // default setting.
        pDialog.setCancelable(false);
        pDialog.setTitleText(title);
        pDialog.setContentText(content);
        pDialog.setCancelText(context.getString(R.string.no));
        pDialog.setConfirmText(context.getString(R.string.yes));

        pDialog.setConfirmClickListener(listener);

        pDialog.show();
    }

    public static void showYesNo(Context context, int type, String title, String content,
                                 SweetAlertDialog.OnSweetClickListener listenerYes,
                                 SweetAlertDialog.OnSweetClickListener listenerNo)
    {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, type);
        pDialog.setCancelable(false);
        pDialog.setTitleText(title);
        pDialog.setContentText(content);
        pDialog.setCancelText(context.getString(R.string.no));
        pDialog.setConfirmText(context.getString(R.string.yes));

        pDialog.setConfirmClickListener(listenerYes);
        // Both buttons get listeners here, so the caller handles No as well as Yes.
        pDialog.setCancelClickListener(listenerNo);

        pDialog.show();
    }

    /**
     * Keeps the default cancelable setting and sets no confirm listener, so the OK button behaves
     * as the dialog class defines it.
     */
    public static void showWarning(Context context, String title, String content) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, 3);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#11AF65"));
        pDialog.setTitleText(title);
        pDialog.setContentText(content);
        pDialog.setConfirmText(context.getString(R.string.okey));
        pDialog.show();
    }

    public static void showError(Context context, String title, String content) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#11AF65"));
        pDialog.setTitleText(title);
        pDialog.setContentText(content);
        pDialog.setConfirmText(context.getString(R.string.okey));
        pDialog.show();
    }

    public static void showSuccess(Context context, String title, String content) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, 2);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#11AF65"));
        pDialog.setTitleText(title);
        pDialog.setContentText(content);
        pDialog.setConfirmText(context.getString(R.string.okey));
        pDialog.show();
    }

    public static void show(Context context, String title, String content, int type,
                            SweetAlertDialog.OnSweetClickListener listener) {
        // Reset before building, so a true value left by showDialogHTML does not carry over to
        // this dialog.
        SweetAlertDialog.htmlText = false;

        SweetAlertDialog pDialog = new SweetAlertDialog(context, type);
        pDialog.setCancelable(false);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#11AF65"));
        pDialog.setTitleText(title);
        pDialog.setContentText(content);
        pDialog.setConfirmText(context.getString(R.string.okey));
        // With a null listener, the confirm button keeps its default behaviour.
        if (listener != null)
            pDialog.setConfirmClickListener(listener);
        pDialog.show();
    }

    /**
     * Works like the other show overload, but the button text comes from the caller instead of the
     * okey string.
     */
    public static void show(Context context, String title, String content, String buttonText, int type,
                            SweetAlertDialog.OnSweetClickListener listener) {
        SweetAlertDialog.htmlText = false;

        SweetAlertDialog pDialog = new SweetAlertDialog(context, type);
        pDialog.setCancelable(false);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#11AF65"));
        pDialog.setTitleText(title);
        pDialog.setContentText(content);
        pDialog.setConfirmText(buttonText);
        if (listener != null)
            pDialog.setConfirmClickListener(listener);
        pDialog.show();
    }

    /**
     * Leaves htmlText untouched, so the dialog follows the last value set by a show overload or
     * showDialogHTML.
     */
    public static SweetAlertDialog showDialog(Context context, String title, String content, int type,
                                              SweetAlertDialog.OnSweetClickListener listener) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, type);
        pDialog.setCancelable(false);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#11AF65"));
        pDialog.setTitleText(title);
        pDialog.setContentText(content);
        pDialog.setConfirmText(context.getString(R.string.okey));
        if (listener != null)
            pDialog.setConfirmClickListener(listener);

        pDialog.show();
        return pDialog;
    }

    public static SweetAlertDialog showDialogHTML(Context context, String title, String content, int type,
                                                  SweetAlertDialog.OnSweetClickListener listener) {
        // Set to true before delegating and never reset here, so dialogs built afterwards by
        // showDialog, showYesNo, showWarning, showError or showSuccess also see true until a show
        // overload sets it back to false.
        SweetAlertDialog.htmlText = true;
        return showDialog(context, title, content, type, listener);
    }
}
