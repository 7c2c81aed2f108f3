package com.dormeren.smartms.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * An error dialog with ready-made texts (the "cannot start call" and "cannot raise to emergency"
 * dialogs of handleStartVoipSession): the positive button closes it and runs [positiveListener]
 * when one is given; a null [negativeText] leaves out the negative button.
 */
fun displayErrorDialog(
    context: Context, title: String?, message: String?, positiveText: String?,
    negativeText: String?, positiveListener: DialogInterface.OnClickListener?
): AlertDialog {
    val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message)
        .setPositiveButton(positiveText, positiveListener)
    if (negativeText != null) builder.setNegativeButton(negativeText, null)
    return builder.show()
}
