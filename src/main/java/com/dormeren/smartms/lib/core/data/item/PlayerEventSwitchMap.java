/*
 * Builds a table from each Player.Event ordinal to a case number from 1 to 7, so code can branch
 * on a stable int rather than on the ordinal. The table is sized to the number of Event constants,
 * and a constant not listed here keeps the value 0.
 */
package com.dormeren.smartms.lib.core.data.item;

import com.dormeren.smartms.voip.file.Player;

public abstract class PlayerEventSwitchMap {

    // Ordinal lookup table used by switches over Player.Event
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$file$Player$Event = new int[Player.Event.values().length];

    static {
        // Each entry has its own try, so if a constant is missing from Player.Event at run time,
        // only that entry is skipped and the rest are still filled.
        try {
            $SwitchMap$com$dormeren$smartms$voip$file$Player$Event[Player.Event.AUDIO_READY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dormeren$smartms$voip$file$Player$Event[Player.Event.STARTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dormeren$smartms$voip$file$Player$Event[Player.Event.NEW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dormeren$smartms$voip$file$Player$Event[Player.Event.EOF.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dormeren$smartms$voip$file$Player$Event[Player.Event.STOPPED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dormeren$smartms$voip$file$Player$Event[Player.Event.PAUSED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dormeren$smartms$voip$file$Player$Event[Player.Event.VOLUME.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
