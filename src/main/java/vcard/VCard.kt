package vcard

/**
 * The fields of one contact that AttachmentFactory writes into a vCard attachment; VCardBuilder
 * turns it into text.
 */
class VCard {
    /** Formatted name (FN). */
    var name: String? = null

    /** Structured name (N), already joined with ';'. */
    var family: String? = null
    var url: String? = null
    var photo: ByteArray? = null

    /** Image type of the photo, e.g. "JPEG". */
    var photoType: String? = null
    internal var jobTitle: String? = null
    internal val phones = ArrayList<Pair<Int, String>>()
    internal val emails = ArrayList<String>()
    internal val organizations = ArrayList<Pair<String, String?>>()

    /** A phone number of the given contact phone type (1 home, 2 mobile, 3 work, else other). */
    fun addPhone(type: Int, number: String, label: String?, isPrimary: Boolean) {
        phones.add(Pair(type, number))
    }

    /** A company, with the contact's position in it. */
    fun addOrganization(type: Int, companyName: String, positionName: String?, isPrimary: Boolean) {
        organizations.add(Pair(companyName, positionName))
    }

    fun setTitle(title: String) {
        jobTitle = title
    }

    fun addEmail(kind: Int, type: Int, address: String, label: String?, isPrimary: Boolean) {
        emails.add(address)
    }
}
