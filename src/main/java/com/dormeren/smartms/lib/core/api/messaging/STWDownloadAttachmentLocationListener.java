/*
 * Download callbacks: started, completed with the saved path, or failed.
 */
package com.dormeren.smartms.lib.core.api.messaging;

public interface STWDownloadAttachmentLocationListener {

    void onDownloading();

    void onComplete(String path);

    void onError();
}
