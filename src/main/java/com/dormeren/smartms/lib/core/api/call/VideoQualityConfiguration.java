/*
 * Lint-checked video quality presets valued 0 to 3. DEFAULT is 0, and
 * LOW_RESOLUTION_AND_FRAME_RATE (3) equals LOW_RESOLUTION | LOW_FRAME_RATE, yet without flag =
 * true lint accepts only the four listed values.
 */
package com.dormeren.smartms.lib.core.api.call;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({VideoQualityConfiguration.DEFAULT, VideoQualityConfiguration.LOW_RESOLUTION, VideoQualityConfiguration.LOW_FRAME_RATE, VideoQualityConfiguration.LOW_RESOLUTION_AND_FRAME_RATE})
@Retention(RetentionPolicy.SOURCE)
public @interface VideoQualityConfiguration {
    int DEFAULT = 0;
    int LOW_RESOLUTION = 1;
    int LOW_FRAME_RATE = 2;
    int LOW_RESOLUTION_AND_FRAME_RATE = 3;
}
