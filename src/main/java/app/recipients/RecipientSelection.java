/*
 * An immutable holder that pairs a recipient data item with its display name, address and type
 * strings, all exposed as public final fields.
 */
package app.recipients;

import com.dormeren.smartms.lib.core.data.item.mybusiness.RecipientDataItem;

public final class RecipientSelection {
    public final String address;
    public final String displayName;
    public final RecipientDataItem recipient;
    public final String type;

    /**
     * The parameter order (display name, recipient, address, type) differs from the field
     * declaration order, so callers must follow this one.
     */
    public RecipientSelection(String displayName, RecipientDataItem recipient, String address, String type) {
        this.displayName = displayName;
        this.recipient = recipient;
        this.address = address;
        this.type = type;
    }
}
