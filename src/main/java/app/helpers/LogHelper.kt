package app.helpers

import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/** Reader of the application's boolean feature resources, and a debug-log shorthand. */
object LogHelper {

    @JvmStatic
    fun readBoolean(resId: Int): Boolean = MainApplication.context.resources.getBoolean(resId)

    @JvmStatic
    fun getBoolean(resId: Int): Boolean = readBoolean(resId)

    @JvmStatic
    fun logValue(message: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        logger.d(tag, category, message + value)
    }
}
