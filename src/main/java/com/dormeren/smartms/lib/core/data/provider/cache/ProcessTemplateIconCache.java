/*
 * Keeps one process-wide map from icon file paths to decoded bitmaps, so each icon file is read
 * and decoded once and later lookups reuse the result. getInstance hands out the single shared
 * cache, getProcessTemplateBitmap fills it on demand, and the two clear methods drop one path or
 * every entry. Nothing else removes entries, so the map grows with each distinct path that decodes
 * successfully.
 */
package com.dormeren.smartms.lib.core.data.provider.cache;

import app.media.FileUtilImpl;
import app.media.StringUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import app.storage.SecureFileStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ProcessTemplateIconCache {

    //region Constants
    private static final String CLASS_NAME = "ProcessTemplateIconCache";
    //endregion

    private static ProcessTemplateIconCache mProcessTemplate;

    /**
     * Keyed by the icon's file path, the same string passed to every lookup and clear call.
     */
    private final ConcurrentMap<String, Bitmap> mProcessTemplateIconCache;

    private ProcessTemplateIconCache() {
        mProcessTemplateIconCache = new ConcurrentHashMap<>();
    }

    public static ProcessTemplateIconCache getInstance() {
        // Locking on the class object makes the null check and the creation one step, so
        // concurrent first callers still share a single instance.
        synchronized (ProcessTemplateIconCache.class) {
            if (mProcessTemplate == null) {
                mProcessTemplate = new ProcessTemplateIconCache();
            }
            return mProcessTemplate;
        }
    }

    public void clearProcessTemplateCache() {
        final String V_METHOD_NAME = "clearProcessTemplateCache";
        Logger.d(Pair.create(CLASS_NAME, V_METHOD_NAME), "MY_BUSINESS_PROCESS",
                "Clear Process Template Cache");
        mProcessTemplateIconCache.clear();
    }

    public void clearProcessTemplateIconFromCache(String processTemplateIcon) {
        final String V_METHOD_NAME = "clearProcessTemplateIconFromCache";
        // The lookup before removing only chooses which debug message is logged; removing an
        // absent key would change nothing.
        Bitmap oldBitmap = mProcessTemplateIconCache.get(processTemplateIcon);
        if (oldBitmap != null) {
            mProcessTemplateIconCache.remove(processTemplateIcon);
            Logger.d(Pair.create(CLASS_NAME, V_METHOD_NAME), "MY_BUSINESS_PROCESS",
                    "Clear from cache the Process Template icon with path = " + processTemplateIcon);
        } else {
            Logger.d(Pair.create(CLASS_NAME, V_METHOD_NAME), "MY_BUSINESS_PROCESS",
                    "Cache do not contain the Process Template icon with path = " + processTemplateIcon);
        }
    }

    public Bitmap getProcessTemplateBitmap(String processTemplateIcon) {
        final String V_METHOD_NAME = "getProcessTemplateBitmap";

        // Blank paths return null before any cache or file access, and no warning is logged for
        // them.
        if (StringUtil.isBlank(processTemplateIcon)) {
            return null;
        }

        Bitmap bitmap = (mProcessTemplateIconCache.get(processTemplateIcon));
        if (bitmap == null) {
            // A missing file, a null stream, an IOException or an image that does not decode all
            // leave bitmap null. Two threads that miss on the same path at once may each decode
            // it, and the later put replaces the earlier bitmap.
            if (FileUtilImpl.isExist(processTemplateIcon)) {
                try (InputStream stream = new SecureFileStorage().read(processTemplateIcon)) {
                    if (stream != null) {
                        bitmap = BitmapFactory.decodeStream(stream);
                    }
                } catch (IOException e) {
                    bitmap = null;
                }
            }
            // Only successful decodes are cached, so a path that failed is read from disk again on
            // every later call.
            if (bitmap != null) {
                mProcessTemplateIconCache.put(processTemplateIcon, bitmap);
            } else {
                Logger.w(Pair.create(CLASS_NAME, V_METHOD_NAME), "MY_BUSINESS_PROCESS",
                        "can not retrieve process template icon from cache");
            }
        }

        return bitmap;
    }

}
