/*
 * Pairs one contact with a phone list that may be null, and carries no operational status.
 */
package app.data.entity

data class LiteContactSmallApiHolder(
    val liteContact: LiteContact,
    val phones: List<LitePhone>?
) {
    override fun toString(): String {
        return "LiteContactSmallApiHolder(liteContact=$liteContact, phones=$phones)"
    }
}
