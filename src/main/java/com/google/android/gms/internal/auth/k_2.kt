/*
 * Acts as a multi-role object: the tag in a selects a role, and the untyped slots b and c hold
 * that role's collaborators. The roles are a two-level bitmap cache (LRU in c, weak cache in b), a
 * polynomial over a GaloisField (field in b, coefficient array in c), a CameraManager wrapper
 * (manager in b, CameraManagerParams in c), a vCard text reader (parser in b, version string in
 * c), and a set of callbacks that forward network, surface, URI and process results to objects in
 * b or c. Every method casts b and c to the types its role expects. An instance must therefore be
 * built with the constructor matching the methods later called on it, or those casts throw
 * ClassCastException.
 */
package com.google.android.gms.internal.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Binder
import android.os.UserManager
import android.util.Pair
import android.widget.Toast
import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat
import camera.AvailabilityListener
import cameracompat.AvailabilityCallbackWrapper
import cameracompat.CameraManagerParams
import cameracompat.StateCallbackExecutorWrapper
import com.dormeren.smartms.R
import com.dormeren.smartms.contact.activity.ContactSelectedActivity
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback
import com.dormeren.smartms.lib.core.network.voip.STWLiveStreamCall
import com.dormeren.smartms.lib.core.network.voip.STWSurfaceView
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import com.dormeren.smartms.lib.logger.Logger
import com.taltarel.android.syncml.pim.vcard.VCardException
import com.dormeren.smartms.messaging.fragment.FallbackAction
import com.dormeren.smartms.service.volley.VolleyError
import display.DisplayController
import display.SurfaceTextureView
import executors.CameraExecutor
import forward.ContactSelectionHandler
import math.galois.GaloisField
import gservices.GservicesQuery
import http.ExecutorRequestCall
import http.HttpResponse
import http.RequestCall
import http.ResponseCallback
import imaging.BitmapSizes
import launcher.ResultCallbackAdapter
import launcher.ResultHostActivity
import launcher.ResultLauncher
import memorycache.BitmapLruCache
import memorycache.CacheKey
import memorycache.CacheValue
import memorycache.SizedEntry
import memorycache.StrongCache
import memorycache.WeakCache
import process.ProcessScreen
import result.UriResultCallback
import surface.SurfaceReadyListener
import tasks.CallbackRunnable
import ui.LoadingIndicator
import vcard.VCardDataBuilder
import vcardmodel.CardNode
import vcardmodel.CardProperty
import vcardparser.VCardReader
import vcardparser.Version21Parser
import vcardparser.Version30Parser
import video.LivePreviewController
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Collections
import java.util.concurrent.Executor
import org.json.JSONObject
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Each interface method here is meaningful only for instances whose b and c were filled by the
 * matching constructor.
 */
open class k_2 : StrongCache, SurfaceReadyListener, STWForwardProcessCallback, UriResultCallback, ResponseCallback, app.mybusiness.ProcessDownloadCallback2 {

    /**
     * Role tag. In this class it is read only by toString, where 9 selects polynomial formatting.
     */
    @JvmField
    val a: Int

    /**
     * First untyped slot; its meaning depends on the role, and each use casts it.
     */
    @JvmField
    var b: Any? = null

    /**
     * Second untyped slot, cast at each use like b; several roles replace it after construction.
     */
    @JvmField
    var c: Any? = null

    constructor(i: Int) {
        this.a = i
        this.b = null
        this.c = null
    }

    constructor(i: Int, obj: Any?, obj2: Any?) {
        this.a = i
        this.b = obj
        this.c = obj2
    }

    constructor(jVar: DisplayController, stwSurfaceViewTextureView: SurfaceTextureView, z: Int) {
        this.a = 2
        this.c = jVar
        this.b = stwSurfaceViewTextureView
    }

    /**
     * The handler goes to c and obj to b, which is the reverse of the argument order; z is
     * ignored.
     */
    constructor(handler: Any?, obj: Any?, z: Boolean, i: Int) {
        this.a = i
        this.c = handler
        this.b = obj
    }

    /**
     * Tag 5 only keeps the context. Any other tag also creates an e_2 observer, keeps it in c and
     * registers it for f_2.a with notifyForDescendants set to true.
     */
    constructor(context: Context, i: Int) {
        this.a = i
        when (i) {
            5 -> this.b = context
            else -> {
                this.b = context
                val e_2 = e_2(null, 1)
                this.c = e_2
                context.contentResolver.registerContentObserver(f_2.a, true, e_2)
            }
        }
    }

