package listener

/**
 * Told by a recipient row (app.process2.RecipientViewHolder) when its delete icon is pressed, with
 * the row's adapter position (NO_POSITION, -1, while the row is being detached).
 */
interface RecipientClickListener {
    fun onRecipientRemoved(position: Int)
}
