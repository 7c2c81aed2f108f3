/*
 * Groups a thread with its optional last message and recipient.
 */
package app.data.entity

data class LiteThreadApiHolder (
    val liteThread: LiteThread,
    val lastMessage: LiteMessageApiHolder?,
    val recipient: LitePhoneWithContact?,
)
