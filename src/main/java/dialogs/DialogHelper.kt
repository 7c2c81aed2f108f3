package dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ListAdapter

/**
 * Builds and shows the app's alert dialogs. A title or message may be given as text or as a string
 * resource id; a button resource id of 0 leaves that button out. The activity's dialogs are only
 * shown while the activity is alive.
 */
object DialogHelper {

    private fun text(context: Context, value: Any?): CharSequence? = when (value) {
        null -> null
        is Int -> if (value == 0) null else context.getString(value)
        is CharSequence -> value
        else -> value.toString()
    }

    private fun show(context: Context, builder: AlertDialog.Builder): AlertDialog {
        val dialog = builder.create()
        if (context !is Activity || (!context.isFinishing && !context.isDestroyed)) {
            dialog.show()
        }
        return dialog
    }

    /** The full form: title, message, up to three buttons (the neutral one only dismisses). */
    @JvmStatic
    fun showDialog(
        context: Context, title: Any?, message: Any?, positiveRes: Int, negativeRes: Int, neutralRes: Int,
        cancelable: Boolean, positiveListener: DialogInterface.OnClickListener?,
        negativeListener: DialogInterface.OnClickListener?
    ): AlertDialog {
        val builder = AlertDialog.Builder(context).setTitle(text(context, title)).setMessage(text(context, message))
            .setCancelable(cancelable)
        if (positiveRes != 0) builder.setPositiveButton(positiveRes, positiveListener)
        if (negativeRes != 0) builder.setNegativeButton(negativeRes, negativeListener)
        if (neutralRes != 0) builder.setNeutralButton(neutralRes, null)
        return show(context, builder)
    }

    /** Two-button form, without a neutral button. */
    @JvmStatic
    fun showDialog(
        context: Context, title: Any?, message: Any?, positiveRes: Int, negativeRes: Int, cancelable: Boolean,
        positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ): AlertDialog = showDialog(context, title, message, positiveRes, negativeRes, 0, cancelable, positiveListener, negativeListener)

    @JvmStatic
    fun showAlertDialog(
        context: Context, title: Any?, message: Any?, positiveRes: Int, negativeRes: Int, neutralRes: Int,
        cancelable: Boolean, positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ) = showDialog(context, title, message, positiveRes, negativeRes, neutralRes, cancelable, positiveListener, negativeListener)

    @JvmStatic
    fun showAlertDialog(
        context: Context, title: Any?, message: Any?, positiveRes: Int, negativeRes: Int, cancelable: Boolean,
        positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ) = showDialog(context, title, message, positiveRes, negativeRes, 0, cancelable, positiveListener, negativeListener)

    @JvmStatic
    fun showMessageDialog(
        context: Context, title: Any?, message: Any?, positiveRes: Int, negativeRes: Int, neutralRes: Int,
        cancelable: Boolean, positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ) = showDialog(context, title, message, positiveRes, negativeRes, neutralRes, cancelable, positiveListener, negativeListener)

    @JvmStatic
    fun showTextDialog(
        context: Context, title: Any?, message: Any?, positiveRes: Int, negativeRes: Int, neutralRes: Int,
        cancelable: Boolean, positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ) = showDialog(context, title, message, positiveRes, negativeRes, neutralRes, cancelable, positiveListener, negativeListener)

    @JvmStatic
    fun showDialogWithText(
        context: Context, title: Any?, message: Any?, positiveRes: Int, negativeRes: Int, neutralRes: Int,
        cancelable: Boolean, positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ) = showDialog(context, title, message, positiveRes, negativeRes, neutralRes, cancelable, positiveListener, negativeListener)

    @JvmStatic
    fun showCallbackDialog(
        context: Context, title: Any?, message: Any?, positiveRes: Int, negativeRes: Int, neutralRes: Int,
        cancelable: Boolean, positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ) = showDialog(context, title, message, positiveRes, negativeRes, neutralRes, cancelable, positiveListener, negativeListener)

    @JvmStatic
    fun showConfirmDialog(
        context: Context, title: Any?, message: Any?, positiveRes: Int, negativeRes: Int, neutralRes: Int,
        cancelable: Boolean, positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ) = showDialog(context, title, message, positiveRes, negativeRes, neutralRes, cancelable, positiveListener, negativeListener)

