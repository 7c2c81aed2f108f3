package app.contacts5

import Xl.k_2

/**
 * Carries the prepared call options list; its type arguments are left open.
 */
data class PrepareCallOptions(val callOptionsList: k_2<*, *>) : ContactFilter()
