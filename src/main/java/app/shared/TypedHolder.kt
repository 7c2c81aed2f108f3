/*
 * One class plays several unrelated roles, chosen by the constructor. The untyped fields first and
 * second hold whatever that role needs, and each method casts them to its own types. Some
 * constructors fix kind (0 for bitmap pool and factory, 5 for view pager with a scratch Rect, 8
 * for context, 9 for favourites lists), while others take it as an argument. kind only changes the
 * behaviour of equals, hashCode and toString (4 acts as a value pair) and of onApplyWindowInsets
 * (1 for padding, others for view pager). Calling a method that does not match the stored fields
 * throws ClassCastException.
 */
package app.shared

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.MediaCodec
import android.os.BaseBundle
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.dormeren.smartms.lib.core.data.provider.ProviderDelegate
import com.dormeren.smartms.lib.core.data.provider.ReferenceFactory

import encoder.PendingRequest
import encoder.ReportingHost

import pool.LruBitmapRecycler
import tasks.OnSuccessListener
import app.tasks.TaskRunnable

import bitmap.BitmapRecycler
import reference.ManagedReference
import headset.EventRunnable
import fonts.FontCallback
import padding.InsetPadding
import padding.PaddingInsetsListener

import viewcompat.InsetsListener
import viewcompat.ViewCompatHelper
import viewcompat.WindowInsetsWrapper

import androidx.viewbinding.ViewBinding

import support.Logger
import app.util.StringUtils as StringUtil

import util.ValuePair
import helpers.FontFetchResult
import v4.BitmapMath

import java.lang.reflect.InvocationTargetException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Multi-purpose holder; [kind] selects which behaviour of the shared members applies. */
class TypedHolder : InsetsListener, OnSuccessListener<Void?>, ViewBinding {
    /**
     * Set once at construction; it picks the branch taken in equals, hashCode, toString and
     * onApplyWindowInsets.
     */
    val kind: Int
    var first: Any? = null
    var second: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Takes second before first, the reverse of the three-argument constructor.
     */
    constructor(second: Any?, first: Any?, flag: Boolean, kind: Int) {
        this.kind = kind
        this.second = second
        this.first = first
    }

    constructor(
        bitmapPool: LruBitmapRecycler?,
        closeableReferenceFactory: ReferenceFactory
    ) {
        kind = 0
        first = bitmapPool
        second = closeableReferenceFactory
    }

    constructor(context: Context?) {
        kind = 8
        second = null
        first = context
    }

    constructor(viewPager: ViewPager?) {
        kind = 5
        second = viewPager
        // A new Rect that onApplyWindowInsets reuses as scratch space on every call.
        first = Rect()
    }

    constructor(
        newAddedFavorites: ArrayList<String>,
        removedFavorites: ArrayList<String>
    ) {
        kind = 9
        first = newAddedFavorites
        second = removedFavorites
    }

    /**
     * Builds {"Favorites":[...]} with one entry for each id in first, marked IsFavorite true,
     * followed by one for each id in second, marked false. "group:42" becomes ContactId "42" with
     * IsGroup true, while "17" stays "17" with IsGroup false. replace removes every "group:" in
     * the id, not only the prefix.
     */
    fun toFavoritesJson(): String {
        val json = JSONObject()
        try {
            val favorites = JSONArray()
            // first and second must both be string lists, as the kind-9 constructor sets them.
            // Other contents throw ClassCastException, which the JSONException catch does not
            // handle.
            for (contactId in first as ArrayList<String>) {
                JSONObject().apply {
                    if (contactId.startsWith("group:")) {
                        put("ContactId", contactId.replace("group:", ""))
                        put("IsGroup", true)
                    } else {
                        put("ContactId", contactId)
                        put("IsGroup", false)
                    }
                    put("IsFavorite", true)
                    favorites.put(this)
                }
            }
            for (contactId in second as ArrayList<String>) {
                JSONObject().apply {
                    if (contactId.startsWith("group:")) {
                        put("ContactId", contactId.replace("group:", ""))
                        put("IsGroup", true)
                    } else {
                        put("ContactId", contactId)
                        put("IsGroup", false)
                    }
                    put("IsFavorite", false)
                    favorites.put(this)
                }
            }
            json.put("Favorites", favorites)
        } catch (e: JSONException) {
            // Serialization errors are ignored; whatever was built so far is returned.
        }
        return json.toString()
    }

