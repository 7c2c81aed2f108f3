/*
 * Tracks the serving cell through a PhoneStateListener on Android versions before S. Each cell
 * location update rebuilds a 3GPP-style cell description from the network type, operator code,
 * location area code and cell id. getCellularNetworkInfo returns the description as last stored,
 * while signal strength updates only log LTE RSRP. start attaches the listener for both events
 * only when fine location permission is held, and stop detaches it.
 */
package com.dormeren.smartms.voip.net;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.Log;

import java.lang.reflect.Method;

class TelephonyMonitor1 extends TelephonyMonitorAbstract {
    /**
     * Null until the first location update, then empty whenever the latest update could not be
     * described.
     */
    private String mCellularNetworkInfo;
    private final PhoneStateListener mTelephonyCallback = new PhoneStateListener() {
        @Override
        public void onCellLocationChanged(CellLocation location) {
            // Cleared first so that every early return below leaves an empty description instead
            // of the previous cell's.
            mCellularNetworkInfo = "";
            if (!(location instanceof GsmCellLocation)) {
                Log.ifo("Unknown cell location");
                return;
            }

            if(!Configuration.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                Log.dbg("Permission not granted to access phone state.");
                return;
            }

            String technology;
            String additionalSpecs;
            String lacFormat = "%04X";
            String format;
            String idName;
            int networkType = mTelephonyManager.getNetworkType();
            // The network type picks the technology label, the id parameter name and the hex
            // widths; only NR widens the area code field from 4 to 6 digits.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    technology = "GERAN";
                    additionalSpecs = "";
                    format = "%04X";
                    idName = "cgi-3gpp";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    technology = "UTRAN";
                    additionalSpecs = "-FDD";
                    format = "%07X";
                    idName = "utran-cell-id-3gpp";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    technology = "E-UTRAN";
                    additionalSpecs = "-FDD";
                    format = "%07X";
                    idName = "utran-cell-id-3gpp";
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:
                    technology = "NR";
                    additionalSpecs = "-FDD";
                    lacFormat = "%06X";
                    format = "%09X";
                    idName = "utran-cell-id-3gpp";
                    break;
                // Any other network type leaves the description empty.
                default:
                    Log.ifo("Unknown network type: " + networkType);
                    return;
            }

            GsmCellLocation l = (GsmCellLocation)location;
            StringBuilder sb = new StringBuilder("3GPP-").append(technology).append(additionalSpecs).append(";").append(idName);
            sb.append("=").append(mTelephonyManager.getNetworkOperator());
            // The area code and cell id are printed as zero-padded uppercase hex right after the
            // operator code. For GSM with operator 00101, LAC 6699 and CID 300, the result is
            // 3GPP-GERAN;cgi-3gpp=001011A2B012C.
            sb.append(String.format(lacFormat.concat(format), l.getLac(), l.getCid()));
            mCellularNetworkInfo = sb.toString();
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength strength) {
            // From Android Q the LTE entries come from getCellSignalStrengths. Older versions look
            // up getLteRsrp by reflection, and any failure to find or call it is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                for (CellSignalStrengthLte cssl : strength.getCellSignalStrengths(CellSignalStrengthLte.class)) {
                    Log.dbg("LTE RSRP: " + cssl.getRsrp());
                }
            } else {
                try {
                    Method method = strength.getClass().getMethod("getLteRsrp");
                    int rsrp = (Integer) method.invoke(strength);
                    Log.dbg("LTE RSRP: " + rsrp);
                } catch (Exception e) {
                    Log.ifo("Failed to display signal strength: " + e.getMessage());
                    Log.dbg(e.getStackTrace());
                }
            }
        }
    };

    public TelephonyMonitor1(Context context) {
        super(context);
    }

    @Override
    public String getCellularNetworkInfo() {
        return mCellularNetworkInfo;
    }

    @Override
    public void start() {
        // Without fine location permission the listener is never attached.
        if (!Configuration.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        try {
            mTelephonyManager.listen(mTelephonyCallback, android.telephony.PhoneStateListener.LISTEN_CELL_LOCATION | android.telephony.PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            Log.ifo("Failed to attach telephony callback: " + e.getMessage());
            Log.dbg(e.getStackTrace());
        }
    }

    @Override
    public void stop() {
        // LISTEN_NONE detaches the listener from all events, even when start returned early
        // without attaching it.
        mTelephonyManager.listen(mTelephonyCallback, PhoneStateListener.LISTEN_NONE);
    }
}