    @JvmStatic
    fun showConfirmDialog(
        context: Context, title: Any?, message: Any?, positiveRes: Int, negativeRes: Int, cancelable: Boolean,
        positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ) = showDialog(context, title, message, positiveRes, negativeRes, 0, cancelable, positiveListener, negativeListener)

    @JvmStatic
    fun showConfirmationDialog(
        context: Context, title: Any?, message: Any?, positiveRes: Int, negativeRes: Int, cancelable: Boolean,
        positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ) = showDialog(context, title, message, positiveRes, negativeRes, 0, cancelable, positiveListener, negativeListener)

    @JvmStatic
    fun showDialogWithResIds(
        context: Context, title: Any?, message: Any?, positiveRes: Int, negativeRes: Int, cancelable: Boolean,
        positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ) = showDialog(context, title, message, positiveRes, negativeRes, 0, cancelable, positiveListener, negativeListener)

    /** A list of options; a click gives the listener the option's index, the negative button cancels. */
    @JvmStatic
    fun showListDialog(
        context: Context, title: CharSequence?, options: List<CharSequence>,
        listener: DialogInterface.OnClickListener?, cancelListener: DialogInterface.OnClickListener?
    ): AlertDialog {
        val builder = AlertDialog.Builder(context).setTitle(title).setItems(options.toTypedArray(), listener)
        if (cancelListener != null) builder.setNegativeButton(android.R.string.cancel, cancelListener)
        return show(context, builder)
    }

    @JvmStatic
    fun showListDialog(context: Context, title: CharSequence?, options: List<CharSequence>, onSelected: (Int) -> Unit): AlertDialog =
        showListDialog(context, title, options, DialogInterface.OnClickListener { _, which -> onSelected(which) }, null)

    @JvmStatic
    fun showListDialog(
        context: Context, title: CharSequence?, adapter: ListAdapter, checkedItem: Int,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog = show(context, AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(adapter, checkedItem, listener))

    @JvmStatic
    fun showChoiceDialog(
        context: Context, title: CharSequence?, options: List<CharSequence>,
        listener: DialogInterface.OnClickListener?, cancelListener: DialogInterface.OnClickListener?
    ) = showListDialog(context, title, options, listener, cancelListener)

    @JvmStatic
    fun showOptionsDialog(
        context: Context, title: CharSequence?, options: List<CharSequence>,
        listener: DialogInterface.OnClickListener?, cancelListener: DialogInterface.OnClickListener?
    ) = showListDialog(context, title, options, listener, cancelListener)

    @JvmStatic
    fun showOptionsDialog(
        context: Context, title: CharSequence?, options: List<CharSequence>, cancelable: Boolean,
        listener: DialogInterface.OnClickListener?
    ): AlertDialog = show(context, AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable)
        .setItems(options.toTypedArray(), listener))

    /** Single choice list with the current choice checked. */
    @JvmStatic
    fun showSingleChoiceDialog(
        context: Context, options: Array<CharSequence>, checkedItem: Int, listener: DialogInterface.OnClickListener?
    ): AlertDialog = show(context, AlertDialog.Builder(context).setSingleChoiceItems(options, checkedItem, listener))

    @JvmStatic
    fun showSingleChoiceDialog(
        context: Context, title: Any?, message: Any?, options: Array<CharSequence>, checkedItem: Int,
        positiveRes: Int, negativeRes: Int, cancelable: Boolean, choiceListener: DialogInterface.OnClickListener?,
        positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ): AlertDialog {
        val builder = AlertDialog.Builder(context).setTitle(text(context, title)).setCancelable(cancelable)
            .setSingleChoiceItems(options, checkedItem, choiceListener)
        // A list dialog cannot also show a message, so the message is the title when there is none.
        if (title == null) builder.setTitle(text(context, message))
        if (positiveRes != 0) builder.setPositiveButton(positiveRes, positiveListener)
        if (negativeRes != 0) builder.setNegativeButton(negativeRes, negativeListener)
        return show(context, builder)
    }

