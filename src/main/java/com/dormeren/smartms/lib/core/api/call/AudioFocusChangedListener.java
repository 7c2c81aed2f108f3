/*
 * Callback pair notified when audio focus is lost or regained.
 */
package com.dormeren.smartms.lib.core.api.call;

public interface AudioFocusChangedListener {
    void onAudioFocusLoss();
    void onAudioFocusGain();
}
