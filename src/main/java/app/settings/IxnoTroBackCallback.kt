/*
 * Back-press handler that, once enabled, logs the press and turns off edit mode on the fragment's
 * settings option list. It is created disabled, so it receives back presses only after its owner
 * enables it.
 */
package app.settings

import android.util.Pair
import androidx.activity.OnBackPressedCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

class IxnoTroBackCallback(val ixnoTroFragment: IxnoTroFragment) :
    OnBackPressedCallback(false) {

    override fun handleOnBackPressed() {
        // Handle the back button event
        STWLoggerHelper.LOGGER.i(
            Pair.create("IxnoTroFragment", "handleOnBackPressed"),
            "SETTINGS|SETTINGS_USER",
            " handle back button press ")
        // isEnabled is never reset here, so the callback keeps intercepting back presses until its
        // owner disables it.
        ixnoTroFragment.binding.run {
                ixnoTroSettingOptionsList.setEditMode(false)
        }
    }
}
