/*
 * Handles the positive button of the invite screen's dialogs. Flag 0 confirms leaving from back
 * handling: it returns RESULT_CANCELED only when a caller is waiting for a result, hides the
 * keyboard and finishes. Any other flag only logs and finishes.
 */
package app.contact.ui

import android.app.Activity
import android.content.DialogInterface
import android.util.Pair
import app.util.CommonUtil
import com.dormeren.smartms.contact.activity.InviteExternalUserActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class InviteExternalUserClickListener(private val activity: InviteExternalUserActivity,  private val mFlag: Int): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when(mFlag){
            0 -> {
                val mFlag2: Int = InviteExternalUserActivity.DEFAULT_FLAG
                STWLoggerHelper.LOGGER.i(
                    Pair.create("InviteExternalUserActivity", "onBackPressed"),
                    "EXTERNAL_USER",
                    "ok clicked"
                )
                // setResult is skipped when nothing started the screen for a result, since no
                // caller would read it.
                if (activity.callingActivity != null) {
                    activity.setResult(Activity.RESULT_CANCELED, activity.intent)
                }
                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                CommonUtil.hideKeyboard(activity)
                activity.finish()
            }
            else -> {
                val mFlag22: Int = InviteExternalUserActivity.DEFAULT_FLAG
                STWLoggerHelper.LOGGER.i(
                    Pair.create("InviteExternalUserActivity", "showDialogInviteExternalUser"),
                    "EXTERNAL_USER",
                    "Ok button is pressed"
                )
                activity.finish()
            }
        }
    }
}
