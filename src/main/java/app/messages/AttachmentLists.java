/*
 * Holds three untyped lists of attachment items: failed, loaded and pending.
 */
package app.messages;

import java.util.ArrayList;

public final class AttachmentLists {

    public ArrayList failedItems;
    public ArrayList loadedItems;
    public ArrayList pendingItems;
}
