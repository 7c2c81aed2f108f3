/*
 * Handles three clicks of RecipientSelectActivityKt, chosen by kind, working on the activity's
 * binding and listConfig. Kind 0 leaves search mode through setupViews when the search view is
 * visible; otherwise it cancels and finishes. Kind 1 opens the search view and enables
 * backPressedCallback so that back presses go to that callback. It also restyles the toolbar, the
 * title and the home indicator. Other kinds turn the selected contacts of listConfig into a list
 * of phones, returned with RESULT_OK under selectedPhonesKey.
 */
package app.contact.ui

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.RecipientSelectActivityKt
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber

/**
 * Click listeners of RecipientSelectActivityKt, selected by kind: 0 = back,
 * 1 = search button, other = confirm the selection.
 */
class RecipientClickListener(
    private val activity: RecipientSelectActivityKt,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // Whether the search view is visible is what tells search mode apart from the
                // normal list.
                if (activity.mBinding.searchView.isVisible) {
                    // Back from search mode
                    activity.setupViews()
                } else {
                    activity.setResult(Activity.RESULT_CANCELED, activity.intent)
                    activity.finish()
                }
            }

            1 -> {
                LOGGER.i(Pair.create("RecipientSelectActivityKt", "mBinding.recipientSelectSearchButton"), "CONTACT", "Search button is pressed")
                // Acts only when search is not already open, so a second press does nothing.
                if (activity.mBinding.searchView.isVisible.not()) {
                    activity.mBinding.searchView.openSearch()
                    activity.backPressedCallback.isEnabled = true
                    activity.mBinding.toolbar.backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(activity.applicationContext, R.color.white))

                    activity.mBinding.titleText.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(activity.applicationContext, R.color.colorPrimary)))

                    val backArrowUpDrawable = ContextCompat.getDrawable(activity, R.drawable.ic_header_sp3_back)

                    activity.supportActionBar?.setHomeAsUpIndicator(backArrowUpDrawable)

                }
            }

            else -> {
                val selector = activity.listConfig
                // Only a non-null listConfig with an empty item list cancels. A null listConfig or
                // null items fall through and return RESULT_OK with an empty phone list.
                if (selector != null && selector.items?.isEmpty() == true) {
                    LOGGER.i(Pair.create("RecipientSelectActivityKt", "returnToConversationView"), "CONTACT", "No user or group is selected : set result canceled")
                    activity.setResult(Activity.RESULT_CANCELED, activity.intent)
                    activity.finish()
                    return
                }

                val resultIntent = Intent()
                val bundle = Bundle()
                val phones = arrayListOf<STWPhone>()
                // Example: two subscribers with one phone each and an external contact with three
                // phones give three phones. A subscriber without a phone adds none, and contacts
                // of other types are skipped.
                selector?.items?.forEach { contact ->
                    if (contact is STWSubscriber) contact.phone?.let { phones.add(it) }
                    // Only the first phone of an external contact is returned; a contact with
                    // an empty phone list adds none.
                    if (contact is STWExternalContact) contact.phones?.firstOrNull()?.let { phones.add(it) }

                }
                // The phones are stored under the key the activity supplies, so the caller must
                // read them with that same key.
                bundle.putParcelableArrayList(activity.selectedPhonesKey, phones)
                resultIntent.putExtras(bundle)
                activity.setResult(Activity.RESULT_OK, resultIntent)
                activity.finish()
            }
        }
    }
}