    /**
     * Takes a pooled bitmap by the key for this size and config, checks that its allocation can
     * hold the request, reshapes it in place and wraps it with the pool and the factory's
     * delegate. If getBytesPerPixel gives 4, a 100x50 request needs 4 * 5000 = 20000 bytes.
     */
    fun obtainBitmap(width: Int, height: Int, bitmapConfig: Bitmap.Config): ManagedReference<Bitmap> {
        val bitmapKey = BitmapMath.getBitmapKey(width, height, bitmapConfig)
        val pool: BitmapRecycler = first as LruBitmapRecycler
        // The cast throws if the pool returns null for this key.
        val bitmap = pool.get(bitmapKey) as Bitmap
        val allocationByteCount = bitmap.allocationByteCount
        var fits = false
        if (allocationByteCount >= BitmapMath.getBytesPerPixel(bitmapConfig) * (width * height)) {
            fits = true
        }
        // A bitmap that is too small is rejected with IllegalStateException rather than being
        // replaced.
        if (!fits) {
            throw IllegalStateException("Check failed.".toString())
        }
        // reconfigure reuses the existing allocation and cannot grow it, which is why the size
        // check must come first.
        bitmap.reconfigure(width, height, bitmapConfig)
        return ManagedReference.wrap(
            bitmap,
            pool,
            (second as ReferenceFactory).delegate as ProviderDelegate
        )
    }

    /**
     * On the first call, builds a map from backend name to factory class name out of the
     * TransportBackendDiscovery service's metadata and caches it in second. Later calls reuse that
     * map. An unknown name returns null, and so does any caught reflection failure.
     */
    fun createBackendFactory(name: String?): CctBackendFactory? {
        if (second == null) {
            val context = this.first as Context
            var metaData: BaseBundle? = null
            try {
                val packageManager = context.packageManager
                if (packageManager != null) {
                    val serviceInfo = packageManager.getServiceInfo(ComponentName(context, TransportBackendDiscovery::class.java), 128)
                    metaData = serviceInfo?.metaData
                }
            } catch (e: PackageManager.NameNotFoundException) {
                metaData = null
            }
            // Keys of the form "backend:<class name>" list comma-separated backend names.
            val map: Map<String, String> = if (metaData == null) {
                emptyMap()
            } else {
                HashMap<String, String>().apply {
                    for (key in metaData.keySet()) {
                        val value = metaData.get(key)
                        if (value is String && key.startsWith("backend:")) {
                            // 8 is the length of "backend:". For example, key "backend:a.B" with
                            // value "cct, x ," maps both "cct" and "x" to "a.B"; blank parts are
                            // dropped, and a later key with the same name overwrites the earlier
                            // one.
                            val className = key.substring(8)
                            for (part in value.split(",")) {
                                val backendName = part.trim()
                                if (backendName.isNotEmpty()) {
                                    this[backendName] = className
                                }
                            }
                        }
                    }
                }
            }
            // The map is cached even when empty, so a missing service or missing metadata is not
            // looked up again. second must be null before the first call for the lookup to run at
            // all.
            second = map
        }
        val backends = second as Map<String?, String>
        val className = backends[name] ?: return null
        try {
            // The class needs a no-argument constructor and must be a CctBackendFactory subclass.
            // Any other type makes asSubclass throw ClassCastException, which none of the catches
            // below handles.
            return Class.forName(className).asSubclass(CctBackendFactory::class.java).getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            // Every caught reflection failure falls through to the final return null.
            StringBuilder().let { sb ->
                sb.append("Class ").append(className).append(" is not found.")
            }
        } catch (e: IllegalAccessException) {
            val sb = StringBuilder()
            sb.append("Could not instantiate ").append(className)
            sb.append(".")
        } catch (e: InstantiationException) {
            val sb = StringBuilder()
            sb.append("Could not instantiate ").append(className)
            sb.append(".")
        } catch (e: NoSuchMethodException) {
            val sb = StringBuilder()
            sb.append("Could not instantiate ").append(className)
        } catch (e: InvocationTargetException) {
            val sb = StringBuilder()
            sb.append("Could not instantiate ").append(className)
        }
        return null
    }

    /**
     * Success and failure both remove first, the pending request, from the host encoder's
     * pendingRequests.
     */
    override fun onSuccess(result: Void?) {
        val host = second as ReportingHost
        host.encoder.pendingRequests.remove(first as PendingRequest)
    }

