/*
 * Builds two lookup tables once, at class initialization, that map the ordinal of a Panning or
 * SessionSipPriority constant to a fixed number from 1 to 4.
 */
package app.voip2;

import com.dormeren.smartms.voip.SessionSipPriority;
import com.dormeren.smartms.voip.audio.Panning;

public abstract class PanningSessionPriorityMaps {
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$audio$Panning;
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$SessionSipPriority;

    static {
        // The array is sized by values().length, so every ordinal is a valid index, and an ordinal
        // that is never assigned reads 0. Whatever ordinal LEFT has, its slot holds 2.
        int[] panningOrdinals = new int[Panning.values().length];
        // If a constant can't be resolved at run time, the NoSuchFieldError is caught and only
        // that slot stays 0, so class initialization still succeeds.
        try {
            panningOrdinals[Panning.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            panningOrdinals[Panning.LEFT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            panningOrdinals[Panning.RIGHT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            panningOrdinals[Panning.BOTH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$voip$audio$Panning = panningOrdinals;
        int[] priorityOrdinals = new int[SessionSipPriority.values().length];
        try {
            priorityOrdinals[SessionSipPriority.NON_URGENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            priorityOrdinals[SessionSipPriority.NORMAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            priorityOrdinals[SessionSipPriority.URGENT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            priorityOrdinals[SessionSipPriority.EMERGENCY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$voip$SessionSipPriority = priorityOrdinals;
    }
}
