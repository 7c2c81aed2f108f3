package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event notifying when the process download is started.
 *
 */
class MyBusinessProcessDownloadStarted(processUUID: String, val action: String?) :
    MyBusinessProcessDownload(processUUID) {
    /**
     * This type string has the same "process_DOWNLOAD" prefix as the finished and failure types.
     */
    init {
        type = MyBusinessEventType.MY_BUSINESS_PROCESS_DOWNLOAD_STARTED
    }
}
