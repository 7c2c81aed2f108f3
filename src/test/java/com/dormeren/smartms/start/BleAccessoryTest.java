package com.dormeren.smartms.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.dormeren.smartms.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** A BLE accessory, from the accessories settings: the scan (Robolectric's Bluetooth as the radio) lists it, and the one chosen is connected. */
public class BleAccessoryTest extends OnSignInScreen {

    @Test
    public void aBleAccessoryFoundByTheScanIsListedAndConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        BluetoothAdapter radio = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(radio).setEnabled(true);
        List<Activity> trail = DeviceSteps.openSetting(login, R.id.setting_list_accessories);
        AppStart.click(trail.get(trail.size() - 1), R.id.choose_channels);
        AppStart.followStarted(trail);
        Activity ble = trail.get(trail.size() - 1);
        AppStart.tap(ble.findViewById(R.id.mSwSwitch));   // Bluetooth accessories on: the scan starts
        // The radio hears a BLE push-to-talk button advertising.
        BluetoothDevice button = radio.getRemoteDevice("C4:7C:8D:6A:10:2F");
        shadowOf(button).setName("PTT Button 2F");
        shadowOf(button).setType(BluetoothDevice.DEVICE_TYPE_LE);
        for (ScanCallback callback : shadowOf(radio.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(button, null, -60, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));   // the scan's period ends
        android.app.AlertDialog found = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("PTT Button 2F", found.getListView().getAdapter().getItem(0));
        AppStart.tapRow(found.getListView(), 0);
        AppStart.settle();
        // The chosen accessory is being connected: a GATT connection to it is open and the screen says so.
        assertEquals(1, shadowOf(button).getBluetoothGatts().size());
        assertTrue(AppStart.visibleTexts(ble).contains(ble.getString(R.string.appSettings_bleDeviceName_connect_text)));
    }
}
