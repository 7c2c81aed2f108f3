package app.util2

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.view.View
import app.cache.CacheKey
import app.cache.SimpleCacheKey
import app.common.EqualityUtil
import app.core.adapter.UploadListener
import app.dynamite.DbUtil
import app.dynamite.DynamiteModuleLoader
import app.dynamite.ModuleClassLoader
import app.giphy.util.ContactsUpdater
import app.hardware.HardwareMainManager
import app.lifecycle.ContextWrapper2
import app.provider.ProviderFactory
import app.request.RequestSpec
import app.sizing.SizedStorage
import app.storage.StorageKeys
import app.storage.StorageManager
import app.util.PermissionDialogCallback
import app.util.WindowLockUtil
import ui.gesture.BaseConfig
import ui.gesture.GestureConstants
import com.google.android.gms.dynamite.DynamiteModule
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.inject.Provider
import net.gotev.uploadservice.http.CallbackUrlSource

/**
 * Implements several unrelated callback, factory and provider interfaces; the companion holds
 * checks on pairs of BaseConfig values, and the instance methods build cache keys, create Mac
 * objects, report an upload URL and resolve a module version.
 */
class UploadHelper : UploadListener, CallbackUrlSource, PermissionDialogCallback, CompletionCallback<CallError>, SizedStorage, Provider<Any> {

    companion object {
        @JvmField
        var instance: UploadHelper? = null

        /**
         * Returns true only for states 1, 3 and 5; for example state 4 or 0 returns false.
         */
        fun isSpecialMode(state: Int): Boolean {
            val point = GestureConstants.tempPoint
            return state == 3 || state == 1 || state == 5
        }

        /**
         * Walks the pointerIds index by index, skipping any index where either config holds -1,
         * and decides at the first index where both hold an id; if no such index exists the result
         * stays false. second.pointerIds must be at least as long as first's, or indexing it
         * throws. Example: first [-1, 2] and second [5, 7] skip index 0 and decide at index 1.
         */
        fun canRunSimultaneously(first: BaseConfig, second: BaseConfig): Boolean {
            val point = GestureConstants.tempPoint
            var result = false
            val ids = first.pointerIds
            for (i in ids.indices) {
                if (ids[i] == -1 || second.pointerIds[i] == -1) {
                    continue
                }
                // The same object, or either side accepting simultaneous recognition of the other,
                // leaves the result false; otherwise a pending first config or one in state 4
                // defers to conflictsWith, and any other state gives true.
                if (first !== second && !first.recognizesSimultaneously(second) && !second.recognizesSimultaneously(first)) {
                    result = if (first !== second && (first.isPending || first.state == 4)) first.conflictsWith(
                        second) else true
                }
                // Only the first index where both configs hold a pointer is considered.
                break
            }
            return result
        }

        /**
         * Returns true when the first config's relations list the second's tag under the first's
         * tag, or when second.mustWaitFor(first) is true; passing the same object twice always
         * gives false.
         */
        fun canWaitFor(first: BaseConfig, second: BaseConfig): Boolean {
            val point = GestureConstants.tempPoint
            if (first !== second) {
                if (second !== first) {
                    val handlerConfig = first.interactionConfig
                    if (handlerConfig != null) {
                        // A missing entry yields null and skips the loop; an entry of a type other
                        // than IntArray would throw ClassCastException at this cast.
                        val tags = handlerConfig.relations[first.tag] as IntArray?
                        if (tags != null) {
                            for (tag in tags) {
                                if (tag == second.tag) {
                                    return true
                                }
                            }
                        }
                    }
                }
                if (second.mustWaitFor(first)) {
                    return true
                }
            }
            return false
        }

        /**
         * Coordinates are view-local, and both edges are inclusive: with width 100, x = 100 counts
         * as inside while x = 100.5 or x = -0.1 does not.
         */
        fun isPointInView(view: View, x: Float, y: Float): Boolean {
            return 0f <= x && x <= view.width.toFloat() && 0f <= y && y <= view.height.toFloat()
        }
    }

    constructor()

    constructor(storageManager: StorageManager) {
        val key = StorageKeys.defaultKey
        // The map is created but not kept.
        ConcurrentHashMap<Any, Any>(3, 1.0f, 2)
    }

    /**
     * Builds a key from the source URI string plus the size, transform and decode options, leaving
     * the processor key and processor name null, then attaches the caller context.
     */
    fun buildRequest(request: RequestSpec, callerContext: Any?): AcceptAllFilter {
        val sourceString = request.sourceUri.toString()
        val transformOptions = request.transformOptions
        val decodeOptions = request.decodeOptions
        val sizeOptions = request.sizeOptions
        val cacheKey = AcceptAllFilter(sourceString, sizeOptions, transformOptions, decodeOptions, null, null)
        cacheKey.callerContext = callerContext
        return cacheKey
    }

    /**
     * The key is the URI's full string form, so two URIs with the same string produce keys holding
     * the same text.
     */
    fun fromUri(uri: Uri): SimpleCacheKey {
        val str = uri.toString()
        return SimpleCacheKey(str)
    }

