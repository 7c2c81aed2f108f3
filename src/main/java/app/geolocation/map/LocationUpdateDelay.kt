package app.geolocation.map

import app.dialog.DialogHelper

/**
 * Waits for the given delay, then dismisses the loading dialog.
 */
internal suspend fun WhereAreYouFragment.dismissLoadingDialogAfter(delay: Long) {
    // Suspends without blocking; if the scope is cancelled during the delay, the dialog is not
    // dismissed here.
    kotlinx.coroutines.delay(delay)
    DialogHelper.dismissDialog(
        requireActivity(),
        loadingDialog
    )
}
