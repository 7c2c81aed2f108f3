package app.contacts5

/**
 * Carries the query text exactly as typed, possibly empty.
 */
data class QueryInputUpdated(val input: String): ContactFilterChange()
