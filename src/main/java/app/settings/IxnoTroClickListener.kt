/*
 * A single click listener in which the type given at construction picks the action. Type 0 opens
 * ProbeTestActivity, type 1 opens SettingActivity with fragment_key set to account, and any other
 * value starts a local disconnect through STWAccountManager. The disconnect path runs only while
 * the fragment has an activity. It checks connectivity first and shows a short toast instead when
 * offline.
 */
package app.settings

import android.content.Intent
import android.util.Pair
import android.view.View
import android.widget.Toast
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.account.STWAccountManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.probetest.ui.activity.ProbeTestActivity
import com.dormeren.smartms.ui.activity.SettingActivity
import app.network.NetworkSettingsHelper
import app.util.ConferenceDisconnectCallback

class IxnoTroClickListener(val fragment: IxnoTroFragment, private val type: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // Types other than 0 and 1, for example 2 or 5, all take the disconnect path.
        when (type) {
            0 -> fragment.startActivity(Intent(fragment.context, ProbeTestActivity::class.java))

            1 -> {
                val intent = Intent(fragment.activity, SettingActivity::class.java)
                intent.putExtra(
                    "fragment_key",
                    "account"
                )
                fragment.startActivity(intent)
            }

            else -> fragment.activity?.let { activity ->
                val isConnected = NetworkSettingsHelper.isConnected(activity)
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "AccountUtil",
                        "doLocalLogout"
                    ), "APPLICATION",
                    "isNetworkAvailable = $isConnected"
                )

                // When offline nothing is disconnected; the user only sees the toast and can click
                // again once connected.
                if (!isConnected) {
                    Toast.makeText(
                        activity,
                        R.string.err_network_action_not_available,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create(
                            "AccountUtil",
                            "doLocalLogout"
                        ), "SETTINGS",
                        "do Local Logout"
                    )
                    // The disconnect call gets MainApplication.context, while the activity is
                    // handed only to ConferenceDisconnectCallback.
                    STWAccountManager.getInstance()
                        .localDisconnect(
                            MainApplication.context,
                            ConferenceDisconnectCallback(activity)
                        )
                }
            }

        }


    }
}
