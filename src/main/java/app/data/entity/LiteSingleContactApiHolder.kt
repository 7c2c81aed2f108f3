/*
 * Bundles a contact with its optional phones and operational status.
 */
package app.data.entity

data class LiteSingleContactApiHolder(
    val contact: LiteSingleContact,
    val phones: List<LitePhone>?,
    val operationalStatusEntity: OperationalStatusEntity?
)
