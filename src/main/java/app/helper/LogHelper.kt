package app.helper

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/** Debug-log shorthands and readers of the application's boolean feature resources. */
object LogHelper {

    @JvmStatic
    fun logMessage(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        logger.d(tag, category, message + value)
    }

    @JvmStatic
    fun logMessageWithCode(message: String?, code: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        logMessage(message, code, logger, tag, category)

    @JvmStatic
    fun getBoolean(resId: Int): Boolean = MainApplication.context.resources.getBoolean(resId)

    @JvmStatic
    fun isFeatureEnabled(resId: Int): Boolean = getBoolean(resId)
}
