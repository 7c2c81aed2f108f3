package com.dormeren.smartms.lib.logger

import android.util.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The background consumer of a [LogRouter]: takes each queued [LogModel] in order, formats it once
 * per formatter and hands the text to that formatter's sinks which accept the level.
 */
internal object LogDispatch {
    @JvmStatic
    fun start(scope: CoroutineScope, router: LogRouter) {
        scope.launch {
            for (model in router.eventChannel) {
                (router.tagPair as Pair<*, *>?)?.let { console ->
                    write(model, console.first as LogFormatter, listOf(console.second as LogSink))
                }
                val groups = synchronized(router.sinksByFormatter) {
                    (router.sinksByFormatter as Map<*, *>).entries.map { (it.key as LogFormatter) to ArrayList(it.value as List<*>) }
                }
                groups.forEach { (formatter, sinks) -> write(model, formatter, sinks.map { it as LogSink }) }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun write(model: LogModel, formatter: LogFormatter, sinks: List<LogSink>) {
        val loggable = sinks.filter { it.isLoggable(model.priority) }
        if (loggable.isEmpty()) return
        val text = formatter.format(
            model.classMethodName as Pair<String, String>?, model.priority, model.tag, model.message,
            model.throwable, model.logDate, model.stackTrace
        )
        loggable.forEach { it.append(model.priority, model.tag, text) }
    }
}
