/*
 * Builds a one-line text summary of the device's cellular state and logs details of a single cell,
 * leaving cellular info and start/stop to subclasses. The constructor stores the context and looks
 * up the TelephonyManager once, and every later method reads these shared fields. getNetworkInfo
 * checks READ_PHONE_STATE first and then appends each part only when the running API level
 * supports the call behind it. It turns raw constants into text through getNetworkTypeString and
 * getSignalStrengthLevelString.
 */
package com.dormeren.smartms.voip.net;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.Log;

public abstract class TelephonyMonitorAbstract {
    protected Context mContext;
    protected TelephonyManager mTelephonyManager;

    public TelephonyMonitorAbstract(final Context context) {
        mContext = context;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public final @NonNull
    String getNetworkInfo() {
        // Without READ_PHONE_STATE a fixed message is returned instead of calling TelephonyManager
        // methods that need that permission, so callers always get a string.
        if (!Configuration.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            return "No access to Manifest.permission.READ_PHONE_STATE";
        }

        StringBuilder str = new StringBuilder();

        final int apiLevel = Build.VERSION.SDK_INT;

        final int dataNetworkType =  mTelephonyManager.getDataNetworkType();
        // Both the readable name and the raw constant are shown, so an unmapped type still shows
        // its number; for example LTE gives "Current data network type: LTE (13)".
        str.append("Current data network type: ").append(getNetworkTypeString(dataNetworkType)).append(" (").append(dataNetworkType).append(")");

        // From API 33 radio access is checked through FEATURE_TELEPHONY_RADIO_ACCESS, and on older
        // levels through FEATURE_TELEPHONY; operator code and name are appended only when the
        // feature is present.
        final boolean hasTelephony = mContext.getPackageManager().hasSystemFeature(apiLevel >= 33 ? PackageManager.FEATURE_TELEPHONY_RADIO_ACCESS : PackageManager.FEATURE_TELEPHONY);
        if(hasTelephony) {
            str.append(" [Operator name: ").append(mTelephonyManager.getNetworkOperator()).append(" / ").append(mTelephonyManager.getNetworkOperatorName()).append("]");
        }

        // isDataEnabled exists only from API 26, so older devices skip the data part.
        if (apiLevel >= 26) {
            str.append(" [data: ").append(mTelephonyManager.isDataEnabled()).append("]");;
        }

        // getSignalStrength exists only from API 28 and may return null, in which case the signal
        // part is left out.
        if (apiLevel >= 28) {
            SignalStrength signalStrength =  mTelephonyManager.getSignalStrength();
            if (signalStrength != null) {
                str.append(" [signal strength: ").append(getSignalStrengthLevelString(signalStrength.getLevel())).append("(").append(signalStrength.getLevel()).append(")]");
            }
        }

        return str.toString();
    }

    /**
     * Maps a TelephonyManager network type constant to a short label; any value not listed, such
     * as NETWORK_TYPE_UNKNOWN, yields "unknown Network Type".
     */
    public final String getNetworkTypeString(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "EVDO rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "EVDO rev. A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "EVDO rev. B";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "NR";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "TD_SCDMA";
        }
        return "unknown Network Type";
    }

    /**
     * Maps a CellSignalStrength level (NONE_OR_UNKNOWN through GREAT) to its constant name; any
     * other value yields "unknown".
     */
    public final String getSignalStrengthLevelString(int level) {
        switch (level) {
            case CellSignalStrength.SIGNAL_STRENGTH_GREAT:
                return "SIGNAL_STRENGTH_GREAT";
            case CellSignalStrength.SIGNAL_STRENGTH_GOOD:
                return "SIGNAL_STRENGTH_GOOD";
            case CellSignalStrength.SIGNAL_STRENGTH_MODERATE:
                return "SIGNAL_STRENGTH_MODERATE";
            case CellSignalStrength.SIGNAL_STRENGTH_POOR:
                return "SIGNAL_STRENGTH_POOR";
            case CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN:
                return "SIGNAL_STRENGTH_NONE_OR_UNKNOWN";
        }

        return "unknown";
    }

    public void logCell(final CellInfo info) {
        // Below API 30 nothing is logged, because getCellConnectionStatus and the MCC/MNC string
        // getters used here need newer levels.
        if (Build.VERSION.SDK_INT >= 30) {
            // "primary" is true only for a PRIMARY_SERVING connection; a registered neighbour or
            // secondary cell prints false.
            String msg = "cell info [registered:"+info.isRegistered()+"][primary:"+(info.getCellConnectionStatus()==CellInfo.CONNECTION_PRIMARY_SERVING)+"]";
            if (info instanceof CellInfoLte) {
                // For LTE the PLMN comes from getMobileNetworkOperator, while NR and GSM join the
                // MCC and MNC strings, so all three print the same "plmn" form; other cell types
                // get only the registered/primary part.
                msg += "[plmn="+((CellInfoLte)info).getCellIdentity().getMobileNetworkOperator()+"][cellid="+((CellInfoLte)info).getCellIdentity().getCi()+"]";
            }
            else if (info instanceof CellInfoNr) {
                // CellInfoNr returns the base CellIdentity type, so the cast is needed to reach
                // getNci and the MCC/MNC getters.
                CellIdentityNr identity = (CellIdentityNr) ((CellInfoNr)info).getCellIdentity();
                msg += "[plmn="+identity.getMccString()+identity.getMncString()+"][cellid="+identity.getNci()+"]";
            }
            else if (info instanceof CellInfoGsm) {
                CellIdentityGsm identity = ((CellInfoGsm)info).getCellIdentity();
                msg += "[plmn="+identity.getMccString()+identity.getMncString()+"][cellid="+identity.getCid()+"]";
            }
            Log.dbg(msg);
        }
    }

    public abstract String getCellularNetworkInfo();

    public abstract void start();

    public abstract void stop();
}
