/*
 * Groups stateless helpers in one object that holds no fields, so any call can stand alone. The
 * areas are OpenGL shader setup, map builders, nullable Parcelable encoding, mapping stored
 * message rows to models, recipient and metadata maps, finding attachment files, and zipping log
 * sources. The map builders size their maps through hashCapacity and fill them through
 * putAllPairs. Zipping runs from zipItems through addDirectoryToZip, recursing into folders, down
 * to addFileToZip for each file. writeNullableParcelable and readNullableParcelable share one
 * format, so a value must be read back in the same order it was written.
 */
package app.util6

import com.dormeren.smartms.R
import app.data.entity.MessageApiHolder
import com.dormeren.smartms.scheduling.util.W3CDateFormat as ParsingDateFormat
import app.media.CommonUtil
import app.media.FileUtils
import app.media.RecipientUtil
import app.media.StringUtil
import app.storage2.AppStorage
import app.reflection.ReflectionHelper
import app.sip.FallbackServerManager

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
import java.util.Collections
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import org.json.JSONException
import org.json.JSONObject

/** A key/value pair (kotlin.Pair) as the map builders below take it. */
typealias FileInfo = kotlin.Pair<Any?, Any?>

object ActivityHelper {
    // Returns the GL handle of a compiled shader, and needs a GL context current on the calling
    // thread. When glCreateShader returns 0, that 0 is returned without any compile step. On a
    // compile failure the shader is deleted before throwing, so the caller never holds a handle to
    // a broken shader.
    fun compileShader(shaderType: Int, shaderCode: String): Int {
        val shader = GLES20.glCreateShader(shaderType)
        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderCode)
            GLES20.glCompileShader(shader)
            val compiled = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
            if (compiled[0] == 0) {
                val info = GLES20.glGetShaderInfoLog(shader)
                GLES20.glDeleteShader(shader)
                throw RuntimeException("Could not compile shader $shaderType:$info")
            }
        }
        return shader
    }

