package selectcontact

/** The two pages of the contact directory search: the directory results and the favourites. */
enum class DirectorySearchPage {
    NORMAL_CONTACTS,
    FAVORITE_CONTACTS
}
