package com.dormeren.smartms.lib.core.api.environment.logger

import android.content.Context
import android.net.Uri
import app.di.PreferenceStore
import app.provider.ContentProviderHelper
import com.dormeren.smartms.lib.core.network.voip.VoipSessionManager
import com.dormeren.smartms.lib.logger.Logger
import java.io.File

/**
 * The end of a log export started by STWLoggerHelper (kinds 2 and 3 of the R8-merged
 * app.dispatch3.DispatchLambda, bodies unchanged): kind 2 turns file logging off and hands the
 * exported file names to the report upload callback; kind 3 turns it off once at least one archive
 * was produced and hands the archives' content URIs to the caller's LoggerCallback.
 */
class LogExportFinishCallback(private val kind: Int, private val context: Context, private val callback: Any?) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? {
        val unit = Unit
        when (kind) {
            2 -> {
                val fileNames = input as List<String?>?
                Logger.enableFileLog(false)
                PreferenceStore.getPreferences(context).putString("enable_log_to_file_filter", false.toString())
                VoipSessionManager.configureVoipLogLevel(context)
                (callback as STWLoggerHelper.Callback<Any?>?)?.onFinish(fileNames)
                return unit
            }
            else -> {
                val value = input as List<File?>?
                var result: ArrayList<Uri?>? = null
                // A null or empty list yields a null result and leaves file logging as it is.
                if (value != null && value.isNotEmpty()) {
                    for (file in value) {
                        if (result == null) result = ArrayList()
                        // Every element must be non-null; a null file throws here.
                        val path = file!!.name
                        result.add(
                            Uri.Builder()
                                .scheme("content")
                                .authority(ContentProviderHelper.authority)
                                .appendPath("archive_log")
                                .appendPath(path)
                                .build()
                        )
                    }
                    // File logging is turned off only after at least one archive URI has been
                    // built.
                    Logger.enableFileLog(false)
                    PreferenceStore.getPreferences(context).putString("enable_log_to_file_filter", false.toString())
                    VoipSessionManager.configureVoipLogLevel(context)
                }
                (callback as STWLoggerHelper.LoggerCallback<Any?>?)?.onFinish(result)
                return unit
            }
        }
    }
}
