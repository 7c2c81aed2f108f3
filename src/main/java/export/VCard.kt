package export

/**
 * The contact that VCardAttachment writes into a shared .vcf file: formatted name, structured name
 * ("family;given"), phones, company and job title, e-mails, web site and photo. VCardWriter turns
 * it into vCard text.
 */
class VCard {
    /** Formatted name (FN). */
    @JvmField
    var fullName: String? = null

    /** Structured name (N), already joined with ';'. */
    @JvmField
    var name: String? = null

    @JvmField
    var photo: ByteArray? = null

    /** Image type of the photo, e.g. "JPEG". */
    @JvmField
    var photoType: String? = null

    @JvmField
    var url: String? = null

    internal val telephones = ArrayList<String>()
    internal val emails = ArrayList<String>()
    internal var company: String? = null
    internal var jobTitle: String? = null

    fun addTelephone(number: String) {
        telephones.add(number)
    }

    /** The company, with the contact's job title in it. */
    fun setOrganization(companyName: String, title: String?) {
        company = companyName
        jobTitle = title
    }

    fun setTitle(title: String) {
        jobTitle = title
    }

    fun addEmail(address: String) {
        emails.add(address)
    }
}
