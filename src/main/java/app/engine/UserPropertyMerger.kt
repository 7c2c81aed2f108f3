/*
 * Holds four untyped slots whose meaning depends on the constructor: a set of database statements,
 * a dependency graph, a user properties session, a serial reader and writer pair, or an enum entry
 * lookup. flush and isExpirationDateValid expect the slots set by the SessionSnapshot constructor.
 * isExpirationDateValid replaces state with an updated copy, and flush sends the current user id,
 * device id and properties through sink. isDuplicatePackage reads the graph from store and is
 * driven by the caller's result list and visiting set. Calling a method on an instance built by
 * another constructor fails on its casts.
 */
package app.engine

import androidx.collection.k_2
import androidx.core.util.Pools
import androidx.datastore.preferences.protobuf.p0_2
import androidx.datastore.preferences.protobuf.r0_2
import app.callables.IndexedCallable
import app.components.ReflectComponents
import app.db.insert.MultiTableInsertAdapter
import app.functions.IndexedFunction
import app.message.db.SqlStatement
import app.names.NameTable
import app.proto.SchemaHolder
import app.reflect.DeserializedClassInfo
import app.serial.DefaultReader
import app.serial.DefaultWriter
import app.serial.SerialConfig
import app.serial.SerialModule
import app.session.SessionSnapshot
import app.storage.CachedValue
import app.storage.LockingValueStore
import app.storage.ValueStore
import app.util.NameUtils
import com.google.firebase.messaging.u_2
import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap

class UserPropertyMerger {
    @JvmField
    val uniqueSessionId : Any?
    @JvmField
    val store : Any?
    @JvmField
    var state : Any?
    @JvmField
    val sink : Any?

    constructor(sharedPreferences: SchedulingDatabase) {
        this.uniqueSessionId = sharedPreferences
        // uniqueSessionId keeps the database itself; store, state and sink hold objects built on
        // it.
        this.store = LogMessageBuilder(sharedPreferences, 0)
        MultiTableInsertAdapter(sharedPreferences, 28)
        this.state = SqlStatement(sharedPreferences, 27)
        SqlStatement(sharedPreferences, 28)
        this.sink = SqlStatement(sharedPreferences, 29)
    }

    constructor() {
        // Graph role: a pool of size 10, the object in store, an empty list and an empty set.
        this.uniqueSessionId = Pools.SimplePool<Any>(10)
        this.store = k_2<Any?, Any?>(0)
        this.state = ArrayList<Any?>()
        this.sink = HashSet<Any?>()
    }

    constructor(snapshot: SessionSnapshot, messaging: u_2) {
        this.sink = messaging
        // The snapshot's fields go into the same slots that flush reads them back from, so a flush
        // after isExpirationDateValid sends the updated properties.
        this.uniqueSessionId = snapshot.userId
        this.store = snapshot.deviceId
        this.state = snapshot.userProperties
    }

    constructor(message: p0_2, schema: r0_2, holder: SchemaHolder) {
        this.uniqueSessionId = message
        this.store = ""
        this.state = schema
        this.sink = holder
    }

    constructor(config: SerialConfig, module: SerialModule) {
        val reader = DefaultReader
        val writer = DefaultWriter
        this.uniqueSessionId = config
        this.store = reader
        this.state = writer
        this.sink = module
    }

    constructor(owner: DeserializedClassInfo) {
        this.sink = owner
        // Entry names are resolved through the context's NameTable; with associateBy, the last
        // entry wins when two entries resolve to the same name.
        val entries = owner.classProto.enumEntryList
        // Enum entries keyed by their resolved names
        this.uniqueSessionId = entries.associateBy {
            NameUtils.getName(owner.context.nameResolver as NameTable, it.nameIndex)
        }
        val classInfo = this.sink as DeserializedClassInfo
        val storage = (classInfo.context.components as ReflectComponents).storageManager as ValueStore
        // store becomes a memoized function created by the owner's storage manager, and state a
        // CachedValue bound to that same manager.
        this.store = (storage as LockingValueStore).createMemoizedFunction(IndexedFunction(11, this, classInfo))
        val lazyStorage = ((this.sink as DeserializedClassInfo).context.components as ReflectComponents).storageManager as ValueStore
        this.state = CachedValue(lazyStorage as LockingValueStore, IndexedCallable(this, 26))
    }

    /**
     * Packs the three session slots into a SessionSnapshot as user id, device id and properties,
     * and passes it to sink.
     */
    fun flush() {
        (this.sink as u_2).i(
            SessionSnapshot(
                this.uniqueSessionId as String,
                this.store as String,
                this.state as Map<String, Any?>
            )
        )
    }

    /**
     * Depth-first visit that appends [lyricsKeyValuePairs] to [lyricsList] after everything it points to.
     */
    fun isDuplicatePackage(lyricsKeyValuePairs: Any?, lyricsList: ArrayList<Any?>, tabIds: HashSet<Any?>) {
        // Nodes already in lyricsList were finished earlier and are skipped; a node found in
        // tabIds is still on the current path, which means a cycle. Example: with A pointing to
        // [B] and B to [C], visiting A yields [C, B, A]. If C also pointed to A, the visit of C
        // would reach A while it is still in tabIds and throw.
        if (!lyricsList.contains(lyricsKeyValuePairs)) {
            if (!tabIds.contains(lyricsKeyValuePairs)) {
                tabIds.add(lyricsKeyValuePairs)
                // The ArrayList stored for the node lists what it points to; a node with no list
                // is a leaf.
                val tmp = (this.store as k_2<Any?, Any?>).get(lyricsKeyValuePairs) as ArrayList<Any?>?
                if (tmp != null) {
                    val size = tmp.size
                    for(i_ in 0 until size) {
                        this.isDuplicatePackage(tmp.get(i_), lyricsList, tabIds)
                    }
                }
                // Taking the node out of tabIds before adding it keeps tabIds to the current path
                // only; after a throw, the nodes of the path stay in it.
                tabIds.remove(lyricsKeyValuePairs)
                lyricsList.add(lyricsKeyValuePairs)
            } else {
                throw RuntimeException("This graph contains cyclic dependencies")
            }
        }
    }

    /**
     * Applies the "$set", "$unset" and "$clearAll" operations in [properties] to a copy of the stored properties.
     */
    fun isExpirationDateValid(properties: LinkedHashMap<String, Map<String, Any?>>) {
        // Works on a copy and assigns it back at the end, so the map given in state is not
        // changed. Operations run in the insertion order of properties, and unknown keys are
        // ignored. Example: state {a=1, b=2} with $unset {a} then $set {c=3} gives {b=2, c=3}; a
        // $clearAll placed last would leave it empty.
        val result = (this.state as Map<String, Any?>).toMutableMap()
        for (tabEntry in properties.entries) {
            val operation = tabEntry.key
            val expr = tabEntry.value
            when (operation) {
                "\$set" -> {
                    result.putAll(expr)
                }
                "\$unset" -> {
                    for (elm in expr.entries) {
                        // $unset reads only the keys of its map; the values are ignored.
                        result.remove(elm.key)
                    }
                }
                "\$clearAll" -> {
                    result.clear()
                }
            }
        }
        this.state = result
    }
}
