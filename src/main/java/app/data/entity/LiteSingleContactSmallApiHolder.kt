/*
 * Pairs a contact with its optional phone list, without status.
 */
package app.data.entity

data class LiteSingleContactSmallApiHolder(
    val contact: LiteSingleContact,
    val phones: List<LitePhone>?
)
