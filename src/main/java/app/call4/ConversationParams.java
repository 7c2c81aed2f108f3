/*
 * Holds conversation options that are all set in one constructor. A bitmask lets callers fall back
 * to a default, null or false, for any argument except kind.
 */
package app.call4;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;

import java.util.List;

public class ConversationParams {
    public final int kind;
    public final List participants;
    public final String title;
    public final STWConversation conversation;
    public final boolean pinned;
    public final boolean archived;
    public final boolean locked;
    public final boolean hidden;
    public final boolean readOnly;

    // Cada bit ligado em defaultsMask troca o argumento correspondente pelo valor padrão.
    public ConversationParams(final int kind, final List participants, final String title, final STWConversation conversation, final boolean pinned, final boolean archived, final boolean locked, final boolean hidden, final boolean readOnly, final int defaultsMask) {
        this.kind = kind;
        // Mask bits map to the arguments in order, from 2 (participants) to 0x100 (readOnly). Bit
        // 1 is never read, so kind is always kept. Example: mask 0x30 keeps participants, title
        // and conversation but forces pinned and archived to false.
        this.participants = (defaultsMask & 2) != 0 ? null : participants;
        this.title = (defaultsMask & 4) != 0 ? null : title;
        this.conversation = (defaultsMask & 8) != 0 ? null : conversation;
        this.pinned = (defaultsMask & 0x10) != 0 ? false : pinned;
        this.archived = (defaultsMask & 0x20) != 0 ? false : archived;
        this.locked = (defaultsMask & 0x40) != 0 ? false : locked;
        this.hidden = (defaultsMask & 0x80) != 0 ? false : hidden;
        this.readOnly = (defaultsMask & 0x100) != 0 ? false : readOnly;
    }
}
