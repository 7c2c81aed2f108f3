/*
 * RecyclerView adapter for a conversation's attachments with multi-select. It keeps the list and a
 * HashSet of selected attachments. Binding pushes the attachment, the mode value and its selected
 * state to a row view whose class is chosen from mediaType. Selection membership relies on
 * BaseAttachment equals and hashCode, and a null set stands for no selection.
 * selectAllAttachments, clearSelection and setAttachments redraw every row, while toggleAttachment
 * only updates the set and leaves redrawing to the caller.
 */
package ui.conversationmedia.item;

import app.util.ListUtils;

import android.util.Pair;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.ui.view.conversationMedia.BaseMediaItemView;
import com.dormeren.smartms.ui.view.conversationMedia.DocsItemView;
import com.dormeren.smartms.ui.view.conversationMedia.LinksItemView;
import com.dormeren.smartms.ui.view.conversationMedia.MediaItemView;

import media.MediaItemListener;
import media.ConversationMediaItemListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class ConversationMediaAdapter
        extends RecyclerView.Adapter<MediaItemViewHolder> {
    /**
     * Chooses the row view in onCreateViewHolder: 0 builds media views, 1 docs views and 2 links
     * views.
     */
    public final int mediaType;

    public final MediaItemListener listener;

    public ArrayList<BaseAttachment> attachments = null;

    public HashSet<BaseAttachment> selectedAttachments = null;

    /**
     * Passed to each row view on bind; when it is 0, setAttachments drops the whole selection.
     */
    public int mode = 0;

    public ConversationMediaAdapter(ArrayList<? extends BaseAttachment> attachments, int mediaType, ConversationMediaItemListener listener) {
        this.attachments = ListUtils.copyList(attachments);
        this.mediaType = mediaType;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null != attachments ? attachments.size() : 0;
    }

    public final void selectAllAttachments() {

        STWLoggerHelper.LOGGER.d(Pair.create("ConversationMediaAdapter", "addAllAttachmentSelected"), "MESSAGE", "add all attachments");
        if (!(this.attachments == null)) {
            // The selection gets the same elements as the list, so every listed attachment then
            // reads as selected; a null list clears the selection instead.
            this.selectedAttachments = new HashSet(this.attachments);
        } else {
            this.selectedAttachments = null;
        }
        this.notifyDataSetChanged();
    }

    public final void toggleAttachment(BaseAttachment attachment) {
        // A selected attachment is removed and an unselected one added. A null argument changes
        // nothing in either branch, so null never enters the set here. The set is created lazily
        // on the first add.
        if ((!isAttachmentSelected(attachment))) {
            if (!(attachment == null)) {
                if ((this.selectedAttachments == null)) {
                    this.selectedAttachments = new HashSet();
                }
                STWLoggerHelper.LOGGER.d(Pair.create("ConversationMediaAdapter", "addAttachmentSelected"), "MESSAGE", "add attachment id = " + attachment.getAttachmentId());
                this.selectedAttachments.add(attachment);
            }
        } else {
            if ((!(this.selectedAttachments == null) && !(attachment == null))) {
                STWLoggerHelper.LOGGER.d(Pair.create("ConversationMediaAdapter", "removeAttachmentSelected"), "MESSAGE", "remove attachment id = " + attachment.getAttachmentId());
                this.selectedAttachments.remove(attachment);
            }
        }
    }

    public final boolean isAttachmentSelected(BaseAttachment attachment) {
        // A null or empty set answers false without a lookup; otherwise HashSet.contains decides
        // through equals and hashCode.
        if ((!(this.selectedAttachments == null) && (this.selectedAttachments.size() > 0))) {
            boolean returnIsExistInListSelected = this.selectedAttachments.contains(attachment);
            STWLoggerHelper.LOGGER.d(Pair.create("ConversationMediaAdapter", "isExistInListSelected"), "MESSAGE", "return " + returnIsExistInListSelected);
            return returnIsExistInListSelected;
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create("ConversationMediaAdapter", "isExistInListSelected"), "MESSAGE", "return false, mAttachmentListSelected is null or empty");
            return false;
        }
    }

    public final void clearSelection() {
        STWLoggerHelper.LOGGER.d(Pair.create("ConversationMediaAdapter", "removeAllAttachmentSelected"), "MESSAGE", "remove all attachments");
        // Uses null rather than an empty set, matching how the other methods represent no
        // selection.
        this.selectedAttachments = null;
        this.notifyDataSetChanged();
    }

    public final void setAttachments(ArrayList<? extends BaseAttachment> attachments) {
        this.attachments = ListUtils.copyList(attachments);
        // The selection is cleared when mode is 0 or the new list is null or empty. Otherwise a
        // selection of {A, B} with a new list [B, C] is trimmed to {B}.
        if ((mode == 0) || (this.attachments == null || this.attachments.size() == 0) ) {
            this.selectedAttachments = null;
        } else {
            // Keep only the selected attachments that are still in the list.
            if (!(this.selectedAttachments == null)) {
                // Removal goes through the iterator so the set can be changed while it is walked;
                // each membership test is a linear ArrayList.contains.
                Iterator sri = this.selectedAttachments.iterator();
                while (sri.hasNext()) {
                    BaseAttachment attachment = (BaseAttachment) sri.next();
                    if (!this.attachments.contains(attachment)) {
                        sri.remove();
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MediaItemViewHolder holder, int position) {
        BaseAttachment attachment;
        // A position past the end, or a null list, binds a null attachment, which reads as
        // unselected unless the set holds null.
        if (attachments == null || attachments.size() <= position) {
            attachment = null;
        } else {
            attachment = attachments.get(position);
        }
        BaseMediaItemView mediaView = holder.mediaItemView;
        mediaView.setAttachment(attachment);
        mediaView.setMode(mode);
        mediaView.setCheck(isAttachmentSelected(attachment));
    }

    @Override
    public MediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseMediaItemView mediaItemView =null;
        switch (mediaType) {
            case 1:
                mediaItemView = new DocsItemView(parent.getContext());
                break;
            case 0:
                mediaItemView = new MediaItemView(parent.getContext());
                break;
            case 2:
                mediaItemView = new LinksItemView(parent.getContext());
                break;
        }
        // The field is typed MediaItemListener, but the constructor accepts only
        // ConversationMediaItemListener, so this cast holds for adapters built through it.
        return new MediaItemViewHolder(mediaItemView, (ConversationMediaItemListener) listener);
    }

}
