package com.dormeren.smartms.lib.core.api.mybusiness;

import com.dormeren.smartms.lib.core.api.STWCallback;

/**
 * This interface represents callback to notify success or error of
 * adding attachment to a process
 */
public interface STWAddAttachmentCallback<T extends com.dormeren.smartms.lib.core.api.Error> extends STWCallback<T> {

    /**
     * This is a callback called when the adding of an attachment to a process
     * succeeds
     * @param attachmentId the saved and generated attachment id
     */
    void onSuccess(String attachmentId);
}
