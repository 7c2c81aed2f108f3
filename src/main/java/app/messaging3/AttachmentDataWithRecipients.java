/*
 * Holds one attachment together with its recipient and item lists, a limit, a label and a flag.
 * Every field is set once in the constructor, including the inherited name, attachment, enabled
 * and type.
 */
package app.messaging3;

import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import app.media.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores attachment data with related recipients & items
 *
 */
public final class AttachmentDataWithRecipients extends AttachmentData {

    /**
     * Copy of the recipients list
     */
    public final ArrayList recipients;


    /**
     * Copy of the items list
     */
    public final ArrayList items;

    public final int limit;

    public final boolean flag;

    public final String label;

    /**
     * Constructor
     *
     */
    public AttachmentDataWithRecipients(String name, BaseAttachment attachment,
                                 List recipients, List items, int limit, String label,
                                 boolean flag, boolean enabled, int type) {
        this.name = name;
        this.attachment = attachment;
        // Both lists are passed through CommonUtil.copyList before being kept, while the limit,
        // flag and label are stored as given.
        this.recipients = CommonUtil.copyList(recipients);
        this.items = CommonUtil.copyList(items);
        this.limit = limit;
        this.flag = flag;
        this.enabled = enabled;
        this.type = type;
        this.label = label;
    }

}
