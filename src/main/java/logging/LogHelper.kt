package logging

import android.util.Log
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Logging shorthands: a message made of a label and a value is written at debug level to the given
 * logger under the class/method tag and the log category; the string builders the log lines use, and
 * the app's boolean feature resources.
 */
object LogHelper {

    /** Writes the label followed by the value at debug level. */
    @JvmStatic
    fun logValue(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        logger.d(tag, category, label + value)
    }

    /** As logValue, at info level. */
    @JvmStatic
    fun logInfo(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        logger.i(tag, category, label + value)
    }

    /** Throws a NullPointerException when the value is missing. */
    @JvmStatic
    fun checkValue(value: Any?) {
        if (value == null) throw NullPointerException()
    }

    /** The view manager names were asked for without an active React context. */
    @JvmStatic
    fun warn(tag: String) {
        Log.w(tag, "Calling getViewManagerNames without active context")
    }

    /** As withPrefix; only app/sip/SipConnection.kt still calls it by this name. */
    @JvmStatic
    fun format(value: Any?, label: String?): String = withPrefix(value, label)

    /** Debug line of the video stream info received for a call. */
    @JvmStatic
    fun handleVideoStreamInfo(videoStreamInfo: Any?) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamRepository", "requestCallInfo"), "VOIP", "videoStreamInfo = $videoStreamInfo")
    }

    /** [prefix] followed by [value], e.g. for an error code. */
    @JvmStatic
    fun withPrefix(value: Any?, prefix: String?): String = prefix + value

    /** A boolean resource of the application (a feature switch). */
    @JvmStatic
    fun readBoolean(resId: Int): Boolean = MainApplication.context.resources.getBoolean(resId)

    /** "label1 flag1 label2 flag2 label3", to be ended by the last flag (see StringFormatter.appendAndLog). */
    @JvmStatic
    fun buildFlagsMessage(firstLabel: String?, first: Boolean, secondLabel: String?, second: Boolean, lastLabel: String?): StringBuilder =
        StringBuilder().append(firstLabel).append(first).append(secondLabel).append(second).append(lastLabel)

    /** Writes [message] at debug level and tells whether [value] is missing or empty. */
    @JvmStatic
    fun logAndCheckEmpty(className: String, methodName: String, logger: STWLoggerHelper.LoggerDelegate, category: String?, message: String?, value: String?): Boolean {
        logger.d(Pair.create(className, methodName), category, message)
        return value.isNullOrEmpty()
    }

    /** Debug log under the (class, method) tag, with no result (the outlined form callers use). */
    @JvmStatic
    fun log(className: String, methodName: String, logger: STWLoggerHelper.LoggerDelegate, category: String?, message: String?) {
        logger.d(Pair.create(className, methodName), category, message)
    }

    /** Writes [message] at debug level and returns a new list to fill. */
    @JvmStatic
    fun logAndCreateList(className: String, methodName: String, logger: STWLoggerHelper.LoggerDelegate, category: String?, message: String?): ArrayList<String> {
        logger.d(Pair.create(className, methodName), category, message)
        return ArrayList()
    }

    /** Writes [message] at info level under the first tag and returns the second tag. */
    @JvmStatic
    fun logAndCreatePair(className: String, methodName: String, logger: STWLoggerHelper.LoggerDelegate, category: String?, message: String?, nextClassName: String, nextMethodName: String): Pair<String, String> {
        logger.i(Pair.create(className, methodName), category, message)
        return Pair.create(nextClassName, nextMethodName)
    }

    /** Writes [message] at debug level and returns the call manager the caller goes on with. */
    @JvmStatic
    fun logAndGetCallManager(className: String, methodName: String, logger: STWLoggerHelper.LoggerDelegate, category: String?, message: String?): com.dormeren.smartms.lib.core.api.call.STWCallManager {
        logger.d(Pair.create(className, methodName), category, message)
        return com.dormeren.smartms.lib.core.api.call.STWCallManager.getInstance()
    }

    /** Writes [message] at debug level and returns the contact manager the caller goes on with. */
    @JvmStatic
    fun logAndGetContactManager(className: String, methodName: String, logger: STWLoggerHelper.LoggerDelegate, category: String?, message: String?): com.dormeren.smartms.lib.core.api.contact.STWContactManager {
        logger.d(Pair.create(className, methodName), category, message)
        return com.dormeren.smartms.lib.core.api.contact.STWContactManager.getInstance()
    }

    /** Ends the message begun in [builder] with the error's message and writes it at error level. */
    @JvmStatic
    fun logError(error: com.dormeren.smartms.lib.core.api.Error?, builder: StringBuilder, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        logger.e(tag, category, builder.append(error?.message).toString())
    }

    /** Reports an error to a MyBusiness operation callback. */
    @JvmStatic
    fun notifyError(code: Int, message: String?, callback: com.dormeren.smartms.lib.core.api.STWOperationCallback<com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError>) =
        callback.onError(com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError(code, message))

    /** Reports an error to an emergency alert completion callback. */
    @JvmStatic
    fun notifyError(code: Int, message: String?, callback: com.dormeren.smartms.lib.core.api.emergency.EmergencyAlertCompletionCallback) =
        callback.onError(com.dormeren.smartms.lib.core.api.emergency.EmergencyAlertError(code, message))

    /** The folder path in [builder], the separator and the file name. */
    @JvmStatic
    fun joinPath(builder: StringBuilder, separator: Any, name: String?): String =
        builder.append(separator).append(name).toString()

    /** Adds the template of the cursor's current row. */
    @JvmStatic
    fun addTemplate(cursor: android.database.Cursor, templates: MutableList<com.dormeren.smartms.lib.core.data.item.TemplateItem>) {
        templates.add(com.dormeren.smartms.lib.core.data.item.TemplateItem(cursor))
    }

    /** Runs the built query sorted by [orderBy]. */
    @JvmStatic
    fun queryOrdered(builder: androidx.sqlite.db.SupportSQLiteQueryBuilder, orderBy: String?, database: androidx.sqlite.db.SupportSQLiteDatabase): android.database.Cursor =
        database.query(builder.orderBy(orderBy).create())

    /** The message so far followed by the exception. */
    @JvmStatic
    fun appendException(e: Exception?, builder: StringBuilder): String = builder.append(e).toString()

    /** A boolean of the SDK's preferences. */
    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean =
        app.di.PreferenceStore.getPreferences(core.SdkEnvironment.sdkState.context).getBoolean(key, defValue)
}
