/*
 * Keeps four untyped slots and reads them with a different meaning in each method, so a caller
 * must fill the slots for one role and then call only that role's methods; a cast fails with
 * ClassCastException when the slots hold another role's values. The NavBackStack constructor
 * prepares the deep link role, where findDestination searches the graph in the third slot,
 * verifyDestinations and buildTaskStack check the destination list in the fourth slot against it,
 * and buildTaskStack writes the resulting ids and arguments into the intent in the second slot.
 * addPrimitive fills a map in the second slot and may record a primary entry in the third. build
 * and setQualitySelector treat the slots as video spec properties, deleteGeolocationData reads a
 * database from the first slot, and get treats all four as providers.
 */
package app.db.query

import A0.StringUtils
import Yl.SqlPlaceholders
import Z5.ProgressDialogs
import androidx.room.RoomDatabase
import app.message.db.SqlStatement
import W.VideoSpec
import a9.KeyHandle
import a9.PrefixKey
import a9.PrimitiveEntry
import h9.FeatureLambda
import h9.ButtonCallback
import text.StringFormatter
import app.common.VideoQualitySelector
import m9.PrefixType
import m9.ContactLayoutBinding
import m9.ClipboardHelper
import w1.NavBackStack
import app.dispatch3.AttendingParticipantListListener
import w1.NavDestination
import w1.GraphIterator
import w1.NavGraph
import z0.DisplayUtils
import p6.SessionHandler
import o6.AbiMatcher
import o6.ViewPresenter
import r6.ProviderFactory
import javax.inject.Provider
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Range

/**
 * Holder of four untyped slots whose meaning depends on the role in use: deep link task stack
 * building, keyed primitive collection, video spec building, geolocation row deletion and
 * scheduler provision.
 */
class CompositeBuilder : Provider<Any> {

    /**
     * Context, database, quality selector or provider, depending on the role in use.
     */
    @JvmField
    var first: Any? = null

    /**
     * Launch intent, primitive map keyed by PrefixKey, frame-rate range or provider.
     */
    @JvmField
    var second: Any? = null

    /**
     * Navigation graph, primary PrimitiveEntry, bitrate range or provider.
     */
    @JvmField
    var third: Any? = null

    /**
     * Destination list, aspect ratio or provider.
     */
    @JvmField
    var fourth: Any? = null

    /**
     * Prepares the deep link role: the context goes to the first slot, a launch intent to the
     * second, the back stack's graph to the third and an empty destination list to the fourth.
     */
    constructor(navBackStack: NavBackStack) {
        val context: Context = navBackStack.context
        first = context
        // An Activity context gets an intent for its own class; any other context uses the
        // package's launch intent, or a blank Intent when the package manager returns none.
        val intent = if (context is Activity) {
            Intent(context, context::class.java)
        } else context.packageManager.getLaunchIntentForPackage(
            context.packageName
        ) ?: Intent()
        // NEW_TASK together with CLEAR_TASK makes the launch start a fresh task and drop the
        // activities already in it.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                    or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        second = intent
        fourth = ArrayList<AttendingParticipantListListener>()
        third = navBackStack.getGraph()
    }

