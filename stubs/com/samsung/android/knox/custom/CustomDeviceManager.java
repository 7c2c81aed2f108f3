package com.samsung.android.knox.custom;

/**
 * Stand-in for the Samsung Knox SDK's CustomDeviceManager (device vendor SDK, served by no
 * registry): the Knox Customization entry point; only its SystemManager is called.
 */
public class CustomDeviceManager {
    private static CustomDeviceManager instance;

    private final SystemManager systemManager = new SystemManager();

    private CustomDeviceManager() {
    }

    public static synchronized CustomDeviceManager getInstance() {
        if (instance == null) {
            instance = new CustomDeviceManager();
        }
        return instance;
    }

    public SystemManager getSystemManager() {
        return systemManager;
    }
}
