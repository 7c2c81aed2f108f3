package com.dormeren.smartms.voip;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseIntArray;

/**
 * Static holder for per-source-rate overrides, kept both in an in-memory cache and in the app's
 * default-named shared preferences file.
 */
public class PreferenceManager {
    /**
     * Maps a source sample rate to its stored rate; -1 is the "absent" sentinel, so -1 can never
     * be cached or stored as a real value.
     */
    private static final SparseIntArray mSampleRateCache = new SparseIntArray();
    private static SharedPreferences mPreferences;

    private PreferenceManager() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * One preference key per source rate, e.g. 44100 gives "voip_sample_rate_for_44100".
     */
    private static String getPrefNameSampleRate(int sampleRate) {
        return "voip_sample_rate_for_" + sampleRate;
    }

    /**
     * Opens the preferences lazily and keeps them; returns null while no application Context is
     * configured, and a later call will retry.
     */
    private static SharedPreferences getSharedPreferences() {
        final Context ctx = Configuration.getApplicationContext();
        if (ctx == null) {
            return null;
        }

        if (mPreferences == null) {
            // The same name as the platform's default preferences file, so these values share that
            // file.
            final String preferenceName = ctx.getPackageName() + "_preferences";
            Log.dbg("PreferenceManager: Loading shared preferences : " + preferenceName);
            mPreferences = ctx.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    /**
     * Retrieve the optimal sample rate for the given parameter.
     * <p>
     * The value is looked up in the cache first, then in shared preferences, and is cached afterwards.
     * </p>
     *
     * @param sampleRate Source sample rate.
     * @return The stored sample rate for {@code sampleRate}, or {@code sampleRate} itself if none is stored.
     */
    public static int retrieveSampleRate(int sampleRate) {
        // A cache hit skips the disk read; both found values and fallbacks are cached.
        int retrievedSampleRate = mSampleRateCache.get(sampleRate, -1);
        if (retrievedSampleRate != -1) {
            return retrievedSampleRate;
        }

        final String prefName = getPrefNameSampleRate(sampleRate);
        final SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            Log.wng("PreferenceManager: Could not find application Context nor shared preference, using default sample rate: " + sampleRate);
            // The fallback is cached too, so a Context that appears later will not trigger a
            // re-read until the cache is cleared.
            retrievedSampleRate = sampleRate;
        } else {
            retrievedSampleRate = sharedPreferences.getInt(prefName, -1);
            if (retrievedSampleRate != -1) {
                Log.ifo("PreferenceManager: Retrieved shared preference value '" + prefName + "': " + sampleRate + " => " + retrievedSampleRate);
            } else {
                Log.ifo("PreferenceManager: Could not retrieve shared preference value '"
                        + prefName + "', returning sample rate as-is: " + sampleRate);
                retrievedSampleRate = sampleRate;
            }
        }

        Log.ifo("PreferenceManager: Caching sample rate '" + prefName + "': " + sampleRate + " => " + retrievedSampleRate);
        mSampleRateCache.put(sampleRate, retrievedSampleRate);

        return retrievedSampleRate;
    }

    /**
     * Store the optimal sample rate for the given parameter into shared preferences.
     *
     * @param sourceSampleRate  Source sample rate for the optimal one.
     * @param optimalSampleRate Optimal sample rate to use for this {@code sourceSampleRate}.
     */
    public static void storeSampleRate(int sourceSampleRate, int optimalSampleRate) {
        // If the cache already holds this value the write is skipped; a value only on disk and not
        // yet cached is written again.
        final int storedValue = mSampleRateCache.get(sourceSampleRate, -1);
        if (optimalSampleRate == storedValue) {
            Log.dbg("PreferenceManager: Stored value is already set to: " + optimalSampleRate);
            return;
        }

        final String prefName = getPrefNameSampleRate(sourceSampleRate);

        Log.ifo("PreferenceManager: Caching sample rate '" + prefName + "': " + sourceSampleRate + " => " + optimalSampleRate);
        // The cache is updated before storage, so the new value holds in memory even when no
        // preferences are available.
        mSampleRateCache.put(sourceSampleRate, optimalSampleRate);

        final SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences == null) {
            Log.wng("PreferenceManager: Could not find application Context nor shared preference, skip storage");
        } else {
            final SharedPreferences.Editor prefEditor = sharedPreferences.edit();
            prefEditor.putInt(prefName, optimalSampleRate);
            // apply() writes asynchronously; a failed disk write is not reported here.
            prefEditor.apply();
            Log.ifo("PreferenceManager: Storing shared preference value '" + prefName + "': " + optimalSampleRate);
        }
    }

    /**
     * Clear cached sample rates.
     */
    public static void clearCache() {
        Log.ifo("PreferenceManager: Clearing " + mSampleRateCache.size() + " values from cache.");
        mSampleRateCache.clear();
    }

}
