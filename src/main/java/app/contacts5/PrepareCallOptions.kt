/*
 * ContactFilter case carrying a triple of untyped call options.
 */
package app.contacts5

data class PrepareCallOptions(val callOptionsList: Triple<*, *, *>) : ContactFilter()