    /**
     * With a null provider the Java security framework picks the first installed provider that
     * supports the algorithm; otherwise only the given provider is used, and an unsupported
     * algorithm throws NoSuchAlgorithmException either way.
     */
    override fun createMac(algorithm: String, provider: java.security.Provider?): Any {
        return if (provider == null) {
            Mac.getInstance(algorithm)
        } else {
            Mac.getInstance(algorithm, provider)
        }
    }

    override fun identity(value: Long): Long {
        return value
    }

    override fun onCompletion(vCall: STWVCall) {

    }

    override fun onError(error: CallError) {
    }

    /**
     * Allow and deny both reset permissionRequested to false, so the flag is cleared whichever way
     * the dialog ends.
     */
    override fun onCallbackAllowPermissionDialog() {
        HardwareMainManager.permissionRequested = false
    }

    override fun onCallbackDeniedPermissionDialog() {
        HardwareMainManager.permissionRequested = false
    }

    /**
     * Each call creates a new ProviderFactory(0); no instance is shared between calls.
     */
    override fun get(): Any {
       return ProviderFactory(0)
    }

    /**
     * Appends "/picture_upload" to the buffer returned by getBaseUrl, so a base of X yields
     * X/picture_upload; a null base gives null.
     */
    override fun getURL(): String? {
        val buffer = ContactsUpdater.getBaseUrl()
        return buffer?.append("/picture_upload")?.toString()
    }

    /**
     * Same as buildRequest, except that when the request has a processor the key also carries that
     * processor's cache key and its runtime class name; with no processor both stay null and the
     * result matches buildRequest.
     */
    fun buildRequestWithSource(request: RequestSpec, callerContext: Any?): AcceptAllFilter {
        var cacheKey: CacheKey? = null
        var str: String? = null

        val requestBody = request.processor
        if (requestBody != null) {
            cacheKey = requestBody.getCacheKey()
            str = requestBody.javaClass.name
        }

        val sourceString = request.sourceUri.toString()
        val transformOptions = request.transformOptions
        val decodeOptions = request.decodeOptions
        val sizeOptions = request.sizeOptions
        val result = AcceptAllFilter(sourceString, sizeOptions, transformOptions, decodeOptions, cacheKey, str)
        result.callerContext = callerContext
        return result
    }

    fun getLocalModuleVersion(context: Context, moduleName: String): Int {
        return DynamiteModuleLoader.getLocalVersion(context, moduleName)
    }

