/*
 * Pairs one contact with its phone list and its operational status, and either of these may be
 * null.
 */
package app.data.entity

data class LiteContactApiHolder(
    val liteContact: LiteContact,
    val phones: List<LitePhone>?,
    val operationalStatusEntity: OperationalStatusEntity?
) {
    override fun toString(): String {
        return "LiteContactApiHolder(liteContact=$liteContact, phones=$phones, operationalStatusEntity=$operationalStatusEntity)"
    }
}
