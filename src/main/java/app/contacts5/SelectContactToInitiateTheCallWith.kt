/*
 * ContactFilter case with a select mode and optional phone numbers that may contain nulls.
 */
package app.contacts5

data class SelectContactToInitiateTheCallWith(val selectMode: Int, val phoneNumbers: ArrayList<out String?>? = null) :
    ContactFilter()