// Gives a HashMap capacity that holds expectedSize entries under the default 0.75 load factor
// without resizing. For example, 6 gives (6 / 0.75 + 1) = 9 and 2 gives 3. Sizes of 2^30 and up
// give Int.MAX_VALUE, and negative input is returned unchanged.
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

    // The map returned by Collections.singletonMap is immutable and holds exactly one entry.
    fun mapOfPair(pair: FileInfo): Map<*, *> {
        return java.util.Collections.singletonMap(pair.first, pair.second)
    }

    // Non-empty input keeps insertion order through a LinkedHashMap, and a repeated key keeps the
    // value of its last pair. No pairs give the shared immutable empty map.
    fun mapOf(vararg pairs: FileInfo): Map<*, *> {
        return if (pairs.isNotEmpty()) {
            linkedMapOf(*pairs)
        } else {
            emptyMap<Any?, Any?>()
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

// Also serves LinkedHashMap, since it is a HashMap subclass. Pairs are put in array order, so a
// later pair overwrites an earlier one with the same key.
fun HashMap<Any?, Any?>.putAllPairs(pairs: Array<out FileInfo>) {
    for (pair in pairs) {
        put(pair.first, pair.second)
    }
}

    // Matches mapOf's choice of result: immutable empty or singleton maps for zero or one pair,
    // and an insertion-ordered LinkedHashMap for more.
    fun ArrayList<FileInfo>.pairsToMap(): Map<*, *> {
        return when (size) {
            0 -> emptyMap<Any?, Any?>()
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

    // Copies into a new map instead of returning the receiver, so later changes to the source do
    // not show through. The one-entry result is immutable.
    fun Map<*, *>.toSimpleMap(): Map<*, *> {
        return when (size) {
            0 -> emptyMap<Any?, Any?>()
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

    // Writes an int flag first (1 for present, 0 for null) so that readNullableParcelable can tell
    // which case follows. The flag must stay the first value written for each field.
    fun Parcel.writeNullableParcelable(value: Parcelable?, flags: Int) {
        if (value != null) {
            writeInt(1)
            value.writeToParcel(this, flags)
        } else {
            writeInt(0)
        }
    }

    // lists above 999 items are counted in batches of 999
    fun ArrayList<Any?>.countInChunks(count: (ArrayList<Any?>) -> Any?): Int {
        // Each full batch holds exactly 999 items, so its recursive call goes straight to count.
        // For 2500 items, count runs on 999, 999 and 502 items and the three results are summed.
        // An empty list still calls count once, and a result that is not a Number throws
        // ClassCastException.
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

    // Any parse failure, or a null date, ends in the swallowed catch, so unparseable text gives 0
    // rather than an exception.
    fun String.toLocalTimestamp(): Long {
        val formatter = ParsingDateFormat()
        try {
            val date = formatter.parse(this)
            return date!!.time
        } catch (e: Exception) {
        }
        return 0
    }

    // messageEntity must not be null here, or the !! throws. Every type outside the listed values
    // maps to UnsupportedMessage instead of failing.
    fun MessageApiHolder.toModel(): STWBaseMessage {
        return when (messageEntity!!.messageType) {
            2L -> {
                val subtype = messageEntity!!.messageSubtype
                // Only a subtype of exactly 0 picks STWMGMMessage, and a null subtype counts the
                // same as a non-zero one.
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

    // Both the searched name and each candidate go through FileUtils.removeExtension, and then
    // must be exactly equal, case included. The first match in list order wins, and candidates
    // that end up blank are skipped.
    fun findFileByName(fileNameWithoutExtension: String, files: ArrayList<File>): File? {
        if (files.isEmpty()) {
            return null
        }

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

    // Puts phone numbers before group ids, joined by a comma. For phones "P" and groups "G" the
    // result is "P,G", and blank phones give "G" alone. Blank groups give "P", or null when both
    // are blank.
    @JvmStatic
    fun mergeRecipients(recipients: List<ContactItem>?, destinationRecipients: List<PhoneItem>?): String? {
        val phoneNumbers = RecipientUtil.getPhoneNumbersWithFqdnSeparated(destinationRecipients)
        var groupId = RecipientUtil.joinGroupIds(recipients)

        var result = phoneNumbers
        if (StringUtil.isBlank(result)) {
            result = null
        }

        if (StringUtil.isBlank(groupId)) {
            groupId = result
        } else if (StringUtil.isBlank(phoneNumbers)) {
        } else {
            groupId = "$result,$groupId"
        }

        return groupId
    }

    // Blank input returns null after a warning, and malformed JSON prints the stack trace and also
    // returns null. Otherwise, every top-level key is copied.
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
                // optJSONArray and optJSONObject give null when a value is not of the expected
                // type, so a mistyped listed key is stored as null rather than as its raw value.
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
        return null
    }

    // Returns null, not an empty map, for a null or empty list. When two items share a groupId,
    // the later item's name replaces the earlier one.
    @JvmStatic
    fun List<ContactItem>?.groupNamesById(): HashMap<String, Any?>? {
        var groupNames: HashMap<String, Any?>? = null
        if (this != null && isNotEmpty()) {
            for (contactItem in this) {
                val id = contactItem.groupId.toString()
                val name = contactItem.groupName
                if (groupNames == null) {
                    groupNames = HashMap()
                }
                groupNames.put(id, name)
            }
        }
        return groupNames
    }

    // Scans the raw JSON text for each "attachmentFile" value and looks for a file of that name,
    // and for one named "thumb-" plus that name, in the conversation's attachment folder. The
    // result is null when an input is blank, the folder is missing or empty, or nothing matches,
    // and is never an empty set.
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

        // Group 5 is the text between the quotes, matched lazily up to the next quote. For
        // "attachmentFile" : "img1", the lookups are for img1 and thumb-img1.
        val pattern = Pattern.compile("(\"attachmentFile\")([\\s]*)(:)([\\s]*\")(.+?)(\")")
        val matcher: java.util.regex.Matcher = pattern.matcher(json)
        while (matcher.find()) {
            val fileNameWithoutExtension = matcher.group(5)
            val thumbFileNameWithoutExtension = "thumb-$fileNameWithoutExtension"

            val origFile = findFileByName(fileNameWithoutExtension, originalFileList)
            val thumbFile = findFileByName(
                thumbFileNameWithoutExtension,
                originalFileList
            )

            // A HashSet keeps each file once when the same attachment name appears several times
            // in the JSON.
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
        return uniqueFileList
    }

    // Always returns a JSONObject and never null. A non-String key throws ClassCastException,
    // which is not caught. A JSONException ends the loop, so the returned object holds only the
    // entries put before the failure.
    fun mapToJson(map: Map<*,*>?): JSONObject {
        val json = JSONObject()
        if (map == null || map.isEmpty()) { return json }
        try {
            for ((key, value) in map) {
                json.put(key as String, value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }

    // Does nothing when the input method is inactive or no view has focus, because the focused
    // view's window token is needed to hide the keyboard.
    fun Activity.hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocus = currentFocus
        if (!imm.isActive || currentFocus == null) {
            return
        }
        imm.hideSoftInputFromWindow(
                currentFocus.windowToken,
                0
        )
    }

    // root is the index in source.path where the entry name starts. With parent "/data/logs"
    // (length 10), root is 11 and "/data/logs/a.txt" becomes entry "a.txt". A file that cannot be
    // opened is left out without adding an entry.
    fun addFileToZip(source: File, fileStrategy: IOFileStrategy, out: ZipOutputStream, root: Int) {
        val path: String = source.path.substring(root)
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
    // The use blocks close the zip stream and then the buffered stream, which writes the zip's
    // central directory and flushes everything into outputStream. Holders of any other type are
    // ignored.
    fun ArrayList<IoFileStrategyHolder>.zipItems(outputStream: ByteArrayOutputStream) {
        BufferedOutputStream(outputStream).use { bufferedOutputStream ->
            ZipOutputStream(bufferedOutputStream).use { zipOutputStream ->
                forEach { itemHolder ->
                    when (itemHolder) {
                        is FilteredDirectoryFileSource -> {
                            val dir = itemHolder.directory

                            // Starting names after the directory's parent keeps the directory's
                            // own name in entries. For "/data/logs", root is 6, so
                            // "/data/logs/sub/x.txt" is stored as "logs/sub/x.txt".
                            val relativeStartIndex = (dir.parent?.length ?: 0) + 1

                            addDirectoryToZip(
                                    zipOutputStream,
                                    itemHolder,
                                    relativeStartIndex
                            )
                        }
                        is SingleFileSource -> {
                            val srcFile = itemHolder.file!!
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

// The same root is passed down every level, so nested entries stay relative to the top directory's
// parent. The filter is applied at every level, so a subfolder it rejects is never entered. An
// empty or unlistable folder adds no entry.
internal fun addDirectoryToZip(out: ZipOutputStream, dir: FilteredDirectoryFileSource, root: Int) {
        val dirToAdd = dir.directory
        val filter = dir.filter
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
// Joins the recipients with commas and parses them into a pair: the first part holds group ids and
// the second holds phone members. It is true when a member equals the current phone as
// "internationalNumber@fqdn", or when any known group contains the current phone. Unknown group
// ids are skipped.
fun Context.isContactMatched(currentRecipients: List<Any?>?): Boolean {
        if (currentRecipients == null) { return false }
        val processedConversationIds =
            app.util.RecipientUtil.parseGroupIdAndRecipient(TextUtils.join(",", currentRecipients))
                ?: return false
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

    // Reads the flag that writeNullableParcelable wrote, and must be called at the same position
    // with a matching creator. Any non-zero flag is treated as present.
    fun <T> Parcel.readNullableParcelable(creator: Parcelable.Creator<T>): T? {
        return if (readInt() != 0) creator.createFromParcel(this) else null
    }

    // Writes count question marks separated by commas, so 3 gives "?,?,?". A count of 0 or less
    // appends nothing.
    @JvmStatic
    fun appendPlaceholders(count: Int, builder: StringBuilder) {
        for (i in 0 until count) {
            builder.append("?")
            if (i < count - 1) builder.append(",")
        }
    }

    // Keys each entry as "internationalNumber@fqdn", using the active fallback FQDN when the
    // phone's FQDN is blank. The value maps "FN" and "LN" to the contact's first and last name.
    // Phones with no stored contact are skipped, and null is returned when nothing is added.
    @JvmStatic
    fun buildSubscriberNames(context: Context, phoneItems: List<PhoneItem>?): HashMap<String, Any?>? {
        var subscriberNames: HashMap<String, Any?>? = null
        if (phoneItems != null && phoneItems.isNotEmpty()) {
            for (phoneItem in phoneItems) {
                val beaconId = phoneItem.internationalNumber
                var phoneFqdn = phoneItem.fqdn
                if (StringUtil.isBlank(phoneFqdn)) {
                    val activeFqdn = FallbackServerManager.getActiveFqdn()
                    phoneFqdn = activeFqdn
                }
                val id = "$beaconId@$phoneFqdn"
                val contactItem = ContactDataProvider.getInstance().getContactBySystemContactId(context, phoneItem.systemContactId)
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
        // The resolved pair carries the subscriber list in its second part, and its first part
        // goes to the group check below.
        val processedConversation = app.util.RecipientUtil.retrieveGroupContactAndRecipient(this, processedConversationIds)
        val currentUser = PhoneDataProvider.getInstance().getOrCreateCurrentPhone(this)
        val conversationSubscribers: List<PhoneItem?>? = if (processedConversation != null) processedConversation.second else null
        if (conversationSubscribers != null && conversationSubscribers.contains(currentUser)) return true
        return CommonUtil.isAnyContactInGroup(if (processedConversation != null) processedConversation.first else null)
    }

    // glGetError reports and clears one error flag per call, so this checks only the first pending
    // error after op.
    fun checkGlError(op: String?) {
        val error: Int = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            throw java.lang.RuntimeException("$op: glError $error")
        }
    }

    // The TypedArray is recycled in finally, even when getColorStateList throws. The result is
    // null when the theme does not define attr.
    fun resolveColorStateList(attr: Int, context: Context): ColorStateList? {
        val theme = context.theme
        var a: TypedArray? = null
        try {
            a = theme.obtainStyledAttributes(intArrayOf(attr))
            return a.getColorStateList(0)
        } finally {
            a?.recycle()
        }
    }

    // roundedMinutes is always a multiple of 15. A result of 45 prints minutes only, 120 prints
    // "2" with the hour string, and 90 prints "1" hour and "30" minutes.
    fun formatMinutesDuration(totalMinutes: Int, context: Context): String {
        val roundedMinutes = ReflectionHelper.toQuantum(totalMinutes / 15) * 15
        val hours = roundedMinutes / 60
        val minutes = roundedMinutes % 60
        val hourString = context.getString(R.string.e_measur)
        val minString = context.getString(R.string.min)
        return when {
            roundedMinutes < 60 -> "$minutes $minString"
            minutes == 0 -> "$hours $hourString"
            else -> "$hours $hourString $minutes $minString"
        }
    }

    fun Map<Any?, Any?>.getValueOrThrow(key: Any?): Any? {
        // kotlin's Map.getValue: a map with a default (withDefault) gives its default for every key;
        // otherwise a key mapped to null returns null, and only a missing key throws.
        return getValue(key)
    }
}
