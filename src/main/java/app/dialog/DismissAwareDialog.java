/*
 * Lets callers observe dismissal and cancellation of a BaseDialog through optional listeners
 * instead of subclassing it.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import java.util.HashMap;

public final class DismissAwareDialog extends BaseDialog {
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnCancelListener cancelListener;
    public HashMap extras;
    public String title;
    public String message;

    public View customView;
    public CustomFontTextView positiveButton;
    public CustomFontTextView negativeButton;

    public DismissAwareDialog() {
        extras = new HashMap();
    }

    /**
     * Calls the superclass first, so the base dismissal handling completes before the listener
     * runs; a null listener is skipped.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Only cancellation has a setter; the dismiss listener is assigned through its public field.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
