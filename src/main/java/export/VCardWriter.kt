package export

import android.util.Base64

/** Writes a VCard as vCard 3.0 text, the content of the .vcf file VCardAttachment shares. */
class VCardWriter {

    fun write(vCard: VCard): String {
        val lines = ArrayList<String>()
        lines.add("BEGIN:VCARD")
        lines.add("VERSION:3.0")
        vCard.name?.let { lines.add("N:$it") }
        vCard.fullName?.let { lines.add("FN:$it") }
        vCard.company?.let { lines.add("ORG:$it") }
        vCard.jobTitle?.let { lines.add("TITLE:$it") }
        for (number in vCard.telephones) {
            lines.add("TEL;TYPE=CELL:$number")
        }
        for (email in vCard.emails) {
            lines.add("EMAIL;TYPE=INTERNET:$email")
        }
        vCard.url?.let { lines.add("URL:$it") }
        vCard.photo?.let { photo ->
            lines.add("PHOTO;ENCODING=b;TYPE=" + (vCard.photoType ?: "JPEG") + ":" + Base64.encodeToString(photo, Base64.NO_WRAP))
        }
        lines.add("END:VCARD")
        return lines.joinToString("\r\n")
    }
}
