package app.call4;

public final class PagedConversationParams extends ConversationParams {
    public final int pageIndex;
    public final int pageSize;

    public PagedConversationParams(final int pageIndex, final int pageSize) {
        // With mask 446 this always yields kind 4, locked true, and all other fields null or
        // false.
        super(4, null, null, null, false, false, true, false, false, 446);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
}
