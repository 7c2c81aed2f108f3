package com.dormeren.smartms.lib.hardware.api.bluetooth.ble.device;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.contract.BleDeviceHandler;
import com.dormeren.smartms.lib.hardware.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import bluetooth.BleManager;

/**
 * This class define all the compatibility process to get all possible filter of device
 */
public class CompatibilityDevice {

    private final static String CLASS_NAME = "CompatibilityDevice";


    /**
     * This method initialize all compatibility Bluetooth accessories .
     */
    public static void initializeSupportedAccessoriesName() {
        // First insert the PrymeBTPTT
        String transducerName = new PrymeBTPTT().getAccessoriesName();
        // Only handlers with a non-empty name are registered by name, so a handler whose name is
        // null, such as BluCOMMPTT, is skipped.
        if (transducerName != null && !transducerName.isEmpty()) {
            // Each call creates a new handler object instead of using getInstance, so the
            // registered handler is not the singleton.
            BleManager.getInstance().addAccessoryHandler(transducerName, new PrymeBTPTT());
        }

        // Second insert the CeoTronics
        transducerName = new CeoTronics().getAccessoriesName();
        if (transducerName != null && !transducerName.isEmpty()) {
            BleManager.getInstance().addAccessoryHandler(transducerName, new CeoTronics());
        }
    }

        /**
         * This method get all accessories name defined.
         *
         * @return all accessories name.
         */
    public static String[] getAllCompatibilityAccessoriesName() {
        // The handlers are filled lazily the first time the map is empty; they are never refilled
        // while it still holds entries.
        if (BleManager.getInstance().accessoryHandlers.isEmpty()) {
            initializeSupportedAccessoriesName();
        }

        return getAllAccessoriesName(BleManager.getInstance().accessoryHandlers);

    }

    /**
     * This method initialize all compatibility uuid services.
     */
    public static void initializeSupportedUUIDService() {
        // First insert the AinaVoiceResponder service uuid
        UUID uuid = new AinaVoiceResponder().getServiceUUID();
        // Each handler is keyed by its service UUID, so two handlers with the same service UUID
        // leave only the one added last.
        BleManager.getInstance().addServiceHandler(uuid, new AinaVoiceResponder());

        // Second insert the BLU COMM service uuid
        uuid = new BluCOMMPTT().getServiceUUID();
        BleManager.getInstance().addServiceHandler(uuid, new BluCOMMPTT());

        // Third insert the PrymeBTPTT service uuid
        uuid = new PrymeBTPTT().getServiceUUID();
        BleManager.getInstance().addServiceHandler(uuid, new PrymeBTPTT());

        // Then insert the CeoTronics service uuid
        uuid = new CeoTronics().getServiceUUID();
        BleManager.getInstance().addServiceHandler(uuid, new CeoTronics());

        // Then insert the XComm service uuid
        uuid = XComm.INSTANCE.getServiceUUID();
        // XComm and the following handlers are registered as their shared INSTANCE objects, while
        // the ones above are newly created.
        BleManager.getInstance().addServiceHandler(uuid, XComm.INSTANCE);

        // Then insert the TPL service uuid
        uuid = TPL.INSTANCE.getServiceUUID();
        BleManager.getInstance().addServiceHandler(uuid, TPL.INSTANCE);

        // Then insert the XVIBES service uuid
        uuid = XVibes.INSTANCE.getServiceUUID();
        BleManager.getInstance().addServiceHandler(uuid, XVibes.INSTANCE);

        // Then insert the XCOMMAND service uuid
        uuid = XCommand.INSTANCE.getServiceUUID();
        BleManager.getInstance().addServiceHandler(uuid, XCommand.INSTANCE);


    }


    /**
     * This method get all accessories name defined.
     *
     * @return all accessories name.
     */
    private static String[] getAllAccessoriesName(HashMap<String, BleDeviceHandler> domaines) {
        List<String> modules = new ArrayList<String>();
        Set<String> keys = domaines.keySet();
        // HashMap key order is not the insertion order, so the returned array has no guaranteed
        // order.
        for (String key : keys) {
            Logger.debug(CLASS_NAME, key);
            modules.add(key);
        }
        return modules.toArray(new String[modules.size()]);
    }


    /**
     * This method get all services UUID defined.
     *
     * @return all services UUID.
     */
    public static UUID[] getAllCompatibilityUUIService() {
        if (BleManager.getInstance().serviceHandlers.isEmpty()) {
            initializeSupportedUUIDService();
        }

        return getAllServicesUUID(BleManager.getInstance().serviceHandlers);

    }


    /**
     * This method get all services UUID defined.
     *
     * @return all services UUID.
     */
    private static UUID[] getAllServicesUUID(HashMap<UUID, BleDeviceHandler> domaines) {
        List<UUID> modules = new ArrayList<UUID>();
        Set<UUID> keys = domaines.keySet();
        for (UUID key : keys) {
            Logger.debug(CLASS_NAME, key.toString());
            modules.add(key);
        }
        return modules.toArray(new UUID[modules.size()]);
    }


    /**
     * This method check if the input bluetooth device is compatible or not.
     *
     * @param uuid is the characteristic uuid
     * @return the matching device handler if compatible otherwise null.
     */
    public static BleDeviceHandler isCompatible(UUID uuid) {
        // A null UUID returns null before the service map is built.
        if (uuid == null) {
            return null;
        }
        Logger.debug(CLASS_NAME, " uuid = " + uuid);

        if (BleManager.getInstance().serviceHandlers.isEmpty()) {
            initializeSupportedUUIDService();
        }


        // The lookup compares the characteristic UUID, not the service UUID the map is keyed by,
        // so each entry is checked in turn. The first match in HashMap order is returned.
        for (Map.Entry<UUID, BleDeviceHandler> entry : ((Map<UUID, BleDeviceHandler>) BleManager.getInstance().serviceHandlers).entrySet()) {
            BleDeviceHandler deviceHandler = entry.getValue();
            if (deviceHandler != null) {
                if (uuid.equals(deviceHandler.getCharacteristicsUUID())) {
                    return deviceHandler;
                }
            }
        }

        return null;
    }


    /**
     * This method is used to get the compatible filter.
     *
     * @param servicesUUID the list of service uuid
     * @param accessoriesName the list of accessories name
     * @return the list of scan filters, or null if there is none.
     */
    public static List<ScanFilter> getCompatibilityScanFilter(UUID[] servicesUUID, String[] accessoriesName) {
        // The list is created only when a filter may be added, so with no UUIDs and no names the
        // caller gets null instead of an empty list.
        List<ScanFilter> mScanFilters = null;
        // servicesUUID must not be null; the length check throws on null, while accessoriesName is
        // checked for null.
        if (servicesUUID.length != 0) {
            for (UUID uuid : servicesUUID) {
            /* Create your filter here. You can consider using data manufacturer*/
                if (mScanFilters == null) {
                    mScanFilters = new ArrayList<>();
                }
                mScanFilters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        if (accessoriesName != null && accessoriesName.length > 0) {

            for (String accessory : accessoriesName) {
                      /* Create your filter here. You can consider using data manufacturer*/
                if (mScanFilters == null) {
                    // The list is created before the name is checked, so an array of only empty
                    // names gives an empty list instead of null.
                    mScanFilters = new ArrayList<>();
                }
                if (accessory != null && !accessory.isEmpty()) {
                    mScanFilters.add(new ScanFilter.Builder().setDeviceName(accessory).build());
                }
            }

        }
        return mScanFilters;
    }

}
