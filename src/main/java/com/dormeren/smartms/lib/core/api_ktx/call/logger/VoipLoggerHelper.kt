/*
 * Object that passes each debug, warning, info and error call unchanged to Logger, with its
 * optional version-tag pair, tag and message. The second e overload also passes a throwable, which
 * may be null, in the same argument order Logger takes. It adds no state or filtering, so callers
 * get exactly Logger's behaviour.
 */
package com.dormeren.smartms.lib.core.api_ktx.call.logger

import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger

object VoipLoggerHelper {
    fun d(versionTag: Pair<String?, String?>?, tag: String, message: String) {
        Logger.d(versionTag, tag, message)
    }

    fun w(versionTag: Pair<String?, String?>?, tag: String, message: String) {
        Logger.w(versionTag, tag, message)
    }

    fun i(versionTag: Pair<String?, String?>?, tag: String, message: String) {
        Logger.i(versionTag, tag, message)
    }

    fun e(versionTag: Pair<String?, String?>?, tag: String, message: String) {
        Logger.e(versionTag, tag, message)
    }

    fun e(
        versionTag: Pair<String?, String?>?,
        throwable: Throwable?,
        tag: String,
        message: String
    ) {
        Logger.e(
            versionTag, throwable, tag,
            message
        )
    }


}