    /**
     * With resultCode 0, a TaskRunnable carrying the typeface is posted. Any other code posts an
     * EventRunnable carrying that code. Either way the runnable is posted to the handler and not
     * run here.
     */
    fun postEvent(result: FontFetchResult) {
        val resultCode = result.resultCode
        val handler = second as Handler
        val callback = first as FontCallback
        if (resultCode == 0) {
            handler.post(TaskRunnable(13, callback, result.typeface))
        } else {
            handler.post(EventRunnable(resultCode, 3, callback))
        }
    }

    /**
     * Only kind 4 compares by value, and only against a ValuePair whose first and second are both
     * equal. Such a holder never equals another TypedHolder, even one with the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (kind != 4) {
            return super.equals(other)
        }
        if (other is ValuePair) {
            return other.first == first && other.second == second
        }
        return false
    }

    /**
     * A key is added only when StringUtil.isNullOrEmpty rejects the value, so with both fields
     * unset the result is an empty object. A non-String field throws ClassCastException, which is
     * not caught here.
     */
    fun toIngestionJson(): JSONObject {
        val json = JSONObject()
        try {
            if (!StringUtil.isNullOrEmpty(first as String?)) {
                json.put("source_name", first as String?)
            }
            if (!StringUtil.isNullOrEmpty(second as String?)) {
                json.put("source_version", second as String?)
            }
        } catch (e: JSONException) {
            Logger.instance.log("g4.a", "JSON Serialization of ingestion metadata object failed")
        }
        return json
    }

    /**
     * Valid only when first holds a RelativeLayout.
     */
    override fun getRoot(): View {
        return first as RelativeLayout
    }

    /**
     * Kind 4 hashes as first's hash xor second's hash, using 0 for null, to match the value
     * equality above; when both are null the result is 0.
     */
    override fun hashCode(): Int {
        return if (kind != 4) {
            super.hashCode()
        } else {
            val firstValue = first
            val firstHash = if (firstValue != null) firstValue.hashCode() else 0
            val secondValue = second
            firstHash xor (secondValue?.hashCode() ?: 0)
        }
    }

    /**
     * CodecException failures are reported with code 1 and their message; every other throwable is
     * reported with 0.
     */
    override fun onFailure(th: Throwable) {
        val host = second as ReportingHost
        host.encoder.pendingRequests.remove(first as PendingRequest)
        val isCodecError = th is MediaCodec.CodecException
        val encoder = host.encoder
        if (isCodecError) {
            val message = (th as MediaCodec.CodecException).message
            encoder.handleError(1, message, th)
            return
        }
        val message = th.message
        encoder.handleError(0, message, th)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
        return when (kind) {
            // The stored padding is copied into a new InsetPadding, so the object held in second
            // is never the one passed to the listener.
            1 -> {
                val padding = InsetPadding()
                val initialPadding = second as InsetPadding
                padding.startPadding = initialPadding.startPadding
                padding.topPadding = initialPadding.topPadding
                padding.endPadding = initialPadding.endPadding
                padding.bottomPadding = initialPadding.bottomPadding
                (first as PaddingInsetsListener).applyInsets(view, insets, padding)
            }

            else -> {
                // Insets are applied to the pager first. If they are not consumed, each child is
                // given them and every side keeps the smallest value found. A pager left inset of
                // 24 whose child leaves 0 reports 0.
                var applied = ViewCompatHelper.applyWindowInsets(view, insets)
                if (!applied.impl.isConsumed()) {
                    // This is the Rect made by the kind-5 constructor, overwritten on each call.
                    val rect = first as Rect
                    rect.left = applied.insetLeft()
                    rect.top = applied.insetTop()
                    rect.right = applied.insetRight()
                    rect.bottom = applied.insetBottom()
                    val viewPager = second as ViewPager
                    val childCount = viewPager.childCount
                    for (i in 0 until childCount) {
                        val childAt = viewPager.getChildAt(i)
                        val childInsets = ViewCompatHelper.dispatchChildInsets(childAt, applied)
                        rect.left = Math.min(childInsets.insetLeft(), rect.left)
                        rect.top = Math.min(childInsets.insetTop(), rect.top)
                        rect.right = Math.min(childInsets.insetRight(), rect.right)
                        rect.bottom = Math.min(childInsets.insetBottom(), rect.bottom)
                    }
                    applied = applied.replaceInsets(rect.left, rect.top, rect.right, rect.bottom)
                }
                applied
            }
        }
    }

    override fun toString(): String {
        // Kind 4 prints its two fields, for example "Pair{x null}".
        return if (kind != 4) {
            super.toString()
        } else {
            "Pair{" + first + " " + second + "}"
        }
    }
}
