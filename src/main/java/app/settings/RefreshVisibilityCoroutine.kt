/*
 * Applies one lone worker settings state to ValviRoSettingFragment, which runs it for each state
 * it collects. If the organization disallows the feature, the host activity is finished and
 * nothing else changes. Otherwise the secondary switch follows the view model's enabled flag, the
 * toggle listener is reinstalled, and the phone locked row is shown or hidden.
 */
package app.settings

import android.util.Pair
import app.ixnotro.SettingsValviRoUIState
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class RefreshVisibilityCoroutine(
    private val state: SettingsValviRoUIState,
    private val fragment: ValviRoSettingFragment
) {
    fun invokeSuspend() {
        // Because && binds before ||, this closes the screen when protection is disallowed, or
        // when both positive security and detection are disallowed.
        if (!state.isValviRoProtectionAllowed || !state.isPositiveSecurityAllowed && !state.isDradaVoDetectionAllowed) {
            STWLoggerHelper.LOGGER.d(
                Pair.create("SettingValviRoFragment", "refreshValviRoVisibility"),
                "SETTINGS|SETTINGS_USER",
                "Lone worker is not allowed from organization. The Lone worker fragment is dismissed."
            )
            fragment.activity?.finish()
            return
        }
        val isValviRoEnabled = fragment.viewModel.isEnabled()
        STWLoggerHelper.LOGGER.d(
            Pair.create("SettingValviRoFragment", "refreshValviRoVisibility"),
            "SETTINGS|SETTINGS_USER",
            "isValviRoEnabled = $isValviRoEnabled" +
                    " && isAccessBlockedToValviRo= ${state.isAccessBlockedToValviRo}" +
                    " && isDradaVoDetectionAllowed = ${state.isDradaVoDetectionAllowed}"
        )
        fragment.binding.secondarySwitch.isChecked = isValviRoEnabled
        fragment.updateToggleListener()

        if (state.isDradaVoDetectionAllowed && isValviRoEnabled && !state.isAccessBlockedToValviRo) {
            fragment.updatePhoneLockedVisibility(true)
        } else {
            fragment.updatePhoneLockedVisibility(false)
        }
    }
}
