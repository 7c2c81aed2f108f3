package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's sizes in pixels, read once from the display metrics (one shared instance), and the
 * picture thumbnail sizes derived from them as com.dormeren.smartms.messaging.util.SmartMSScreenInfo
 * derives the conversation picture sizes: a thumbnail is two thirds of the short side wide and at
 * most half the long side high. The minimum height (half the thumbnail width) is a choice: no
 * caller shows it.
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

    private ScreenMetrics(DisplayMetrics metrics) {
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        portraitWidth = Math.min(width, height);
        portraitHeight = Math.max(width, height);
        thumbnailWidth = portraitWidth * 2 / 3;
        thumbnailMaxHeight = portraitHeight / 2;
        thumbnailMinHeight = thumbnailWidth / 2;
    }

    public static ScreenMetrics fromContext(Context context) {
        return new ScreenMetrics(context.getResources().getDisplayMetrics());
    }

    public static synchronized ScreenMetrics getInstance(Context context) {
        if (instance == null) {
            instance = fromContext(context.getApplicationContext());
        }
        return instance;
    }
}
