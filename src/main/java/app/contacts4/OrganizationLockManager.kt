package app.contacts4

import account.AccountManager
import account.response.ResponseResolver
import android.content.ContentResolver
import android.content.Context
import android.provider.ContactsContract
import android.util.Pair
import android.view.View
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding as RootViewProvider
import app.contacts.LocalDao
import app.di.PreferenceStore
import app.messaging2.MultiOperationCallback
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.ContactSyncRequest
import com.google.android.gms.internal.auth.ContactsObserver
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.logger.Logger
import core.CoreConfig
import core.SdkEnvironment
import crypto.DbUtil
import database.DatabaseProvider
import handler.SyncHandler
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import permission.PermissionUtils
import serialization.Parser
import serialization.ParserKey
import serialization.Registry
import serialization.SecondaryParser
import serialization.SecondarySerializer
import serialization.Serializer
import serialization.SerializerKey
import state.ContactsSyncState
import form.widget.NumberWidget
import storage.StoreState
import streaming.CipherEngines
import streaming.DecryptionStream
import streaming.StreamParams
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.HashMap
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Each field's type depends on which constructor built the instance, and every method casts the
 * fields to that constructor's types. Calling a method meant for another constructor fails at the
 * cast.
 */
class OrganizationLockManager : DecryptionStream, RootViewProvider {

    @JvmField
    var data: Any? = null

    @JvmField
    var store: Any? = null

    @JvmField
    var cache: Any? = null

    @JvmField
    val config: Any?

    constructor(data: Any?, store: Any?, cache: Any?, config: Any?) {
        this.data = data
        this.store = store
        this.cache = cache
        this.config = config
    }

    /**
     * Type 3 gives four empty registries. Any other value gives the contacts-sync setup, with
     * cache left null so the observer can be registered once.
     */
    constructor(type: Int) {
        when (type) {
            3 -> {
                data = HashMap<SerializerKey, Serializer>()
                store = HashMap<ParserKey, Parser>()
                cache = HashMap<SerializerKey, SecondarySerializer>()
                config = HashMap<ParserKey, SecondaryParser>()
            }

            else -> {
                cache = null
                val handler = SyncHandler(5)
                WeakReference(this)
                config = handler
                store = ContactsSyncState()
                data = SdkEnvironment.sdkState.context.contentResolver
            }
        }
    }

    constructor(registry: Registry) {
        data = HashMap(registry.serializers)
        store = HashMap(registry.parsers)
        cache = HashMap(registry.secondarySerializers)
        config = HashMap(registry.secondaryParsers)
    }

    constructor(params: StreamParams) {
        config = params
    }

    constructor(dataStore: NumberWidget, initTasks: List<*>) {
        config = dataStore
        data = Mutex()
        store = CompletableDeferred<Unit>()
        cache = initTasks.toList()
    }

    @Synchronized
    @Throws(GeneralSecurityException::class)
    override fun initHeader(byteBuffer: ByteBuffer, byteArray: ByteArray) {
        // The buffer must hold exactly the header, and its first byte must repeat that length, or
        // the stream is rejected.
        if (byteBuffer.remaining() != (config as StreamParams).headerSize()) {
            throw InvalidAlgorithmParameterException("Invalid header length")
        }
        val size = byteBuffer.get()
        // first byte of header indicates the length (in bytes) of the header.
        if (size.toInt() != (config as StreamParams).headerSize()) {
            throw GeneralSecurityException("Invalid ciphertext")
        }
        // The header is read in two parts: ciphertextOffsetAesAgcm bytes go to key derivation,
        // then a 7-byte prefix is kept in cache for per-segment parameters. Swapping the two reads
        // would change both the key and the nonces.
        cache = ByteArray(7)

        val header = ByteArray((config as StreamParams).ciphertextOffsetAesAgcm)
        byteBuffer.get(header)
        byteBuffer.get(cache as ByteArray)

        val params = config as StreamParams
        val keyBytes =
            DbUtil.deriveKey(params.derivationAlgorithm, params.salt, header, byteArray, params.ciphertextOffsetAesAgcm)
        data = SecretKeySpec(keyBytes, "AES")
        store = CipherEngines.CIPHER.policy.newCipher("AES/GCM/NoPadding") as Cipher
    }

