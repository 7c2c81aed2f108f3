/*
 * Tracks the serving cell through a TelephonyCallback that runs on a private single-thread
 * executor on Android S and later. Cell info updates store the identity of the first registered
 * cell. getCellularNetworkInfo turns that identity into a 3GPP-style description with the operator
 * code, area code and cell id in fixed-width hex, while signal strength updates are only logged.
 * start registers the callback only when fine location permission is held, and stop unregisters it
 * only after start has registered it.
 */
package com.dormeren.smartms.voip.net;

import android.Manifest;
import android.content.Context;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;

import androidx.annotation.NonNull;

import com.dormeren.smartms.voip.Configuration;
import com.dormeren.smartms.voip.Log;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class TelephonyMonitor31 extends TelephonyMonitorAbstract {
    /**
     * Callbacks run in order on this one thread, while getCellularNetworkInfo may read the stored
     * cell from another thread.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set just before registering; stop checks it to decide whether to unregister.
     */
    private boolean mStarted = false;
    protected CellIdentity mLatestCampedCell = null;

    public TelephonyMonitor31(Context context) {
        super(context);
    }

    @Override
    public String getCellularNetworkInfo() {
        // A local copy keeps the type checks and casts on one identity even if the callback
        // replaces the field in the meantime.
        final CellIdentity mLatestCampedCell = this.mLatestCampedCell;
        if (mLatestCampedCell == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (mLatestCampedCell instanceof CellIdentityGsm) {
            // GSM formatting
            CellIdentityGsm id = (CellIdentityGsm)mLatestCampedCell;
            sb.append("3GPP-GERAN;cgi-3gpp=");
            sb.append(id.getMccString()).append(id.getMncString());
            sb.append(String.format("%04X%04X", id.getLac(), id.getCid()));
        } else if (mLatestCampedCell instanceof CellIdentityWcdma) {
            // UMTS formatting
            CellIdentityWcdma id = (CellIdentityWcdma)mLatestCampedCell;
            sb.append("3GPP-UTRAN-FDD;utran-cell-id-3gpp=");
            sb.append(id.getMccString()).append(id.getMncString());
            sb.append(String.format("%04X%07X", id.getLac(), id.getCid()));
        } else if (mLatestCampedCell instanceof CellIdentityLte) {
            // LTE formatting
            CellIdentityLte id = (CellIdentityLte)mLatestCampedCell;
            sb.append("3GPP-E-UTRAN-FDD;utran-cell-id-3gpp=");
            sb.append(id.getMccString()).append(id.getMncString());
            // For LTE with MCC 001, MNC 01, TAC 4660 and CI 74565, the widths 4 and 7 give
            // 3GPP-E-UTRAN-FDD;utran-cell-id-3gpp=0010112340012345.
            sb.append(String.format("%04X%07X", id.getTac(), id.getCi()));
        } else if (mLatestCampedCell instanceof CellIdentityNr) {
            // NR formatting
            CellIdentityNr id = (CellIdentityNr) mLatestCampedCell;
            sb.append("3GPP-NR-FDD;utran-cell-id-3gpp=");
            sb.append(id.getMccString()).append(id.getMncString());
            sb.append(String.format("%06X%09X", id.getTac(), id.getNci()));
        } else if (mLatestCampedCell instanceof CellIdentityCdma) {
            // CDMA, TD-SCDMA and other cell types are only logged, so the result is an empty
            // string, as when no cell is stored.
            Log.dbg("unsupported cell: CDMA");
        } else if (mLatestCampedCell instanceof CellIdentityTdscdma) {
            Log.dbg("unsupported cell: TDSCDMA");
        } else {
            Log.dbg("unsupported cell: unkown class: " + mLatestCampedCell.getClass());
        }
        return sb.toString();
    }

    @Override
    public void start() {
        if (!Configuration.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        mStarted = true;
        mTelephonyManager.registerTelephonyCallback(mExecutor, mTelephonyCallback);
    }

    @Override
    public void stop() {
        if (mStarted) {
            mTelephonyManager.unregisterTelephonyCallback(mTelephonyCallback);
            mStarted = false;
        }
    }

    /**
     * Implements both listener interfaces so that one registration delivers both signal strength
     * and cell info updates.
     */
    public class CustomTelephonyCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener, TelephonyCallback.CellInfoListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength strength) {
            try {
                List<CellSignalStrength> s = strength.getCellSignalStrengths();
                // Only NR, LTE, CDMA and GSM entries are logged; other kinds are skipped, and any
                // failure while reading them is logged.
                for (CellSignalStrength css : s) {
                    if (css instanceof CellSignalStrengthNr) {
                        Log.dbg("Nr CSI RSRP " + ((CellSignalStrengthNr) css).getCsiRsrp());
                    } else if (css instanceof CellSignalStrengthLte) {
                        Log.dbg("LTE RSRP " + ((CellSignalStrengthLte) css).getRsrp());
                    } else if (css instanceof CellSignalStrengthCdma) {
                        Log.dbg("CDMA dB " + ((CellSignalStrengthCdma) css).getDbm());
                    } else if (css instanceof CellSignalStrengthGsm) {
                        Log.dbg("GSM dB " + ((CellSignalStrengthGsm) css).getDbm());
                    }
                }
            } catch (Exception e) {
                Log.ifo("Failed to display cell info changes: " + e.getMessage());
                Log.dbg(e.getStackTrace());
            }
        }

        @Override
        public void onCellInfoChanged(@NonNull List<CellInfo> cells) {
            // Cleared first, so when no cell is registered or reading fails, the stored cell stays
            // null and the description becomes empty.
            mLatestCampedCell = null;
            try {
                // Set main cell
                for (CellInfo c : cells) {
                    // The first registered cell in list order is taken as the camped cell, and the
                    // rest are ignored.
                    if (c.isRegistered() != true) {
                        continue;
                    }
                    mLatestCampedCell = c.getCellIdentity();
                    Log.dbg("Updated cell id: mLatestCampedCell: " + mLatestCampedCell);
                    return;
                }
                Log.dbg("Failed to update new cell info");
            } catch (Exception e) {
                Log.dbg("Failed to update new cell info: " + e.getMessage());
                Log.dbg(e.getStackTrace());
            }
        }
    }
    /**
     * Created with the monitor and reused for every register and unregister call, so unregistering
     * removes the same object that was registered.
     */
    private final CustomTelephonyCallback mTelephonyCallback = new CustomTelephonyCallback();
}
