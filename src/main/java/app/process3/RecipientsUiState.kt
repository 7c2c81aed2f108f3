/*
 * Loading flag, label and resolved recipient contacts shown by the recipient list.
 */
package app.process3

data class RecipientsUiState(
    val isLoading: Boolean,
    val label: String,
    val recipients: List<Any>
)