    constructor(first: Method?, second: Method?, third: Method?, fourth: Method?) {
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    constructor()

    /**
     * Adds an entry for [key] to the primitive map, grouped by its output prefix; with
     * [asPrimary] the entry also becomes the primary one.
     */
    @Throws(GeneralSecurityException::class)
    fun addPrimitive(fullPrimitive: Any?, primitive: Any?, key: ClipboardHelper, asPrimary: Boolean) {
        // A null map is treated as the builder already having been built, so no entry may be
        // added.
        if (second as ConcurrentHashMap<*, *>? == null) {
            throw IllegalStateException("addPrimitive cannot be called after build")
        }
        if (fullPrimitive == null && primitive == null) {
            throw GeneralSecurityException("at least one of the `fullPrimitive` or `primitive` must be set")
        }
        if (key.getStatus() != ContactLayoutBinding.ENABLED) {
            throw GeneralSecurityException("only ENABLED key is allowed")
        }
        @Suppress("UNCHECKED_CAST")
        val primitives = second as ConcurrentHashMap<PrefixKey, List<PrimitiveEntry>>
        val keyId: Int? = key.getKeyId()
        // RAW keys are parsed without an id requirement; every other prefix type requires the
        // key's own id.
        val idRequirement: Int? = if (key.getOutputPrefixType() == PrefixType.RAW) null else keyId
        val keyData = key.getKeyData()
        val parsedKey = FeatureLambda.instance.parseKey(
            ButtonCallback.create(
                keyData.getTypeUrl(),
                keyData.getValue(),
                keyData.getKeyMaterialType(),
                key.getOutputPrefixType(),
                idRequirement
            )
        )
        // The prefix is chosen by the ordinal of the output prefix type: ordinals 1, 2 and 4 give
        // five bytes, a marker byte followed by the key id in big-endian order, ordinal 3 uses
        // KeyHandle.rawPrefix, and any other ordinal fails. For key id 42 with ordinal 1 the
        // prefix is 01 00 00 00 2A.
        val prefix: ByteArray = when (key.getOutputPrefixType().ordinal) {
            1 -> ByteBuffer.allocate(5).put(1.toByte()).putInt(key.getKeyId()).array()
            2 -> ByteBuffer.allocate(5).put(0.toByte()).putInt(key.getKeyId()).array()
            3 -> KeyHandle.rawPrefix
            4 -> ByteBuffer.allocate(5).put(0.toByte()).putInt(key.getKeyId()).array()
            else -> throw GeneralSecurityException("unknown output prefix type")
        }
        val entry = PrimitiveEntry(
            fullPrimitive,
            primitive,
            prefix,
            key.getStatus(),
            key.getOutputPrefixType(),
            key.getKeyId(),
            key.getKeyData().getTypeUrl(),
            parsedKey
        )
        // The map holds unmodifiable lists, so a new entry goes in by replacing the list rather
        // than appending to it.
        val entries = ArrayList<PrimitiveEntry>()
        entries.add(entry)
        val identifier = entry.identifier
        // The identifier is copied so that later changes to the entry's array cannot alter a key
        // already in the map.
        val prefixKey = PrefixKey(identifier?.copyOf())
        // A one-element list is stored first; when a list already sat under the same key, it is
        // replaced by the old entries followed by this one, so entries sharing a key keep
        // insertion order.
        val previous = primitives.put(prefixKey, Collections.unmodifiableList(entries))
        if (previous != null) {
            val merged = ArrayList<PrimitiveEntry>()
            merged.addAll(previous)
            merged.add(entry)
            primitives.put(prefixKey, Collections.unmodifiableList(merged))
        }
        // Only one primary entry is allowed; a second primary fails here after its entry has
        // already been stored in the map.
        if (asPrimary) {
            if (third as PrimitiveEntry? != null) {
                throw IllegalStateException("you cannot set two primary primitives")
            }
            third = entry
        }
    }

    /**
     * Builds the [VideoSpec], failing with the list of properties that were not set.
     */
    fun build(): VideoSpec {
        // Each unset property adds its name with a leading space, and the exception is thrown only
        // when at least one is missing; with only the frame rate unset the message is "Missing
        // required properties: frameRate".
        var missing: String = if (first as VideoQualitySelector? == null) {
            " qualitySelector"
        } else {
            ""
        }
        if (second as Range<*>? == null) {
            missing = missing + " frameRate"
        }
        if (third as Range<*>? == null) {
            missing = StringUtils.concat(missing, " bitrate")
        }
        if (fourth as Int? == null) {
            missing = StringUtils.concat(missing, " aspectRatio")
        }
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        @Suppress("UNCHECKED_CAST")
        return VideoSpec(
            first as VideoQualitySelector?,
            second as Range<Int>?,
            third as Range<Int>?,
            fourth as Int?
        )
    }

    /**
     * Builds the task stack that launches the deep link: the ids and arguments of every
     * destination path are stored in the launch intent, which is then added to the stack.
     */
    fun buildTaskStack(): DisplayUtils {
        // The graph in the third slot and a non-empty destination list in the fourth are both
        // required before any id is collected.
        val graph = third as NavGraph?
            ?: throw IllegalStateException("You must call setGraph() before constructing the deep link")

        @Suppress("UNCHECKED_CAST")
        val destinations = fourth as ArrayList<AttendingParticipantListListener>
        if (destinations.isEmpty()) {
            throw IllegalStateException(
                "You must call setDestination() or addDestination() before constructing the deep link"
            )
        }
        // The id and argument lists stay parallel: each id gets the arguments of the destination
        // that produced it, so a destination yielding three ids adds its arguments three times.
        val deepLinkIds = ArrayList<Int>()
        val deepLinkArgs = ArrayList<Bundle?>()
        var previousDestination: NavDestination? = null
        val context = first as Context
        for (destination in destinations) {
            val destinationId = destination.destinationId
            val node = findDestination(destinationId)
                ?: throw IllegalArgumentException(
                    "Navigation destination " + ProgressDialogs.getDisplayName(destinationId, context)
                            + " cannot be found in the navigation graph " + graph
                )
            // Each node builds its ids relative to the previous destination, which is null for the
            // first one.
            for (id in node.buildDeepLinkIds(previousDestination)) {
                deepLinkIds.add(id)
                deepLinkArgs.add(destination.arguments)
            }
            previousDestination = node
        }
        // The intent from the second slot is changed in place, so calling this again overwrites
        // its deep link extras.
        val intent = second as Intent
        intent.putExtra("android-support-nav:controller:deepLinkIds", deepLinkIds.toIntArray())
        intent.putParcelableArrayListExtra("android-support-nav:controller:deepLinkArgs", deepLinkArgs)

        // Build a task stack for the launch intent
        val _disUtils = DisplayUtils(context)
        // Ensure this Intent's component and its parents are in the stack
        val targetIntent = Intent(intent)
        // Without an explicit component the intent is resolved through the package manager; when
        // nothing resolves, no parent activities are added and only the intent itself goes on the
        // stack.
        val component = targetIntent.component
            ?: targetIntent.resolveActivity(_disUtils.context.packageManager)
        if (component != null) _disUtils.addParentStack(component)
        _disUtils.intents.add(targetIntent)
        // Add in the deep linked intent
        val disSize: Int = _disUtils.intents.size
        // Every intent in the stack, parents included, carries the original deep link intent as an
        // extra.
        for (_index: Int in 0 until disSize) {
            val stackIntent: Intent? = _disUtils.intents[_index]
            stackIntent?.putExtra("android-support-nav:controller:deepLinkIntent", intent)
        }

        return _disUtils
    }

    /**
     * Deletes the geolocation rows whose ids are in [list] inside a transaction.
     */
    fun deleteGeolocationData(list: ArrayList<Long?>) {
        // The first slot must hold the RoomDatabase for this role.
        val _connection = first as RoomDatabase
        val _stringBuilder = StringUtils.newStatementBuilder(
            _connection, "DELETE FROM geolocation_data WHERE _id IN ("
        )
        // The statement needs one placeholder per list element, because each element is bound
        // below starting at index 1.
        SqlPlaceholders.append(list.size, _stringBuilder)
        val _stmt: SqlStatement = _connection.compileStatement(_stringBuilder.append(")").toString())
        var _argIndex: Int = 1
        for (_item: Long? in list) {
            // A null id is bound as SQL NULL, which never matches in an IN list, so it deletes no
            // row.
            if (_item == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindLong(_argIndex, _item)
            }
            _argIndex++
        }
        // The statement is compiled and bound before the transaction opens; if executeUpdateDelete
        // throws, endTransaction runs without the success mark and the delete is rolled back.
        _connection.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            _connection.setTransactionSuccessful()
        } finally {
            _connection.endTransaction()
        }
    }

