/*
 * Dispatches on a fixed integer kind to one of twelve actions or lookups bound to a Context, and
 * returns whatever that action produces as Any?. The close handler in ContinuationTask invokes
 * kind 0 to unregister the shared restrictions receiver that its own branch 0 registered. The
 * other kinds wrap messaging paging factories, SearchActivity dialogs, a preference reset, a
 * subscriber lookup and the image cache directory. No state is kept between calls apart from the
 * shared receiver reference that kind 0 clears.
 */
package app.audio

import account.AccountManager
import android.content.Context
import android.widget.Toast
import app.di.PreferenceStore
import app.image.ImageUtils
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api_ktx.contact.ContactApiHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.mdm.logger.Logger
import com.dormeren.smartms.scheduling.ui.activity.SearchActivity
import database.DatabaseProvider

/**
 * Each kind value selects one fixed action; the result type depends on it, so callers must cast to
 * what their branch returns. Values above 11 fall back to the cache directory.
 */
class ContextAction(private val context: Context, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (this.kind) {
            0 -> {
                // Unregisters the restrictions receiver registered for the flow.
                val receiver = b_2.restrictionsReceiver
                // When no receiver is registered this branch does nothing, so a repeated call
                // finds null and simply returns Unit.
                if (receiver != null) {
                    try {
                        this.context.unregisterReceiver(receiver)
                        // The reference is cleared only after a successful unregister, so after a
                        // failure it stays set and the next registration in ContinuationTask
                        // reuses it instead of registering again.
                        b_2.restrictionsReceiver = null
                    } catch (e: Exception) {
                        // unregisterReceiver throws IllegalArgumentException for a receiver that
                        // is not registered; the error is only logged, and Unit is still returned.
                        Logger.error("RestrictionReceiver", "awaitClose : $e")
                    }
                }
                return Unit
            }
            1 -> {
                return STWMessagesApi.getExternalConversationsPagingSourceFactory(this.context)
            }
            2 -> {
                return STWMessagesApi.getExternalConversationsFullPagingSourceFactory(this.context)
            }
            3 -> {
                return STWMessagesApi.getPagedConversations(this.context)
            }
            4 -> {
                return SearchActivity.showFinishServiceOrderDialog(this.context)
            }
            5 -> {
                return SearchActivity.showStartServiceOrderDialog(this.context)
            }
            6 -> {
                return SearchActivity.showRejectMessageDialog(this.context)
            }
            7 -> {
                return SearchActivity.showCompleteServiceOrderDialog(this.context)
            }
            8 -> {
                // The reject-success callback of SearchActivity's reject dialog.
                com.dormeren.smartms.schedulingcore.logger.Logger.info("SearchActivity", "rejectServiceOrder: Service Order successfully rejected")
                // Toast.show() returns Unit, so this branch yields Unit like the other side-effect
                // branches.
                return Toast.makeText(this.context, 2132018835, Toast.LENGTH_SHORT).show()
            }
            9 -> {
                // The preference write's own result is discarded, and the caller always gets Unit.
                PreferenceStore.getPreferences(this.context).put("OrganizationLogoNeedToUpdate", false)
                return Unit
            }
            10 -> {
                // Builds the subscriber of the account's own phone number, if it is known.
                val phoneNumber: String = AccountManager.getUserName(this.context)
                // An empty user name skips the database lookup and falls through to null.
                if (phoneNumber.length != 0) {
                    val result = ContactApiHelper.findContact(DatabaseProvider, this.context, phoneNumber)
                    if (result != null) {
                        val contact = result.contactEntity
                        // A missing lookup result and a result without a contact entity both reach
                        // the null return below; the phones entity is passed on unchecked.
                        if (contact != null) {
                            return STWSubscriber(this.context, contact, result.phonesEntity)
                        }
                    }
                }
                return null
            }
            11 -> {
                // Kind 11 and every unlisted kind, negative values included, return the same cache
                // directory.
                return ImageUtils.getCacheDirectory(this.context)
            }
            else -> return ImageUtils.getCacheDirectory(this.context)
        }
    }
}
