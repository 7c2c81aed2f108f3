package app.util6

import com.dormeren.smartms.R
import app.annotations.AnnotationContext
import app.casing.CaseUtils
import app.data.entity.MessageApiHolder
import app.database.SqlQuery
import app.dates.ParsingDateFormat
import app.elements.AnnotatedElementOwner
import app.emergency.EmergencyReferenceAdapter
import app.events.EventListener2
import app.files.FileInfo
import app.imaging.ImagePipelineFactory
import app.init.InitConfig
import app.init.InitConfigBuilder
import app.init.InitRegistry
import app.logging.Logger2
import app.media.CommonUtil
import app.media.FileUtils
import app.media.RecipientUtil
import app.media.StringUtil
import app.storage2.AppStorage
import app.network.HttpClient2
import app.reflection.ReflectionHelper
import app.requests.DatabaseLogRequest
import app.sip.FallbackServerManager
import app.text.TextMatcher
import app.text.TextSlicer
import app.ui.overlay.ComponentHolder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.opengl.GLES20
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Pair
import android.view.inputmethod.InputMethodManager

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.nativecode.NativeCodeInitializer
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.soloader.nativeloader.NativeLoader
import com.facebook.soloader.nativeloader.SystemDelegate
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyMgmMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWEmergencyOnOffMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWServiceMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWVoIPMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.UnsupportedMessage
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider
import com.dormeren.smartms.lib.logger.FilteredDirectoryFileSource
import com.dormeren.smartms.lib.logger.IoFileStrategyHolder
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.logger.SingleFileSource
import com.dormeren.smartms.lib.template.file.IOFileStrategy
import com.dormeren.smartms.lib.template.security.SecureFile

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import org.json.JSONException
import org.json.JSONObject

object ActivityHelper {
    @Volatile
    @JvmField
    var initialized = false
    @JvmField
    var imagePipeline: ImagePipelineFactory? = null
    @SuppressLint("StaticFieldLeak")
    @JvmField
    var appContext: Context? = null

    fun initialize(context: Context, initConfig: InitConfig?) {

        // A second call only logs a warning and then repeats the whole setup.
        HttpClient2.builder()
        if (initialized) {
            Logger2.warnAlreadyInitialized(ActivityHelper::class.java)
        } else {
            initialized = true
        }

        DatabaseLogRequest.enabled = true

        // When the reflective native-code init cannot be found or fails, the loader falls back to
        // SystemDelegate so native libraries still load.
        if (!NativeLoader.isInitialized()) {
            HttpClient2.builder()
            try {
                val method = NativeCodeInitializer::class.java.getMethod("init", Context::class.java)
                method.invoke(null, context)
            } catch (e: ClassNotFoundException) {
                NativeLoader.initIfUninitialized(SystemDelegate())
            } catch (e: IllegalAccessException) {
                NativeLoader.initIfUninitialized(SystemDelegate())
            } catch (e: InvocationTargetException) {
                NativeLoader.initIfUninitialized(SystemDelegate())
            } catch (e: NoSuchMethodException) {
                NativeLoader.initIfUninitialized(SystemDelegate())
            } finally {
                HttpClient2.builder()
            }
        }
        // The application context is kept so the static pipeline does not hold on to an Activity.
        val context = context.applicationContext
        if (initConfig == null) {
            // The default config is built and registered under the InitRegistry lock.
            synchronized(InitRegistry::class.java) {
                HttpClient2.builder()
                InitRegistry.setConfig(InitConfig(InitConfigBuilder(context)))
                HttpClient2.builder()
            }
        } else {
            InitRegistry.setConfig(initConfig)
        }
        HttpClient2.builder()
        imagePipeline = ImagePipelineFactory(context)
        // SimpleDraweeView.i must be set only after the pipeline exists.
        SimpleDraweeView.i = imagePipeline
        HttpClient2.builder()
        HttpClient2.builder()
    }

