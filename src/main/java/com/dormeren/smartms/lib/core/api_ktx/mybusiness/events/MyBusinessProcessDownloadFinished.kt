/*
 * Signals that downloading a process has finished, with an optional action string.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

class MyBusinessProcessDownloadFinished(
    processUUID: String,
    val action: String?
) : MyBusinessProcessDownload(processUUID) {
    init {
        // Runs after the parent constructors, so this is the type kept.
        type = MyBusinessEventType.MY_BUSINESS_PROCESS_DOWNLOAD_FINISHED
    }
}
