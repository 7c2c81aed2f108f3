/*
 * Gathers many interface implementations in one class, and most of the real work goes through
 * SharedPreferenceCache. Each fetch and persist call looks up the cache strategy for the given ref
 * under MainApplication.context and reads, writes or removes one key. The Context constructor
 * opens a private secure preferences file and loads a secret into companion fields that every
 * instance shares. Other members schedule or cancel a renewal broadcast alarm, record a one-time
 * renewal timestamp, load a native library and parse versioned names, and the remaining interface
 * methods return fixed empty results.
 */
package app.keystore

import control.BackgroundExecutor
import control.CallsViewModel
import control.UpdateInfo

import state.StateProvider

import app.tasks.FutureValue
import com.google.common.util.concurrent.Futures

import app.media.CommonUtil

import keys.KeyHandle
import keys.ValueStore

import renewal.RenewalTask

import descriptors.functions.AttachmentQueryRunner
import descriptors.functions.BeaconEntry

import names.FqName

import checks.Assertions

import app.config7.SharedPreferenceCache

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.util.Pair

import com.google.common.util.concurrent.ListenableFuture

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.kms.receiver.KeyMaterielRenewalAlarm
import com.dormeren.smartms.lib.crypto.logger.Logger
import com.dormeren.smartms.myrules.MyRulesDataStore

import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.Collections
import java.util.TreeSet

import org.webrtc.Logging
import org.webrtc.NativeLibraryLoader

/**
 * A preference store that reads and writes values through the shared preference cache
 * and keeps the secret key loaded for the secure key preferences.
 */
class SecuredKeyStore : StateProvider, MyRulesDataStore, NativeLibraryLoader, ValueStore, BackgroundExecutor, RenewalTask {

    /**
     * Uses MainApplication.context rather than any passed Context, and looks up the strategy for
     * ref again on every call; defaultValue is handed unchanged to the strategy's getString.
     */
    override fun fetchString(ref: String, key: String, defaultValue: String?): String? {
        return SharedPreferenceCache.getStrategy(MainApplication.context, ref)
                .getString(key, defaultValue)
    }

    override fun fetchLong(ref: String, key: String, defaultValue: Long): Long {
        return SharedPreferenceCache.getStrategy(MainApplication.context, ref)
                .getLong(key, defaultValue)
    }

    override fun fetchInt(ref: String, key: String, defaultValue: Int): Int {
        return SharedPreferenceCache.getStrategy(MainApplication.context, ref)
                .getInt(key, defaultValue)
    }

    override fun fetchFloat(ref: String, key: String, defaultValue: Float): Float {
        return SharedPreferenceCache.getStrategy(MainApplication.context, ref)
                .getFloat(key, defaultValue)
    }

    override fun fetchBoolean(ref: String, key: String, defaultValue: Boolean): Boolean {
        return SharedPreferenceCache.getStrategy(MainApplication.context, ref)
                .getBoolean(key, defaultValue)
    }

