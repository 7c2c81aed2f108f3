/*
 * Shows the retention-period dialog, passing the given flag through unchanged.
 */
package app.mybusiness3

import android.content.Context

suspend fun setAutoCleaningCoroutine(
    context: Context,
    dialog: Boolean
) {
    MyBusinessMainManager.showRetentionPeriodDialog(
        context,
        dialog
    )
}
