package pictures

import android.content.ContentValues
import android.util.Pair
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import java.io.File
import java.io.IOException

/**
 * Background step run after the own profile picture was uploaded (kind 13, built by
 * AccountAvailabilityCallback on upload success, with the uploaded file): the picture becomes the
 * own contact's local photo — stored as "<own international number>.jpg" in the attachments
 * directory and written into the own contact's photo_uri. It is the counterpart of the delete
 * request's success (SipResponseCallback type 8), which clears that photo_uri and deletes the
 * same file.
 */
class PictureTask(private val kind: Int, private val owner: Any?, private val file: File?) : () -> Any? {

    override fun invoke(): Any? {
        val source = file ?: return null
        val context = SdkEnvironment.sdkState.context
        val phone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
        val photoPath = AppStorage.getAttachmentsDir() + File.separator + phone.internationalNumber + ".jpg"
        try {
            SecureFileStorage().write(source.readBytes(), photoPath, false)
        } catch (e: IOException) {
            Logger.w(Pair.create("SmartMSSettingsManager", "sendUploadProfilePictureRequest"), "SETTINGS|SETTINGS_USER",
                "copy of the uploaded picture failed (kind $kind)")
            return null
        }
        val contact = ContactDataProvider.getInstance().getContactBySystemContactId(context, phone.systemContactId)
            ?: return null
        val photoValues = ContentValues().apply {
            put("photo_uri", photoPath)
        }
        ContactDataProvider.getInstance().updateContact(context, contact, photoValues)
        return photoPath
    }
}
