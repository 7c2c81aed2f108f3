package com.samsung.android.knox;

import android.content.Context;
import com.samsung.android.knox.kpcc.KPCCManager;

/**
 * Stand-in for the Samsung Knox SDK's EnterpriseDeviceManager (device vendor SDK, served by no
 * registry): the entry point to the Knox policy managers. Only the KPCC (restricted networks)
 * manager the app calls is here.
 */
public class EnterpriseDeviceManager {
    private static EnterpriseDeviceManager instance;

    private final KPCCManager kpccManager = new KPCCManager();

    private EnterpriseDeviceManager() {
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseDeviceManager();
        }
        return instance;
    }

    public KPCCManager getKPCCManager() {
        return kpccManager;
    }
}
