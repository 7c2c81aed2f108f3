/*
 * Pairs a searched thread entity with an optional phone contact.
 */
package app.data.entity

data class LiteThreadSearchApiHolder(
    val threadEntity: ThreadEntity,
    val litePhoneWithContact: LitePhoneWithContact?
)
