/*
 * Chooses the account owner's profile picture as a Drawable. load looks up the account phone
 * number in the contact database and wraps a match as an STWSubscriber. It then picks between a
 * bot icon, a photo loaded from the contact's photo URI, a supplied default bitmap and an initials
 * icon from AccountManager.createDefaultIcon. Without a matching contact it returns the
 * placeholder resource, or null if that cannot be found. Every value in resources is optional, and
 * a missing one moves the choice to the next fallback.
 */
package app.account

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Pair
import androidx.core.content.res.ResourcesCompat
import profile.picture.ProfilePictureLoader as ImageManager
import com.dormeren.smartms.lib.core.api_ktx.contact.ContactApiHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.data.item.DefaultContactIconResources
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.api_ktx.account.STWAccountManagerKt

class ProfilePictureLoader(
    private val context: Context,
    private val resources: DefaultContactIconResources?
) {

    fun load(): Drawable? = with(AccountManager) {

        // An empty phone number skips the database lookup and leads straight to the placeholder.
        val phoneNumber = STWAccountManagerKt.getAccountPhoneNumber(context)
        val contact =
            if (phoneNumber.isNotEmpty()) ContactApiHelper.findContact(
                DatabaseProvider,
                context,
                phoneNumber
            ) else null

        // A found contact without a contact entity also yields no user.
        val user = contact?.contactEntity?.let {
            STWSubscriber(context, it, contact.phonesEntity)
        }

        if (user != null) {
            // a contact of type 1 whose phone has sub type 1 is a robot
            val isRobot = user.takeIf { it.type == 1 }?.phone?.phoneSubType == 1L
            return if (isRobot) {
                //returns the bot icon
                Logger.d(
                    Pair.create("AccountManagerKt", "getBotAccountProfilePicture"),
                    "AUTHENTICATION",
                    "robot contact"
                )
                val botResourceId = resources?.botResourceId
                var botImage = try {
                    // A missing bot id becomes 0, which the resource lookup rejects with
                    // NotFoundException. The result is then null, and the initials icon is used
                    // instead.
                    ResourcesCompat.getDrawable(context.resources, botResourceId ?: 0, context.theme)
                } catch (e: Resources.NotFoundException) {
                    null
                }
                if (botImage == null) {
                    botImage = BitmapDrawable(
                        context.resources,
                        createDefaultIcon(
                            context,
                            user,
                            resources?.backgroundColor,
                            resources?.textColor
                        )
                    )
                }
                // A photo that loads replaces the bot or initials image; if it fails to load, that
                // image is returned instead.
                user.photoUri?.let {
                    ImageManager.getInstance().loadBitmap(
                        it.toString(),
                        false
                    )?.let { botImage = BitmapDrawable(context.resources, it) }
                    if (botImage != null) return botImage
                }
                botImage
            } else {
                val defaultBitmap = resources?.defaultBitmap
                // A supplied default bitmap takes priority over the initials icon.
                val defaultImage = if (resources == null || defaultBitmap == null) {
                    BitmapDrawable(
                        context.resources,
                        createDefaultIcon(
                            context,
                            user,
                            resources?.backgroundColor,
                            resources?.textColor
                        )
                    )
                } else {
                    BitmapDrawable(context.resources, defaultBitmap)
                }

                if (user.photoUri != null) {
                    Logger.d(
                        Pair.create("AccountManagerKt", "getAccountProfilePicture"),
                        "AUTHENTICATION",
                        "retrieving picture from uri = ${user.photoUri}"
                    )
                    // isRobot is always false in this branch, so the second argument is true only
                    // for type 3 contacts. A failed load falls back to defaultImage.
                    return ImageManager.getInstance().loadBitmap(
                        user.photoUri.toString(),
                        isRobot || user.type == 3
                    )?.let { BitmapDrawable(context.resources, it) } ?: defaultImage
                }

                Logger.d(
                    Pair.create("AccountManagerKt", "getAccountProfilePicture"),
                    "AUTHENTICATION",
                    "show default contact"
                )
                defaultImage
            }

        }

        // No account contact: falls back to the placeholder drawable.
        val placeHolderResourceId = resources?.placeHolderResourceId
        return try {
            // As with the bot lookup, a missing placeholder id becomes 0 and the method returns
            // null.
            ResourcesCompat.getDrawable(context.resources, placeHolderResourceId ?: 0, context.theme)
        } catch (e: Resources.NotFoundException) {
            null
        }
    }

}
