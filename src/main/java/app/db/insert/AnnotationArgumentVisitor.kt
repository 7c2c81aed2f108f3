/*
 * Each constructor fills the four slots for one role, and each method casts the slots to the types
 * its role expects, so a method works only on an instance built or filled for that role. The
 * storage constructor memoizes two lookup functions that resolveClass reads. The array visitor
 * methods add constants to the list in first, and visitEnd files them into the collector in
 * fourth. The database constructor stores the adapters that insert and insertAndGetId run inside a
 * transaction, while build and markSeen read only the slots themselves.
 */
package app.db.insert

import annotations.AnnotationData

import arguments.AnnotationCollector

import audio.AudioConfig

import binary.ArgumentVisitor
import binary.ArrayElementVisitor

import com.google.android.gms.internal.auth.g_2

import constants.AnnotationConstant
import constants.ArrayConstant
import constants.ClassConstant
import constants.ClassLiteral
import constants.ClassLiteralReference
import constants.EnumConstant

import delegates.DelegatingVisitor

import entities.StoredEntry

import loader.AnnotationLoader

import model.ClassRequest
import model.ClassSymbol
import model.LookupFunction
import model.Module
import model.NoSource
import model.Source

import names.ClassIdentifier
import names.Identifier

import parameters.ParameterInfoImpl

import persistence.Database

import storage.CachedFunction
import storage.LockingStorage
import storage.Storage

import util.ListUtils

/**
 * Holder with four untyped slots. Depending on how it is built it serves as an annotation
 * array visitor, an audio settings builder, a transactional DAO or a tracker of seen names.
 */
class AnnotationArgumentVisitor : ArrayElementVisitor {
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null
    @JvmField
    var fourth: Any? = null

    /**
     * storageManager must be a LockingStorage or the cast throws. third memoizes
     * LookupFunction(this, 1) and fourth memoizes LookupFunction(this, 0), and resolveClass
     * invokes the one in fourth.
     */
    constructor(storageManager: Storage, module: Module) {
        first = storageManager
        second = module
        val classLookup = LookupFunction(this, 1)
        val lockingStorage = storageManager as LockingStorage
        third = lockingStorage.memoize(classLookup)
        fourth = lockingStorage.memoize(LookupFunction(this, 0))
    }

    /**
     * Each raw element value becomes a constant through the loader in second, which is also given
     * the array's name from third.
     */
    override fun visitValue(value: Any?) {
        (first as ArrayList<Any?>).add(
            AnnotationLoader.createConstant(second as AnnotationLoader, third as Identifier?, value)
        )
    }

    /**
     * A null name records nothing. If the collector's annotation class has a parameter for the
     * name, the compacted elements become one ArrayConstant of that parameter's type. For a
     * repeatable container's "value", the data of each annotation element goes to the collector's
     * result and other elements are dropped. Any other case discards the elements.
     */
    override fun visitEnd() {
        val elements = first as ArrayList<Any?>
        val collector = fourth as AnnotationCollector
        val name = third as Identifier?
        if (name != null) {
            val parameter = g_2.s(name, collector.annotationClass as ClassSymbol)
            if (parameter != null) {
                val arguments = collector.arguments as HashMap<Any?, Any?>
                val list = ListUtils.compact(elements)
                val type = (parameter as ParameterInfoImpl).type
                arguments[name] = ArrayConstant(list, type)
            } else if ((collector.loader as AnnotationLoader).isRepeatableContainer(collector.classId as ClassIdentifier) &&
                name.asString() == "value"
            ) {
                // Elements of an implicit repeatable container are collected as separate annotations
                val list = ArrayList<Any?>()
                for (element in elements) {
                    if (element is AnnotationConstant) {
                        list.add(element)
                    }
                }
                for (annotation in list as ArrayList<AnnotationConstant>) {
                    val annotationData = annotation.value as AnnotationData
                    (collector.result as MutableList<Any?>).add(annotationData)
                }
            }
        }
    }

    override fun visitClassLiteral(literal: ClassLiteral) {
        (first as ArrayList<Any?>).add(ClassConstant(ClassLiteralReference(literal)))
    }