    /**
     * Builds a polynomial whose coefficients are stored highest degree first, with leading zeros
     * stripped. For example, [0, 0, 3, 1] becomes [3, 1] and [0, 0] becomes [0]. An empty array
     * throws, and a single [0] is kept as the zero polynomial.
     */
    constructor(field: GaloisField, iArr: IntArray) {
        a = 9
        if (iArr.isEmpty()) {
            throw IllegalArgumentException()
        }
        b = field
        val length = iArr.size
        if (length > 1 && iArr[0] == 0) {
            var i = 1
            while (i < length && iArr[i] == 0) {
                i++
            }
            if (i == length) {
                c = (intArrayOf(0))
            } else {
                val iArr2 = IntArray(length - i)
                System.arraycopy(iArr, i, iArr2, 0, iArr2.size)
                c = (iArr2)
            }
        } else {
            c = (iArr)
        }
    }

    /**
     * The string "camera" is the value of Context.CAMERA_SERVICE, so b receives the platform
     * CameraManager.
     */
    constructor(context: Context, xVar: CameraManagerParams) {
        this.a = 11
        this.b = context.getSystemService("camera") as CameraManager?
        this.c = xVar
    }

    /**
     * The LRU cache gets capacity i plus this instance, and the weak cache in b takes bitmaps too
     * large for it (see h).
     */
    constructor(i: Int, jVar: WeakCache) {
        this.a = 1
        this.b = jVar
        this.c = (BitmapLruCache(i, this))
    }

    /**
     * Used by s(): c starts null, so the first parse detects the vCard version, and b is replaced
     * by a parser at that point.
     */
    constructor(str: String) {
        this.a = 10
        this.b = str
        this.c = null
    }

    constructor(volleyError: VolleyError) {
        this.a = 10
        this.b = null
        this.c = volleyError
    }

    constructor() {
        this.a = 7
        this.b = Rect()
        this.c = Rect()
    }


