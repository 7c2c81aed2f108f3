/*
 * Holds one log entry as a value: date, tag, caller class and method names, level, message,
 * optional throwable and stack trace. equals and hashCode are overridden by hand. The hash folds
 * in each property with the usual multiplier of 31, and null properties contribute 0.
 */
package com.dormeren.smartms.lib.logger

import android.util.Pair
import java.util.Date

public data class LogModel(
    val logDate: Date?,
    val tag: String,
    val classMethodName: Pair<String?, String?>?,
    val priority: LogLevel,
    val message: String,
    val throwable: Throwable?,
    val stackTrace: Array<StackTraceElement>?,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LogModel) return false
        if (logDate != other.logDate) return false
        if (tag != other.tag) return false
        if (classMethodName != other.classMethodName) return false
        if (priority != other.priority) return false
        if (message != other.message) return false
        if (throwable != other.throwable) return false
        // the stack trace array is compared by reference
        if (stackTrace != other.stackTrace) return false

        return true
    }

    override fun hashCode(): Int {
        // This uses Kotlin's nullable-receiver hashCode, so a null logDate contributes 0 instead
        // of throwing.
        var result = logDate.hashCode()
        result = 31 * result + tag.hashCode()
        result = 31 * result + (classMethodName?.hashCode() ?: 0)
        result = 31 * result + priority.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + (throwable?.hashCode() ?: 0)
        result = 31 * result + (stackTrace?.contentHashCode() ?: 0)
        return result
    }

}
