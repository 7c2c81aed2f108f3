package logging

import android.util.Log
import android.util.Pair
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * Logging shorthands: a message made of a label and a value is written at debug level to the given
 * logger under the class/method tag and the log category.
 */
object LogHelper {

    @JvmStatic
    fun log(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        logger.d(tag, category, label + value)
    }

    @JvmStatic
    fun logDebug(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logValue(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logWithValue(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logResult(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logConcat(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logCount(label: String?, count: Int, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, count, logger, tag, category)

    @JvmStatic
    fun logWithCount(label: String?, count: Int, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, count, logger, tag, category)

    @JvmStatic
    fun logWithText(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logWithNumber(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logWithPrefix(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logInt(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun debugInt(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun debugString(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun appendAndLog(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun appendIntAndLog(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun debug(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logIntValue(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logStringValue(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logString(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logDebugValue(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    /** As log, at info level. */
    @JvmStatic
    fun logInfo(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        logger.i(tag, category, label + value)
    }

    @JvmStatic
    fun withValue(value: Any?, label: String?): String = label + value

    @JvmStatic
    fun appendInt(value: Int, label: String): String = label + value

    /** Two labelled values, e.g. "from position = 1 to nextPosition = 2". */
    @JvmStatic
    fun buildMessage(first: Any?, second: Any?, firstLabel: String, secondLabel: String): String =
        firstLabel + first + secondLabel + second

    /** The text so far followed by a flag, a label and a second flag. */
    @JvmStatic
    fun joinFlags(text: Any?, first: Boolean, label: String, second: Boolean): String =
        text.toString() + first + label + second

    @JvmStatic
    fun appendAndBuild(text: Any?, first: Boolean, label: String, second: Boolean): String =
        joinFlags(text, first, label, second)

    /** Throws a NullPointerException when the value is missing. */
    @JvmStatic
    fun checkValue(value: Any?) {
        if (value == null) throw NullPointerException()
    }

    @JvmStatic
    fun notifyListener(listener: Any?) = checkValue(listener)

    /** A surface output could not be handed to the processor. */
    @JvmStatic
    fun error(tag: String) {
        Log.e(tag, "Failed to send SurfaceOutput to SurfaceProcessor.")
    }

    /** The view manager names were asked for without an active React context. */
    @JvmStatic
    fun warn(tag: String) {
        Log.w(tag, "Calling getViewManagerNames without active context")
    }

    /** The label followed by the value, e.g. for an error code. */
    @JvmStatic
    fun format(value: Any?, label: String?): String = label + value

    @JvmStatic
    fun concat(value: Any?, label: String?): String = label + value

    /** Registers two layout tags with their layout resource ids. */
    @JvmStatic
    fun putEntries(firstId: Int, map: HashMap<Any?, Any?>, firstTag: String, secondId: Int, secondTag: String) {
        map[firstTag] = firstId
        map[secondTag] = secondId
    }

    /** Name of a map renderer code: 1 is the legacy renderer, 2 the latest one. */
    @JvmStatic
    fun rendererName(renderer: Int): String = when (renderer) {
        1 -> "LEGACY"
        2 -> "LATEST"
        else -> "null"
    }

    @JvmStatic
    fun logSize(label: String?, size: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, size, logger, tag, category)

    @JvmStatic
    fun logText(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logWithIntValue(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logNumber(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logBoolean(label: String?, value: Boolean, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logWithBoolean(label: String?, value: Boolean, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        logBoolean(label, value, logger, tag, category)

    @JvmStatic
    fun logWithFlag(label: String?, value: Boolean, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        logBoolean(label, value, logger, tag, category)

    /** Posts the event id with its data on the given message bus. */
    @JvmStatic
    fun postEvent(eventId: Int, data: Any?, bus: app.eventbus.MessageEventBusService) =
        bus.post(app.eventbus.MessageEvent(eventId, data))

    @JvmStatic
    fun logMessage(label: String?, value: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, value, logger, tag, category)

    @JvmStatic
    fun logMessageWithCode(label: String?, code: Any?, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) =
        log(label, code, logger, tag, category)

    /** Debug line of the video stream info received for a call. */
    @JvmStatic
    fun handleVideoStreamInfo(videoStreamInfo: Any?) {
        STWLoggerHelper.LOGGER.d(Pair.create("VideoStreamRepository", "requestCallInfo"), "VOIP", "videoStreamInfo = $videoStreamInfo")
    }

    /** Debug line of a camera class when its surface is released. */
    @JvmStatic
    fun debug(tag: String) {
        Log.d(tag, "surface released")
    }

    /** "label1 value1 label2 value2": the labels come last in the argument list. */
    @JvmStatic
    fun formatValues(first: Any?, second: Any?, firstLabel: String?, secondLabel: String?): String =
        firstLabel + first + secondLabel + second

    /** Ends a message begun in [builder]: appends first, label, second and returns the text. */
    @JvmStatic
    fun appendBooleans(builder: StringBuilder, first: Boolean, label: String?, second: Boolean): String =
        builder.append(first).append(label).append(second).toString()

    @JvmStatic
    fun buildMessage(builder: StringBuilder, first: Boolean, label: String?, second: Boolean): String =
        appendBooleans(builder, first, label, second)

    /** Appends [value] and [suffix] to [builder] and returns the text. */
    @JvmStatic
    fun appendAndBuild(builder: StringBuilder, value: Any?, suffix: String?): String =
        builder.append(value).append(suffix).toString()

    @JvmStatic
    fun concat(prefix: String?, value: Any?, suffix: String?): String = prefix + value + suffix

    /** The number followed by [suffix], e.g. 2 and "D" give "2D". */
    @JvmStatic
    fun numberWithSuffix(number: Int, suffix: String?): String = number.toString() + suffix

    /** [prefix] followed by [value]. */
    @JvmStatic
    fun join(value: Any?, prefix: String?): String = prefix + value

    /** [first], [separator], [second]. */
    @JvmStatic
    fun join(first: String?, second: String?, separator: String?): String = first + separator + second

    @JvmStatic
    fun withPrefix(value: Any?, prefix: String?): String = prefix + value

    @JvmStatic
    fun concatLong(value: Any?, prefix: String?): String = prefix + value

    @JvmStatic
    fun messageWithValue(value: Any?, prefix: String?): String = prefix + value

    /** The count after [prefix], e.g. 3 and "+" give "+3". */
    @JvmStatic
    fun formatCount(count: Any?, prefix: String?): String = prefix + count

    /** A boolean resource of the application (a feature switch). */
    @JvmStatic
    fun getBoolean(resId: Int): Boolean = MainApplication.context.resources.getBoolean(resId)

    @JvmStatic
    fun getBool(resId: Int): Boolean = getBoolean(resId)

    @JvmStatic
    fun readBoolean(resId: Int): Boolean = getBoolean(resId)

    @JvmStatic
    fun isFeatureEnabled(resId: Int): Boolean = getBoolean(resId)

    @JvmStatic
    fun isConfigEnabled(resId: Int): Boolean = getBoolean(resId)

    /** "label1 flag1 label2 flag2 label3", to be ended by the last flag (see appendFlagAndLog). */
    @JvmStatic
    fun buildFlagsMessage(firstLabel: String?, first: Boolean, secondLabel: String?, second: Boolean, lastLabel: String?): StringBuilder =
        StringBuilder().append(firstLabel).append(first).append(secondLabel).append(second).append(lastLabel)

    /** Ends the message begun in [builder] with [flag] and writes it at debug level. */
    @JvmStatic
    fun appendFlagAndLog(builder: StringBuilder, flag: Boolean, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        logger.d(tag, category, builder.append(flag).toString())
    }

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

    /** Ends the message begun in [builder] with the list and writes it at debug level. */
    @JvmStatic
    fun logList(list: List<*>?, builder: StringBuilder, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        logger.d(tag, category, builder.append(list).toString())
    }

    /** Ends the message begun in [builder] with the list's size and writes it at debug level. */
    @JvmStatic
    fun logListSize(list: List<*>, builder: StringBuilder, logger: STWLoggerHelper.LoggerDelegate, tag: Pair<String, String>, category: String?) {
        logger.d(tag, category, builder.append(list.size).toString())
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

    /** A message builder started with [text]. */
    @JvmStatic
    fun newBuilder(text: String?): StringBuilder = StringBuilder().append(text)

    /** The message so far followed by the exception. */
    @JvmStatic
    fun appendException(e: Exception?, builder: StringBuilder): String = builder.append(e).toString()

    /** A label followed by its value. */
    @JvmStatic
    fun codeMessage(label: String?, value: Any?): String = label + value

    /** A boolean of the SDK's preferences. */
    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean =
        app.di.PreferenceStore.getPreferences(core.SdkEnvironment.sdkState.context).getBoolean(key, defValue)
}
