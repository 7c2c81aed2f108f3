/*
 * Extends the platform AlertDialog builder with a constant zero theme value and a field for a
 * radio group binding; the constructor only passes the context through.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

import app.databinding.RadioGroupBinding;

public final class DialogBuilder extends AlertDialog.Builder {
    public static final int defaultTheme;
    public RadioGroupBinding dialogHelper;

    static {
        defaultTheme = 0;
    }

    public DialogBuilder(Context context) {
        super(context);
    }
}
