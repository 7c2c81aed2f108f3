package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dormeren.smartms.messaging.util.SmartMSScreenInfo;

/**
 * The screen's sizes in pixels, read once from the display metrics (one shared instance), and the
 * picture thumbnail sizes, which are the conversation picture sizes of
 * com.dormeren.smartms.messaging.util.SmartMSScreenInfo. The minimum height (half the thumbnail
 * width) is a choice: no caller shows it.
 */
public final class ScreenMetrics {

    public static ScreenMetrics instance;

    public final int width;
    public final int height;
    /** The screen's short and long side: its width and height held in portrait. */
    public final int portraitWidth;
    public final int portraitHeight;
    public final int thumbnailWidth;
    public final int thumbnailMaxHeight;
    public final int thumbnailMinHeight;

    private ScreenMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        portraitWidth = Math.min(width, height);
        portraitHeight = Math.max(width, height);
        SmartMSScreenInfo pictureSizes = SmartMSScreenInfo.getInstance(context);
        thumbnailWidth = pictureSizes.getPicFixedWidth();
        thumbnailMaxHeight = pictureSizes.getPicMaxHeight();
        thumbnailMinHeight = thumbnailWidth / 2;
    }

    public static ScreenMetrics fromContext(Context context) {
        return new ScreenMetrics(context);
    }

    public static synchronized ScreenMetrics getInstance(Context context) {
        if (instance == null) {
            instance = fromContext(context.getApplicationContext());
        }
        return instance;
    }
}
