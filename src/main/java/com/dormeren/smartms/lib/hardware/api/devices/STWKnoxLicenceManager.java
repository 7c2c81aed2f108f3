/*
 * Wraps Samsung Knox licence activation, deactivation and restricted-network package queries
 * behind a lazily created facade, keeping the shared state on the KnoxLicenceManager singleton.
 * registerForKnoxLicenceChanges must run first: it stores the IKnoxLicenceCallback that activation
 * and deactivation ask for the licence key, and it registers a receiver on the shared manager.
 * Activation and deactivation pass that key and the app's package name to
 * KnoxEnterpriseLicenseManager and park the update callback on the shared manager. Unregistering
 * clears the callback and receiver, so later activation or deactivation finds no key and returns
 * false. Admin requests and hardware-button status are delegated to KnoxLicenceManager.
 */
package com.dormeren.smartms.lib.hardware.api.devices;

import pellanor.KnoxLicenceManager;

import app.util.DeviceCompatibility;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.dormeren.smartms.lib.hardware.logger.Logger;
import com.dormeren.smartms.lib.template.receiver.BaseReceiver;

import java.util.List;

import bluetooth.KeyEventReceiver;

public class STWKnoxLicenceManager
{
    private static final String CLASS_NAME = "STWKnoxLicenceManager";
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static STWKnoxLicenceManager mInstance;

    /**
     * Returns true only when activateLicense was called without throwing, so true means the
     * request was issued. A missing key or a thrown exception returns false.
     */
    public boolean activateKnoxLicense(Context context, IKnoxLicenceUpdateCallback updateCallback)
    {
        KnoxLicenceManager manager = KnoxLicenceManager.getInstance();
        Logger.info("KnoxLicenceManager", "activateKnoxLicense, process is started");
        KnoxEnterpriseLicenseManager licenseManager = KnoxEnterpriseLicenseManager.getInstance(context);
        // The key comes from the callback stored by registerForKnoxLicenceChanges; without that
        // registration the key is null and nothing is activated.
        IKnoxLicenceCallback licenceCallback = (IKnoxLicenceCallback) manager.callback;
        String licenceKey;
        if (licenceCallback != null)
        {
            licenceKey = licenceCallback.knoxLicenceKey();
        }
        else
        {
            licenceKey = null;
        }
        IKnoxLicenceCallback networkCallback = (IKnoxLicenceCallback) manager.callback;
        boolean activated = false;
        // The restricted-network flag is copied to the shared manager before the key check, so it
        // is updated even when activation is skipped; with no callback it becomes false.
        manager.restrictedNetwork = networkCallback != null ? networkCallback.isForRestrictedNetwork() : false;
        // A null or empty key skips the Knox call and leads to a false return.
        if (licenceKey != null && !TextUtils.isEmpty(licenceKey))
        {
            try
            {
                licenseManager.activateLicense(licenceKey, context.getPackageName());
                // The update callback is stored only after activateLicense returns normally, so a
                // failed call leaves any previous update callback in place.
                manager.licenceUpdateCallback = updateCallback;
                Logger.info("KnoxLicenceManager", "activateKnoxLicense, for package name = " + context.getPackageName());
                activated = true;
            }
            catch (Exception e)
            {
                Logger.error("KnoxLicenceManager", "activateKnoxLicense, error while activating Knox license", e);
            }
        }
        else
        {
            Logger.error("KnoxLicenceManager", "activateKnoxLicense, licenceKey is null ");
        }
        return activated;
    }

    /**
     * Mirrors activateKnoxLicense, but everything is gated on
     * DeviceCompatibility.isSamsungFlagged; when that is false the method returns false without
     * touching Knox or the stored callback.
     */
    public boolean deactivateKnoxLicense(Context context, IKnoxLicenceUpdateCallback updateCallback)
    {
        boolean deactivated = false;
        if (DeviceCompatibility.isSamsungFlagged())
        {
            KnoxLicenceManager manager = KnoxLicenceManager.getInstance();
            Logger.info("KnoxLicenceManager", "deactivateKnoxLicense, process is started");
            KnoxEnterpriseLicenseManager licenseManager = KnoxEnterpriseLicenseManager.getInstance(context);
            IKnoxLicenceCallback licenceCallback = (IKnoxLicenceCallback) manager.callback;
            String licenceKey;
            if (licenceCallback != null)
            {
                licenceKey = licenceCallback.knoxLicenceKey();
            }
            else
            {
                licenceKey = null;
            }
            // As in activation, a null or empty key from the registered callback skips the call
            // and returns false.
            if (licenceKey != null && !TextUtils.isEmpty(licenceKey))
            {
                try
                {
                    licenseManager.deActivateLicense(licenceKey, context.getPackageName());
                    // Stored only after deActivateLicense returns without throwing.
                    manager.licenceUpdateCallback = updateCallback;
                    Logger.info("KnoxLicenceManager",
                            "deactivateKnoxLicense, for package name = " + context.getPackageName());
                    deactivated = true;
                }
                catch (Exception e)
                {
                    Logger.error("KnoxLicenceManager", "deactivateKnoxLicense, error while deactivating Knox license ", e);
                }
            }
            else
            {
                Logger.error("KnoxLicenceManager", "deactivateKnoxLicense, licenceKey is null ");
            }
        }
        return deactivated;
    }

