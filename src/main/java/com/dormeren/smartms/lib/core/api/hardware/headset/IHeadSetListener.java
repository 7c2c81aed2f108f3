package com.dormeren.smartms.lib.core.api.hardware.headset;

/**
 * Implementations are added to the shared registry list through
 * STWHeadSetManager.registerForHeadsetManagerEvents.
 */
public interface IHeadSetListener {
    /**
     * Method called when headSet is plugged.
     */
    void onHeadSetPlugged();

    /**
     * Method called when headSet is unplugged.
     */
    void onHeadSetUnplugged();
}
