package app.messaging3;

import com.dormeren.smartms.lib.core.data.item.BaseAttachment;

/**
 * Base class for attachment data
 */
public abstract class AttachmentData {

    /**
     * Display name of the attachment; subclasses set it in their constructors.
     */
    public String name;

    /**
     * Associated attachment
     */
    public BaseAttachment attachment;

    /**
     * Indicates if the attachment is enabled
     */
    public boolean enabled;

    /**
     * Attachment type according to {@link BaseAttachment}
     */
    public int type;
}
