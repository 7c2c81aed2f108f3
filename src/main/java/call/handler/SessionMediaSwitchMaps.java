/*
 * Builds two int tables, indexed by enum ordinal, that turn SessionType and MediaType constants
 * into small case numbers. Each array is sized from values(), and each listed constant gets 1 to n
 * in the order written, so any constant not listed stays 0. Each assignment has its own try block,
 * so a constant missing at run time throws NoSuchFieldError, which is caught, and the other slots
 * are still filled.
 */
package call.handler;

import com.dormeren.smartms.voip.MediaType;
import com.dormeren.smartms.voip.SessionType;

public abstract class SessionMediaSwitchMaps {
    /**
     * The slot at each ordinal holds FREECALL 1, WALKIETALKIE 2, LIVESTREAM 3, CONFERENCE 4 and
     * AMBIENT_LISTENING 5; any other constant holds 0.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$SessionType;
    /**
     * The slot at each ordinal holds AUDIO 1, VIDEO 2 and AUDIOVIDEO 3; any other constant holds
     * 0.
     */
    public static final int[] $SwitchMap$com$dormeren$smartms$voip$MediaType;

    static {
        int[] sessionTypes = new int[SessionType.values().length];
        try {
            sessionTypes[SessionType.FREECALL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            sessionTypes[SessionType.WALKIETALKIE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            sessionTypes[SessionType.LIVESTREAM.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            sessionTypes[SessionType.CONFERENCE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            sessionTypes[SessionType.AMBIENT_LISTENING.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$dormeren$smartms$voip$SessionType = sessionTypes;
        int[] mediaTypes = new int[MediaType.values().length];
        try {
            mediaTypes[MediaType.AUDIO.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            mediaTypes[MediaType.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            mediaTypes[MediaType.AUDIOVIDEO.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$dormeren$smartms$voip$MediaType = mediaTypes;
    }
}
