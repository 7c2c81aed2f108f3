package com.dormeren.smartms.lib.logger

import android.os.Build
import android.util.Log

/**
 * Small helpers shared by the log formatters and the file logger.
 */
internal object LogDiagnostics {
    fun getStackTraceString(tr: Throwable?): String = Log.getStackTraceString(tr)

    /** Heap in use by this process, in whole megabytes. */
    fun getMemoryUsageInMb(): Long {
        val runtime = Runtime.getRuntime()
        return (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)
    }

    /** The header content as the first line of a log file. */
    fun headerLine(content: String?): String = "${content.orEmpty()}\n"

    /** The given device info, or a summary of the Build fields when there is none. */
    fun deviceInfo(info: String?): String =
        if (!info.isNullOrEmpty()) info
        else " -- DEVICE INFO --\n OS Version: ${System.getProperty("os.version")}(${Build.VERSION.INCREMENTAL})" +
            "\n OS API Level: ${Build.VERSION.SDK_INT}\n (${Build.VERSION.RELEASE} | ${Build.VERSION.CODENAME})" +
            "\n Device: ${Build.DEVICE}\n Model (and Product): ${Build.MODEL} (${Build.PRODUCT})" +
            "\n Device Fingerprint : ${Build.FINGERPRINT}\n"
}
