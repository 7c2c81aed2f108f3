/*
 * Hands each call to the LogTarget given at construction, with a fixed LogLevel per method and an
 * optional class and method name pair. Only json changes the text, pretty-printing it before it is
 * queued.
 */
package com.dormeren.smartms.lib.logger.logger

import android.util.Pair

import com.dormeren.smartms.lib.logger.LogLevel
import com.dormeren.smartms.lib.logger.LogTarget

import org.json.JSONArray
import org.json.JSONObject

class Logger(private val printer: LogTarget) {

    /**
    * Structure logger
    */
    fun d(tag: String, classMethodName: Pair<String?, String?>?, message: String?) {
        // A null message is queued as an empty string, and no throwable is attached.
        printer.enqueueLog(
            tag,
            classMethodName,
            LogLevel.DEBUG, message.orEmpty(), null
        )
    }

    fun w(tag: String, classMethodName: Pair<String?, String?>?, message: String?) {
        printer.enqueueLog(
            tag,
            classMethodName,
            LogLevel.WARNING, message.orEmpty(), null
        )
    }

    fun e(tag: String, classMethodName: Pair<String?, String?>?, message: String?,
              throwable: Throwable?) {
        // Only this method passes a throwable through to the target; every other method passes
        // null.
        printer.enqueueLog(
            tag,
            classMethodName,
            LogLevel.ERROR, message.orEmpty(), throwable
        )
    }

    /**
     * Unlike d, w and e, this takes a non-null message, so the text is queued unchanged.
     */
    fun i(tag: String, classMethodName: Pair<String?, String?>?, message: String) {
        printer.enqueueLog(
            tag,
            classMethodName,
            LogLevel.INFO, message, null
        )
    }

    fun wtf(tag: String, classMethodName: Pair<String?, String?>?, message: String) {
        printer.enqueueLog(
            tag,
            classMethodName,
            LogLevel.WARNING, message, null
        )
    }

    fun json(tag: String, classMethodName: Pair<String?, String?>?, json: String?) {
        printer.enqueueLog(
            tag,
            classMethodName,
            LogLevel.DEBUG,
            if (json != null) {
                // Parsing as an object comes first, and if that throws the text is retried as an
                // array. For example, "[1,2]" fails here but is re-printed by JSONArray with
                // 4-space indentation, while text that is neither becomes "Invalid JSON".
                try {
                    JSONObject(json).toString(4) // 4 spaces indentation
                } catch (e: Exception) {
                    try {
                        JSONArray(json).toString(4)
                    } catch (e1: Exception) {
                        "Invalid JSON"
                    }
                }
            } else {
                "Empty/Null JSON"
            },
            null
        )
    }
}
