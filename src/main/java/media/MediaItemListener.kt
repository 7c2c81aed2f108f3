package media

/** Click target of the conversation media items; the item holder casts it to ConversationMediaItemListener. */
interface MediaItemListener
