package app.settings

import android.content.Intent
import android.util.Pair
import android.view.View
import app.network.ViewBinder
import app.util.IntentUtil
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.messaging.activity.SearchConversationActivity
import com.dormeren.smartms.ui.activity.PrivacyPolicyAndTermsOfUseActivity
import com.dormeren.smartms.ui.activity.SettingActivity

/**
 * Row clicks of the "more features" screen (IxnoTroFragment), told apart by kind:
 * 0 network settings, 1 online help, 2 privacy policy, 3 about (HelpFragment: help, licences,
 * updates, report an issue), 4 search in the conversations, 5 terms and privacy
 * (SettingInformationFragment), 6 the favourite features' sort (edit) mode.
 */
class SignatureWidget(private val fragment: IxnoTroFragment, private val kind: Int) : ViewBinder {

    override fun bindView(view: View?) {
        val context = fragment.context ?: return
        STWLoggerHelper.LOGGER.i(
            Pair.create("IxnoTroFragment", "onSettingClicked"), "SETTINGS|SETTINGS_USER",
            " setting row $kind is pressed"
        )
        when (kind) {
            0 -> openSetting("smsfalback")
            1 -> fragment.startActivity(
                IntentUtil.createTermsIntent(context, "help_page", 0, 0) ?: settingsPage("help_page")
            )
            2 -> IntentUtil.createTermsIntent(context, "privacy_policy_page", 0, 0)?.let { fragment.startActivity(it) }
            3 -> fragment.startActivity(settingsPage("help_page"))
            4 -> fragment.startActivity(
                Intent(context, SearchConversationActivity::class.java).putExtra("call_out_thread", false)
            )
            5 -> openSetting("information")
            6 -> fragment.binding.ixnoTroSettingOptionsList.setEditMode(true)
        }
    }

    /** A page of SettingActivity, chosen by its fragment key, as SettingListFragment opens them. */
    private fun openSetting(key: String) {
        val intent = Intent(fragment.activity, SettingActivity::class.java)
        intent.putExtra("fragment_key", key)
        fragment.startActivity(intent)
    }

    /** A page of PrivacyPolicyAndTermsOfUseActivity (help, licences, terms, privacy). */
    private fun settingsPage(key: String): Intent =
        Intent(fragment.context, PrivacyPolicyAndTermsOfUseActivity::class.java).putExtra("extra_settings_key", key)
}
