package app.engine

import android.content.Context
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Pair
import app.bytes.ByteReader
import app.bytes.Checks
import app.callback.ResultCallback
import app.captions.CaptionReader
import app.contact4.ContactSearchController
import app.db.insert.MultiTableStatement
import app.files.FileInputReader
import app.format.TrackFormat
import app.format.TrackFormatBuilder
import app.media.FileUtilImpl
import app.media.StringUtil
import app.media.TaskRegistry
import app.output.TrackProvider
import app.output.TrackSink
import app.process.ProcessListener
import app.range.RangeEntry
import app.search.ContactSearchListener
import app.solver.GoalRow
import app.solver.GoalVariable
import app.sync.suspend.RoleIconDbHelper
import core.SdkEnvironment
import app.di.PreferenceStore
import app.tasks.CompleteListener
import app.tasks.PendingTask
import app.tasks.TaskSource
import app.track.TrackIdSource
import app.util.ProgressDialogs
import com.giphy.sdk.analytics.models.enums.EventType
import com.giphy.sdk.core.models.enums.MediaType
import com.giphy.sdk.core.network.response.ListMediaResponse
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRoleIcon
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.data.provider.ContactMapProvider
import com.dormeren.smartms.data.provider.cache.SimpleCache
import com.dormeren.smartms.lib.core.service.SearchContactManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase
import java.io.IOException
import java.util.Formatter

/**
 * Handler whose role is chosen by [type]; [key] and [value] hold the state used by that role.
 */
open class MultiTaskHandler : CompleteListener, ProcessListener, ResultCallback, ContactSearchListener {
    @JvmField
    val type : Int
    @JvmField
    var key: Any? = null
    @JvmField
    var value: Any? = null

    /**
     * The first object goes to key and the second to value.
     */
    constructor(type: Int, animatedValue: Any?, valueAnimator: Any?) {
        this.type = type
        key = animatedValue
        value = valueAnimator
    }

    /**
     * Argument order is the reverse of the three-argument constructor: the first object goes to
     * value and the second to key.
     */
    constructor(animatedValue: Any?, valueAnimator: Any?, holder: Boolean, type: Int) {
        this.type = type
        value = animatedValue
        key = valueAnimator
    }

    /**
     * Type 8 leaves both fields null, and type 10 fills only value. Every other type gets a bitmap
     * cache in key, which fetchRoleIconBitmap reads.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            8 -> {}
            10 -> value = android.support.v4.media.b_2(this)
            else -> key = SimpleCache<String, Bitmap>(16, 512, 0.75f, true)
        }
    }

    constructor(animator: SchedulingDatabase) {
        type = 0
        value = animator
        key = MultiTableStatement(animator, 29)
    }

    constructor(range: com.facebook.react.uimanager.events.j_2) {
        type = 12
        value = com.facebook.react.uimanager.events.j_2(range)
        // One slot per position from c to d inclusive. For example, c=10 and d=14 give 5 slots.
        // relativeIndex maps a position to its slot.
        key = arrayOfNulls<RangeEntry>(range.d - range.c + 1)
    }

    constructor(goalRow: GoalRow) {
        type = 9
        key = goalRow
    }

    constructor(formats: List<TrackFormat>) {
        type = 4
        value = formats
        // One output slot per format, in the same order. buildCaptionTracks fills the slots.
        key = arrayOfNulls<TrackSink>(formats.size)
    }

    /**
     * Colors go to value and positions to key, paired by index. positions must have at least as
     * many elements as colors, or the copy throws.
     */
    constructor(colors: ArrayList<Int>, positions: ArrayList<Float>){
        type = 1
        val size = colors.size
        value = IntArray(size)
        key = FloatArray(size)
        var elementId = 0
        while (elementId < size) {
            (value as IntArray)[elementId] = colors[elementId]
            (key as FloatArray)[elementId] = positions[elementId]
            elementId++
        }
    }

