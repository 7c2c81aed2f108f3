/*
 * Applies font assets to TextViews. applyCustomFonts walks a view tree depth-first and hands each
 * TextView to applyCustomFont, which takes the view's own font name from CustomFontProvider or
 * else the app default, and sets a typeface only when that file exists under fonts/ in the assets.
 * Each typeface is created once per asset path and kept in a static map for the rest of the
 * process.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.autocomplete.CustomFontProvider;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.HashMap;

public abstract class FontUtil {
    public static final HashMap<String, Typeface> typefaceCache = new HashMap<>();
    /**
     * Resolved when the class first loads, so MainApplication's instance must already exist by
     * then.
     */
    public static final String defaultFontName = MainApplication.getInstance().getApplicationContext().getString(R.string.default_activity_title_font);

    public static void applyCustomFonts(final Context applicationContext, final View rootView) {
        if (rootView == null) {
            return;
        }
        try {
            // The casts decide the kind of view: a ViewGroup is recursed into, a failed cast falls
            // back to treating the view as a TextView, and any other view is only logged.
            final ViewGroup viewGroup = (ViewGroup)rootView;
            for(int i = 0; i < viewGroup.getChildCount(); ++i) {
                applyCustomFonts(applicationContext, viewGroup.getChildAt(i));
            }
        }
        catch (ClassCastException e) {
            try {
                applyCustomFont(applicationContext, (TextView)rootView);
            }
            catch (ClassCastException ex) {
                STWLoggerHelper.LOGGER.d(Pair.create("FontUtil", "initializeCustomFonts"), "APPLICATION", "not Custom Font View Interface");
            }
        }
    }

    public static void applyCustomFont(final Context context, final TextView textView) {
        String format = null;
        String s = null;
        try {
            s = ((CustomFontProvider) textView).getCustomFont();
        } catch (Exception e) {
            // not a custom font view, fall back to the default font
        }

        // An empty custom name falls back to the default: getCustomFont returning "bold.ttf" gives
        // "fonts/bold.ttf", while null or empty gives "fonts/" plus the default name.
        if (StringUtils.isEmpty(s)) {
            if (defaultFontName != null) format = "fonts/" + defaultFontName;
        } else {
            format = "fonts/" + s;
        }

        // The asset check runs on every call, even for paths already in the cache.
        if (format != null && hasAsset(context, format)) {
            if (!typefaceCache.containsKey(format))
                typefaceCache.put(format, Typeface.createFromAsset(context.getAssets(), format));

            textView.setTypeface(typefaceCache.get(format));
        }
    }


    /** Whether the app's assets hold this file (a font the build does not carry keeps the view's own typeface). */
    private static boolean hasAsset(final Context context, final String path) {
        try {
            context.getAssets().open(path).close();
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static float getSystemFontScale() {
        // System resources give the device-wide font scale, not one overridden in an app context's
        // configuration.
        Configuration configuration = Resources.getSystem().getConfiguration();
        return configuration.fontScale;
    }
}
