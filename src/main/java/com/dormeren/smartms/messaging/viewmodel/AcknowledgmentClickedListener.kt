/*
 * Logs the result of a message acknowledgment request. It acts as an OperationListener for
 * MessagingError: failure is logged as an error and success as a debug entry, both under the
 * acknowledgment-click tag.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

class AcknowledgmentClickedListener: OperationListener<MessagingError> {

    /**
     * Only a fixed message is written; the passed Error itself is not logged.
     */
    override fun error(error: Error) {
        STWLoggerHelper.LOGGER.e(Pair.create("MessageActivityViewModel", "onAcknowledgmentClicked"), "MESSAGE", "Error occurred when send acknowledgment")
    }

    override fun success() {
        STWLoggerHelper.LOGGER.d(Pair.create("MessageActivityViewModel", "onAcknowledgmentClicked"), "MESSAGE", "Success message acknowledgment")
    }
}
