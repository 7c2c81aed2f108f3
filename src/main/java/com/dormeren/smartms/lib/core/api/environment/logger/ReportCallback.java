/*
 * Adds report steps to STWCallback: start, progress as transmitted out of total, and completion
 * with the attachment size.
 */
package com.dormeren.smartms.lib.core.api.environment.logger;

import com.dormeren.smartms.lib.core.api.STWCallback;

public interface ReportCallback extends STWCallback<LoggerError> {
    void onStarted();

    void onProgress(long transmitted, long total);

    void onCompleted(long attachmentSize);

}
