/*
 * Shows the privacy policy settings page. onCreateView inflates the terms layout, takes an
 * optional Uri from the arguments and starts a TextLoadTask built with this fragment. onDestroy
 * asks that task to cancel.
 */
package app.settings

import com.dormeren.smartms.R

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class PrivacyPolicyFragment() : BaseSettingsFragment() {
    var policyTextView: TextView? = null
    var loadingBar: ProgressBar? = null
    var uri: Uri? = null
    var loadTask: TextLoadTask? = null
    override fun getTitleResId(): Int = R.string.settings_privacy_policy
    /**
     * Returns the fixed id 3 and the privacy policy title to the settings base class.
     */
    override fun getFragmentId(): Int = 3
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = View.inflate(activity, R.layout.etc_fragment_settings_tos, null)
        STWLoggerHelper.LOGGER.i(
            Pair.create<String?, String?>("PrivacyPolicyFragment", "onCreateView"),
            "SETTINGS|SETTINGS_USER", " Settings Privacy Policy View is displayed "
        )
        policyTextView = view.findViewById(R.id.fragment_settings_tos_text_view)
        loadingBar = view.findViewById(R.id.fragment_settings_tos_loading_bar)
        val bundle = this.arguments
        // With no arguments bundle, uri stays null. A missing extra_data_uri entry also gives
        // null.
        uri = if (bundle != null) {
            // From API 33 (TIRAMISU), the typed getParcelable overload is used. Older releases
            // fall back to the untyped call, which is deprecated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable("extra_data_uri", Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelable("extra_data_uri")
            }
        } else null
        STWLoggerHelper.LOGGER.i(Pair.create<String?, String?>("PrivacyPolicyFragment", "onCreateView"), "SETTINGS|SETTINGS_USER", " uri = " + uri)
        // A new task is created and started on every onCreateView. The field keeps the latest one,
        // which is the task onDestroy cancels.
        loadTask = TextLoadTask(this, 1)
        loadTask!!.execute()
        return view
    }
    override fun onDestroy() {
        super.onDestroy()
        if (loadTask != null) {
            // Asks the task to cancel with mayInterruptIfRunning set to true.
            loadTask!!.cancel(true)
        }
    }
}
