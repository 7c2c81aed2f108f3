/*
 * Opens the terms of use page from the wizard, building the intent through IntentUtil with the
 * page key and two title strings.
 */
package app.callbacks

import android.content.ActivityNotFoundException
import android.util.Pair
import android.view.View
import android.widget.Toast
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.WizardActivity
import app.pagetab.OnClickHandler
import app.util.IntentUtil as IntentUtil3

/**
 * Opens the terms of use page from [WizardActivity].
 */
class TermsOfUseClickListener(val activity: WizardActivity) : OnClickHandler() {

    override fun onDebouncedClick(v: View) {
        val target = activity
        try {
            // A null intent starts nothing. When no app can handle the intent, the user gets a
            // short toast and a warning is logged instead of the exception escaping.
            IntentUtil3.createTermsIntent(target, "terms_of_use_page", R.string.welcome_title, R.string.terms_title)
                ?.let { target.startActivity(it) }
        } catch (e: ActivityNotFoundException) {
            val message = target.resources.getString(R.string.error_unkown_tap_to_retry)
            Toast.makeText(target.applicationContext, message, Toast.LENGTH_SHORT).show()
            STWLoggerHelper.LOGGER.w(Pair.create("WizardActivity", "onClick"), "AUTHENTICATION", "no activity found to open Privacy policy or Terms of use URL")
        }
    }
}
