/*
 * Immutable holder for one push message's fields, every one final and set once in the constructor.
 */
package app.push.model;

public final class PushMessage {
    public final String body;
    public final String category;
    public final String collapseKey;
    public final String deepLink;
    public final EventType2 event;
    public final long id;
    public final String imageUrl;
    public final int priority;
    public final PlatformOs platform;
    public final String title;
    public final MessageType type;
    public final String topicId;

    /**
     * Callers pass ten values, seven of them Strings in a fixed order: title and body, then
     * topicId and deepLink after the type, then category, imageUrl and collapseKey. Swapped String
     * arguments therefore compile without error.
     */
    public PushMessage(long id, String title, String body, MessageType messageType, String topicId, String deepLink, int priority, String category, String imageUrl, String collapseKey) {
        // Platform and event are always fixed for messages built here
        PlatformOs platform = PlatformOs.ANDROID;
        EventType2 event = EventType2.MESSAGE_DELIVERED;
        this.id = id;
        this.title = title;
        this.body = body;
        this.type = messageType;
        this.platform = platform;
        this.topicId = topicId;
        this.deepLink = deepLink;
        this.priority = priority;
        this.category = category;
        this.event = event;
        this.imageUrl = imageUrl;
        this.collapseKey = collapseKey;
    }
}
