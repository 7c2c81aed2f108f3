/*
 * Loads three attachment lists (media, documents and links) on the loader's background thread for
 * the conversation whose id is passed as query. It returns copies of them bundled in one
 * AttachmentLists.
 */
package app.messaging4;

import app.util.ListUtils;

import app.messages.AttachmentLists;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;

import java.util.List;

public final class AttachmentTaskLoader extends androidx.loader.content.AsyncTaskLoader<Object> {
    public final String query;

    public AttachmentTaskLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    @Override
    public final Object loadInBackground() {
        STWAttachmentManager stwAttachmentManager = STWAttachmentManager.getInstance();
        Context context = getContext();
        List<BaseAttachment> attachmentList = stwAttachmentManager.getMediaAttachmentsByConversationId(context, this.query);
        List<BaseAttachment> attachmentList2 = STWAttachmentManager.getInstance().getDocsAttachmentsByConversationId(context, this.query);
        List<BaseAttachment> attachmentList3 = STWAttachmentManager.getInstance().getLinksAttachmentsByConversationId(context, this.query);
        AttachmentLists attachmentLists = new AttachmentLists();
        // The field names do not follow the categories: media go into pendingItems, documents into
        // loadedItems and links into failedItems, so readers of the result must use this mapping.
        attachmentLists.pendingItems = ListUtils.copyList(attachmentList);
        attachmentLists.loadedItems = ListUtils.copyList(attachmentList2);
        attachmentLists.failedItems = ListUtils.copyList(attachmentList3);
        return attachmentLists;
    }
}
