/*
 * Shows the advanced telephony settings screen, whose controls are a call-forward switch plus a
 * button and a text label that both open the call-forward settings screen. onCreateView inflates
 * the layout, starts observing the state of an AutoAnswerSettingsViewModel through
 * AdvancedTelephonyStateObserver, then binds the lateinit view fields in initViews. Switch changes
 * go to AnonymousCallOutSwitchListener. The button and the label share this fragment's onClick,
 * which starts SettingActivity. System bar padding is applied once the view exists and again on
 * configuration changes.
 */
package app.settings

import com.dormeren.smartms.R

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import app.ixnotro.AutoAnswerSettingsViewModel
import app.util.UiHelpers
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.SettingActivity
import com.dormeren.smartms.ui.view.SwSwitch
import androidx.lifecycle.asLiveData

class AdvancedTelephonyFragment : BaseSettingsFragment(), View.OnClickListener {
    lateinit var container: LinearLayout
    lateinit var callForwardSwitch: SwSwitch
    lateinit var callForwardSettingButton: AppCompatImageView
    lateinit var callForwardSettingTextView: TextView
    lateinit var callForwardLayout: LinearLayout
    override fun getFragmentId() = 18
    override fun getTitleResId() = R.string.advanced_telephony_title
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = View.inflate(
            activity, R.layout.advanced_telephony_settings, null
        )
        STWLoggerHelper.LOGGER.i(
            Pair.create("SettingAdvancedTelephonyFragment", "onCreateView"), "SETTINGS|SETTINGS_USER",
            "Advanced telephony Settings Screen is displayed "
        )
        // The view model is scoped to this fragment. The observer is tied to viewLifecycleOwner,
        // so updates stop when the view is destroyed even if the fragment itself lives on.
        val viewModel = ViewModelProvider(this)[AutoAnswerSettingsViewModel::class.java]
        viewModel.state.asLiveData().observe(viewLifecycleOwner, AdvancedTelephonyStateObserver(this))
        initViews(view)
        return view
    }

    /**
     * Fills the lateinit view fields from the inflated layout and attaches listeners. The button
     * and the label both use this fragment as their click listener, so they lead to the same
     * screen.
     */
    private fun initViews(view: View?) {
        if (view != null) {
            container = view.findViewById(R.id.container)
            callForwardSwitch = view.findViewById(R.id.call_forward_auto_response)
            callForwardSettingButton = view.findViewById(R.id.call_forward_setting_button)
            callForwardSettingTextView = view.findViewById(R.id.call_forward_setting_text_view)
            callForwardLayout = view.findViewById(R.id.call_forward_layout)
        }
        callForwardSwitch.setOnCheckedChangeListener(AnonymousCallOutSwitchListener(this))
        callForwardSettingButton.setOnClickListener(this)
        callForwardSettingTextView.setOnClickListener(this)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val rootView = getView() ?: return
        UiHelpers.applySystemBarPadding(rootView)
    }

    override fun onDestroy() {
        super.onDestroy()
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingAdvancedTelephonyFragment", "onDestroy"),
            "SETTINGS|SETTINGS_USER", "onDestroy"
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // When the activity handles the change itself, the fragment keeps its view, so the padding
        // is applied again. If no view exists yet, nothing is done.
        val view = view ?: return
        UiHelpers.applySystemBarPadding(view)
    }

    override fun onClick(view: View) {
        val intent = Intent(activity, SettingActivity::class.java)
        // The intent is built for every click, but only these two views start it. Both pass the
        // same fragment_key value, so the button and the label open the same screen.
        if (view == callForwardSettingButton || view == callForwardSettingTextView) {
            STWLoggerHelper.LOGGER.i(
                Pair.create("SettingAdvancedTelephonyFragment", "Onclick"),
                "SETTINGS|SETTINGS_USER", "mCallForwardSettingButton is pressed"
            )
            intent.putExtra("fragment_key", "call_forward_settings_fragment")
            startActivity(intent)
        }
    }
}
