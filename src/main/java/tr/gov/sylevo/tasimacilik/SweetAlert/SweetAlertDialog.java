/*
 * Shows a message dialog whose texts, icon and buttons come from values kept in fields. Each
 * setter stores its value and, once onCreate has looked up the views, also writes it to the
 * matching view; onCreate ends by running the setters again with the stored values, so values
 * given before show() still reach the views. A button tap passes the dialog to that button's
 * listener, or dismisses it when none is set. The cancel button's visibility is recomputed
 * whenever its text or its listener changes.
 */
package tr.gov.sylevo.tasimacilik.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import tr.gov.sylevo.tasimacilik.R;

/**
 * Message dialog: a title, a content text, an icon by type, a confirm and a cancel button. The
 * setters may be called before or after show(); once the views exist they are updated at once.
 */
public class SweetAlertDialog extends Dialog {

    /**
     * Values for the constructor's alertType; onCreate sets an icon only for ERROR_TYPE,
     * SUCCESS_TYPE and WARNING_TYPE, so NORMAL_TYPE takes the default branch.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    private static final int SUCCESS_TYPE = 2;
    private static final int WARNING_TYPE = 3;

    /**
     * While true the content is shown through Html.fromHtml. Shared by every dialog.
     */
    public static boolean htmlText = false;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    /**
     * The colour of the progress wheel, which only a progress dialog shows; the code opens none, so
     * the colour is not used.
     */
    public class ProgressHelper {
        public void setBarColor(int color) {
        }
    }

    /**
     * Fixed at construction and read only in onCreate, so the icon cannot change once the dialog's
     * views exist.
     */
    private final int alertType;
    private final ProgressHelper progressHelper = new ProgressHelper();

    /**
     * Last values given to the setters, kept so onCreate can apply them to views created after the
     * setters ran.
     */
    private String titleText;
    private String contentText;
    private String confirmText;
    private String cancelText;
    private OnSweetClickListener confirmClickListener;
    private OnSweetClickListener cancelClickListener;

    /**
     * Null until onCreate has run; the setters check their view for null before touching it.
     */
    private TextView titleTextView;
    private TextView contentTextView;
    private ImageView iconView;
    private Button confirmButton;
    private Button cancelButton;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sweet_alert_dialog);

        titleTextView = findViewById(R.id.title_text);
        contentTextView = findViewById(R.id.content_text);
        iconView = findViewById(R.id.sweet_icon);
        confirmButton = findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.cancel_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open after the tap, so closing it (for
                // example with dismissWithAnimation) is the listener's job.
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });

        // Unknown types (e.g. 6, 31) show as a normal dialog, without an icon.
        switch (alertType) {
            case ERROR_TYPE:
                iconView.setImageResource(R.drawable.sweet_alert_dialog_error);
                iconView.setVisibility(View.VISIBLE);
                break;
            case SUCCESS_TYPE:
                iconView.setImageResource(R.drawable.sweet_alert_dialog_success);
                iconView.setVisibility(View.VISIBLE);
                break;
            case WARNING_TYPE:
                iconView.setImageResource(R.drawable.sweet_alert_dialog_warning);
                iconView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Replays the stored values into the views just found; setCancelText also settles the
        // cancel button's visibility, counting a listener that was set earlier.
        setTitleText(titleText);
        setContentText(contentText);
        setConfirmText(confirmText);
        setCancelText(cancelText);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        if (titleTextView != null) {
            titleTextView.setText(text);
            // A null or empty title hides the view entirely, so the layout leaves no blank line
            // for it.
            titleTextView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        if (contentTextView != null) {
            if (text == null || text.isEmpty()) {
                contentTextView.setVisibility(View.GONE);
            } else {
                // htmlText is read only at this moment, so changing it later does not re-render
                // text already set until setContentText runs again.
                contentTextView.setText(htmlText ? Html.fromHtml(text) : text);
                contentTextView.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null) {
            // Null falls back to the platform's OK string; an empty string is shown as given.
            confirmButton.setText(text != null ? text : getContext().getString(android.R.string.ok));
        }
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        updateCancelButton();
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        // A listener alone is enough to show the cancel button, so visibility is recomputed here
        // as well.
        updateCancelButton();
        return this;
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    /**
     * Dismisses with a fade: the window gets a fade-out exit animation, then it is dismissed.
     */
    public void dismissWithAnimation() {
        if (getWindow() != null) {
            // The animation is set before dismiss so that the window uses it while leaving;
            // without a window the dialog is simply dismissed.
            getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        }
        dismiss();
    }

    /**
     * The cancel button shows only when a cancel text or a cancel listener is set.
     */
    private void updateCancelButton() {
        // Before onCreate the button does not exist; onCreate applies the stored state later
        // through setCancelText.
        if (cancelButton == null) {
            return;
        }
        if (cancelText == null && cancelClickListener == null) {
            cancelButton.setVisibility(View.GONE);
        } else {
            // For example, a listener with no text gives a visible button labelled with the
            // platform's Cancel string.
            cancelButton.setText(cancelText != null ? cancelText : getContext().getString(android.R.string.cancel));
            cancelButton.setVisibility(View.VISIBLE);
        }
    }
}
