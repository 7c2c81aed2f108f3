/*
 * View intent carrying the current text of the query input.
 */
package app.contacts8

data class QueryInputUpdated(val input: String) : PhoneContactsViewModel.ViewIntent()
