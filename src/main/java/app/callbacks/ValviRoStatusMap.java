/*
 * Maps each STWValviRoActivityStatus ordinal to a small switch case number: RUNNING to 1,
 * SCHEDULED to 2, and every other status to 0.
 */
package app.callbacks;

import com.dormeren.smartms.lib.core.api.valviro.STWValviRoActivityStatus;

public abstract class ValviRoStatusMap {
    public static final int[] $SwitchMap$com$dormeren$smartms$lib$core$api$valviro$STWValviRoActivityStatus = new int[STWValviRoActivityStatus.values().length];

    static {
        // If a constant is absent from the enum at run time, the NoSuchFieldError is swallowed, so
        // the class still loads and that slot stays 0.
        try {
            $SwitchMap$com$dormeren$smartms$lib$core$api$valviro$STWValviRoActivityStatus[STWValviRoActivityStatus.RUNNING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$dormeren$smartms$lib$core$api$valviro$STWValviRoActivityStatus[STWValviRoActivityStatus.SCHEDULED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
