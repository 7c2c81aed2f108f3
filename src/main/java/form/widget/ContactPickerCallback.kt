/*
 * Takes the result of a contact pick and copies the contact's picture and fields into a
 * ContactWidget and its PictureWidget. The kind fixed at construction picks how the result is
 * read. Kind 0 reads the picture and the name, email and phone values straight from the returned
 * Intent's extras. Any other kind passes the Intent's data URI to ContactUtil and reads the fields
 * from the map it returns. Both paths end with one fillFromContact call on the owner, which gets
 * five nullable values.
 */
package form.widget

import android.content.Intent
import android.graphics.Bitmap
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.util.ContactUtil

class ContactPickerCallback(
    private val owner: ContactWidget,
    private val profilePicture: PictureWidget,
    private val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(result: Any?) {
        // A null result gives a null Intent. Kind 0 then still calls fillFromContact, with all
        // five values null. Other kinds skip the update entirely.
        val data = result as Intent?
        when (kind) {
            0 -> run {
                val bmp = data?.extras?.getParcelable<Bitmap>("picture")
                // The current picture is replaced only when the extras carry a bitmap. Without one
                // it stays as it is, whereas the other branch resets it.
                if (bmp != null) {
                    profilePicture.setPicture(bmp)
                }

                val firstName = data?.extras?.getString("first_name")
                val lastName = data?.extras?.getString("last_name")
                // This path supplies no display name, so null is always passed in that position.
                val displayName: String? = null
                val email = data?.extras?.getString("email")
                val phone = data?.extras?.getString("phone_number")

                owner.fillFromContact(firstName, lastName, displayName, email, phone)
            }

            else -> run {
                val contactData = data?.data

                // Check result and display it
                contactData?.let {

                    // Runs only when the Intent carries a data URI. The returned map is then read
                    // by fixed keys.
                    val contactInfo =
                        ContactUtil.retrieveMobileContactInfo(owner.context, contactData)
                    val bitmap = contactInfo.get("CONTACT_PICTURE") as Bitmap?

                    if (bitmap != null) {
                        profilePicture.setPicture(bitmap)
                    } else {
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("ContactWidget", "onResult"),
                            "MY_BUSINESSWIDGET",
                            "empty Contact Picture "
                        )
                        // With no contact bitmap the picture is reset, so a photo from an earlier
                        // pick is not kept.
                        profilePicture.resetPicture()
                    }

                    // A missing key yields null through ?.toString(), so an absent field arrives
                    // as null and never as the text "null".
                    val firstName = contactInfo.get("CONTACT_FIRST_NAME")?.toString()
                    val lastName = contactInfo.get("CONTACT_LAST_NAME")?.toString()
                    val displayName = contactInfo.get("CONTACT_DISPLAY_NAME")?.toString()
                    val email = contactInfo.get("CONTACT_EMAIL")?.toString()
                    val phone = contactInfo.get("CONTACT_PHONE_NUMBER")?.toString()

                    owner.fillFromContact(firstName, lastName, displayName, email, phone)

                }
            }
        }

    }
}
