package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds and shows the app's alert dialogs. A button or icon resource id of 0 leaves that button
 * or icon out; a null listener lets the button just dismiss the dialog.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    private static AlertDialog.Builder builder(Context context, CharSequence title, int positiveRes, int negativeRes, boolean cancelable,
                                               DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable);
        if (positiveRes != 0) {
            builder.setPositiveButton(positiveRes, positive);
        }
        if (negativeRes != 0) {
            builder.setNegativeButton(negativeRes, negative);
        }
        return builder;
    }

    /** Title, message, up to two buttons and an icon; the dialog is built but not shown. */
    public static AlertDialog createDialog(Context context, CharSequence title, CharSequence message, int positiveRes, int negativeRes, int iconRes,
                                           boolean cancelable, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = builder(context, title, positiveRes, negativeRes, cancelable, positive, negative).setMessage(message);
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        return builder.create();
    }

    /** As createDialog, and shows it. */
    public static AlertDialog showDialog(Context context, CharSequence title, CharSequence message, int positiveRes, int negativeRes, int iconRes,
                                         boolean cancelable, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog dialog = createDialog(context, title, message, positiveRes, negativeRes, iconRes, cancelable, positive, negative);
        dialog.show();
        return dialog;
    }

    /** Title and message given as string resources. */
    public static AlertDialog showConfirmDialog(Context context, int titleRes, int messageRes, int positiveRes, int negativeRes, boolean cancelable,
                                                DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        return showDialog(context, context.getString(titleRes), context.getString(messageRes), positiveRes, negativeRes, 0, cancelable, positive, negative);
    }

    /** A radio list with [checkedItem] selected; [onSelect] gets each tap on an item. */
    public static AlertDialog showSingleChoiceDialog(Context context, CharSequence title, CharSequence message, CharSequence[] items, int checkedItem,
                                                     int positiveRes, int negativeRes, boolean cancelable, DialogInterface.OnClickListener onSelect,
                                                     DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = builder(context, title, positiveRes, negativeRes, cancelable, positive, negative)
                .setSingleChoiceItems(items, checkedItem, onSelect);
        if (message != null) {
            TextView header = new TextView(context);
            header.setText(title != null ? TextUtils.concat(title, "\n\n", message) : message);
            int padding = context.getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_dialog_padding_material);
            header.setPadding(padding, padding, padding, 0);
            builder.setCustomTitle(header);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** A radio list without title or buttons; a tap on an item goes to [onSelect]. */
    public static AlertDialog showSingleChoiceDialog(Context context, CharSequence[] items, int checkedItem, DialogInterface.OnClickListener onSelect) {
        AlertDialog dialog = new AlertDialog.Builder(context).setSingleChoiceItems(items, checkedItem, onSelect).create();
        dialog.show();
        return dialog;
    }

    /** A plain list under [title]; [onCancel] is called when the dialog is cancelled. */
    public static AlertDialog showListDialog(Context context, CharSequence title, CharSequence[] items, DialogInterface.OnClickListener onSelect,
                                             DialogInterface.OnCancelListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(items, onSelect).setOnCancelListener(onCancel);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** Rows of [adapter] starting with [checkedItem] selected (-1 for none); a tap goes to [onSelect]. */
    public static AlertDialog showListDialog(Context context, CharSequence title, ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener onSelect) {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(adapter, checkedItem, onSelect).create();
        dialog.show();
        return dialog;
    }

    /** Rows of [adapter] with one button that dismisses the dialog. */
    public static AlertDialog showAdapterDialog(Context context, CharSequence title, ListAdapter adapter, int negativeRes, DialogInterface.OnClickListener negative) {
        AlertDialog dialog = builder(context, title, 0, negativeRes, true, null, negative).setAdapter(adapter, null).create();
        dialog.show();
        return dialog;
    }

    /** Check boxes with the given states; [onCheck] gets each change. */
    public static AlertDialog showCheckboxDialog(Context context, CharSequence title, CharSequence[] items, boolean[] states,
                                                 DialogInterface.OnMultiChoiceClickListener onCheck, DialogInterface.OnClickListener positive,
                                                 DialogInterface.OnClickListener negative) {
        AlertDialog dialog = builder(context, title, android.R.string.ok, android.R.string.cancel, true, positive, negative)
                .setMultiChoiceItems(items, states, onCheck).create();
        dialog.show();
        return dialog;
    }

    /** [contentView] under [title], with two buttons. */
    public static AlertDialog showCustomDialog(Context context, CharSequence title, View contentView, int positiveRes, int negativeRes,
                                               DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog dialog = builder(context, title, positiveRes, negativeRes, true, positive, negative).setView(contentView).create();
        dialog.show();
        return dialog;
    }

    /**
     * Title and message above a check box labelled [checkBoxTextRes] (unchecked at first); both
     * buttons report to [listener] through CheckBoxDialogListener, which passes the inverted box
     * state (true = ask again next time). A [negativeRes] of 0 leaves the negative button out.
     */
    public static AlertDialog showAskAgainDialog(Context context, CharSequence title, CharSequence message, int positiveRes, int negativeRes,
                                                 int checkBoxTextRes, boolean cancelable, ConfirmationDialogListener listener) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(checkBoxTextRes);
        AlertDialog dialog = builder(context, title, positiveRes, negativeRes, cancelable, new CheckBoxDialogListener(listener, checkBox, 0),
                new CheckBoxDialogListener(listener, checkBox, 3)).setMessage(message).setView(checkBox).create();
        dialog.show();
        return dialog;
    }

    /** Dismisses [dialog] unless the activity is already going away. */
    public static void dismissDialog(Activity activity, Dialog dialog) {
        if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    /**
     * A dialog with one text field holding text; OK hands the typed text to
     * listener.onPositiveClick, Cancel calls onNegativeClick. A maxLength below 1 sets no limit.
     * (The androidx form of dialogs.DialogHelper.showEditNameDialog.)
     */
    public static AlertDialog showTextInputDialog(Context context, CharSequence title, String text, boolean cancelable, boolean singleLine,
                                                  int maxLength, ImageAttachmentJob listener) {
        android.widget.EditText input = new android.widget.EditText(context);
        input.setSingleLine(singleLine);
        if (maxLength > 0) {
            input.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(maxLength)});
        }
        input.setText(text);
        input.setSelection(input.getText().length());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onPositiveClick(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onNegativeClick())
                .create();
        dialog.show();
        return dialog;
    }

    /** showSingleChoiceDialog with the items given as a list. */
    public static AlertDialog createSingleChoiceDialog(Context context, CharSequence title, CharSequence message,
                                                       java.util.List<? extends CharSequence> items, int checkedItem,
                                                       int positiveRes, int negativeRes, boolean cancelable, DialogInterface.OnClickListener onSelect,
                                                       DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        return showSingleChoiceDialog(context, title, message, items.toArray(new CharSequence[0]), checkedItem, positiveRes, negativeRes,
                cancelable, onSelect, positive, negative);
    }
}
