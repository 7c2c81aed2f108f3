/*
 * Receives a context plus malware and attachment names for an infected attachment.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import android.content.Context;

public interface IAttachmentCallback {
    void attachmentInfected(Context context, String malwareName, String attachmentName);
}
