/*
 * Forwards a floating-button model to the activity, which refreshes that button.
 */
package com.dormeren.smartms.messaging.activity

import com.dormeren.smartms.messaging.model.FloatingButtonModel

internal fun BaseMessageActivity.onFloatingButtonModel(model: FloatingButtonModel) {
    refreshFloatingPushButton(model)
}