    fun compileShader(shaderType: Int, shaderCode: String): Int {
        val shader = GLES20.glCreateShader(shaderType)
        // glCreateShader returns 0 without a current GL context; that 0 is returned unchanged.
        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderCode)
            GLES20.glCompileShader(shader)
            val compiled = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
            if (compiled[0] == 0) {
                val info = GLES20.glGetShaderInfoLog(shader)
                // The failed shader is deleted before throwing so its handle is not leaked.
                GLES20.glDeleteShader(shader)
                throw RuntimeException("Could not compile shader $shaderType:$info")
            }
        }
        return shader
    }

/**
 * Sizes a hash map so that expectedSize entries fit under the 0.75 load factor without a rehash.
 * 12 gives 12 / 0.75 + 1 = 17; sizes below 3 just get one extra slot, and 2^30 or more goes to
 * Integer.MAX_VALUE. Negative input is returned unchanged.
 */
fun hashCapacity(expectedSize: Int): Int {
    if (expectedSize < 0) {
        return expectedSize
    }

    return if (expectedSize < 3) {
        expectedSize + 1
    } else if (expectedSize < 1073741824) {
        (expectedSize / 0.75f + 1.0f).toInt()
    } else Integer.MAX_VALUE
}

    fun mapOfPair(pair: FileInfo): Map<*, *> {
        return java.util.Collections.singletonMap(pair.first, pair.second)
    }

    fun mapOf(vararg pairs: FileInfo): Map<*, *> {
        return if (pairs.isNotEmpty()) {
            linkedMapOf(*pairs)
        } else {
            AnonymousTeldaNia.emptyMap
        }
    }

    fun hashMapOf(vararg pairs: FileInfo): HashMap<Any?, Any?> {
        val capacity = hashCapacity(pairs.size)
        val map = HashMap<Any?, Any?>(capacity)
        map.putAllPairs(pairs)
        return map
    }

    fun linkedMapOf(vararg pairs: FileInfo): LinkedHashMap<Any?, Any?> {
        val capacity = hashCapacity(pairs.size)
        val map = LinkedHashMap<Any?, Any?>(capacity)
        map.putAllPairs(pairs)
        return map
    }

    fun emitNetworkResponseWithError(reactContext: ReactApplicationContext?, requestId: Int, body: String?, e: Throwable?) {
        val args = Arguments.createArray()
        args.pushInt(requestId)
        args.pushString(body)
        // The extra timeout flag is added only for exactly SocketTimeoutException, not its
        // subclasses, so the event then has three arguments instead of two. A null reactContext
        // emits nothing.
        if (e != null && e.javaClass == SocketTimeoutException::class.java) {
            args.pushBoolean(true)
        }
        reactContext?.emitDeviceEvent("didCompleteNetworkResponse", args)
    }

    fun emitNetworkResponse(reactContext: ReactApplicationContext?, requestId: Int) {
        val args = Arguments.createArray()
        args.pushInt(requestId)
        // Null fills the body slot so listeners see the same argument layout as the error event.
        args.pushNull()
        reactContext?.emitDeviceEvent("didCompleteNetworkResponse", args)
    }

    // mask bit 4 enables prefix removal, mask bit 8 ignores the substitution
