/*
 * Transfer callbacks: byte progress, then completion with HTTP status, an error, or cancellation.
 */
package com.dormeren.smartms.lib.core.api.messaging;

public interface CloudServiceListener {

    void onProgress(long transferredBytes, long totalBytes);

    void onCompleted(int httpStatusCode);

    void onError(Exception ex);

    void onCancelled();
}
