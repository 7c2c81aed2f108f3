package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event notifying when the process download failed.
 *
 */
class MyBusinessProcessDownloadFailure(processUUID: String, val action: String?) :
    MyBusinessProcessDownload(processUUID) {
    /**
     * A null action is allowed and stands for a download with no action given.
     */
    init {
        type = MyBusinessEventType.MY_BUSINESS_PROCESS_DOWNLOAD_FAILURE
    }
}