    /**
     * Only logs each package allowed on restricted networks; nothing is returned or stored.
     */
    public void getPackagesAllowedOnRestrictedNetworks(Context context)
    {
        // makes sure the licence manager singleton exists
        KnoxLicenceManager.getInstance();
        try
        {
            // NoSuchMethodError is caught alongside SecurityException so that a Knox runtime
            // without this method, or a missing permission, produces a log line instead of a
            // crash.
            List<String> packagesAllowedOnRestrictedNetworks = EnterpriseDeviceManager.getInstance(context)
                    .getKPCCManager().getPackagesAllowedOnRestrictedNetworks();
            if (packagesAllowedOnRestrictedNetworks != null && !packagesAllowedOnRestrictedNetworks.isEmpty())
            {
                for (String allowedPackage : packagesAllowedOnRestrictedNetworks)
                {
                    Logger.debug("KnoxLicenceManager", "getPackagesAllowedOnRestrictedNetworks = " + allowedPackage);
                }
            }
        }
        catch (SecurityException | NoSuchMethodError e)
        {
            Logger.error("KnoxLicenceManager", "setPackageOnRestrictedNetworks Exception,  " + e);
        }
    }

    /**
     * Returns true only when the Knox list is non-empty and contains packageName. A null or empty
     * list, an unlisted package, or either caught error yields false.
     */
    public boolean isAppAllowedOnRestrictedNetwork(Context context, String packageName)
    {
        // makes sure the licence manager singleton exists
        KnoxLicenceManager.getInstance();
        boolean allowed = false;
        try
        {
            List<String> packagesAllowedOnRestrictedNetworks = EnterpriseDeviceManager.getInstance(context)
                    .getKPCCManager().getPackagesAllowedOnRestrictedNetworks();
            // Example: a list of two packages that includes packageName gives true; an empty list
            // gives false before contains is checked.
            if (packagesAllowedOnRestrictedNetworks != null && !packagesAllowedOnRestrictedNetworks.isEmpty()
                    && packagesAllowedOnRestrictedNetworks.contains(packageName))
            {
                allowed = true;
            }
        }
        catch (SecurityException | NoSuchMethodError e)
        {
            Logger.error("KnoxLicenceManager", "getPackagesAllowedOnRestrictedNetworks Exception,  " + e);
        }
        return allowed;
    }

    /**
     * Always returns true. The callback replaces any earlier one on the shared manager and is the
     * source of the key for later activation and deactivation.
     */
    public boolean registerForKnoxLicenceChanges(Context context, IKnoxLicenceCallback callback)
    {
        KnoxLicenceManager manager = KnoxLicenceManager.getInstance();
        manager.callback = callback;
        Logger.info("KnoxLicenceManager", "registerForKnoxLicenceChanges");
        // The receiver is kept on the shared manager so unregisterFromKnoxLicenceChanges can find
        // and unregister it.
        BaseReceiver receiver = new KeyEventReceiver(1);
        manager.licenceReceiver = receiver;
        receiver.registerReceiver(context, true);
        return true;
    }

    public void unregisterFromKnoxLicenceChanges(Context context)
    {
        KnoxLicenceManager manager = KnoxLicenceManager.getInstance();
        // Clearing the callback first means activation and deactivation fail with a null key until
        // the next registration.
        manager.callback = null;
        BaseReceiver receiver = (KeyEventReceiver) manager.licenceReceiver;
        // With no stored receiver, only the callback is cleared.
        if (receiver != null)
        {
            receiver.unregisterReceiver(context);
            manager.licenceReceiver = null;
        }
    }

    private STWKnoxLicenceManager()
    {
    }

    /**
     * Lazily creates the single facade instance on first call.
     */
    public static STWKnoxLicenceManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new STWKnoxLicenceManager();
        }

        return mInstance;
    }

    /**
     * @param context
     */
    @Deprecated
    public void enableHardwareButtonsIfNeeded(Activity context)
    {
        // Always passes false as the requested state; enableKnoxFeature lets the caller choose it.
        KnoxLicenceManager.getInstance().requestAdminIfNeeded(context, false);
    }

    /**
     * @param currentActivity : the activity instance.
     * @param state : true to enable the knox feature, false to disable it.
     */

    public void enableKnoxFeature(Activity currentActivity, boolean state) {
        // Forwards the caller's state to the same admin request that enableHardwareButtonsIfNeeded
        // uses with false.
        KnoxLicenceManager.getInstance().requestAdminIfNeeded(currentActivity, state);
    }

    /**
     * Reports the state held by the shared KnoxLicenceManager.
     */
    public boolean isHardwareButtonsEnabled()
    {
        return KnoxLicenceManager.getInstance().isHardwareButtonsEnabled();
    }

}
