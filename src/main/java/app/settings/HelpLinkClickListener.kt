/*
 * Handles a tap on one of two links in HelpFragment, and the mode given at construction picks the
 * link. Mode 0 asks IntentUtil3 for an intent tagged "help_page" and starts it. Any other mode
 * opens PrivacyPolicyAndTermsOfUseActivity with extra_settings_key set to licenses_page, so that
 * screen knows which page to show.
 */
package app.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Pair
import android.view.View
import app.util.IntentUtil as IntentUtil3
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.PrivacyPolicyAndTermsOfUseActivity

class HelpLinkClickListener(
    private val fragment: HelpFragment,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val context = fragment.requireContext()
                val intent =
                    IntentUtil3.createTermsIntent(context, "help_page", 0, 0)
                if (intent != null) {
                    try {
                        fragment.startActivity(intent)
                        return
                    } catch (e: ActivityNotFoundException) {
                        STWLoggerHelper.LOGGER.w(
                            Pair.create("HelpFragment", "setUpOnlineHelpLink"), "SETTINGS|SETTINGS_USER",
                            " No default app to open link; e = $e "
                        )
                        return
                    }
                }
            }

            else -> {
                val intent = Intent(
                    fragment.activity,
                    PrivacyPolicyAndTermsOfUseActivity::class.java
                )
                STWLoggerHelper.LOGGER.i(
                    Pair.create("HelpFragment", "onCreateView"), "SETTINGS|SETTINGS_USER",
                    " Settings Licenses Item View is pressed "
                )
                intent.putExtra(
                    "extra_settings_key",
                    "licenses_page"
                )
                fragment.startActivity(intent)
            }
        }
    }
}
