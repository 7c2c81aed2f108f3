package com.dormeren.smartms.lib.core.api.mybusiness;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Process async event id
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface STWProcessEvent {
    /**
     * Triggered when an update on one of the processes has been received and processed.
     */
    int PROCESS_UPDATED = 1;
    /**
     * An update of a process has failed.
     */
    int PROCESS_UPDATE_FAILURE = 2;
    /**
     * An update of a process has succeeded.
     */
    int PROCESS_UPDATE_SUCCESS = 3;
    /**
     * Uploading attachments has started in background
     */
    int PROCESS_UPLOAD_STARTED = 4;
    /**
     * Failed to upload attachment for a process
     */
    int PROCESS_UPLOAD_FAILURE = 5;
    /**
     * Failure in uploading process
     */
    int PROCESS_UPLOAD_ERROR = 6;
    /**
     * Process file download has started
     */
    int PROCESS_DOWNLOAD_STARTED = 7;
    /**
     * Process Attachment download has failed
     */
    int PROCESS_DOWNLOAD_FAILURE = 8;
    /**
     * Process file download has Finished
     */
    int PROCESS_FILES_DOWNLOADED = 9;
}