    /**
     * A nested annotation gets a fresh list and a collector from the loader, and the returned
     * DelegatingVisitor keeps this visitor as its owner.
     */
    override fun visitAnnotation(classId: ClassIdentifier): ArgumentVisitor? {
        val list = ArrayList<Any?>()
        val source: NoSource = Source.NONE
        val collector = (second as AnnotationLoader).loadAnnotation(classId, source, list)
        val visitor = DelegatingVisitor()
        visitor.target = collector
        visitor.owner = this
        visitor.elements = list
        visitor.delegate = collector
        return visitor
    }

    override fun visitEnumEntry(enumClassId: ClassIdentifier, entryName: Identifier) {
        (first as ArrayList<Any?>).add(EnumConstant(enumClassId, entryName))
    }

    /**
     * Null slots are reported first, all of them in one IllegalStateException. Values are checked
     * only after that. For example, sampleRate 0 and audioFormat -1 give "Required settings
     * missing or non-positive: sampleRate audioFormat". The config is built before the value
     * checks but returned only if none fail.
     */
    fun build(): AudioConfig {
        val source = first as Int?
        var invalid = ""
        var missing: String
        if (source == null) {
            missing = " audioSource"
        } else {
            missing = ""
        }

        if ((second as Int?) == null) {
            missing = missing + " sampleRate"
        }

        if ((third as Int?) == null) {
            missing = missing + " channelCount"
        }

        if ((fourth as Int?) == null) {
            missing = missing + " audioFormat"
        }

        if (!missing.isEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }

        val audioSource: Int = first as Int

        val sampleRate: Int = second as Int

        val channelCount: Int = third as Int

        val audioFormat: Int = fourth as Int

        val settings = AudioConfig(audioSource, sampleRate, channelCount, audioFormat)

        if (audioSource == -1) {
            invalid = " audioSource"
        }

        if (sampleRate <= 0) {
            invalid = invalid + " sampleRate"
        }

        if (channelCount <= 0) {
            invalid = invalid + " channelCount"
        }

        if (audioFormat == -1) {
            invalid = invalid + " audioFormat"
        }

        if (!invalid.isEmpty()) {
            throw IllegalArgumentException("Required settings missing or non-positive:$invalid")
        }

        return settings
    }

    /**
     * The transaction is ended in finally on every path. setTransactionSuccessful is reached only
     * if write returns normally, and an exception from write still propagates.
     */
    fun insert(entry: StoredEntry) {
        val database = first as Database
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (third as EntryWriteAdapter).write(entry)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * The class id and the list are wrapped in one request and passed to the memoized function in
     * fourth.
     */
    fun resolveClass(classId: ClassIdentifier, list: List<Int>): ClassSymbol {
        val request = ClassRequest(classId, list)
        return (fourth as CachedFunction<Any?, Any?>).invoke(request) as ClassSymbol
    }

    /**
     * The id is the value of the try expression, so it is returned only after endTransaction has
     * run.
     */
    fun insertAndGetId(entry: StoredEntry): Long {
        val database = first as Database
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        val insertedId: Long = try {
            val id = (second as EntryInsertAdapter).insertAndReturnId(entry)
            database.setTransactionSuccessful()
            id
        } finally {
            database.endTransaction()
        }
        return insertedId
    }

    /**
     * Returns true if the value was seen before. The first two values are kept in slots,
     * later ones in a set.
     */
    fun markSeen(value: String): Boolean {
        val firstSeen = second as String?
        if (firstSeen == null) {
            second = value
            return false
        }
        if (value == firstSeen) {
            return true
        }
        val secondSeen = third as String?
        if (secondSeen == null) {
            third = value
            return false
        }
        if (value == secondSeen) {
            return true
        }
        // On the third distinct value the set is created and seeded with both slot values, and add
        // then reports whether the value was already present. For example, "a", "b", "a" give
        // false, false, true. Then "c" builds the set {a, b}, adds c and gives false.
        if ((fourth as HashSet<String>?) == null) {
            val set = HashSet<String>(16)
            fourth = set
            set.add(second as String)
            (fourth as HashSet<String>).add(third as String)
        }
        return !(fourth as HashSet<String>).add(value)
    }

    /**
     * second and third stay null here, and markSeen relies on that to fill them in order.
     */
    constructor(first: Any?) {
        this.first = first
    }

    constructor(database: Database) {
        first = database
        second = EntryInsertAdapter(database, 0)
        third = EntryWriteAdapter(database, 0)
        EntryWriteAdapter(database, 1)
        fourth = EntryStatement(database, 0)
        EntryStatement(database, 1)
    }

    constructor()
}
