/*
 * Hides the message screen's progress bar, removing it from layout with GONE.
 */
package com.dormeren.smartms.messaging.activity

import android.view.View

internal fun BaseMessageActivity.hideProgressBar() {
    mBinding.progressBar.visibility = View.GONE
}