fun EventListener2.normalizePathPrefix(prefix: String, substitution: String?, mask: Int): EventListener2? {
        // A substitution, when present and not masked out by bit 8, wins over the bit-4 case
        // handling below.
        val useStringFunction = mask and 4 != 0
        val useNonStringFunction = (mask and 8) != 0
        val prefixBasedOnString = if (useNonStringFunction) null else substitution

        if (isResolved) return null
        val path = target
        // skip if doesn't start with prefix or if there is only the prefix
        if (!TextMatcher.startsWithPrefix(path, prefix, false) || path.length == prefix.length) return null
        // skip if the character right after the prefix is lowercase
        val c = path[prefix.length]
        // A lowercase letter right after the prefix means the prefix is only the start of a longer
        // word, as in "gets" for prefix "get".
        if (c in 'a'..'z') return null

        if (prefixBasedOnString != null)
            return EventListener2.of(prefixBasedOnString + TextSlicer.substringAfterPrefix(prefix, path))
        if (!useStringFunction) return this

        val afterPrefix = TextSlicer.substringAfterPrefix(prefix, path)
        var normalizedAfterPrefix = when {
            afterPrefix.isEmpty() -> afterPrefix
            !CaseUtils.isUpperAt(0, afterPrefix) -> afterPrefix
            // A single leading capital is lowered: "getName" gives "name".
            afterPrefix.length == 1 || !CaseUtils.isUpperAt(1, afterPrefix) -> {
                if (afterPrefix.isNotEmpty() && afterPrefix[0] in 'A'..'Z') {
                    afterPrefix[0].lowercaseChar() + afterPrefix.substring(1)
                } else
                    afterPrefix
            }
            else -> {
                // The last capital before the first lowercase letter starts the next word:
                // "URLName" passes "URL" through CaseUtils.normalizeCase and keeps "Name". An
                // all-capital rest is normalized whole.
                val firstNonUpper = afterPrefix.indices.firstOrNull {
                    !CaseUtils.isUpperAt(it, afterPrefix)
                }
                if (firstNonUpper != null) {
                    CaseUtils.normalizeCase(afterPrefix.substring(0, firstNonUpper - 1)) + afterPrefix.substring(firstNonUpper - 1)
                } else {
                    CaseUtils.normalizeCase(afterPrefix)
                }
            }
        }
        return if (EventListener2.isValidPath(normalizedAfterPrefix)) EventListener2.of(normalizedAfterPrefix) else null
    }