    /**
     * Initializes the secure preferences with the given context
     * and loads the secret key.
     */
    constructor(context: Context) {
        // securePreferences is a companion field, so only the first Context constructor call opens
        // it, and every later instance reuses it.
        if (securePreferences == null) {
            // The file name is the package name plus a fixed suffix, so package "a.b" gives
            // "a.b_secure_key_preferences", opened with MODE_PRIVATE.
            securePreferences = context.getSharedPreferences(context.getPackageName() + "_secure_key_preferences", Context.MODE_PRIVATE)
        }
        // Unlike securePreferences, secretKey is overwritten on every Context construction. The
        // two named crypto exceptions are logged and leave it null, while any other exception from
        // getSecret is wrapped in IllegalStateException and construction fails.
        try {
            secretKey = try {
                SecretKeyHelper.getSecret(context)
            } catch (e: InvalidKeySpecException) {
                Logger.error("SecuredKeyPreferences", "getSecret : ", e)
                null
            } catch (e: NoSuchAlgorithmException) {
                Logger.error("SecuredKeyPreferences", "getSecret : ", e)
                null
            }
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
    }

    /**
     * Sets no shared state, so securePreferences and secretKey stay as an earlier Context
     * constructor left them, or null if none ran.
     */
    constructor()

    companion object {
        // JvmField exposes these companion fields to Java as plain static fields, shared across
        // all instances.
        @JvmField
        var securePreferences: SharedPreferences? = null
        @JvmField
        var secretKey: ByteArray? = null
        @JvmField
        var instance: SecuredKeyStore? = null

        /**
         * Finds the entry of the given package whose prefix starts the name,
         * and reads the decimal number that follows the prefix.
         */
        @JvmStatic
        fun matchVersionedPackage(s: String, packageFqName: FqName): AttachmentQueryRunner? {
            var index = 0
            val values = BeaconEntry.values()
            val length = values.size
            var version: BeaconEntry? = null
            // A linear search in values() order keeps the first BeaconEntry whose packageName
            // equals packageFqName and whose prefix starts s, so when several entries match, the
            // earlier one wins.
            while (index < length) {
                val beaconEntry = values[index]
                if (beaconEntry.packageName == packageFqName && s.startsWith(beaconEntry.prefix)) {
                    version = beaconEntry
                    break
                } else index++
            }
            if (version == null) {
                return null
            }
            // Everything after the prefix must be decimal digits: prefix "v" and s "v12" give
            // idString "12", which folds as 0*10+1=1 and then 1*10+2=12.
            val idString = s.substring(version.prefix.length)
            var id: Int? = 0
            // When s is exactly the prefix, the remainder is empty and the result is null, not an
            // id of 0.
            if (idString.isEmpty()) {
                id = null
            } else {
                var j = 0
                while (j < idString.length) {
                    // Subtracting '0' gives the code distance, so any non-digit character falls
                    // outside 0..9 and makes the whole parse null.
                    val digit = idString[j] - '0'
                    if (digit < 0 || digit >= 10) {
                        id = null
                        break
                    }
                    // The digits accumulate in an Int with no bound check, so a digit string
                    // longer than Int can hold wraps around instead of failing.
                    id = id!! * 10 + digit
                    j++
                }
            }
            return if (id != null)
                AttachmentQueryRunner(version, id)
            else
                null
        }
    }


    /**
     * Returns true unconditionally, because nothing from the strategy's putString is inspected;
     * the other persist methods follow the same rule.
     */
    override fun persistString(ref: String, key: String, value: String?): Boolean {
        SharedPreferenceCache.getStrategy(MainApplication.context, ref).putString(key, value)

        return true
    }

    override fun persistLong(ref: String, key: String, value: Long): Boolean {
        SharedPreferenceCache.getStrategy(MainApplication.context, ref).putLong(key, value)
        return true
    }

    override fun persistInt(ref: String, key: String, value: Int): Boolean {
        SharedPreferenceCache.getStrategy(MainApplication.context, ref).putInt(key, value)
        return true
    }

    override fun persistFloat(ref: String, key: String, value: Float): Boolean {
        SharedPreferenceCache.getStrategy(MainApplication.context, ref).putFloat(key, value)
        return true
    }

    override fun persistBoolean(ref: String, key: String, value: Boolean): Boolean {
        SharedPreferenceCache.getStrategy(MainApplication.context, ref).putBoolean(key, value)
        return true
    }

    /**
     * Removes one key from the strategy for ref, while clearAll below empties that ref entirely.
     */
    override fun clear(ref: String, key: String) {
        SharedPreferenceCache.getStrategy(MainApplication.context, ref).remove(key)
    }

    override fun clearAll(ref: String) {
        SharedPreferenceCache.getStrategy(MainApplication.context, ref).clearAll()
    }


    /**
     * Fixed answers: there is no default config, and isEnabled is false for every handle.
     */
    override fun getDefaultConfig(): UpdateInfo? {
        return null
    }

    override fun isEnabled(message: KeyHandle): Boolean {
        return false
    }

    /**
     * Reads the current time once and stores it, unless it was already stored.
     */
    @Throws(IOException::class)
    override fun markRenewed() {
        // initLock serialises whole calls, so two callers cannot both pass the renewed check, and
        // renewLock is held around each read and write of renewed and renewalTime. currentTime
        // runs outside renewLock and only while renewed is false; if it throws, nothing is stored
        // and a later call tries again.
        synchronized(Assertions.initLock) {
            val renewLock = Assertions.renewLock
            synchronized(renewLock) { if (Assertions.renewed) return }
            val currentTime = Assertions.currentTime()
            synchronized(renewLock) {
                Assertions.renewalTime = currentTime
                Assertions.renewed = true
            }
        }
    }


    /**
     * Both alarm methods are synchronized on this instance, so a set and a cancel through the same
     * object cannot interleave.
     */
    @Synchronized
    fun setRenewalAlarm(context: Context, start: Long) {
        // The log line pairs the current wall-clock time with the requested start, so scheduling
        // offsets can be compared.
        com.dormeren.smartms.lib.logger.Logger.d(Pair.create("KeyMaterielRenewalAlarm", "setAlarm"), "KMS", "set alarm" + " at = " + System.currentTimeMillis() + " - " + "alarmTime" + " at = " + start)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val i = Intent(context, KeyMaterielRenewalAlarm::class.java)
        KeyMaterielRenewalAlarm.renewalHelper
        // The request code 2384 and the KeyMaterielRenewalAlarm Intent match cancelRenewalAlarm,
        // because AlarmManager cancels by an equal PendingIntent. FLAG_UPDATE_CURRENT reuses an
        // existing PendingIntent instead of creating a second one.
        val pi = PendingIntent.getBroadcast(context, 2384, i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        CommonUtil.setRtcWakeupAlarm(am, start, pi)
    }


    @Synchronized
    fun cancelRenewalAlarm(context: Context) {
        com.dormeren.smartms.lib.logger.Logger.d(Pair.create("KeyMaterielRenewalAlarm", "cancelAlarmsIfExists"), "KMS", " cancel alarm")
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val i = Intent(context, KeyMaterielRenewalAlarm::class.java)
        KeyMaterielRenewalAlarm.renewalHelper
        val pi = PendingIntent.getBroadcast(context, 2384, i, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // If no matching alarm was set, getBroadcast still builds the PendingIntent and the cancel
        // has no effect.
        am.cancel(pi)
    }

    /**
     * System.loadLibrary throws UnsatisfiedLinkError on failure, so true is returned only after a
     * successful load.
     */
    override fun load(libraryName: String): Boolean {
        Logging.d("LibraryLoader", "Loading library: $libraryName")
        System.loadLibrary(libraryName)
        return true
    }

    /**
     * The lifecycle and selection callbacks below are accepted and ignored, so calling them in any
     * order has no effect.
     */
    override fun onReset() {
        // Nothing to do
    }

    override fun onPrepare(viewModel: CallsViewModel) {
        // Nothing to do
    }

    override fun onStart() {
        // Nothing to do
    }

    override fun onSelect(index: Int) {
        // Nothing to do
    }

    override fun onVisibility(handle: KeyHandle, visible: Boolean) {
        // Nothing to do
    }

    override fun onUpdate(info: UpdateInfo) {
        // Nothing to do
    }

    /**
     * Three future factories return the shared FutureValue.EMPTY whatever their arguments, while
     * createResultList returns an already completed future holding an empty list.
     */
    override fun createEmptyResult(): ListenableFuture<*> {
        return FutureValue.EMPTY
    }

    override fun createFloatResult(size: Float): ListenableFuture<*> {
        return FutureValue.EMPTY
    }

    /**
     * A TreeSet without a comparator uses natural ordering, so elements added later must be
     * mutually Comparable or insertion throws.
     */
    override fun createSortedSet(): Any {
        return TreeSet<Any>()
    }

    override fun createPendingResult(text: Boolean): ListenableFuture<*> {
        return FutureValue.EMPTY
    }

    override fun createResultList(categoryIndex: Int, categoryId: Int, requests: ArrayList<*>): ListenableFuture<*> {
        return Futures.immediateFuture(Collections.emptyList<Any>())
    }

    /**
     * Each call returns a new Rect with all coordinates zero.
     */
    override fun createRect(): Rect {
        return Rect()
    }
}