    /**
     * Breadth-first search of the graph for the destination with [destinationId].
     */
    fun findDestination(destinationId: Int): NavDestination? {
        // The search starts at the root graph in the third slot, which can itself match, and a
        // null graph fails at the non-null assertion. Nested graphs are expanded into the queue,
        // so the match closest to the root is returned, or null when no node has the id.
        val queue = ArrayDeque<NavDestination>()
        val graph = third as NavGraph?
        queue.addLast(graph!!)
        while (!queue.isEmpty()) {
            val node = queue.removeFirst()
            if (node.id == destinationId) {
                return node
            }
            if (node is NavGraph) {
                val children = GraphIterator(node)
                while (children.hasNext()) {
                    queue.addLast(children.next() as NavDestination)
                }
            }
        }
        return null
    }

    /**
     * Only a non-null selector is stored through this setter.
     */
    fun setQualitySelector(qualitySelector: VideoQualitySelector?) {
        if (qualitySelector == null) {
            throw NullPointerException("Null qualitySelector")
        }
        first = qualitySelector
    }

    /**
     * Checks that every added destination exists in the graph.
     */
    fun verifyDestinations() {
        // Fails on the first destination not found in the graph; the list must be in the fourth
        // slot, and a context in the first is needed to name a missing destination.
        @Suppress("UNCHECKED_CAST")
        for (destination in fourth as ArrayList<AttendingParticipantListListener>) {
            val destinationId = destination.destinationId
            if (findDestination(destinationId) == null) {
                val name = ProgressDialogs.getDisplayName(destinationId, first as Context)
                throw IllegalArgumentException(
                    StringFormatter.builderOf(
                        "Navigation destination ", name,
                        " cannot be found in the navigation graph "
                    ).append(third as NavGraph?).toString()
                )
            }
        }
    }

    /**
     * Every slot must hold a Provider, resolved in order; the first three supply the context,
     * session handler and ABI matcher passed to the ViewPresenter, and each call creates a new
     * presenter.
     */
    override fun get(): Any {
        val context = (first as Provider<*>).get() as Context
        val sessionHandler = (second as Provider<*>).get() as SessionHandler
        val abiMatcher = (third as Provider<*>).get() as AbiMatcher
        (fourth as Provider<*>).get() as ProviderFactory
        return ViewPresenter(context, sessionHandler, abiMatcher)
    }
}
