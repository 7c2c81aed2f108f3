/*
 * Delivers the loaded attachment on success; failures come through the inherited STWCallback as
 * MessagingError.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import com.dormeren.smartms.lib.core.api.STWCallback;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;

public interface IAttachmentLoaderCallback extends STWCallback<MessagingError> {

    void onComplete(BaseAttachment baseAttachment);

}
