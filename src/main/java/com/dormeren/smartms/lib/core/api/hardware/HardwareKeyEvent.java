package com.dormeren.smartms.lib.core.api.hardware;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only IntDef: lint checks that callers pass one of these six values, but at runtime any
 * int gets through. A new action needs both a constant below and an entry in this list.
 */
@IntDef({HardwareKeyEvent.ACTION_DOWN,
         HardwareKeyEvent.ACTION_UP,
         HardwareKeyEvent.ACTION_MBF,
         HardwareKeyEvent.ACTION_HEARTBEAT_MBF,
         HardwareKeyEvent.ACTION_NEXT_CHANNEL,
         HardwareKeyEvent.ACTION_PREVIOUS_CHANNEL} )
@Retention(RetentionPolicy.SOURCE)
public @interface HardwareKeyEvent {

    /**
     * MBF key is pressed.
     */
    int ACTION_DOWN = 0;

    /**
     * MBF key is released.
     */
    int ACTION_UP = 1;

    /**
     * MBF key is long pressed.
     */
    int ACTION_MBF = 2;

    /**
     * Heartbeat ping of the man down service
     * used to check if phone is active.
     */
    int ACTION_HEARTBEAT_MBF = 3;

    /**
     * Switch to the next channel.
     */
    int ACTION_NEXT_CHANNEL = 4;

    /**
     * Switch to the previous channel.
     */
    int ACTION_PREVIOUS_CHANNEL = 5;

}
