/*
 * Handles clicks on the three buttons of the auto-response screen, each of which starts
 * SettingActivity with a different fragment_key. The mode given at construction picks the key and
 * the log message. The owning fragment supplies the host activity as context and starts the
 * intent.
 */
package app.settings

import android.content.Intent
import android.util.Pair
import android.view.View
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.SettingActivity

// mode selects which auto-response settings screen is opened
class AutoResponseClickListener(
    val fragment: AutoResponseFragment,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Mode 0 opens ptt_autoresponse_fragment and 1 opens call_autoresponse_fragment. Mode 2,
        // and any other value, falls to the else branch and opens
        // conference_call_autoresponse_fragment.
        when (mode) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingAutoAnswerKt", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    " mPTTAutoResponseBtn is pressed : "
                )
                // fragment.activity is read at click time, and the intent is started through the
                // fragment rather than through the activity.
                val intent = Intent(fragment.activity, SettingActivity::class.java)
                intent.putExtra(
                    "fragment_key",
                    "ptt_autoresponse_fragment"
                )
                fragment.startActivity(intent)
            }

            1 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingAutoAnswerKt", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    " mCallResponseBtn is pressed : "
                )
                val intent = Intent(fragment.activity, SettingActivity::class.java)
                intent.putExtra(
                    "fragment_key",
                    "call_autoresponse_fragment"
                )
                fragment.startActivity(intent)
            }

            else -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("SettingAutoAnswerKt", "onClick"),
                    "SETTINGS|SETTINGS_USER",
                    " mConferenceCallAutoResponse is pressed : "
                )
                val intent = Intent(fragment.activity, SettingActivity::class.java)
                intent.putExtra(
                    "fragment_key",
                    "conference_call_autoresponse_fragment"
                )
                fragment.startActivity(intent)
            }
        }
    }
}
