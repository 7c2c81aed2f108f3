/*
 * Delivers an audio clip attachment on success; errors arrive via STWCallback typed to
 * MessagingError, whatever T is.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.data.item.AudioClipAttachment;

public interface STWAudioAttachmentListener<T extends MessagingError> extends STWCallback<MessagingError> {
    void onComplete(AudioClipAttachment audioClipAttachment);
}
