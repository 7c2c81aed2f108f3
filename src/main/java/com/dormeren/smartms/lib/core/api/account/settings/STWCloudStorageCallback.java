package com.dormeren.smartms.lib.core.api.account.settings;

/**
 * This class is responsible for listening to the changes of the cloud storage status.
 */
public interface STWCloudStorageCallback {

    /**
     * Triggered when the operation when cloud storage status is available
     */
    void onCloudStorageQuotaStatusReceived();

    /**
     * Triggered when an attempt of uploading an oversized file
     */
    void onQuotaAttachmentExceeded();

    /**
     * Triggered when reach cloud storage quota
     */
    void onCloudStorageQuotaReached();

}