    fun registerContactsObserver() {

        // Make sure that we have permission READ_CONTACTS
        if (!PermissionUtils.checkPermissionGranted(SdkEnvironment.sdkState.context, "android.permission.READ_CONTACTS")) {
            return
        }

        // The observer is registered at most once per instance, because cache is set here. Passing
        // true also reports changes to URIs below RawContacts.
        if (cache == null) {
            val handler = ContactsObserver(null, 2)
            cache = handler

            (data as ContentResolver).registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, handler)

        }
    }

    @Synchronized
    @Throws(GeneralSecurityException::class)
    override fun decryptSegment(byteBuffer: ByteBuffer, segmentNumber: Int, isLastSegment: Boolean, aad: ByteBuffer) {
        // The cipher is re-initialised for every segment from the saved prefix, the segment number
        // and the last-segment flag. initHeader must run first, or the cast of cache fails.
        val paramsGCM = StreamParams.segmentParams(cache as ByteArray, segmentNumber, isLastSegment)
        (store as Cipher).init(Cipher.DECRYPT_MODE, data as SecretKeySpec, paramsGCM)
        (store as Cipher).doFinal(byteBuffer, aad)
    }

    fun syncData() {
        Logger.i(Pair.create("SystemSyncManager", "syncData"), "SYNC", "First provisioning copy data")
        val environment = SdkEnvironment.sdkState
        // Check the upgrading is under process
        if (!PreferenceStore.of(environment.context).getBoolean("MIGRATION_PROCESS_COMPLETED", true)) {
            Logger.d(Pair.create("SystemSyncManager", "syncData"), "SYNC", "abort task since database is upgrading")
            return
        }
        if (!AccountManager.instance.hasMyPhoneNumber(environment.context)) {
            Logger.w(
                Pair.create("SystemSyncManager", "syncData"), "CONTACT",
                "avoid local contact sync since myPhoneNumber is empty"
            )
            (config as SyncHandler).sendEmptyMessage(66)
            return
        }
        val scheduler = DatabaseProvider.getScheduler()
        val context = environment.context
        scheduler.schedule(3, 10000L, 600000L, SyncTask(this, context, 1), "LocalContactSync")
    }

    // Loads the initial state, running the pending init tasks under the coordinator when there are any
    suspend fun initialize() {
        val initTasks = cache as List<*>?
        val dataStore = config as NumberWidget
        // A null or empty task list reads the state directly. Otherwise the tasks run while the
        // coordinator lock is held.
        val state: StoreState = if (initTasks == null || initTasks.isEmpty()) {
            NumberWidget.readState(dataStore, false)
        } else {
            dataStore.coordinator.runLocked {
                NumberWidget.runInitTasks(dataStore, this@OrganizationLockManager)
            } as StoreState
        }
        (config as NumberWidget).inMemoryState.tryUpdate(state)
    }

    override fun getRoot(): View {
        return data as RelativeLayout
    }

    @Throws(GeneralSecurityException::class)
    fun registerParser(parser: Parser) {
        val key = ParserKey(parser.serializationType, parser.objectId)
        val parsers = store as HashMap<ParserKey, Parser>
        if (parsers.containsKey(key)) {
            val existing = parsers[key] as Parser
            // Equality is checked in both directions, so a duplicate key is accepted only when
            // both objects agree they are equal. The first registration stays in place.
            if (existing != parser || parser != existing) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $key")
            }
        } else {
            parsers[key] = parser
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerSerializer(serializer: Serializer) {
        val key = SerializerKey(serializer.objectType, serializer.serializationType)
        val serializers = data as HashMap<SerializerKey, Serializer>
        if (serializers.containsKey(key)) {
            val existing = serializers[key] as Serializer
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: $key")
            }
        } else {
            serializers[key] = serializer
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerSecondaryParser(parser: SecondaryParser) {
        val key = ParserKey(parser.serializationType, parser.objectId)
        val parsers = config as HashMap<ParserKey, SecondaryParser>
        if (parsers.containsKey(key)) {
            val existing = parsers[key] as SecondaryParser
            if (existing != parser || parser != existing) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $key")
            }
        } else {
            parsers[key] = parser
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerSecondarySerializer(serializer: SecondarySerializer) {
        val key = SerializerKey(serializer.objectType, serializer.serializationType)
        val serializers = cache as HashMap<SerializerKey, SecondarySerializer>
        if (serializers.containsKey(key)) {
            val existing = serializers[key] as SecondarySerializer
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: $key")
            }
        } else {
            serializers[key] = serializer
        }
    }

    // Runs initialize() only once; the mutex guards against concurrent callers
    suspend fun runIfNeeded() {
        // This fast path skips the lock once initialisation is done. The check is repeated inside
        // the lock because another caller may have finished while this one waited.
        if ((store as CompletableDeferred<Unit>).isCompleted) {
            return
        }
        (data as Mutex).withLock {
            if ((store as CompletableDeferred<Unit>).isCompleted) {
                return
            }
            // If initialize throws, the deferred stays incomplete and the lock is released, so a
            // later call tries again.
            initialize()
            (store as CompletableDeferred<Unit>).complete(Unit)
        }
    }

    companion object {

        @JvmField
        var instance: OrganizationLockManager? = null

        @JvmStatic
        fun getInstance(): OrganizationLockManager? {
            synchronized(OrganizationLockManager::class.java) {
                if (instance == null) {
                    // The singleton uses the non-3 constructor, so it holds the ContentResolver,
                    // sync state and handler.
                    instance = OrganizationLockManager(0)
                }
            }
            return instance
        }

        @JvmStatic
        fun syncContacts(context: Context) {

            val isLockedInOrganization = PreferenceStore.of(context).getBoolean("OrganizationLock", true)
            val environment = SdkEnvironment.sdkState
            val isSavedIDScreen = PreferenceStore.of(environment.context).getBoolean("login_use_company_id", true)
            Logger.d(Pair.create("SystemSyncManager", "netSyncContacts"), "SYNC", "isLockedInOrganization : $isLockedInOrganization")
            // Both preferences default to true, so sync is skipped when neither has been stored.
            if (isSavedIDScreen && isLockedInOrganization) {
                return
            }
            // Check the upgrading is under process
            if (!PreferenceStore.of(environment.context).getBoolean("MIGRATION_PROCESS_COMPLETED", true)) {
                Logger.d(Pair.create("SystemSyncManager", "netSyncContacts"), "CONTACT", "abort task since database is upgrading")
                return
            }

            Logger.i(Pair.create("SystemSyncManager", "netSyncContacts"), "CONTACT", "Start contact synchronization with server in thread")

            // Get all valid phones that have not been synced before  && is pushed = 0
            PhoneDataProvider.getInstance().localDao
            var phones: MutableList<PhoneItem>? = null

            val db = DatabaseProvider.getDatabase()
            val builder = DatabaseProvider.queryBuilder("phones").also {
                it.distinct = true
                it.columns = LocalDao.PHONE_COLUMNS
                it.selection = "sync=0 and is_valid = 1 and admin = 0 and is_pushed = 0"
                it.groupBy = null
            }
            val cursor = db.query(builder.build())
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // phones stays null when the cursor is null or returns no rows. Both cases end
                    // at the empty check below.
                    if (phones == null) {
                        phones = ArrayList()
                    }
                    phones.add(PhoneItem(cursor))
                }
                cursor.close()
            }

            if (phones == null || phones.isEmpty()) {
                Logger.w(Pair.create("SystemSyncManager", "netSyncContacts"), "SYNC", "phones is null")
                return
            }
            // Remove the current user phone
            val currentPhone = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(context)
            // This relies on PhoneItem equality and removes only the first matching entry.
            phones.remove(currentPhone)

            // check phones list again
            if (phones.isEmpty()) {
                Logger.w(Pair.create("SystemSyncManager", "netSyncContacts"), "SYNC", "phones is empty")
                return
            }
            //Start synchronization
            val response = ResponseResolver(false)

            val size = phones.size
            Logger.d(Pair.create("SystemSyncManager", "netSyncContacts"), "CONTACT", "net sync contact phone size $size")
            // Batches hold at most 200 phones. For example, 450 phones produce requests for 0~200,
            // 200~400 and 400~450.
            val count = 200
            var offset = 0

            while (offset < size) {
                var end = offset + count
                if (end > size) {
                    end = size
                }
                // subList returns views that share the backing list, so phones must not be
                // structurally changed while the requests still hold them.
                val temp = if (offset == 0 && end == size) //To avoid copy in the most common use case
                {
                    phones
                } else
                    phones.subList(offset, end)
                val request = ContactSyncRequest(context, temp)
                val callback = MultiOperationCallback(6, context, request)

                Logger.d(Pair.create("SystemSyncManager", "netSyncContacts"), "CONTACT", "Add contact sync request with $offset ~ $end")

                // One ResponseResolver is shared by every batch request.
                SipManager.getInstance().addRequest(RequestContext(request, callback, response))

                offset = end
            }
        }
    }
}
