package app.actions

import android.view.View
import com.dormeren.smartms.ui.activity.LoginActivity

/**
 * Click listener whose [kind] picks what a click does on [target]. Kind 2 is the sign-in screen's
 * secondary button, shown under an applied configuration (ConfigurationCallback.onSuccess shows the
 * configuration view and back ignores it): it leaves the configuration view for the company id
 * input, where the downloaded-configuration hint is shown, as LoginActivity shows it at start.
 */
class ActionClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            2 -> {
                val activity = target as LoginActivity
                activity.inputContainer.visibility = View.VISIBLE
                activity.configurationContainer?.visibility = View.GONE
                activity.qrcodeLoadingContainer?.visibility = View.GONE
                activity.hintView.visibility = View.VISIBLE
            }
        }
    }
}
