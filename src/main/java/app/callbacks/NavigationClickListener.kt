/*
 * Routes a click to one of two screens. For the wizard activity it ends the setup and opens the
 * main activity, and for any other kind it opens the operational status screen from a
 * BaseFragment. Only kind decides the branch, and target must be of the matching type or the cast
 * throws.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import com.dormeren.smartms.ui.activity.MainActivity
import com.dormeren.smartms.ui.activity.OperationalStatusActivity
import com.dormeren.smartms.ui.activity.WizardActivity
import app.pagetab.OnClickHandler
import preferences.PreferenceHelper
import app.settings.BaseFragment

/**
 * Click handler shared by [WizardActivity] and [BaseFragment]; [kind] tells which one
 * [target] is.
 */
class NavigationClickListener(val target: Any, val kind: Int) : OnClickHandler() {

    override fun onDebouncedClick(v: View) {
        when (kind) {
            KIND_WIZARD_ACTIVITY -> {
                val activity = target as WizardActivity
                // Only guests finish the setup and store the terms checkbox state; other users
                // just leave the wizard.
                if (activity.isGuest) {
                    activity.finishWizardSetup()
                    val isTermsOfUseAccepted = (activity.binding.checkBox as AppCompatCheckBox).isChecked
                    PreferenceHelper.getStrategy(activity)
                        .putBoolean("is_terms_of_use_accepted", isTermsOfUseAccepted)
                }
                // finish only schedules the close, so the activity can still start MainActivity
                // right afterwards.
                activity.finish()
                val intent = Intent(activity, MainActivity::class.java)
                intent.addFlags(67108864)
                activity.startActivity(intent)
                return
            }

            else -> {
                val fragment = target as BaseFragment
                val intent = Intent(fragment.context, OperationalStatusActivity::class.java)
                // Brings an existing status screen forward instead of stacking a new one. The !!
                // throws if the fragment is no longer attached to an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                fragment.activity!!.startActivity(intent)
                return
            }
        }
    }

    companion object {
        const val KIND_WIZARD_ACTIVITY = 0
    }
}
