/*
 * Routes clicks from the accessories settings screen to SettingAccessoriesFragment, with the
 * branch fixed by actionId when the listener is built. One branch builds a single-choice dialog
 * for the main side of channel division and preselects the side reported by the call manager.
 * Another branch opens BLEWirelessAccessoriesActivity. A third starts a USB device list load whose
 * result goes to AccessoriesCallback with action 2. The remaining branches forward a number from 1
 * to 6 to setChannelFragmentForActuatorButtons. Open dialogs are kept on the fragment, so a later
 * click can find them and avoid stacking another.
 */
package app.settings

import android.content.Intent
import android.util.Pair
import android.view.View
import app.callbacks.GenericDialogClickListener
import de.UsbDeviceListLoader
import com.dormeren.smartms.lib.actuator.api.USBDevice
import dialogs.DialogHelper
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.call.STWCallManager
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.ui.activity.BLEWirelessAccessoriesActivity
import app.settings.ButtonSide as MainSide
import kotlinx.coroutines.launch

class AccessoriesClickListener(val fragment: SettingAccessoriesFragment, val actionId: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (actionId) {
            0 -> {
                val logger = STWLoggerHelper.LOGGER
                logger.i(Pair.create("SettingAccessoriesFragment", "initEvent"), "SETTINGS|SETTINGS_USER",
                    "button to choose the main side is clicked")
                // The list order, left then right, is the order of the dialog items, and the same
                // list goes to SingleChoiceClickListener, so its indices line up with the items.
                val sides = ArrayList<MainSide>()
                var selectedSide = MainSide.LEFT_SIDE
                sides.add(selectedSide)
                val rightSide = MainSide.RIGHT_SIDE
                sides.add(rightSide)
                val mainSideAction = STWCallManager.getInstance().getMainSideForChannelDivisionFeature(fragment.activity)
                logger.d(Pair.create("SettingAccessoriesFragment", "getMainSideActionEnum"),
                    "SETTINGS|SETTINGS_APPLICATION", "buttonAction = $mainSideAction")
                // Action values 3 and 5 keep the left side selected
                if (3 != mainSideAction && 5 != mainSideAction) {
                    selectedSide = rightSide
                }
                val labels = arrayOfNulls<String>(sides.size)
                // Both candidate sides are always in the list, so the loop always finds
                // selectedSide. For example, an action of 3 leaves LEFT_SIDE and gives index 0,
                // while an action of 4 selects RIGHT_SIDE and gives index 1.
                var selectedIndex = -1
                for (index in sides.indices) {
                    val side = sides[index]
                    val context = fragment.context!!
                    labels[index] = context.getString(side.labelResId)
                    if (sides[index] == selectedSide) {
                        selectedIndex = index
                    }
                }
                val items = ArrayList(labels.asList())
                val currentDialog = fragment.mainSideDialog
                // Any main-side dialog that is still showing is dismissed and cleared before the
                // new one is created, so at most one is on screen.
                if (currentDialog != null && currentDialog.isShowing) {
                    fragment.mainSideDialog!!.dismiss()
                    fragment.mainSideDialog = null
                }
                // The new dialog is stored on the fragment so the next click can dismiss it; it
                // preselects selectedIndex and uses the save and cancel labels.
                fragment.mainSideDialog = DialogHelper.showSingleChoiceDialog(fragment.requireActivity(), fragment.activity!!.getString(2132018964), null,
                    items, selectedIndex, R.string.dataset_save, R.string.general_button_label_cancel, true,
                    GenericDialogClickListener(fragment, 4), SingleChoiceClickListener(fragment, sides), CancelChoiceListener(fragment))
            }
            1 -> fragment.startActivity(Intent(fragment.activity, BLEWirelessAccessoriesActivity::class.java))
            2 -> {
                val usbDeviceDialog = fragment.usbDeviceDialog
                // A load starts only when no USB device dialog exists or the existing one is
                // hidden; the loaded list goes to AccessoriesCallback with action 2.
                if (usbDeviceDialog == null || !usbDeviceDialog.isShowing) {
                    val context = fragment.requireContext()
                    val onUsbDevicesLoaded = AccessoriesCallback(fragment, 2)
                    MainApplication.mMainApplicationCoroutineScope.launch { UsbDeviceListLoader(context, onUsbDevicesLoaded as (List<USBDevice>?) -> Unit).load() }
                }
            }
            // Actions 3 to 7 pass 1 to 5, and any other actionId passes 6.
            3 -> fragment.setChannelFragmentForActuatorButtons(1)
            4 -> fragment.setChannelFragmentForActuatorButtons(2)
            5 -> fragment.setChannelFragmentForActuatorButtons(3)
            6 -> fragment.setChannelFragmentForActuatorButtons(4)
            7 -> fragment.setChannelFragmentForActuatorButtons(5)
            else -> fragment.setChannelFragmentForActuatorButtons(6)
        }
    }
}
