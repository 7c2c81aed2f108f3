package com.samsung.android.knox.custom;

/**
 * Stand-in for the Samsung Knox SDK's custom SystemManager (device vendor SDK, served by no
 * registry): the hardware-key states (keys 1015 PTT, 1079 SOS; press 1 down, 2 up). Without the
 * Knox service every call fails with a SecurityException, as Knox does when the licence or
 * permission is missing; the app's callers catch it.
 */
public class SystemManager {
    public int getHardKeyIntentState(int key, int press) {
        throw new SecurityException("Knox custom service not available");
    }

    public int getHardKeyBlockState(int key, int press) {
        throw new SecurityException("Knox custom service not available");
    }

    public int setHardKeyIntentState(int state, int key, int press, int broadcast) {
        throw new SecurityException("Knox custom service not available");
    }
}
