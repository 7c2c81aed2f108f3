package app.settings

import alarm.audio.ValviRoHelper
import alarm.audio.ValviRoSnoozeController
import android.util.Pair
import app.channel.ValviRoSettings2
import app.config7.AppConfig
import app.dispatch3.DialogClickListener
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.valviro.STWValviRoManager
import dialogs.DialogHelper
import geolocation2.GeoCoderManager
import preferences.PreferenceHelper
import ui.myrules.ItemCallback
import ui.myrules.Span

/**
 * Item callback of a favourite of the IxnoTro favourites grid, told the item's new entry after a
 * tap and the item's view holder ([GeoCoderManager] over the FavoriteItemView, which steps the item
 * back with cycleFavoriteItem(false) or keeps it with cycleFavoriteItem(true)).
 *
 * Kind 7 is the lone-worker favourite (FavoriteListContinuation; the only kind any caller builds):
 * the favourites twin of ValviRoToggleListener's main lone-worker switch, with the favourite item in
 * place of the switch. The pieces built for it stand already: ValviRoStartListener(item) for the
 * start result, DialogClickListener kind 7 (schedule or stop on confirm) and CancelValviRoDialogListener
 * type 0 (restore the duration, step the item back) for the snooze chooser.
 */
class FavoriteSelectedItemCallback(private val fragment: IxnoTroFragment, private val kind: Int) : ItemCallback {

    override fun onResult(span: Span?, geoCoderManager: GeoCoderManager?) {
        if (kind == 7) valviRoChanged(span, geoCoderManager)
    }

    private fun valviRoChanged(span: Span?, item: GeoCoderManager?) {
        val context = fragment.context ?: return
        // The lone-worker favourite lists its "on" entry first (app.ixnotro.FavoriteFeaturesLoader:
        // position 0 while enabled, 1 while disabled), so landing on it means it was switched on.
        val switchedOn = span != null && span.start == R.string.labelSettingValviRoBlockAccessToValviRo
        if (switchedOn) {
            STWLoggerHelper.LOGGER.i(Pair.create("IxnoTroFragment", "valviRoChanged"), "SETTINGS|SETTINGS_USER", "lone worker switched on")
            // As on the settings page: an uncalibrated device with blocked access asks first, and
            // the answer is stored and kept (or stepped back) on the item.
            if (!STWValviRoManager.getInstance().isDeviceCalibrated && fragment.viewModel.uiState.value.isAccessToValviRoBlocked) {
                ValviRoHelper.showStartValviRoDialog(context, context.getString(2132017553)) { isChecked: Any? ->
                    val checked = isChecked as Boolean
                    ValviRoSettings2.setEnabled(checked)
                    item?.cycleFavoriteItem(checked)
                }
                return
            }
            val isPhoneLocked = PreferenceHelper.getPreferences(context).getBoolean(
                "setting_lone_worker_phone_locked", AppConfig.enableEmoji
            )
            ValviRoSettings2.setEnabled(true)
            STWValviRoManager.getInstance().startValviRo(context, true, false, isPhoneLocked, ValviRoStartListener(item))
        } else {
            STWLoggerHelper.LOGGER.i(Pair.create("IxnoTroFragment", "valviRoChanged"), "SETTINGS|SETTINGS_USER", "Show schedule Lone Worker Dialog")
            // Switching off shows a snooze duration chooser preselected from the current one (shown
            // by the helper); the dialog listeners schedule or stop the lone worker, or restore the
            // duration.
            val inactivityDuration = ValviRoSettings2.getInactivityDuration()
            DialogHelper.createSingleChoiceDialog(
                context,
                context.getString(2132017964),
                null,
                ValviRoSnoozeController.getDurationLabels(),
                ValviRoSnoozeController.indexOfDuration(inactivityDuration),
                2132017766,
                2132017763,
                false,
                DialogButtonClickListener(3),
                DialogClickListener(item, context, 7),
                CancelValviRoDialogListener(inactivityDuration, item)
            )
        }
    }
}
