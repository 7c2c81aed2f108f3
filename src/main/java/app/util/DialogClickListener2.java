/*
 * Serves several dialogs through one click listener and chooses the action by kind: 0 cancels the
 * automatic disconnect, 1 connects to the chosen BLE device, 2 saves the contact-selection action,
 * 3 sets the USB accessory SOS action, and any other kind sets the hardware button action. Target
 * and data are cast to the types that the kind expects, so they must match the kind passed in.
 */
package app.util;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Handler;

import app.callbacks.BleScanCallback;
import app.settings.CustomizeAppFragment;
import app.settings.EmergencyAlertType;
import app.settings.HardwareButtonActionClickListener;
import app.settings.UsbAccessoryEmergencyClickListener;
import preferences.PreferenceHelper;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.BleDevice;
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager;
import com.dormeren.smartms.ui.dialog.DialogHintView;

import java.util.List;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {

    public final Object target;
    public final Object data;
    public final int kind;

    /**
     * Builds kind 0, with the handler as data and the queued task as target.
     */
    public DialogClickListener2(Handler handler, BackgroundTask backgroundTask) {
        kind = 0;
        data = handler;
        target = backgroundTask;
    }

    public DialogClickListener2(int kind, Object target, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                DisconnectUtil.dismissDialogAndStopVibrator();
                ((Handler) data).removeCallbacks((Runnable) target);
                break;
            case 1:
                List list = (List) data;
                BluetoothDevice device =
                        ((BleDevice) list.get(which)).getDevice();
                STWBLEManager.getInstance()
                        .connect(((BleScanCallback) target).activity, device);
                break;
            case 2:
                int selectedId = ((DialogHintView) data).getSelectedId();
                CustomizeAppFragment customizeAppFragment = (CustomizeAppFragment) target;
                // The selected id is stored under id_action_on_contact_selection before the
                // fragment refreshes its display from the same value.
                PreferenceHelper.edit(customizeAppFragment.getActivity()).putInt("id_action_on_contact_selection", selectedId);
                customizeAppFragment.updateActionOnContactSelection(selectedId);
                break;
            case 3:
                EmergencyAlertType emergencyAlertType = (EmergencyAlertType) ((List) data).get(which);
                UsbAccessoryEmergencyClickListener listener = (UsbAccessoryEmergencyClickListener) target;
                listener.fragment.setUsbSosButtonAction(emergencyAlertType);
                dialog.dismiss();
                break;
            default:
                EmergencyAlertType emergencyAlertType2 = (EmergencyAlertType) ((List) data).get(which);
                HardwareButtonActionClickListener listener2 = (HardwareButtonActionClickListener) target;
                listener2.fragment.setHardwarButtonAction(emergencyAlertType2);
                dialog.dismiss();
                break;
        }
    }
}