    constructor (elementId: Int,  propId: Int) {
        type = 1
        value = intArrayOf(elementId, propId)
        // Two colors spread evenly, at 0 and at 1.
        key = floatArrayOf(0.0f, 1.0f)
    }

    constructor (elementId: Int, propId: Int, propId_: Int) {
        type = 1
        value = intArrayOf(elementId, propId, propId_)
        // Three colors spread evenly, at 0, 0.5 and 1.
        key = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    /**
     * The search state is cleared first. A set listener then still gets the recent contacts plus
     * the group or filtered contacts.
     */
    override fun onSearchFailed() {
        val pair = Pair.create("ContactSearchController", "onSearchFail")
        val controller = key as ContactSearchController
        Logger.i(pair, "CONTACT", "mFiler : " + controller.mFilter)
        controller.currentSearchId = 0
        controller.currentListId = 0
        controller.mCursor = null
        if (controller.mListener != null) {
            val contactStore = ContactMapProvider.getInstance()
            val context = value as Context
            val recentHistory = ContactMapProvider.toContactList(
                contactStore.getRecentContacts(context, controller.recentHistoryListId, true)
            )
            // A set contact group takes precedence over the text filter.
            val contacts = if (controller.mContactGroup != null) {
                ContactMapProvider.getInstance().getFilteredContacts(
                    context,
                    controller.mContactGroup!!,
                    controller.recentHistoryListId
                )
            } else {
                ContactMapProvider.getInstance().getContacts(
                    context,
                    controller.mFilter,
                    controller.recentHistoryListId
                )
            }
            val groupContacts = ContactMapProvider.toContactList(contacts)
            controller.mListener!!.onComplete(groupContacts, recentHistory, controller.recentHistoryListId)
        }
    }

    fun fetchRoleIconBitmap(roleIconId: Int): Bitmap? {
        val roleIconUri: String = ProgressDialogs.getRoleIconPicturePath(roleIconId.toString())
        // An empty path means no picture is known for this id, so nothing is read or cached.
        if (roleIconUri.length == 0) {
            Logger.d(
                Pair.create("RoleIconManager", "fetchRoleIconBitmap"),
                "ROLE_ICON", "fetchRoleIconBitmap : roleIconUri is null"
            )
            return null
        }
        // The cache is keyed by path. A repeated call for the same id skips the disk read.
        val cached = (key as SimpleCache<String, Bitmap>?)?.get(roleIconUri)
        if (cached != null) return cached
        val bitmap: Bitmap? = if (FileUtilImpl.isExist(roleIconUri)) {
            val path = ProgressDialogs.getRoleIconPicturePath(roleIconId.toString())
            if (!StringUtil.isBlank(path)) {
                try {
                    FileInputReader().read(path)?.let { BitmapFactory.decodeStream(it) }
                } catch (ioException : IOException) {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }
        // Failed reads and decodes are not cached, so the next call tries the file again.
        if (bitmap == null) return null
        val mMemoryCache = this.key as SimpleCache<String, Bitmap>?
        // Add bitmap to memory cache
        if (mMemoryCache?.get(roleIconUri) == null)
            (this.key as SimpleCache<String, Bitmap>?)?.let {
                // The cache is only written when the path is absent, and the put runs under the
                // cache's own lock.
                synchronized(it) {
                    it.put(roleIconUri, bitmap)
                }
            }
        return bitmap
    }

    /**
     * Classification order matters. The emoji check wins over the "itk" flag, which wins over
     * isSticker. Items matching none keep their type.
     */
    override fun onResult(result: Any?, t: Throwable?) {
        val listMediaResult = result as ListMediaResponse?
        if (listMediaResult != null) {
            listMediaResult.data?.forEach {
                if (it.userDictionary?.get("iek")?.toBoolean() == true) {
                    it.type = MediaType.emoji
                } else if (it.userDictionary?.get("itk")?.toBoolean() == true) {
                    it.type = MediaType.text
                } else if (it.isSticker) {
                    it.type = MediaType.sticker
                }
                // Creates the dictionary if missing, so the "etk" entry can hold the ordinal of
                // the event type in key.
                it.userDictionary = it.userDictionary ?: HashMap()
                (key as EventType?)?.let { type ->
                    it.userDictionary?.put("etk", type.ordinal.toString())
                }
            }
        }
        (value as ResultCallback).onResult(listMediaResult, t)
    }

    /** The stored role icon record of this id as a RoleIconItem, or null when none is stored. */
    suspend fun fetchRoleIcon(roleIconId: Int): com.dormeren.smartms.lib.core.data.item.RoleIconItem? {
        val roleIcon = RoleIconDbHelper.getRoleIconById(roleIconId) ?: return null
        return com.dormeren.smartms.lib.core.data.item.RoleIconItem(
            roleIcon.id ?: 0,
            roleIcon.roleIconId,
            roleIcon.name,
            roleIcon.picture,
            roleIcon.lastModificationDate,
            roleIcon.pictureTimeStamp.toString()
        )
    }

    suspend fun getRoleIcon(
        roleIconId: Int
    ): STWRoleIcon? {
        // Returns null only when no record exists for the id. A missing bitmap still yields an
        // icon, and a null name becomes empty.
        val roleIcon = RoleIconDbHelper.getRoleIconById(roleIconId) ?: return null
        val bitmap = fetchRoleIconBitmap(roleIcon.roleIconId)
        return STWRoleIcon(
            roleIcon.roleIconId,
            roleIcon.name ?: "",
            bitmap,
            roleIcon.picture,
            roleIcon.pictureTimeStamp.toString()
        )
    }

    fun parseHeaderBox(position: Long, input: ByteReader) {
        // The header needs 9 bytes: two 4-byte ints and one byte. Shorter input is ignored and
        // nothing is consumed.
        if (input.bytesLeft() < 9) {
            return
        }
        val size = input.readInt()
        val type = input.readInt()
        val version = input.readUnsignedByte()
        // Only blocks with the expected start code, identifier and type code are passed on
        if (size == 434 && type == 1195456820 && version == 3) {
            CaptionReader.consume(position, input, key as Array<TrackSink?>)
        }
    }

    /**
     * Removes the registry entry keyed by value. The task passed in is not consulted.
     */
    override fun onRemove(animatedValue: PendingTask) {
        ((key as TaskRegistry).tasks as MutableMap<Any?, Any?>).remove(value as TaskSource?)
    }

    override fun onLog(pair: Pair<*, *>?) {
        // A null pair reports nothing to the listener.
        if (pair != null) {
            val cursor = pair.first as MatrixCursor?
            val controller = key as ContactSearchController
            controller.mCursor = cursor
            // The second element carries the list id that belongs to this cursor.
            controller.currentListId = pair.second as Int
            val searchManager = SearchContactManager.getInstance()
            val searchedContacts = ContactMapProvider.toContactList(searchManager.readContacts(controller.mCursor))
            val recentHistory = ContactMapProvider.toContactList(
                ContactMapProvider.getInstance().getRecentContacts(
                    value as Context,
                    controller.recentHistoryListId,
                    true
                )
            )
            controller.mListener?.onComplete(searchedContacts, recentHistory, controller.recentHistoryListId)
        }
    }

    override fun toString(): String {
        when (type) {
            9 -> {
                val variable = value as GoalVariable?
                var s = "[ "
                if (variable != null) {
                    for (n in 0 until 9) {
                        s = s + (value as GoalVariable).strengths[n] + " "
                    }
                }
                return s + "] " + (value as GoalVariable?)
            }
            // Prints one line per slot: the index, then start|end, or blanks for an empty slot.
            12 -> {
                val formatter = Formatter()
                return formatter.use {
                    var n2 = 0
                    for (frame in key as Array<RangeEntry?>) {
                        if (frame == null) {
                            formatter.format("%3d:    |   %n", n2)
                        } else {
                            formatter.format("%3d: %3d|%3d%n", n2, frame.start, frame.end)
                        }
                        n2++
                    }
                    formatter.toString()
                }
            }
            else -> return super.toString()
        }
    }

    /**
     * Creates one closed caption track per format in [value] and stores the tracks in [key].
     */
    fun buildCaptionTracks(
        extractorOutput: TrackProvider,
        assetLoadTask: TrackIdSource
    ) {
        // The loop returns once every slot in key has a track.
        var index = 0
        while (true) {
            val outputs = key as Array<TrackSink?>
            if (index >= outputs.size) {
                return
            }
            // Takes a fresh id before each track, so every caption format gets its own track.
            assetLoadTask.nextId()
            assetLoadTask.ensureInitialized()
            val trackOutput = extractorOutput.track(assetLoadTask.trackId, 3)
            val format = (value as List<*>)[index] as TrackFormat
            val mimeType = format.mimeType
            val printable =
                "application/cea-608" == mimeType || "application/cea-708" == mimeType
            // Only CEA-608 and CEA-708 are accepted. Any other MIME type fails this check.
            Checks.checkCondition(
                "Invalid closed caption MIME type provided: " + mimeType,
                printable
            )
            val formatBuilder = TrackFormatBuilder()
            assetLoadTask.ensureInitialized()
            formatBuilder.id = assetLoadTask.formatId as String?
            formatBuilder.mimeType = mimeType
            formatBuilder.selectionFlags = format.selectionFlags
            formatBuilder.language = format.language
            formatBuilder.accessibilityChannel = format.accessibilityChannel
            formatBuilder.initializationData = format.initializationData
            trackOutput.format(TrackFormat(formatBuilder))
            // The slot index matches the format's index in value, which parseHeaderBox relies on
            // when it passes the array on.
            outputs[index] = trackOutput
            index++
        }
    }

    /**
     * Returns the entry at [position], or the closest non-null entry up to 4 slots away; null when none is found.
     */
    fun findNearestEntry(position: Int): RangeEntry? {
        val entries = key as Array<RangeEntry?>
        // position must lie between c and d, or the array access throws.
        val entry = entries[this.relativeIndex(position)]
        if (entry != null) {
            return entry
        }
        // Nearer slots are checked first, and at equal distance the earlier one wins. For example,
        // from slot 5 the order is 4, 6, 3, 7, 2, 8, 1, 9.
        for (n: Int in 1..4) {
            val before = this.relativeIndex(position) - n
            if (before >= 0) {
                val candidate = entries[before]
                if (candidate != null) return candidate
            }
            val after = this.relativeIndex(position) + n
            if (after < entries.size) {
                val candidate = entries[after]
                if (candidate != null) return candidate
            }
        }
        return null
    }

    fun relativeIndex(position: Int): Int {
        return position - (this.value as com.facebook.react.uimanager.events.j_2).c
    }

    /**
     * Error code 5 goes to the callback held in value, while onFinish invokes the one held in key.
     */
    override fun onFailed() {
        Logger.w(Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS", "Invalid recipients!")
        (this.value as ((MyBusinessError) -> Unit)?)?.invoke(MyBusinessError(5, "Process Validation failed", null))
    }

    override fun onFinish() {
        Logger.i(Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS", "Complete process finished")
        (this.key as (() -> Unit)?)?.invoke()
    }

    override fun onStart() {
        Logger.i(Pair.create("ProcessManager", "completeProcess"), "MY_BUSINESS_PROCESS", "Start process completion")
    }

    /** Whether the "icon per role" feature is on: the CUG setting "AllowRoleIcon". */
    val isIconPerRoleFeatureAllowed: Boolean
        get() = PreferenceStore.getInstance(SdkEnvironment.sdkState.context).getBoolean("AllowRoleIcon", false)

    companion object {
        @JvmField
        public var instance : MultiTaskHandler? = null

        /** The role icon manager (kind 6), made on first use. */
        @JvmStatic
        fun getInstance(): MultiTaskHandler = instance ?: MultiTaskHandler(6).also { instance = it }
    }
}