    /**
     * Returns the version of the given module, or 0 when it cannot be determined.
     */
    fun loadModule(context: Context, moduleName: String, useLocal: Boolean): Int {
        try {
            // Null means the choice between the remote loader and the loader service has not been
            // made; the choice is cached in DynamiteModuleLoader.useRemoteLoader so later calls
            // skip the reflection below.
            var useRemote: Boolean? = null
            // Locking the loader class lets only one thread make and cache the choice at a time.
            synchronized(DynamiteModuleLoader::class.java) {
                useRemote = DynamiteModuleLoader.useRemoteLoader
                if (useRemote == null) {
                    try {
                        // Reads the static sClassLoader field through reflection from the class as
                        // loaded by the application's class loader.
                        val declaredField = context.applicationContext.classLoader
                            .loadClass(DynamiteModule.DynamiteLoaderClassLoader::class.java.name)
                            .getDeclaredField("sClassLoader")
                        synchronized(declaredField.declaringClass) {
                            val classLoader = declaredField.get(null) as ClassLoader?
                            if (classLoader === ClassLoader.getSystemClassLoader()) {
                                useRemote = false
                            } else if (classLoader != null) {
                                try {
                                    DynamiteModuleLoader.initLoader(classLoader)
                                } catch (e: DynamiteModule.LoadingException) {
                                }
                                useRemote = true
                            } else {
                                // Returning here leaves useRemoteLoader unset, so the next call
                                // repeats the whole check.
                                if (!DynamiteModuleLoader.checkRemoteAvailable(context)) {
                                    return 0
                                }
                                if (!DynamiteModuleLoader.remoteLoaderDisabled && !java.lang.Boolean.TRUE.equals(null)) {
                                    try {
                                        // Reads the version first; an empty or missing loaderPath
                                        // returns it without installing a loader or caching the
                                        // choice.
                                        val version = DynamiteModuleLoader.queryRemoteVersion(context,
                                            moduleName, useLocal, true)
                                        val path = DynamiteModuleLoader.loaderPath
                                        if (path == null || path.isEmpty()) {
                                            return version
                                        }
                                        // A cached class loader is reused; otherwise one is built
                                        // over the system class loader from loaderPath, through
                                        // the delegate helper on API 29 and above and through
                                        // ModuleClassLoader below that.
                                        var moduleLoader = DbUtil.getCachedClassLoader()
                                        if (moduleLoader == null) {
                                            if (Build.VERSION.SDK_INT >= 29) {
                                                WindowLockUtil.prepareDelegateClassLoader()
                                                val modulePath = DynamiteModuleLoader.loaderPath
                                                EqualityUtil.checkNotNull(modulePath)
                                                moduleLoader = WindowLockUtil.createDelegateClassLoader(
                                                    ClassLoader.getSystemClassLoader(),
                                                    modulePath)
                                            } else {
                                                val modulePath = DynamiteModuleLoader.loaderPath
                                                EqualityUtil.checkNotNull(modulePath)
                                                val systemClassLoader = ClassLoader.getSystemClassLoader()
                                                moduleLoader = ModuleClassLoader(modulePath, systemClassLoader)
                                            }
                                        }
                                        DynamiteModuleLoader.initLoader(moduleLoader)
                                        // Writing the loader into sClassLoader lets later reads of
                                        // the field take the non-null branch.
                                        declaredField.set(null, moduleLoader)
                                        DynamiteModuleLoader.useRemoteLoader = true
                                        return version
                                    } catch (e: DynamiteModule.LoadingException) {
                                        // Storing the system loader records the failure, so later
                                        // reads of the field choose the non-remote path.
                                        declaredField.set(null, ClassLoader.getSystemClassLoader())
                                        useRemote = false
                                    }
                                } else {
                                    declaredField.set(null, ClassLoader.getSystemClassLoader())
                                    useRemote = false
                                }
                            }
                        }
                    } catch (e: ClassNotFoundException) {
                        // Any reflection failure falls back to the loader service path.
                        e.toString()
                        useRemote = false
                    } catch (e: IllegalAccessException) {
                        e.toString()
                        useRemote = false
                    } catch (e: NoSuchFieldException) {
                        e.toString()
                        useRemote = false
                    }
                    DynamiteModuleLoader.useRemoteLoader = useRemote
                }
            }
            // Remote path: the version query runs with its last flag false, and a LoadingException
            // yields 0.
            if (useRemote == true) {
                try {
                    return DynamiteModuleLoader.queryRemoteVersion(context, moduleName, useLocal, false)
                } catch (e: DynamiteModule.LoadingException) {
                    e.message
                    return 0
                }
            }
            // Without a loader service the version cannot be determined and 0 is returned.
            val loaderService = DynamiteModuleLoader.getLoaderService(context) ?: return 0
            var cursor: Cursor? = null
            try {
                // Transaction 6 returns the service's API version, which picks the protocol: 3 or
                // above uses a cursor query, 2 uses transaction 5 and anything lower uses
                // transaction 3.
                val versionReply = loaderService.transact(loaderService.obtainParcel(), 6)
                val apiVersion = versionReply.readInt()
                versionReply.recycle()
                if (apiVersion >= 3) {
                    // A cursor already kept by the holder answers directly from its first column,
                    // without a new query.
                    val holder = DynamiteModuleLoader.cursorHolder.get()
                    if (holder != null) {
                        val cachedCursor = holder.cursor
                        if (cachedCursor != null) {
                            return cachedCursor.getInt(0)
                        }
                    }
                    cursor = ContextWrapper2.unwrap(loaderService.queryModuleCursor(ContextWrapper2(context),
                        moduleName, useLocal, DynamiteModuleLoader.startTimeHolder.get())) as Cursor?
                    if (cursor != null && cursor.moveToFirst()) {
                        val version = cursor.getInt(0)
                        // Only a positive version lets the holder take over the cursor; clearing
                        // the local reference stops the finally block from closing it, while a
                        // version of 0 leaves the cursor to be closed there.
                        if (version > 0) {
                            val currentHolder = DynamiteModuleLoader.cursorHolder.get()
                            if (currentHolder != null && currentHolder.cursor == null) {
                                // The holder keeps the cursor open for later calls on this thread.
                                currentHolder.cursor = cursor
                                cursor = null
                            }
                        }
                        return version
                    }
                    // A null or empty cursor gives 0.
                    return 0
                }
                // Both older protocols send the wrapped context, the module name and useLocal
                // encoded as 1 or 0, then read the version as one int.
                if (apiVersion == 2) {
                    val wrapper = ContextWrapper2(context)
                    val data = loaderService.obtainParcel()
                    glue.flow.ParcelHelper.writeWrapper(data, wrapper)
                    data.writeString(moduleName)
                    data.writeInt(if (useLocal) 1 else 0)
                    val reply = loaderService.transact(data, 5)
                    val version = reply.readInt()
                    reply.recycle()
                    return version
                }
                val wrapper = ContextWrapper2(context)
                val data = loaderService.obtainParcel()
                glue.flow.ParcelHelper.writeWrapper(data, wrapper)
                data.writeString(moduleName)
                data.writeInt(if (useLocal) 1 else 0)
                val reply = loaderService.transact(data, 3)
                val version = reply.readInt()
                reply.recycle()
                return version
            } catch (e: RemoteException) {
                e.message
                return 0
            } finally {
                cursor?.close()
            }
        } catch (error: Throwable) {
            try {
                EqualityUtil.checkNotNull(context)
            } catch (e: Exception) {
            }

            throw error
        }
    }
}
