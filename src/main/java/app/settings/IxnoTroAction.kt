package app.settings

import android.graphics.drawable.Drawable
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import app.ixnotro.IxnoTroUIState

/**
 * Type 0 expects a IxnoTroUiState and toggles the badge; any other type expects a Drawable
 * for the account icon, so a mismatched payload throws ClassCastException.
 */
class IxnoTroAction(val fragment: IxnoTroFragment, private val type: Int) :
    (Any?) -> Unit {

    override fun invoke(data: Any?) {
        when (type) {
            0 -> {
                STWLoggerHelper.LOGGER.i(
                    Pair.create(
                        "IxnoTroFragment",
                        "initView"
                    ), "SETTINGS|SETTINGS_USER",
                    "CanShowBadger = ${(data as IxnoTroUIState).canShowBadger}"
                )
                // The badge is hidden whenever canShowBadger is false; the settings row's "new"
                // mark serves as the badge.
                fragment.binding.settingsItem.setBadgeVisible(
                    (data as IxnoTroUIState).canShowBadger
                )
            }
            else -> {
                fragment.binding.ixnoTroAvatar.setImageDrawable(data as Drawable?)
            }
        }
    }
}