    /** As above, with the options given as a list. */
    @JvmStatic
    fun showSingleChoiceDialog(
        context: Context, title: Any?, message: Any?, options: List<CharSequence?>, checkedItem: Int,
        positiveRes: Int, negativeRes: Int, cancelable: Boolean, choiceListener: DialogInterface.OnClickListener?,
        positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ): AlertDialog = showSingleChoiceDialog(context, title, message, options.map { it ?: "" }.toTypedArray(), checkedItem,
        positiveRes, negativeRes, cancelable, choiceListener, positiveListener, negativeListener)

    /** A dialog around the given view. */
    @JvmStatic
    fun showCustomDialog(
        context: Context, title: Any?, view: View?, positiveRes: Int, negativeRes: Int,
        positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ): AlertDialog = show(context, builder(context, title, view, positiveRes, negativeRes, positiveListener, negativeListener))

    /** Like showCustomDialog, but not shown yet. */
    @JvmStatic
    fun createDialog(
        context: Context, title: Any?, view: View?, positiveRes: Int, negativeRes: Int,
        positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ): AlertDialog = builder(context, title, view, positiveRes, negativeRes, positiveListener, negativeListener).create()

    private fun builder(
        context: Context, title: Any?, view: View?, positiveRes: Int, negativeRes: Int,
        positiveListener: DialogInterface.OnClickListener?, negativeListener: DialogInterface.OnClickListener?
    ): AlertDialog.Builder {
        val builder = AlertDialog.Builder(context).setTitle(text(context, title)).setView(view)
        if (positiveRes != 0) builder.setPositiveButton(positiveRes, positiveListener)
        if (negativeRes != 0) builder.setNegativeButton(negativeRes, negativeListener)
        return builder
    }

    /** An indeterminate progress dialog that the user cannot cancel. */
    @JvmStatic
    fun showProgressDialog(context: Context, title: Any?, message: Any?): ProgressDialog {
        val dialog = ProgressDialog(context)
        dialog.setTitle(text(context, title))
        dialog.setMessage(text(context, message))
        dialog.isIndeterminate = true
        dialog.setCancelable(false)
        if (context !is Activity || (!context.isFinishing && !context.isDestroyed)) {
            dialog.show()
        }
        return dialog
    }

    /** Dismisses the dialog if it is showing and its activity is still alive. */
    @JvmStatic
    fun dismissDialog(activity: Activity?, dialog: Dialog?) {
        if (dialog != null && dialog.isShowing && activity != null && !activity.isFinishing && !activity.isDestroyed) {
            dialog.dismiss()
        }
    }

    /** Dismisses the dialog fragment added under the tag, if any. */
    @JvmStatic
    fun dismissDialogByTag(activity: Activity?, tag: String) {
        val fragmentActivity = activity as? androidx.fragment.app.FragmentActivity ?: return
        val fragment = fragmentActivity.supportFragmentManager.findFragmentByTag(tag)
        if (fragment is androidx.fragment.app.DialogFragment) {
            fragment.dismissAllowingStateLoss()
        }
    }
    /** The single choice dialog, as app.dialog.DialogHelper builds it. */
    @JvmStatic
    fun createSingleChoiceDialog(
        context: Context, title: CharSequence?, message: CharSequence?, items: List<CharSequence>, checkedItem: Int,
        positiveRes: Int, negativeRes: Int, cancelable: Boolean, onSelect: DialogInterface.OnClickListener?,
        positive: DialogInterface.OnClickListener?, negative: DialogInterface.OnClickListener?
    ): androidx.appcompat.app.AlertDialog = app.dialog.DialogHelper.createSingleChoiceDialog(
        context, title, message, items, checkedItem, positiveRes, negativeRes, cancelable, onSelect, positive, negative
    )

    /** The confirmation dialog with an icon, as app.dialog.DialogHelper shows it. */
    @JvmStatic
    fun showConfirmDialogWithIcon(
        context: Context, title: CharSequence?, message: CharSequence?, positiveRes: Int, negativeRes: Int, iconRes: Int,
        cancelable: Boolean, positive: DialogInterface.OnClickListener?, negative: DialogInterface.OnClickListener?
    ): androidx.appcompat.app.AlertDialog = app.dialog.DialogHelper.showDialog(
        context, title, message, positiveRes, negativeRes, iconRes, cancelable, positive, negative
    )
}