    /**
     * Only logs the reset; no cached data is touched here.
     */
    override fun a() {
        Logger.d(Pair.create("ProcessManager", "resetData"), "MY_BUSINESS_PROCESS", "operation reset widget data")
    }
    /**
     * Hands the response to the ResponseCallback in b, running it on the callback executor of the
     * request call in c. Code 13 marks this path, and g uses 14 for failures.
     */
    override fun b(cKey: RequestCall, q0: HttpResponse) {
        (this.c as ExecutorRequestCall).callbackExecutor.execute(CallbackRunnable(this, this.b as ResponseCallback, 13, q0))
    }
    /**
     * Reads only the strong LRU cache. A bitmap that h placed in the weak cache is not found here
     * and gives null.
     */
    override fun c(cKey: CacheKey): CacheValue? {
        val fVar = (c as BitmapLruCache).b(cKey) as SizedEntry?
        return if (fVar != null) CacheValue(fVar.bitmap, fVar.extras) else null
    }
    /**
     * Maps process failure codes to MyBusinessError codes: 1 gives 3, 3 gives 1 and 4 gives 5. Any
     * other code, such as 2, is only logged, and a null callback makes every case a no-op.
     */
    override fun d(i: Int, widgetUUID: String) {
        Logger.i(Pair.create("ProcessManager", "onFailed"), "MY_BUSINESS_PROCESS", "operation failed,  failReason =$i")
        val callback = this.b as ((MyBusinessError) -> Unit)?
        when (i) {
            1 -> callback?.invoke(
                MyBusinessError(3, "Load data failed")
            )
            3 -> callback?.invoke(
                MyBusinessError(1, "One or more params are invalid")
            )
            4 -> if (callback != null) {
                callback.invoke(
                    MyBusinessError(5, "No previous data found")
                )
            }
        }
    }
    /**
     * Responds to a memory trim level. Levels of 40 and up pass -1 to f. Levels 10 to 19 halve the
     * current size: with d at 8 MB, f gets 4 MB. Every other level does nothing.
     */
    override fun e(i: Int) {
        when {
            i >= 40 -> (c as BitmapLruCache).f(-1)
            10 <= i && i < 20 -> {
                val obj = c as BitmapLruCache
                // The current size d is read under the cache lock so that a concurrent insert
                // cannot change it mid-read.
                val i2 = synchronized(obj.c) {
                    obj.d
                }
                obj.f(i2 / 2)
            }
        }
    }
    /**
     * Runs on the Activity held in b: the loading indicator is hidden before the failure toast is
     * shown.
     */
    override fun error(error: com.dormeren.smartms.lib.core.api_ktx.Error) {
        (b as Activity).let {
            LoadingIndicator.hide(it)
            Toast.makeText(it, R.string.contact_meSynchronization_failed_title, Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Once the surface is ready, an outgoing session attaches the controller's preview display as
     * the local preview; otherwise it becomes the call's display.
     */
    override fun f(demandingDisplay: STWSurfaceView) {
        val stwVCall = this.b as STWVCall
        val sessionOutgoing = stwVCall.isSessionOutgoing
        val controller = this.c as LivePreviewController
        if (sessionOutgoing) {
            (stwVCall as STWLiveStreamCall).setPreviewDisplay(controller.binding.previewView.previewDisplay)
            return
        }
        (stwVCall as STWLiveStreamCall).setDisplay(controller.binding.previewView.previewDisplay)
    }
    override fun g(cKey: RequestCall, th: Throwable) {
        (c as ExecutorRequestCall).callbackExecutor.execute(CallbackRunnable(this, b as ResponseCallback, 14, th))
    }
    /**
     * Stores a bitmap by its allocation size. If the size is at most the LRU maximum (read under
     * lock), the LRU cache takes it. A larger bitmap, such as 6 MB against a 4 MB limit, evicts
     * any old entry for the key and goes only to the weak cache.
     */
    override fun h(cKey: CacheKey, bitmap: Bitmap, properties: Map<String, Any>) {
        val size = BitmapSizes.allocationSize(bitmap)
        val fVar = c as BitmapLruCache
        val maxSize = synchronized(fVar.c) {
            fVar.a
        }
        if (size <= maxSize) {
            (c as BitmapLruCache).c(cKey, SizedEntry(bitmap, properties, size))
        } else {
            // Too large for the strong cache: drop any stale entry and keep the bitmap only weakly.
            val lruCache = c as BitmapLruCache
            val removed = synchronized(lruCache.c) {
                // The removal goes straight to the backing map, so the size total d must be
                // reduced by hand on the next step to stay consistent.
                val previous = (lruCache.b.map as LinkedHashMap<CacheKey, SizedEntry>).remove(cKey)
                if (previous != null) {
                    lruCache.d -= lruCache.d(cKey, previous)
                }
                previous
            }
            if (removed != null) {
                // The removal callback runs after the lock is released, with null as the
                // replacement value.
                lruCache.a(cKey, removed, null)
            }
            (b as WeakCache).set(cKey, bitmap, properties, size)
        }
    }
    /**
     * Passes the widget id and result to the function stored in c; a null function makes the call
     * a no-op.
     */
    override fun i(widgetUUID: String, result: JSONObject?) {
        Logger.i(Pair.create("ProcessManager", "onSuccess"), "MY_BUSINESS_PROCESS", "operation Success")
        val callback = c as ((String, JSONObject?) -> Unit)?
        callback?.invoke(widgetUUID, result)
    }

    /** Duplicate-values download callback (ProcessFormSubmitter): success goes to [i], failure to [d]. */
    override fun onSuccess(attachmentKey: String, downloadedValues: JSONObject) = i(attachmentKey, downloadedValues)

    /**
     * Failure codes from the download take the same mapping as d.
     */
    override fun onError(errorType: Int, attachmentKey: String) = d(errorType, attachmentKey)

    /**
     * The download start needs no action.
     */
    override fun onStart() {}

    /**
     * Adds two polynomials. In a field of characteristic two addition is XOR, so the shorter array
     * is aligned to the low-degree end. For example, [1, 2, 3] plus [5, 6] copies 1 and then gives
     * [1, 2 xor 5, 3 xor 6]. Cancelled leading terms are stripped by the constructor: [3, 1] plus
     * [3, 2] becomes [0, 3] and then [3].
     */
    fun j(other: k_2): k_2 {
        val otherField = other.b as GaloisField
        val fieldAsGenericGF = b as GaloisField
        if (fieldAsGenericGF != otherField) {
            throw IllegalArgumentException("GenericGFPolys do not have same GenericGF field")
        }
        // Adding zero returns the other operand itself rather than a copy.
        if (p()) {
            return other
        }
        if (other.p()) {
            return this
        }
        var largerCoefficients = this.c as IntArray
        var smallerCoefficients = other.c as IntArray
        if (largerCoefficients.size <= smallerCoefficients.size) {
            val swap = largerCoefficients
            largerCoefficients = smallerCoefficients
            smallerCoefficients = swap
        }
        val iArr = IntArray(largerCoefficients.size)
        val lengthDiff = largerCoefficients.size - smallerCoefficients.size
        System.arraycopy(largerCoefficients, 0, iArr, 0, lengthDiff)
        for (i in lengthDiff until largerCoefficients.size) {
            iArr[i] = smallerCoefficients[i - lengthDiff] xor largerCoefficients[i]
        }
        return k_2(fieldAsGenericGF, iArr)
    }

    /**
     * Evaluates the polynomial at i. At 0 the result is the constant term. At 1 every power is 1,
     * so the result is the XOR of all coefficients. Otherwise Horner's rule is used: for [c2, c1,
     * c0] the result is (c2*i xor c1)*i xor c0, with field multiplication.
     */
    fun k(i: Int): Int = if (i == 0) m(0) else {
        val iArr = c as IntArray
        if (i == 1) {
            var result = 0
            for (coefficient in iArr) {
                result = result xor coefficient
            }
            result
        } else {
            var result = iArr[0]
            (1 until iArr.size).forEach {
                result = (b as GaloisField).multiply(i, result) xor iArr[it]
            }
            result
        }
    }

    @Throws(CameraAccessExceptionCompat::class)
    fun l(str: String): CameraCharacteristics {
        return try {
            val cameraManager = b as CameraManager
            cameraManager.getCameraCharacteristics(str)
        } catch (e: CameraAccessException) {
            throw CameraAccessExceptionCompat.a(e)
        }
    }

    /**
     * Gets the coefficient of x^i. Storage is highest degree first, so for [3, 1] m(0) is 1 and
     * m(1) is 3. An i above the degree throws ArrayIndexOutOfBoundsException.
     */
    fun m(i: Int): Int {
        val iArr = c as IntArray
        return iArr[iArr.size - 1 - i]
    }

    @Throws(CameraAccessExceptionCompat::class)
    fun n(): Set<Any?> {
        return Collections.emptySet<Any?>()
    }

    /**
     * The degree is the array length minus one, so the zero polynomial [0] reports degree 0.
     */
    fun o(): Int {
        return (c as IntArray).size - 1
    }
    /**
     * Hides the loader, then stops if no URI came back. Otherwise it opens contact selection with
     * "can_select_me" set, and the ContactSelectionHandler receives the result with the chosen URI
     * and the view model.
     */
    override fun onSuccess(uri: Uri?) {
        val activity = this.b as Activity?
        LoadingIndicator.hide(activity)
        if (uri == null) {
            return
        }
        val processScreen = this.c as ProcessScreen
        val viewModel = processScreen.mProcessViewModel
        val intent = Intent(activity, ContactSelectedActivity::class.java)
        intent.putExtra("can_select_me", true)
        val onResult = ContactSelectionHandler(viewModel, activity as androidx.fragment.app.FragmentActivity?, 9, uri)
        val fallback = FallbackAction(25)
        var launcher: ResultLauncher? = null
        // Only a ResultHostActivity can register a result launcher. For any other activity a
        // warning is logged and nothing is launched.
        if (activity !is ResultHostActivity) {
            STWLoggerHelper.LOGGER.w(
                Pair.create("IntentUtilKt", "initializeActivityResultLauncher"),
                "APPLICATION",
                "Your activity does not support the ActivityResultLauncher!"
            )
        } else {
            // This registers with the registry under the fixed key "ForwardProcess" rather than
            // through a lifecycle owner, so it can run after the activity has started.
            launcher = activity.activityResultRegistry.register(
                "ForwardProcess",
                ActivityResultContracts.StartActivityForResult(),
                ResultCallbackAdapter(1, onResult, fallback)
            )
        }
        launcher?.launch(intent)
    }

    /**
     * Relies on the constructor's normalization: a leading zero survives only in the
     * single-element zero polynomial.
     */
    fun p(): Boolean {
        return (c as IntArray)[0] == 0
    }

    /**
     * Multiplies every coefficient by the scalar i in the field. A scalar of 0 returns the field's
     * shared zero polynomial, and 1 returns this same instance.
     */
    fun q(i: Int): k_2 {
        val field = b as GaloisField
        if (i == 0) {
            return field.zero
        }
        if (i == 1) {
            return this
        }
        val iArr = c as IntArray
        val iArr2 = IntArray(iArr.size)
        for (i2 in iArr.indices) {
            iArr2[i2] = field.multiply(iArr[i2], i)
        }
        return k_2(field, iArr2)
    }

    @Throws(CameraAccessExceptionCompat::class)
    fun r(
        str: String,
        executor: Executor,
        stateCallback: CameraDevice.StateCallback
    ) {
        // The state callback is wrapped so that its events run on the given executor, while the
        // camera is opened on the handler from CameraManagerParams.
        val wrapper = StateCallbackExecutorWrapper(executor, stateCallback)
        val xVar = c as CameraManagerParams
        try {
            val cameraManager = b as CameraManager
            cameraManager.openCamera(str, wrapper, xVar.handler)
        } catch (e: CameraAccessException) {
            throw CameraAccessExceptionCompat.a(e)
        }
    }

    /**
     * Parses vCard text into the builder. The version is detected once and cached in c, so later
     * calls on the same instance reuse it.
     */
    @Throws(IOException::class, VCardException::class)
    fun s(str: String, cVar: VCardDataBuilder) {
        if (c as String? == null) {
            val indexOf = str.indexOf("\nVERSION:")
            if (indexOf != -1) {
                // The substring starts at the newline before VERSION, so a match at index 0 cannot
                // occur; any "3.0" is found at a later index. For example, "\nVERSION:3.0" finds
                // "3.0" at index 9 and no "2.1", so it selects vcard3.0. Anything else, or a
                // missing VERSION line, selects vcard2.1.
                val substring = str.substring(indexOf, str.indexOf('\n', indexOf + 1))
                c = if (substring.indexOf("2.1") <= 0 && substring.indexOf("3.0") > 0) {
                    "vcard3.0"
                } else {
                    "vcard2.1"
                }
            } else {
                c = "vcard2.1"
            }
        }
        if ((this.c as String) == "vcard2.1") {
            b = Version21Parser()
        }
        if ((this.c as String) == "vcard3.0") {
            b = Version30Parser()
        }
        // Line endings are normalized to LF before splitting, and trailing empty lines are
        // dropped.
        val arrayList = str.replace("\r\n", "\n").split("\n").dropLastWhile { it.isEmpty() }
        val sb = StringBuilder("")
        var i = 0
        while (i < arrayList.count()) {
            // Lines without ':' are continuation lines and get folded with a leading space.
            val str3: String
            if (arrayList[i].indexOf(':') < 0) {
                // An empty line directly followed by a property line is kept as is, without the
                // folding space.
                if (arrayList[i].isEmpty() && arrayList[i + 1].indexOf(':') > 0) {
                    str3 = arrayList[i]
                } else {
                    sb.append(" ")
                    str3 = arrayList[i]
                }
            } else {
                str3 = arrayList[i]
            }
            // Every line is re-joined with CRLF, so the reader sees uniform line endings.
            sb.append(str3)
            sb.append("\r\n")
            i++
        }
        val parser = b as Version21Parser

        val byteArrayInputStream =
            ByteArrayInputStream(sb.toString().toByteArray(charset("UTF-8")))
        // The reader decodes the rebuilt text as UTF-8, the same charset used to encode it on the
        // line above.
        parser.reader = VCardReader(InputStreamReader(byteArrayInputStream, "UTF-8"))
        parser.builder = cVar
        System.currentTimeMillis()
        // Each pass reads one top-level vCard. Blank lines are skipped, and the first non-blank
        // line must be BEGIN:VCARD (trimmed, any case), or VCardException is thrown.
        while (true) {
            val line = parser.readLine() ?: break
            if (line.trim { it <= ' ' }.isEmpty()) {
                continue
            }
            val split = line.split(":", limit = 2)
            if (!(split.size == 2 && split[0].trim { it <= ' ' }
                    .equals("BEGIN", ignoreCase = true) && split[1].trim { it <= ' ' }
                    .equals("VCARD", ignoreCase = true))) {
                throw VCardException("Expected String \"BEGIN:VCARD\" did not come (Instead, \"" + line + "\" came)")
            }
            val startBuilder = parser.builder
            if (startBuilder != null) {
                System.currentTimeMillis()
                // A new node starts with parseStatus 1, meaning open, and becomes the current
                // node, so nested cards are pushed onto the list.
                val node = CardNode()
                node.properties = ArrayList()
                node.parseStatus = 1
                val nodes = startBuilder.nodes as ArrayList<CardNode>
                nodes.add(node)
                startBuilder.currentIndex = nodes.size - 1
                startBuilder.currentNode = nodes[startBuilder.currentIndex]
                System.currentTimeMillis()
            }
            System.currentTimeMillis()
            var ended: Boolean
            // Reads properties until parseItem reports the end. Each property read before that
            // point is appended to the current node.
            do {
                parser.builder?.startProperty()
                ended = parser.parseItem()
                val itemBuilder = parser.builder
                if (itemBuilder != null && !ended) {
                    (itemBuilder.currentNode as CardNode).properties.add(itemBuilder.currentProperty as CardProperty)
                }
            } while (!ended)
            // The line that ended the property loop must be END:VCARD.
            val split2 = parser.previousLine.split(":", limit = 2)
            if (split2.size != 2
                || !split2[0].trim { it <= ' ' }
                    .equals("END", ignoreCase = true)
                || !split2[1].trim { it <= ' ' }
                    .equals("VCARD", ignoreCase = true)) {
                throw VCardException("END:VCARD != \"" + parser.previousLine + "\"")
            }
            val endBuilder = parser.builder
            if (endBuilder != null) {
                System.currentTimeMillis()
                val arrayList2 = endBuilder.nodes as ArrayList<CardNode>
                // Closes the current node, then walks back to the nearest earlier node still open,
                // stopping at index 0. For example, with an open outer node and an inner node at
                // index 1, ending the inner node moves currentIndex to 0, the outer one.
                arrayList2[endBuilder.currentIndex].parseStatus = 0
                do {
                    var i2 = endBuilder.currentIndex
                    if (i2 <= 0) {
                        break
                    }
                    i2--
                    endBuilder.currentIndex = i2
                } while (arrayList2[i2].parseStatus != 1)
                endBuilder.currentNode = arrayList2[endBuilder.currentIndex]
                System.currentTimeMillis()
            }
        }
        System.currentTimeMillis()
    }

    /**
     * Registers an availability listener. The map lookup under its lock gives each listener one
     * wrapper, reused on repeated calls. The platform then delivers events on the params handler.
     */
    fun t(handler: CameraExecutor, stats: AvailabilityListener) {
        val xVar = c as CameraManagerParams
        val s2 = synchronized(xVar.callbackMap) {
            var existing = xVar.callbackMap[stats] as AvailabilityCallbackWrapper?
            if (existing == null) {
                existing = AvailabilityCallbackWrapper(handler, stats)
                xVar.callbackMap[stats] = existing
            }
            existing
        }
        (b as CameraManager).registerAvailabilityCallback(s2, xVar.handler)
    }

    override fun toString(): String {
        // Only tag 9 gets polynomial formatting; every other role uses the default Object text.
        return when (a) {
            9 -> {
                if (p()) {
                    "0"
                } else {
                    val stringBuilder = StringBuilder(o() * 8)
                    // Terms run from highest degree down, and zero coefficients are skipped. A
                    // coefficient is written as a power of a, taken from the log table, and a
                    // coefficient of 1 is omitted except on the constant term. For example, [1, 0,
                    // 1] gives m(2) = 1 as "x^2", skips x^1, and adds " + 1" for the constant,
                    // since log(1) is 0.
                    for (i in o() downTo 0) {
                        var m = m(i)
                        if (m != 0) {
                            if (m < 0) {
                                if (i == o()) {
                                    stringBuilder.append("-")
                                } else {
                                    stringBuilder.append(" - ")
                                }
                                m = -m
                            } else if (stringBuilder.isNotEmpty()) {
                                stringBuilder.append(" + ")
                            }
                            if (i == 0 || m != 1) {
                                val field = b as GaloisField
                                if (m == 0) {
                                    throw IllegalArgumentException()
                                }
                                val power = field.logTable[m]
                                if (power == 0) {
                                    stringBuilder.append('1')
                                } else if (power == 1) {
                                    stringBuilder.append('a')
                                } else {
                                    stringBuilder.append("a^")
                                    stringBuilder.append(power)
                                }
                            }
                            if (i != 0) {
                                if (i == 1) {
                                    stringBuilder.append('x')
                                } else {
                                    stringBuilder.append("x^")
                                    stringBuilder.append(i)
                                }
                            }
                        }
                    }
                    stringBuilder.toString()
                }
            }
            else -> super.toString()
        }
    }

    /**
     * Removes the listener's wrapper from the map under the map lock and marks it disabled under
     * its own lock. The wrapper is then unregistered from the CameraManager.
     */
    fun u(availabilityCallback: CameraManager.AvailabilityCallback?) {
        var wrapper: AvailabilityCallbackWrapper? = null
        if (availabilityCallback != null) {
            val xVar = c as CameraManagerParams
            wrapper = synchronized(xVar.callbackMap) {
                xVar.callbackMap.remove(availabilityCallback) as AvailabilityCallbackWrapper?
            }
        }
        if (wrapper != null) {
            synchronized(wrapper.lock) { wrapper.disabled = true }
        }
        (b as CameraManager).unregisterAvailabilityCallback(wrapper)
    }

    /**
     * Looks up a value for the key str through GservicesQuery, returning null when b holds no
     * Context. The result of the user state check is cached in the static g_2.b once it passes, so
     * the check runs until it succeeds.
     */
    fun v(str: String): String? {
        val context = b as Context? ?: return null
        if (!g_2.b) {
            // Gservices is not read while the current user is running but still locked.
            var z2 = false
            var alreadyChecked = false
            synchronized(g_2::class.java) {
                if (g_2.b) {
                    alreadyChecked = true
                } else {
                    // Up to two attempts are made. A NullPointerException from UserManager drops
                    // the cached manager and retries. After two such failures z2 stays false, so
                    // this call returns null and the next call checks again.
                    var attempt = 1
                    while (true) {
                        z2 = false
                        if (attempt <= 2) {
                            if (g_2.a_3 == null) {
                                g_2.a_3 = context.getSystemService(UserManager::class.java)
                            }
                            val userManager = g_2.a_3
                            if (userManager == null) {
                                z2 = true
                                break
                            }
                            try {
                                if (userManager.isUserUnlocked || !userManager.isUserRunning(
                                        android.os.Process.myUserHandle()
                                    )
                                ) {
                                    // The check passes when the user is unlocked or not running at
                                    // all; a missing UserManager also counts as passing.
                                    z2 = true
                                }
                            } catch (e2: NullPointerException) {
                                g_2.a_3 = null
                                attempt++
                                continue
                            }
                        }
                        if (z2) {
                            // After a pass the cached UserManager is released, because the static
                            // flag now short-circuits later calls.
                            g_2.a_3 = null
                        }
                        break
                    }
                    if (z2) {
                        g_2.b = true
                    }
                }
            }
            if (!alreadyChecked && !z2) {
                return null
            }
        }
        return try {
            val query = GservicesQuery(this, str)
            val value = try {
                query.query()
            } catch (e2: SecurityException) {
                // On a SecurityException the query is retried once under the process's own
                // identity, and the caller's identity is restored in finally.
                val clearCallingIdentity = Binder.clearCallingIdentity()
                try {
                    query.query()
                } finally {
                    Binder.restoreCallingIdentity(clearCallingIdentity)
                }
            }
            value as String?
        } catch (e: IllegalStateException) {
            "Unable to read GServices for: ${str}"
            // IllegalStateException, SecurityException and NullPointerException from the query all
            // give null rather than propagating.
            null
        } catch (e: SecurityException) {
            "Unable to read GServices for: ${str}"
            null
        } catch (e: NullPointerException) {
            "Unable to read GServices for: ${str}"
            null
        }
    }

    companion object {
        /**
         * A static slot that can hold one shared instance; nothing in this class reads or writes
         * it.
         */
        @JvmField
        var d: k_2? = null
    }
}