fun HashMap<Any?, Any?>.putAllPairs(pairs: Array<out FileInfo>) {
    for (pair in pairs) {
        put(pair.first, pair.second)
    }
}

    fun ComponentHolder.createAnnotationContext(annotationsOwner: AnnotatedElementOwner): AnnotationContext {
    return AnnotationContext(this, annotationsOwner, false)
}

    fun ArrayList<FileInfo>.pairsToMap(): Map<*, *> {
        return when (size) {
            0 -> AnonymousTeldaNia.emptyMap
            1 -> mapOfPair(this[0])
            else -> {
                val map = LinkedHashMap<Any?, Any?>(hashCapacity(size))
                for (g in this) {
                    map.put(g.first, g.second)
                }
                map
            }
        }
    }

    fun Map<*, *>.toSimpleMap(): Map<*, *> {
        return when (size) {
            0 -> AnonymousTeldaNia.emptyMap
            1 -> {
                val entry = entries.iterator().next()
                Collections.singletonMap(entry.key, entry.value)
            }
            else -> toLinkedHashMap()
        }
    }

    fun Map<*, *>.toLinkedHashMap(): LinkedHashMap<Any?, Any?> {
        return LinkedHashMap<Any?, Any?>(this)
    }

    fun Parcel.writeNullableParcelable(value: Parcelable?, flags: Int) {
        if (value != null) {
            // The 1/0 marker must be read back by readNullableParcelable in the same order as the
            // write; any nonzero marker counts as present.
            writeInt(1)
            value.writeToParcel(this, flags)
        } else {
            writeInt(0)
        }
    }

    // lists above 999 items are counted in batches of 999
    fun ArrayList<Any?>.countInChunks(count: EmergencyReferenceAdapter): Int {
        // 2500 items are counted as 999 + 999 + 502. Each batch holds at most 999 items, so the
        // recursive call counts it directly.
        if (size > 999) {
            var batches = ArrayList<Any?>()
            var batchSize = 0
            var totalCount = 0
            for (item in this) {
                batches.add(item)
                batchSize++
                if (batchSize == 999) {
                    totalCount += batches.countInChunks(count)
                    batches = ArrayList()
                    batchSize = 0
                }
            }
            if (batchSize > 0) {
                totalCount += batches.countInChunks(count)
            }
            return totalCount
        }

        return (count.invoke(this) as Number).toInt()
    }

    fun String.toLocalTimestamp(): Long {
        val formatter = ParsingDateFormat()
        try {
            val date = formatter.parse(this)
            // An unparseable or null date yields 0.
            return date!!.time
        } catch (e: Exception) {
        }
        return 0
    }

    fun MessageApiHolder.toModel(): STWBaseMessage {
        // messageEntity must be non-null. Type 2 maps to STWMGMMessage only for subtype 0; a null
        // or any other subtype is an emergency one.
        return when (messageEntity!!.messageType) {
            2L -> {
                val subtype = messageEntity!!.messageSubtype
                if (subtype == null || subtype != 0L) {
                    STWEmergencyMgmMessage(this)
                } else {
                    STWMGMMessage(this)
                }
            }
            20L, 21L ->
                STWEmergencyOnOffMessage(this)
            15L ->
                STWVoIPMessage(this)
            3L, 4L, 16L, 17L, 22L, 23L, 24L, 25L, 26L, 27L, 28L, 29L, 30L, 31L, 32L ->
                STWServiceMessage(this)
            else -> UnsupportedMessage(this)
        }
    }

    fun findFileByName(fileNameWithoutExtension: String, files: ArrayList<File>): File? {
        if (files.isEmpty()) {
            return null
        }

        // Extensions are stripped from both sides, and the first match in list order wins. Blank
        // names never match.
        val existingFileName =
            FileUtils.removeExtension(fileNameWithoutExtension)
        if (StringUtil.isBlank(existingFileName)) {
            return null
        }

        for (file in files) {
            val s = FileUtils.removeExtension(file.name)
            if (StringUtil.isBlank(s)) {
                continue
            }

            if (existingFileName == s) {
                return file
            }
        }
        return null
    }

    fun mergeRecipients(recipients: List<Any?>?, destinationRecipients: List<Any?>?): String? {
        val phoneNumbers = RecipientUtil.getPhoneNumbersWithFqdnSeparated(destinationRecipients)
        var groupId = RecipientUtil.joinGroupIds(recipients)

        var result = phoneNumbers
        if (StringUtil.isBlank(result)) {
            result = null
        }

        // Result is "phones,groups". With no groups it is the phone list or null, and with no
        // phones it is the groups alone.
        if (StringUtil.isBlank(groupId)) {
            groupId = result
        } else if (StringUtil.isBlank(phoneNumbers)) {
        } else {
            groupId = "$result,$groupId"
        }

        return groupId
    }

    fun parseMetadataJson(jsonStr: String?): HashMap<String, Any?>? {
        var map: HashMap<String, Any?>? = HashMap()
        if (StringUtil.isBlank(jsonStr)) {
            Logger.w(Pair.create("MyBusinessMetadata", "getMapData"), "MY_BUSINESS", "data is null")
            return null

        }
        try {
            val jsonObject = JSONObject(jsonStr)
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                var key = iterator.next()
                var value = jsonObject.get(key)
                // These keys are read as arrays or objects; a value of another type is stored as
                // null.
                if(key == "Recipients" || key == "Participants" || key == "RecipientsNotAllowed"){
                    value = jsonObject.optJSONArray(key)
                }
                if(key == "SubscriberNames" || key == "GroupNames"){
                    value = jsonObject.optJSONObject(key)
                }

                map?.put(key, value)
            }

            return map
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Blank or malformed JSON returns null, not an empty map.
        return null
    }

    fun List<ContactItem>?.groupNamesById(): HashMap<String, Any?>? {
        var groupNames: HashMap<String, Any?>? = null
        if (this != null && isNotEmpty()) {
            for (contactItem in this) {
                val id = contactItem.groupId.toString()
                val name = contactItem.groupName
                if (groupNames == null) {
                    groupNames = HashMap()
                }
                // A repeated group id keeps the last name. No items gives null rather than an
                // empty map.
                groupNames.put(id, name)
            }
        }
        return groupNames
    }

    fun collectAttachmentFiles(conversationId: String?, json: String?): HashSet<File>? {
        if (StringUtil.isBlank(conversationId) || StringUtil.isBlank(json)) {
            Logger.e(Pair.create("MyBusinessMetadata", "retrieveAttachmentFileName"), "MY_BUSINESS", "json is null")
            return null
        }

        var uniqueFileList: HashSet<File>? = null
        val processFolderPath =
            AppStorage.getProcessFolderPath(conversationId)
        val processFolder = SecureFile.createSecureFile(
            "${processFolderPath}${File.separatorChar}attachment"
        )
        var originalFileList: ArrayList<File>? = null
        if (processFolder.exists()) {
            originalFileList = ArrayList(processFolder.listFiles()!!.asList())
        }
        if (originalFileList.isNullOrEmpty()) {
            return null
        }

        // Group 5 is the shortest text between the quotes after "attachmentFile".
        val pattern = Pattern.compile("(\"attachmentFile\")([\\s]*)(:)([\\s]*\")(.+?)(\")")
        val matcher: java.util.regex.Matcher = pattern.matcher(json)
        while (matcher.find()) {
            val fileNameWithoutExtension = matcher.group(5)
            // A thumbnail is looked up under the same name with a "thumb-" prefix.
            val thumbFileNameWithoutExtension = "thumb-$fileNameWithoutExtension"

            val origFile = findFileByName(fileNameWithoutExtension, originalFileList)
            val thumbFile = findFileByName(
                thumbFileNameWithoutExtension,
                originalFileList
            )

            if (origFile != null && origFile.exists()) {
                if (uniqueFileList == null) {
                    uniqueFileList = HashSet()
                }
                uniqueFileList.add(origFile)
            }

            if (thumbFile != null && thumbFile.exists()) {
                if (uniqueFileList == null) {
                    uniqueFileList = HashSet()
                }
                uniqueFileList.add(thumbFile)
            }
        }
        // Null, not an empty set, when the folder is missing or empty or no file matches.
        return uniqueFileList
    }

    fun mapToJson(map: Map<*,*>?): JSONObject {
        val json = JSONObject()
        if (map == null || map.isEmpty()) { return json }
        try {
            for ((key, value) in map) {
                // Keys must be Strings, or a ClassCastException escapes. A JSONException stops the
                // loop and returns the entries added so far.
                json.put(key as String, value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }

    fun Activity.hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocus = currentFocus
        // Nothing is done when the input method is inactive or no view has focus.
        if (!imm.isActive || currentFocus == null) {
            return
        }
        imm.hideSoftInputFromWindow(
                currentFocus.windowToken,
                0
        )
    }

    fun addFileToZip(source: File, fileStrategy: IOFileStrategy, out: ZipOutputStream, root: Int) {
        // root is the parent path length plus one, so the entry name is relative to that parent. A
        // directory "/a/logs" gives root 3, and "/a/logs/x.txt" is stored as "logs/x.txt".
        val path: String = source.path.substring(root)
        // A file that cannot be opened is skipped and adds no entry.
        val inputStream: InputStream = try { BufferedInputStream(fileStrategy.read(source.path), 8 * 1024) }
        catch (e: IOException) { return }

        try {
            inputStream.use { input ->
                val data: ByteArray = ByteArray(8 * 1024)
                var count: Int
                out.putNextEntry(
                        ZipEntry(path)
                )
                while (input.read(data).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
                out.closeEntry()
            }
        } catch (e: IOException) {
            // a file that fails to be read or written is skipped
        }
    }
    fun ArrayList<IoFileStrategyHolder>.zipItems(outputStream: ByteArrayOutputStream) {
        // Closing the zip stream writes the central directory and flushes everything into
        // outputStream, so the bytes are complete only after this block ends. Holders of any other
        // type are ignored.
        BufferedOutputStream(outputStream).use { bufferedOutputStream ->
            ZipOutputStream(bufferedOutputStream).use { zipOutputStream ->
                forEach { itemHolder ->
                    when (itemHolder) {
                        is FilteredDirectoryFileSource -> {
                            val dir = itemHolder.directory

                            val relativeStartIndex = (dir.parent?.length ?: 0) + 1

                            addDirectoryToZip(
                                    zipOutputStream,
                                    itemHolder,
                                    relativeStartIndex
                            )
                        }
                        is SingleFileSource -> {
                            val srcFile = itemHolder.file
                            val fileStrategy = itemHolder.ioFileStrategy

                            val relativeStartIndex = (srcFile.parent?.length ?: 0) + 1

                            addFileToZip(
                                    srcFile,
                                    fileStrategy,
                                    zipOutputStream,
                                    relativeStartIndex
                            )
                        }
                    }
                }
            }
        }
    }

internal fun addDirectoryToZip(out: ZipOutputStream, dir: FilteredDirectoryFileSource, root: Int) {
        val dirToAdd = dir.directory
        val filter = dir.filter
        // A directory that cannot be listed adds nothing.
        val itemsToAdd = dirToAdd.listFiles(filter) ?: return

        for (item in itemsToAdd) {
            val isDirectory = item.isDirectory
            val fileStrategy = dir.ioFileStrategy

            if (isDirectory) {
                val filteredDirFileSource = FilteredDirectoryFileSource(
                        item,
                        fileStrategy,
                        filter
                )
                // The same root is passed down, so nested files keep their path below the top
                // directory. The filter also applies to subdirectories, so a filtered-out
                // directory is never descended.
                addDirectoryToZip(
                        out,
                        filteredDirFileSource,
                        root
                )
            } else {
                addFileToZip(item, fileStrategy, out, root)
            }
        }
    }
fun Context.isContactMatched(currentRecipients: List<Any?>?): Boolean {
        if (currentRecipients == null) { return false }
        val processedConversationIds =
            app.util.RecipientUtil.parseGroupIdAndRecipient(TextUtils.join(",", currentRecipients))
                ?: return false
        // Recipient ids are joined with "," and parsed into group ids (first) and "number@fqdn"
        // phone members (second). The current phone must exist.
        val phoneMembers = processedConversationIds.second as MutableList<Any?>?
        val currentUser = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(this)
        if (phoneMembers != null && phoneMembers.contains(currentUser!!.internationalNumber + "@" + currentUser.fqdn)) {
            return true
        }
        val groupIds = processedConversationIds.first as MutableList<Long>?
        if (groupIds != null) {
            for (groupId in groupIds) {
                val group =
                    ContactDataProvider.getInstance().getContactByGroupId(this, groupId) ?: continue
                ContactDataProvider.getInstance()
                val members = ContactDataProvider.getPhoneItemsInGroup(group)
                if (members != null && members.contains(currentUser)) {
                    return true
                }
            }
        }
        return false
    }

    fun <T> Parcel.readNullableParcelable(creator: Parcelable.Creator<T>): T? {
        return if (readInt() != 0) creator.createFromParcel(this) else null
    }

    fun obtainPooledInstance(cap: Int, query: String): SqlQuery {
        synchronized(SqlQuery.pool) {
            // Takes the smallest pooled instance whose key is at least cap and removes it from the
            // pool, so two callers never share one. Its capacity is reset to cap even when the
            // pooled one was larger.
            val e = SqlQuery.pool.ceilingEntry(cap)
            if (e != null) {
                SqlQuery.pool.remove(e.key)
                val ext = e.value
                ext.query = query
                ext.capacity = cap
                return ext
            }
        }
        // Nothing large enough was pooled, so a new instance is built outside the lock.
        val ext = SqlQuery(cap)
        ext.query = query
        ext.capacity = cap
        return ext
    }

    fun appendPlaceholders(count: Int, builder: StringBuilder) {
        // count 3 gives "?,?,?" and count 0 appends nothing.
        for (i in 0 until count) {
            builder.append("?")
            if (i < count - 1) builder.append(",")
        }
    }

    fun buildSubscriberNames(context: Context, phoneItems: List<PhoneItem>?): HashMap<String, Any?>? {
        var subscriberNames: HashMap<String, Any?>? = null
        if (phoneItems != null && phoneItems.isNotEmpty()) {
            for (phoneItem in phoneItems) {
                val beaconId = phoneItem.internationalNumber
                var phoneFqdn = phoneItem.fqdn
                // A blank fqdn falls back to the active server's, so each key has the form
                // "number@fqdn".
                if (StringUtil.isBlank(phoneFqdn)) {
                    val activeFqdn = FallbackServerManager.getActiveFqdn()
                    phoneFqdn = activeFqdn
                }
                val id = "$beaconId@$phoneFqdn"
                val contactItem = ContactDataProvider.getInstance().getContactBySystemContactId(context, phoneItem.systemContactId)
                // Phones without a stored contact are left out; with none left the result is null.
                if (contactItem == null) {
                    Logger.w(Pair.create("MyBusinessMetadata", "getSubscriberNames"), "MY_BUSINESS", "contactItem is null from DB")
                    continue
                }
                val fn = contactItem.firstName
                val ln = contactItem.lastName
                val contactMap = HashMap<String, Any?>()
                contactMap.put("FN", fn)
                contactMap.put("LN", ln)
                if (subscriberNames == null) {
                    subscriberNames = HashMap()
                }
                subscriberNames.put(id, contactMap)
            }
        }
        return subscriberNames
    }

    /**
     * True when the current phone is among the resolved recipients; otherwise the result of
     * the group check on the resolved recipients.
     */
    fun Context.isExistInRecipients(recipientsList: List<Any?>?): Boolean {
        Logger.d(Pair.create("MyBusinessMetadata", "isExistInRecipients"), "MY_BUSINESS_PROCESS", "recipientsList = $recipientsList")
        if (recipientsList == null) return false
        val processedConversationIds =
            app.util.RecipientUtil.parseGroupIdAndRecipient(TextUtils.join(",", recipientsList))
                ?: return false
        val processedConversation = app.util.RecipientUtil.retrieveGroupContactAndRecipient(this, processedConversationIds)
        val currentUser = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(this)
        val conversationSubscribers: List<PhoneItem?>? = if (processedConversation != null) processedConversation.second else null
        if (conversationSubscribers != null && conversationSubscribers.contains(currentUser)) return true
        return CommonUtil.isAnyContactInGroup(if (processedConversation != null) processedConversation.first else null)
    }

    fun checkGlError(op: String?) {
        // glGetError reports and clears one error flag per call, so only the first pending error
        // is thrown.
        val error: Int = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            throw java.lang.RuntimeException("$op: glError $error")
        }
    }

/**
 * Multiplies n down to the larger of k and n - k and divides by 1, 2, ... along the way, so each
 * partial result is an exact integer. C(5, 2): 5 / 1 = 5, then 5 * 4 / 2 = 10.
 */
fun binomialCoefficient(n: Int, k: Int): Int {
    var k = k
    var n = n
    var smaller = n - k
    if (smaller > k) {
        val temp = smaller
        smaller = k
        k = temp
    }

    var result = 1
    var divisor = 1

    while (n > k) {
        result *= n
        if (divisor <= smaller) {
            result /= divisor
            divisor++
        }
        n--
    }

    while (divisor <= smaller) {
        result /= divisor
        divisor++
    }

    return result
}

    fun resolveColorStateList(attr: Int, context: Context): ColorStateList? {
        val theme = context.theme
        var a: TypedArray? = null
        try {
            a = theme.obtainStyledAttributes(intArrayOf(attr))
            return a.getColorStateList(0)
        } finally {
            // The TypedArray is recycled even when getColorStateList throws.
            a?.recycle()
        }
    }

    fun formatMinutesDuration(totalMinutes: Int, context: Context): String {
        // totalMinutes / 15 drops the remainder before toQuantum, so 74 minutes starts as 4
        // quarters.
        val roundedMinutes = ReflectionHelper.toQuantum(totalMinutes / 15) * 15
        val hours = roundedMinutes / 60
        val minutes = roundedMinutes % 60
        val hourString = context.getString(R.string.e_measur)
        val minString = context.getString(R.string.min)
        // Under an hour shows minutes only, whole hours show hours only, anything else shows both.
        return when {
            roundedMinutes < 60 -> "$minutes $minString"
            minutes == 0 -> "$hours $hourString"
            else -> "$hours $hourString $minutes $minString"
        }
    }

/**
 * Rank-style count: for each position except the last, every width below the actual entry adds the
 * number of sequences with the same total that use that smaller width there, minus those whose
 * later entries exceed limit.
 */
fun IntArray.countValidSequences(limit: Int, almostStrictModeOption: Boolean): Int {
    val length: Int = size
    var totalPacketsCount = 0
    for (value in this) {
        totalPacketsCount += value
    }

    var count = 0

    // A bit of mask stays set for every earlier entry equal to 1 and for the current offset while
    // width 1 is tried, so mask == 0 means the candidate prefix holds no 1.
    var mask = 0
    var bitVal = 1
    var offset = 0
    while (offset < length - 1) {
        mask = mask or bitVal
        var width = 1
        while (width < this[offset]) {
            val countOfPacketsToRightPlusOne = totalPacketsCount - width
            // Entries to the right of offset, less one. For a 4-entry array at offset 0 this is 2.
            val nonPinnedUnitsCount = length - offset - 2
            var sequenceCount: Int = binomialCoefficient(countOfPacketsToRightPlusOne - 1, nonPinnedUnitsCount)

            if (almostStrictModeOption && mask == 0) {
                val X1 = length - offset - 1
                val X2 = countOfPacketsToRightPlusOne - X1
                if (X2 >= X1) {
                    sequenceCount -= binomialCoefficient(
                            countOfPacketsToRightPlusOne - (length - offset),
                            nonPinnedUnitsCount
                    )
                }
            }


            if ((length - offset - 1) > 1) {
                var excessCount = 0
                // Every value z above limit that one later entry could take removes the patterns
                // built around it, and any of the (length - 1 - offset) later entries could be the
                // one, hence the multiplier.
                for (z in (countOfPacketsToRightPlusOne - nonPinnedUnitsCount) downTo limit + 1) {
                    excessCount += binomialCoefficient(countOfPacketsToRightPlusOne - z - 1, length - offset - 3)
                }
                sequenceCount -= (length - 1 - offset) * excessCount
            } else {
                // With one entry left it must take the whole remainder, so only that single
                // pattern can exceed limit.
                if (countOfPacketsToRightPlusOne > limit) {
                    sequenceCount--
                }
            }

            count += sequenceCount
            width++
            mask = mask and bitVal.inv()
        }

        // Here width equals this[offset] whenever the entry is at least 1, so the running total
        // drops by the actual value before the next position.
        totalPacketsCount -= width
        offset++
        bitVal = 1 shl offset
    }

    return count
}

    fun Map<Any?, Any?>.getValueOrThrow(key: Any?): Any? {
        // A ClickActionAdapter returns its default for every key. Otherwise a key mapped to null
        // returns null, and only a missing key throws.
        return if (this is ClickActionAdapter) getDefaultValue() else get(key) ?: if (containsKey(key)) null else throw NoSuchElementException("Key $key is missing in the map.")
    }
}
