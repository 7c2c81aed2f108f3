/*
 * Handles the confirm click of two different dialogs, chosen by _selector: 0 for picking a
 * call-forward destination in a CallForwardFragment, and any other value for picking a storage
 * auto-deletion period in a SettingStorageFragment. _owner is cast to the matching fragment type
 * in each branch. The constructor's which is the initially checked item, and payload carries
 * either the list of option labels or an optional ConfirmationCallback. The voicemail option
 * rewrites the rule list at once. The contact and external-number options only retype the
 * fragment's selectedProfile and launch a picker through the fragment's activityResultLauncher, so
 * the list is updated when that result comes back.
 */
package app.settings

import android.content.DialogInterface
import android.content.Intent
import android.util.Pair
import app.context.ProcessUtil
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.DialerActivityKt
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import com.dormeren.smartms.lib.core.api.account.settings.STWCallForwardingSettingsProfile
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWMyBusinessSettingsApi
import com.dormeren.smartms.ui.view.ConfirmationCallback
import com.dormeren.smartms.voip.adapter.CallForwardingSettingProfile

/**
 * The stored which is the dialog's initial index; onClick's own which parameter hides it, so the
 * code reads this.which wherever the stored value is meant.
 */
internal class CallForwardDialogClickListener(

    private val _owner: BaseSettingsFragment, private val which: Int, val payload: Any?, val _selector: Int

) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when(_selector){
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val forwardOptions = payload as List<CharSequence?>
                val fragment = _owner as CallForwardFragment
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SettingCallForwardFragmentKt", "showSelectForwardOptionDialog"),
                    "SETTINGS|SETTINGS_USER",
                    "Ok save choice option + which = $which"
                )
                // fall back to the initially checked option
                if (fragment.pendingReason == null) {
                    // pendingReason holds the item the user tapped while the dialog was open; if
                    // the user confirmed without tapping, the initial index is used. For example,
                    // a dialog opened with which=1 and no tap gives pendingReason=1.
                    fragment.pendingReason = this.which
                }
                // The option is matched by comparing its label to string resources, so the labels
                // must equal those strings exactly; a label that matches none of the three only
                // dismisses the dialog.
                fragment.pendingReason?.let<Int, Unit> { pendingReason ->
                    if (forwardOptions[pendingReason].contentEquals(fragment.getString(R.string.voicemail))) {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("SettingCallForwardFragmentKt", "showSelectForwardOptionDialog"),
                            "SETTINGS|SETTINGS_USER",
                            "Select Voice Mail"
                        )
                        // Voicemail needs no picker: a copy of the selected rule with type
                        // VOICEMAIL replaces the entry at the stored index right away.
                        fragment.selectedProfile?.let { selectedProfile ->
                            val profile = CallForwardingSettingProfile().apply {
                                val selectedRule = selectedProfile.first!!

                                extra = selectedRule.extra
                                type = STWCallForwardingSettingsProfile.TYPE.VOICEMAIL.value
                                number = selectedRule.number
                                reason = selectedRule.reason
                                status = selectedRule.status
                            }
                            fragment.callForwardSettingList[selectedProfile.second] = profile

                            fragment.updateSaveButtonState()
                            fragment.initView()
                        }


                    } else if (forwardOptions[pendingReason].contentEquals(fragment.getString(R.string.select_from_contact))) {

                        STWLoggerHelper.LOGGER.d(
                            Pair.create("SettingCallForwardFragmentKt", "showSelectForwardOptionDialog"),
                            "SETTINGS|SETTINGS_USER",
                            "Select Contacts"
                        )

                        // Only selectedProfile is retyped to INTERNAL here; callForwardSettingList
                        // keeps the old rule until the picker returns a number.
                        if (fragment.selectedProfile != null) {
                            val profile = CallForwardingSettingProfile().apply {
                                val newSelectedRule = fragment.selectedProfile!!.first!!

                                extra = newSelectedRule.extra
                                type = STWCallForwardingSettingsProfile.TYPE.INTERNAL.value
                                number = newSelectedRule.number
                                reason = newSelectedRule.reason
                                status = newSelectedRule.status
                            }
                            fragment.selectedProfile = Pair(profile, fragment.selectedProfile!!.second)
                        }
                        val selectIntent = Intent(
                            fragment.context, VoipSearchActivityKt::class.java
                        )
                        // The contact picker is opened in select mode 10 with its directory tab
                        // hidden.
                        selectIntent.putExtra("contact_select_mode", 10)
                        selectIntent.putExtra("show_directory_tab",false)
                        fragment.activityResultLauncher.launch(selectIntent)

                    } else if (forwardOptions[pendingReason].contentEquals(fragment.getString(R.string.select_external_number))) {

                        STWLoggerHelper.LOGGER.d(
                            Pair.create("SettingCallForwardFragmentKt", "showSelectForwardOptionDialog"),
                            "SETTINGS|SETTINGS_USER",
                            "Select External Number"
                        )
                        // This works like the contact case, but the rule type is EXTERNAL and the
                        // dialer activity is launched with the extra value 3.
                        if (fragment.selectedProfile != null) {
                            val profile = CallForwardingSettingProfile().apply {
                                val newSelectedRule = fragment.selectedProfile!!.first!!

                                extra = newSelectedRule.extra
                                type = STWCallForwardingSettingsProfile.TYPE.EXTERNAL.value
                                number = newSelectedRule.number
                                reason = newSelectedRule.reason
                                status = newSelectedRule.status
                            }
                            fragment.selectedProfile = Pair(profile, fragment.selectedProfile!!.second)
                        }

                        val externalNumberFrag = Intent(
                            fragment.activity,
                            DialerActivityKt::class.java
                        )
                        externalNumberFrag.putExtra("extra_need_add_eternal_number_call", 3)
                        fragment.activityResultLauncher.launch(externalNumberFrag)

                    }

                }
                // In this branch the dialog is dismissed whichever option matched.
                dialog?.dismiss()
            }

            else -> { // MyBusiness auto deletion with period and confirmation
                // Any non-zero _selector takes this path, so _owner must be a
                // SettingStorageFragment or the cast throws ClassCastException.
                val fragment = _owner as SettingStorageFragment

                // When the fragment is detached, the handler returns before requireContext could
                // throw; the callback is not confirmed and nothing is saved.
                if (!fragment.isAdded) {
                    STWLoggerHelper.LOGGER.e(
                        Pair.create("SettingStorageFragment", "showMyBusinessAutoDeletionConfirmationDialog"),
                        "SETTINGS|SETTINGS_USER",
                        "Fragment not yet attached to the activity"
                    )
                    return
                }
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingStorageFragment", "showMyBusinessAutoDeletionConfirmationDialog"),
                    "SETTINGS|SETTINGS_USER",
                    "Delete Button is pressed | MyBusinessAutoDeletionEnabled: ${
                        STWMyBusinessSettingsApi.isMyBusinessAutoDeletionEnabled(
                            fragment.requireContext()
                        )
                    }"
                )
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingStorageFragment", "showMyBusinessAutoDeletionConfirmationDialog"),
                    "SETTINGS|SETTINGS_USER",
                    "Delete Button is pressed | period: ${this.which}"
                )

                // The optional callback is confirmed before any setting is written.
                val confirmationCallback = payload as ConfirmationCallback?
                if (confirmationCallback != null) {
                    confirmationCallback.onConfirmed(true)
                }

                // this.which is the chosen period's index, and ProcessUtil.toAutoDeletionPeriod
                // converts it into the stored period.
                val selectedAutoDeletionPeriod = ProcessUtil.toAutoDeletionPeriod(this.which)
                // If auto-deletion is off, it is switched on in the fragment and saved as enabled
                // together with the period; if it is already on, only the period is updated.
                if (!STWMyBusinessSettingsApi.isMyBusinessAutoDeletionEnabled(fragment.requireContext())) {
                    fragment.setMyBusinessAutoDeletionOptionEnabled(true)
                    STWMyBusinessSettingsApi.setMyBusinessAutoDeletionEnabled(
                        fragment.requireContext(), true, selectedAutoDeletionPeriod
                    )
                } else {
                    STWMyBusinessSettingsApi.setMyBusinessAutoDeletionPeriod(
                        fragment.requireContext(), selectedAutoDeletionPeriod
                    )

                }
                // The button shows the option label at the same index, so
                // myBusinessAutoDeletionOptions must use the same order as the indexes given to
                // toAutoDeletionPeriod.
                fragment.binding!!.secondButton.text =
                    fragment.myBusinessAutoDeletionOptions[this.which]
                STWLoggerHelper.LOGGER.d(
                    Pair.create("SettingStorageFragment", "showMyBusinessAutoDeletionOptionsDialog"),
                    "SETTINGS|SETTINGS_USER",
                    " Current My business AutoDeletionOptionsPosition Value : ${fragment.getMyBusinessAutoDeletionOptionPosition()}"
                )
            }
        }
    }
}
