package vcardwriter

import android.util.Base64
import vcard.VCard

/** Writes a VCard as vCard text: version 2 gives vCard 3.0, any other version vCard 2.1. */
class VCardBuilder {

    fun build(vCard: VCard, version: Int): String {
        val v30 = version == 2
        val lines = ArrayList<String>()
        lines.add("BEGIN:VCARD")
        lines.add("VERSION:" + if (v30) "3.0" else "2.1")
        vCard.family?.let { lines.add("N:$it") }
        vCard.name?.let { lines.add("FN:$it") }
        for ((company, position) in vCard.organizations) {
            lines.add("ORG:$company")
            position?.let { lines.add("TITLE:$it") }
        }
        vCard.jobTitle?.let { lines.add("TITLE:$it") }
        for ((type, number) in vCard.phones) {
            val kind = when (type) {
                1 -> "HOME"
                2 -> "CELL"
                3 -> "WORK"
                else -> "VOICE"
            }
            lines.add((if (v30) "TEL;TYPE=" else "TEL;") + kind + ":" + number)
        }
        for (email in vCard.emails) {
            lines.add((if (v30) "EMAIL;TYPE=INTERNET:" else "EMAIL;INTERNET:") + email)
        }
        vCard.url?.let { lines.add("URL:$it") }
        vCard.photo?.let { photo ->
            val type = vCard.photoType ?: "JPEG"
            val data = Base64.encodeToString(photo, Base64.NO_WRAP)
            lines.add((if (v30) "PHOTO;ENCODING=b;TYPE=" else "PHOTO;ENCODING=BASE64;TYPE=") + type + ":" + data)
        }
        lines.add("END:VCARD")
        return lines.joinToString("\r\n")
    }
}
