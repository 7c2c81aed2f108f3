/*
 * Pairs a phone row with an optional contact that can be reassigned.
 */
package app.data.entity

data class SubscriberEntity(
    val phonesEntity: PhonesEntity,
    var contactEntity: ContactEntity?
)
