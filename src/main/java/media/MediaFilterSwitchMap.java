/*
 * Maps each MediaFilter constant's ordinal to a case number, from 1 for Photos to 5 for Links, so
 * a switch over MediaFilter can use plain int cases.
 */
package media;

import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MediaFilter;

public abstract class MediaFilterSwitchMap {
    public static final int[] $SwitchMap$com$dormeren$smartms$lib$core$api_ktx$messages$search$model$MediaFilter;

    static {
        int[] ordinals = new int[MediaFilter.values().length];
        // Each entry sits in its own try, so a constant missing at run time is skipped, its slot
        // stays 0 and the rest are still filled.
        try {
            ordinals[MediaFilter.Photos.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[MediaFilter.Audios.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[MediaFilter.Videos.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[MediaFilter.Documents.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[MediaFilter.Links.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$dormeren$smartms$lib$core$api_ktx$messages$search$model$MediaFilter = ordinals;
    }
}
