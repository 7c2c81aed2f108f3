package com.galmerio.mdm;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the AIDL interface of the Galmerio device's "mdm_policy" system service (device
 * vendor SDK, served by no registry): the calls MdmPolicyManager makes. Only a service in the same
 * process is reached; the vendor's binder proxy is not part of this stand-in.
 */
public interface IMdmPolicyManager extends IInterface {

    int addNetworkConfig(ComponentName arg0, int arg1, KCWifiConfiguration arg2) throws RemoteException;
    boolean createVpnProfile(ComponentName arg0, VpnProfile arg1, int arg2) throws RemoteException;
    boolean installPackage(ComponentName arg0, Uri arg1, PackageInstallObserver arg2, int arg3, String arg4, int arg5) throws RemoteException;
    boolean uninstallPackage(ComponentName arg0, String arg1, PackageDeleteObserver arg2, boolean arg3, int arg4) throws RemoteException;
    void addSsidToWhitelist(ComponentName arg0, int arg1, List<String> arg2) throws RemoteException;
    boolean allowInstallation(ComponentName arg0, int arg1, int arg2, int arg3) throws RemoteException;
    List<CCModePrecondition> checkCCModePreconditions(ComponentName arg0, int arg1) throws RemoteException;
    void clearAllowedIncomingNumber(ComponentName arg0, int arg1) throws RemoteException;
    void clearAllowedOutgoingNumber(ComponentName arg0, int arg1) throws RemoteException;
    void clearBluetoothCod(ComponentName arg0, int arg1) throws RemoteException;
    void clearUnremovablePackages(ComponentName arg0, int arg1) throws RemoteException;
    boolean doFactoryDataReset(ComponentName arg0, boolean arg1) throws RemoteException;
    boolean doSystemSoftwareUpdate(ComponentName arg0, int arg1) throws RemoteException;
    boolean emergencyCall(ComponentName arg0, String arg1) throws RemoteException;
    int getAlertNotifications(ComponentName arg0, int arg1) throws RemoteException;
    boolean getApplicationEnabledSetting(ComponentName arg0, String arg1, int arg2) throws RemoteException;
    String getAssignedPttIntentName(ComponentName arg0, int arg1) throws RemoteException;
    String getAssignedPttPackageName(ComponentName arg0, int arg1) throws RemoteException;
    long getBluetoothCod(int arg0) throws RemoteException;
    int getBluetoothRestricted(ComponentName arg0, int arg1) throws RemoteException;
    int getCaptureRestricted(ComponentName arg0, int arg1) throws RemoteException;
    int getCellularRestricted(ComponentName arg0, int arg1) throws RemoteException;
    String[] getEmergencyCallNumbers(ComponentName arg0) throws RemoteException;
    int getFeatureForceEnable(ComponentName arg0, int arg1) throws RemoteException;
    int getFeatureRestricted(ComponentName arg0, int arg1) throws RemoteException;
    int getHomeScreenRotationEnable(ComponentName arg0, int arg1) throws RemoteException;
    int getIncorrectAuthForWipe(ComponentName arg0, int arg1) throws RemoteException;
    String[] getInstalledCertificates(ComponentName arg0, int arg1, String arg2) throws RemoteException;
    int getLocationRequired(ComponentName arg0, int arg1) throws RemoteException;
    int getLocationRestricted(ComponentName arg0, int arg1) throws RemoteException;
    int getMdmKeyRestricted(ComponentName arg0, int arg1) throws RemoteException;
    int getMdmSetLauncherStatus(ComponentName arg0, int arg1) throws RemoteException;
    int getMdmUsbRestricted(ComponentName arg0, int arg1) throws RemoteException;
    int getMdmWifiRestricted(ComponentName arg0, int arg1) throws RemoteException;
    boolean getMdmWifiWhitelistEnabled(ComponentName arg0, int arg1) throws RemoteException;
    int getNativeAppRestricted(ComponentName arg0, int arg1) throws RemoteException;
    int getNetworkFunctions(ComponentName arg0, int arg1) throws RemoteException;
    int getPasswordHistoryLength(ComponentName arg0, int arg1) throws RemoteException;
    int getPasswordQuality(ComponentName arg0, int arg1) throws RemoteException;
    int getPhoneCallRestricted(ComponentName arg0, int arg1) throws RemoteException;
    int getSdcardRestricted(ComponentName arg0, int arg1) throws RemoteException;
    int getStorageEncryption(ComponentName arg0, int arg1) throws RemoteException;
    boolean getUnknownSourceEnabledSetting(ComponentName arg0, int arg1) throws RemoteException;
    int getVersion() throws RemoteException;
    List<String> getVpnNames(ComponentName arg0, int arg1) throws RemoteException;
    boolean hasAllowedIncomingNumber(ComponentName arg0, String arg1, int arg2) throws RemoteException;
    boolean hasAllowedOutgoingNumber(ComponentName arg0, String arg1, int arg2) throws RemoteException;
    boolean hasUnremovablePackage(ComponentName arg0, String arg1, int arg2) throws RemoteException;
    boolean installCertificate(ComponentName arg0, int arg1, String arg2, byte[] arg3, String arg4, String arg5, int arg6) throws RemoteException;
    boolean isCCModeEnabled(ComponentName arg0, int arg1) throws RemoteException;
    boolean isWhitelistedSsid(ComponentName arg0, int arg1, String arg2) throws RemoteException;
    boolean isWifiApEnabled(ComponentName arg0, int arg1) throws RemoteException;
    boolean lockNow(ComponentName arg0, int arg1) throws RemoteException;
    boolean releaseLauncherApp(ComponentName arg0, int arg1) throws RemoteException;
    boolean removeEnterpriseApps(ComponentName arg0, int arg1) throws RemoteException;
    boolean removeMailAccount(ComponentName arg0, String arg1, String arg2) throws RemoteException;
    void removeSsidFromWhitelist(ComponentName arg0, int arg1, List<String> arg2) throws RemoteException;
    boolean removeVpnProfile(ComponentName arg0, String arg1, int arg2) throws RemoteException;
    boolean setAlertNotifications(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    void setAllowedIncomingNumber(ComponentName arg0, String arg1, int arg2) throws RemoteException;
    void setAllowedOutgoingNumber(ComponentName arg0, String arg1, int arg2) throws RemoteException;
    boolean setApplicationEnabledSetting(ComponentName arg0, String arg1, boolean arg2, int arg3) throws RemoteException;
    boolean setAssignePttApp(ComponentName arg0, String arg1, String arg2, int arg3) throws RemoteException;
    void setBluetoothCod(ComponentName arg0, long arg1, int arg2) throws RemoteException;
    boolean setBluetoothRestricted(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    int setCCMode(ComponentName arg0, int arg1, boolean arg2) throws RemoteException;
    boolean setCaptureRestricted(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setCellularRestricted(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setDelayTimeForIncorrectAuth(ComponentName arg0, int arg1) throws RemoteException;
    boolean setFeatureForceEnable(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setFeatureRestricted(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setHomeScreenRotationEnable(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setIncorrectAuthForWipe(ComponentName arg0, int arg1) throws RemoteException;
    boolean setLauncherApp(ComponentName arg0, String arg1, int arg2) throws RemoteException;
    boolean setLocationRequired(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setLocationRestricted(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    int setMailAccountForExchange(ComponentName arg0, String arg1, String arg2, String arg3, String arg4, String arg5, int arg6, String arg7) throws RemoteException;
    int setMailAccountForExchangeIdCert(ComponentName arg0, String arg1, String arg2, String arg3, String arg4, String arg5, int arg6, String arg7, String arg8, byte[] arg9, String arg10) throws RemoteException;
    int setMailAccountForIMAP(ComponentName arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, int arg7, String arg8, String arg9, int arg10) throws RemoteException;
    int setMailAccountForPOP3(ComponentName arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6, int arg7, String arg8, String arg9, int arg10) throws RemoteException;
    boolean setMdmKeyRestricted(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setMdmUsbRestricted(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setMdmWifiRestricted(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setMdmWifiWhitelistEnabled(ComponentName arg0, int arg1, boolean arg2) throws RemoteException;
    boolean setMiniPasswordLength(ComponentName arg0, int arg1) throws RemoteException;
    boolean setNativeAppRestricted(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setNetworkFunctions(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    void setPasswordHistoryLength(ComponentName arg0, int arg1) throws RemoteException;
    void setPasswordQuality(ComponentName arg0, int arg1) throws RemoteException;
    boolean setPhoneCallRestricted(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setSdcardRestricted(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setStorageEncryption(ComponentName arg0, int arg1, int arg2) throws RemoteException;
    boolean setUnknownSourceEnabledSetting(ComponentName arg0, boolean arg1, int arg2) throws RemoteException;
    void setUnremovablePackages(ComponentName arg0, String arg1, int arg2) throws RemoteException;
    void setWifiApState(ComponentName arg0, int arg1, boolean arg2) throws RemoteException;
    boolean stopProcessByPackage(ComponentName arg0, String arg1, int arg2) throws RemoteException;
    boolean updateBluetoothName(ComponentName arg0, int arg1, String arg2) throws RemoteException;
    boolean wipeProtectedData(ComponentName arg0, int arg1) throws RemoteException;


    abstract class Stub extends Binder implements IMdmPolicyManager {
        private static final String DESCRIPTOR = "com.galmerio.mdm.IMdmPolicyManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMdmPolicyManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMdmPolicyManager ? (IMdmPolicyManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
