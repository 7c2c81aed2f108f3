/*
 * Groups unrelated static helpers in one singleton: JSON field readers and writers, one-shot
 * SQLite migration steps, an SVG path parser and builder, conversion of reflected types to
 * java.lang.reflect types, and small Android utilities. The SVG methods share mutable state.
 * parseNumber and parseFlag advance index through pathData up to length, while the addXxx methods
 * draw on path, append to elements and move lastX/lastY, so pathData, length, path, elements and
 * scale must be set first. Migration steps read rows into lists, close the cursor, then write.
 * computeJavaType, javaTypeOf and createPossiblyInnerType recurse into one another.
 */
package app.util10

import account.AccountManager
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.text.TextUtils
import android.util.Pair
import androidx.camera.core.impl.CameraValidator.CameraIdListIncorrectException
import app.calendar.UpgradeDao
import app.media.CommonUtil
import app.media.FileInfo
import app.media.FileUtils
import app.media.StringUtil
import checks.Preconditions
import app.util9.ChannelMenuBuilder
import callbacks.ValuesInitializer
import cameralog.CameraLog
import camerarepo.CameraCatalog
import cameraselector.LensFilter
import checks.Preconditions as Checks
import classmapping.ClassMapping
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.horcrux.svg.q_2
import com.dormeren.smartms.lib.core.api_ktx.STWPreferences
import com.dormeren.smartms.lib.core.data.item.MessageDelivery
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ServiceMessage
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
import core.SdkEnvironment
import drawables.LayerArrayDrawable
import drawables.LeafDrawable
import drawables.WrapperDrawable
import lambdas.ClassValuesInitializer
import mapsdelegate.BitmapFactoryDelegate
import mapsdelegate.BitmapFactoryDelegateProxy
import mapsdelegate.ParcelHelper
import mapsmodel.BitmapHandle
import metadata.VersionArray
import proxies.AnnotationProxyHandler
import reflectimpl.ReflectedTypeImpl
import androidx.sqlite.db.SupportSQLiteDatabase
import sqlquery.QueryBuilders
import svgpoints.PathPoint
import textutil.StringBuilders
import valuesutil.ContentValuesUtil
import wrapper.ObjectHandleStub
import java.io.BufferedReader
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Collections
import java.util.LinkedList
import java.util.TreeSet
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.mockito.exceptions.base.MockitoException

/**
 * Static helpers for JSON fields, database upgrades, SVG path building, reflected types and
 * assorted other utilities.
 */
object PreferenceHelper {

    /**
     * Must be assigned before bitmapDescriptorFromBitmap or bitmapDescriptorFromResource runs.
     * Both fail their not-null check while it is null, and both cast it to
     * BitmapFactoryDelegateProxy, so any other implementation throws ClassCastException.
     */
    @JvmField
    var bitmapDescriptorFactory: BitmapFactoryDelegate? = null

    // SVG path parser state
    @JvmField
    var scale = 0f
    /**
     * Read position in pathData. parseNumber, parseFlag, skipDigits and skipSpaces advance it and
     * never move it back. Every scan checks it against length, not against pathData.length, so
     * length must be updated whenever a new string is assigned.
     */
    @JvmField
    var index = 0
    @JvmField
    var length = 0
    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException; every
     * parser method needs it set before its first call.
     */
    lateinit var pathData: String
    /**
     * Receives every segment with its coordinates multiplied by scale, while elements records the
     * same points unscaled. With scale still at its initial 0, every point drawn here becomes
     * (0,0).
     */
    lateinit var path: Path
    /**
     * Drawing log kept in call order, one entry per segment or arc piece. Each entry is built from
     * a numeric code and an array of PathPoint values in unscaled coordinates.
     */
    lateinit var elements: ArrayList<q_2>
    /**
     * Current point, the end of the last segment. addArcTo and addQuadraticTo read it as the start
     * of the new segment, so it must be correct before those calls.
     */
    @JvmField
    var lastX = 0f
    @JvmField
    var lastY = 0f
    /**
     * Control point kept for a following smooth segment. addLineTo, addMoveTo and addArcTo reset
     * it to their end point, addQuadraticTo stores its own control point, and addCubicTo leaves it
     * unchanged.
     */
    @JvmField
    var controlX = 0f
    @JvmField
    var controlY = 0f
    /**
     * Start of the current subpath. addMoveTo sets it directly, and initPathState copies the
     * current point into it while penDown is still false.
     */
    @JvmField
    var startX = 0f
    @JvmField
    var startY = 0f
    /**
     * Guards initPathState: once true, later drawing calls leave startX/startY alone. addMoveTo
     * neither reads nor changes this flag.
     */
    @JvmField
    var penDown = false

    // Reflection lookups and whether each has been attempted
    @JvmField
    var cachedField: Field? = null
    @JvmField
    var cachedFieldFetched = false
    @JvmField
    var cachedClass: Class<*>? = null
    @JvmField
    var cachedClassFetched = false
    @JvmField
    var cachedClassField: Field? = null
    @JvmField
    var cachedClassFieldFetched = false
    @JvmField
    var cachedInstanceField: Field? = null
    @JvmField
    var cachedInstanceFieldFetched = false

    // Preferences
    @JvmField
    var preferences: SharedPreferenceStrategy? = null

    /**
     * Builds a list of each element's toString() in array order. A null array gives an empty list,
     * not null. Nested arrays and objects come out as their JSON text, and JSONObject.NULL comes
     * out as the text "null".
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun jsonArrayToStringList(array: JSONArray?): ArrayList<String> {
        val arrayList = ArrayList<String>()
        if (array != null) {
            for (i in 0 until array.length()) {
                val value = array.get(i)
                arrayList.add(value.toString())
            }
        }
        return arrayList
    }

    /**
     * Returns null only when the key is absent. A present key whose value is not an array makes
     * getJSONArray throw JSONException, so callers can tell missing from malformed. The elements
     * are converted by jsonArrayToStringList.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun optJsonArray(key: String?, json: JSONObject): ArrayList<String>? {
        if (!json.has(key)) {
            return null
        }
        val value = json.getJSONArray(key)
        if (value == null) {
            throw JSONException("field \"$key\" is mapped to a null value")
        }
        return jsonArrayToStringList(value)
    }

    /**
     * Unlike optJsonArray, an absent field yields an empty map, never null. The LinkedHashMap
     * keeps keys in the order keys() yields them. A present value that is not an object makes
     * getJSONObject throw JSONException.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun optJsonStringMap(field: String?, json: JSONObject): LinkedHashMap<String, String> {
        val result = LinkedHashMap<String, String>()
        Preconditions.checkNotNull(json, "json must not be null")

        if (!json.has(field)) {
            return result
        }

        val valueJson = json.getJSONObject(field)
        for (key in valueJson.keys()) {
            val value = valueJson.getString(key)
            Preconditions.checkNotNull(value, "additional parameter values must not be null")
            result[key] = value
        }

        return result
    }

    /**
     * The field is required: getString throws JSONException when it is missing. Uri.parse does not
     * validate the text, so any string becomes a Uri and the result is never null.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun getJsonUri(field: String?, json: JSONObject): Uri {
        Preconditions.checkNotNull(json, "json must not be null")

        val jsonString = json.getString(field)
        if (jsonString == null) {
            throw JSONException("field \"$field\" is mapped to a null value")
        }

        return Uri.parse(jsonString)
    }

    /**
     * Behaves like getJsonUri except that an absent field returns null instead of throwing. A
     * present field still goes through getString, so values getString rejects still throw.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun optJsonUri(field: String?, json: JSONObject): Uri? {
        Preconditions.checkNotNull(json, "json must not be null")

        if (!json.has(field)) {
            return null
        }

        val jsonString = json.getString(field)
        if (jsonString == null) {
            throw JSONException("field \"$field\" is mapped to a null value")
        }

        return Uri.parse(jsonString)
    }

    /**
     * Merges threads of types CallIn and CallOut sharing the same recipients.
     */
    @JvmStatic
    fun mergeThreadCallTypes(database: SupportSQLiteDatabase) {
        // Threads with call_out 1 or 2 and thread_type 0 are grouped by recipientIds. In each
        // group of two or more, the first id is the parent: messages of the other threads are
        // re-pointed to it, and those threads are deleted. Example: recipients "a b" with threads
        // t9 and t4, in that order, moves the messages of t4 to t9 and deletes t4.
        val TAG = Pair.create("UpgradeDao", "mergeThreadCallType")
        Logger.d(
            TAG,
            "THREAD|THREAD_DB_OPERATION",
            "Merge of thread types CallIn and CallOut"
        )
        // The DESC order matters because the grouping below keeps insertion order. The first id in
        // each group, which becomes the parent, is therefore the thread with the latest mgm_date.
        val selectBuilder = QueryBuilders.builder("threads as thread")
        selectBuilder.columns = arrayOf(" thread.* ")
        selectBuilder.selection = "(call_out = 1 OR call_out = 2) AND thread_type = 0"
        var threadItems: ArrayList<ThreadItem?>? = null
        selectBuilder.bindArgs = null
        selectBuilder.orderBy = "mgm_date DESC "
        val cursor = database.query(selectBuilder.build())
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The list is only created on the first row, so an empty result leaves it null.
                // The check after the loop treats null and empty the same way and returns before
                // any write.
                if (threadItems == null) {
                    threadItems = ArrayList()
                }
                val item = ThreadItem(cursor)
                threadItems.add(item)
            }
            cursor.close()
        }
        if (threadItems == null || threadItems.size == 0) {
            Logger.i(TAG, "THREAD|THREAD_DB_OPERATION", "Empty thread list !!")
            return
        }
        // HashMap accepts a null key, so threads whose recipientIds is null form one group of
        // their own and are merged like any other group.
        val map = HashMap<String?, ArrayList<String?>?>()
        for (item in threadItems) {
            if (item != null) {
                val key: String? = item.recipientIds
                var temp: ArrayList<String?>? = map[key]
                if (temp == null) {
                    temp = ArrayList()
                }
                temp.add(item.id)
                map[key] = temp
            }
        }
        if (map.size == 0) {
            return
        }
        for ((key, value) in map) {
            if (value != null && value.size > 1) {
                Logger.i(
                    TAG,
                    "THREAD|THREAD_DB_OPERATION",
                    "Duplicated threads: recipients : $key, thread ids : $value"
                )
                val parentThreadId = value[0]
                // Starts at 1 because index 0 is the parent thread that absorbs the others; only
                // the later ids are moved and deleted.
                for (i in 1 until value.size) {
                    val threadId = value[i]
                    // Messages are moved only when both ids are non-blank. The thread at this
                    // index is passed to deleteThread below in either case.
                    if (!StringUtil.isBlank(parentThreadId) && !StringUtil.isBlank(threadId)) {
                        database.update(
                            "messages",
                            0,
                            ContentValuesUtil.of("ref_thread_id", parentThreadId),
                            "ref_thread_id = ? ",
                            arrayOf(threadId)
                        )
                    } else {
                        Logger.w(
                            Pair.create("UpgradeDao", "queryUpdateMessagesByThreadId"),
                            "THREAD|THREAD_DB_OPERATION",
                            "Update message with thread id as null!"
                        )
                    }
                    UpgradeDao.deleteThread(database, value[i])
                }
            }
        }
        // Only reached when at least one thread was selected, because the early returns above skip
        // it. Every surviving row with call_out 2 is then set to 1, including threads that had no
        // duplicate.
        val valuesThread = ContentValues()
        valuesThread.put("call_out", 1)
        database.update("threads", 0, valuesThread, "call_out = 2 ", arrayOf<String>())
    }

    /**
     * Recreates the attachment table without the constraint on the server id.
     */
    @JvmStatic
    fun recreateAttachmentTableWithoutServerIdConstraint(database: SupportSQLiteDatabase) {
        // Rebuilds the table in four steps: create a new table, copy the rows, drop the old table,
        // rename the new one, because SQLite's ALTER TABLE cannot drop a column constraint. The
        // copy must precede the drop, and the rename must follow it, since the name attachments
        // has to be free. attachment_id values are copied as they are, so rows keep their ids.
        val TAG =
            Pair.create(
                "UpgradeHelper",
                "removeServerIdConstraintFromAttachmentTable"
            )

        // Temp table
        Logger.d(
            TAG, "ATTACHMENT|ATTACHMENT_DB_OPERATION",
            "Create temp attachment table, sql:CREATE TABLE table_temp_attachment(attachment_id integer primary key autoincrement,server_id text ,type integer not null,transfer_type integer not null,original_path text,thumbnail_path text,attachment_mime_type text,attachment_size integer not null,bytes_transfered integer not null default 0,attachment_status integer not null default 0,extra text);"
        )
        // In this definition server_id is a plain text column. The column list of the INSERT below
        // matches this table and the SELECT one-to-one by position.
        database.execSQL("CREATE TABLE table_temp_attachment(attachment_id integer primary key autoincrement,server_id text ,type integer not null,transfer_type integer not null,original_path text,thumbnail_path text,attachment_mime_type text,attachment_size integer not null,bytes_transfered integer not null default 0,attachment_status integer not null default 0,extra text);")

        // Copy
        Logger.d(
            TAG, "ATTACHMENT|ATTACHMENT_DB_OPERATION",
            "Copy attachment table, sql:INSERT INTO table_temp_attachment (attachment_id, server_id, type, transfer_type, original_path, thumbnail_path, attachment_mime_type, attachment_size, bytes_transfered, attachment_status, extra ) SELECT attachment_id, server_id, type, transfer_type, original_path, thumbnail_path, attachment_mime_type, attachment_size, bytes_transfered, attachment_status, extra FROM attachments;"
        )
        database.execSQL("INSERT INTO table_temp_attachment (attachment_id, server_id, type, transfer_type, original_path, thumbnail_path, attachment_mime_type, attachment_size, bytes_transfered, attachment_status, extra ) SELECT attachment_id, server_id, type, transfer_type, original_path, thumbnail_path, attachment_mime_type, attachment_size, bytes_transfered, attachment_status, extra FROM attachments;")

        // Delete
        Logger.d(
            TAG, "ATTACHMENT|ATTACHMENT_DB_OPERATION",
            "Drop attachment table, sql:INSERT INTO table_temp_attachment (attachment_id, server_id, type, transfer_type, original_path, thumbnail_path, attachment_mime_type, attachment_size, bytes_transfered, attachment_status, extra ) SELECT attachment_id, server_id, type, transfer_type, original_path, thumbnail_path, attachment_mime_type, attachment_size, bytes_transfered, attachment_status, extra FROM attachments;"
        )
        database.execSQL(" DROP TABLE attachments;")

        // Alter
        Logger.d(
            TAG, "ATTACHMENT|ATTACHMENT_DB_OPERATION",
            "Alter attachment table, sql:INSERT INTO table_temp_attachment (attachment_id, server_id, type, transfer_type, original_path, thumbnail_path, attachment_mime_type, attachment_size, bytes_transfered, attachment_status, extra ) SELECT attachment_id, server_id, type, transfer_type, original_path, thumbnail_path, attachment_mime_type, attachment_size, bytes_transfered, attachment_status, extra FROM attachments;"
        )
        database.execSQL(" ALTER TABLE table_temp_attachment RENAME TO attachments;")
    }

    /**
     * Syncs the phone mgm type with the contact mgm type.
     *
     * @param database
     */
    @JvmStatic
    fun syncPhoneMgmType(database: SupportSQLiteDatabase) {
        // Every phone row is read into a PhoneItem and the cursor is closed first. Then, for each
        // phone with a systemContactId, the type_mgm of its contact is adjusted and the contact's
        // version column is stamped "launch". Phones whose contact lookup returns null are skipped
        // entirely.
        val TAG =
            Pair.create("UpgradeHelper", "syncContactPhoneMgmIssue")
        Logger.d(
            TAG,
            "CONTACT|CONTACT_DB_OPERATION",
            "Sync Contact Phone Mgm Issue"
        )
        Logger.d(
            Pair.create("UpgradeDao", "queryAllPhone"),
            "PHONE|PHONE_DB_OPERATION",
            "Get All Phone, sqlselect *  from phones"
        )
        var allPhones: ArrayList<PhoneItem>? = null
        val cursor = database.rawQuery("select *  from phones", null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (allPhones == null) {
                    allPhones = ArrayList()
                }
                // getColumnIndex returns -1 for an absent column, and reading column -1 fails. The
                // phones table must therefore have all eleven columns read here.
                val id = cursor.getString(cursor.getColumnIndex("_id"))
                val mgmType = cursor.getInt(cursor.getColumnIndex("mgm_type"))
                val isValid = cursor.getInt(cursor.getColumnIndex("is_valid")) == 1
                val phoneType = cursor.getInt(cursor.getColumnIndex("phone_type"))
                val systemContactId = cursor.getString(cursor.getColumnIndex("system_contact_id"))
                val synced = cursor.getInt(cursor.getColumnIndex("sync")) == 1
                val deviceType = cursor.getInt(cursor.getColumnIndex("device_type"))
                val fqdn = cursor.getString(cursor.getColumnIndex("fqdn"))
                val internationalNumber = cursor.getString(cursor.getColumnIndex("international_number"))
                val adminType = cursor.getInt(cursor.getColumnIndex("admin"))
                val pushed = cursor.getInt(cursor.getColumnIndex("is_pushed")) == 1
                val item = PhoneItem()
                item._setId(id)
                item._setMgmType(mgmType)
                item._setIsValidPhoneNumber(isValid)
                item._setPhoneType(phoneType)
                item._setSystemContactId(systemContactId)
                item._setDeviceType(deviceType)
                item._setSynced(synced)
                item._setFqdn(fqdn)
                item._setInternationalNumber(internationalNumber)
                item._setAdminType(adminType)
                item._setPushedFromServer(pushed)
                allPhones.add(item)
            }
            cursor.close()
        }
        // Null means no rows. Otherwise the loop runs once per phone, so a contact with several
        // phones is evaluated and stamped once per phone.
        if (allPhones == null) {
            return
        }
        for (phone in allPhones) {
            if (phone.systemContactId == null) continue
            // The contact is queried anew for each phone rather than cached across iterations.
            val contactItem =
                UpgradeDao.queryContactBySystemContactId(
                    database,
                    phone.systemContactId
                ) ?: continue
            val phones =
                UpgradeDao.queryPhonesBySystemContactId(
                    database,
                    phone.systemContactId
                )
            // A phone with mgmType 1 forces type_mgm 1 when the contact's type is not 1.
            // Otherwise, when the types differ and the contact has phones, type_mgm becomes 1 if
            // any of them has mgmType 1, else 0. Example: phone 0, contact 1, sibling phone 1
            // gives 1; with no sibling at 1 it gives 0. When the types agree, only the version
            // stamp is written.
            if (phone.mgmType == 1 && contactItem.type != 1) {
                val contactVals = ContentValues()
                contactVals.put("type_mgm", 1)
                UpgradeDao.updateContact(database, contactVals, contactItem.systemContactId)
            } else if (phone.mgmType != contactItem.type && phones != null && !phones.isEmpty()) {
                var exists = false
                for (singlePhone in phones) {
                    if (singlePhone.mgmType == 1) {
                        exists = true
                        break
                    }
                }
                if (exists) {
                    val contactVals = ContentValues()
                    contactVals.put("type_mgm", 1)
                    UpgradeDao.updateContact(database, contactVals, contactItem.systemContactId)
                } else {
                    val contactVals = ContentValues()
                    contactVals.put("type_mgm", 0)
                    UpgradeDao.updateContact(database, contactVals, contactItem.systemContactId)
                }
            }
            // Runs for every contact that was found, whether or not type_mgm was changed above.
            UpgradeDao.updateContact(
                database,
                ContentValuesUtil.of("version", "launch"),
                contactItem.systemContactId
            )
        }
    }

    /**
     * Marks the due date notifications of all processes as already sent.
     * @param database
     */
    @JvmStatic
    fun updateDueDateNotifiedForAllProcesses(database: SupportSQLiteDatabase) {
        // Both flags are set to 1 only on rows where they are still 0. The two updates are
        // independent, so a process with one flag already set still gets the other.
        val valuesWillExpire = com.google.android.gms.internal.auth.g_2.b(
            Pair.create(
                "UpgradeDao",
                "updateDueDateNotifiedForAllProcesses"
            ),
            "CONTACT|CONTACT_DB_OPERATION",
            "Update All processes",
            arrayOf<Any>()
        )
        val notified = 1

        //update due_date_will_expire_notified
        valuesWillExpire.put("due_date_will_expire_notified", notified)
        database.update(
            "process",
            0,
            valuesWillExpire,
            "due_date_will_expire_notified = 0",
            arrayOf<String>()
        )

        //update due_date_notified
        val values = ContentValues()
        values.put("due_date_notified", notified)
        database.update("process", 0, values, "due_date_notified = 0", arrayOf<String>())
    }

    /**
     * Moves the process attachment syncs to the download sync type.
     *
     * @param database
     */
    @JvmStatic
    fun updateSyncProcessAttachments(database: SupportSQLiteDatabase) {
        // Collects the sync_id of every row with sync_type 5, closes the cursor, and then updates
        // each row separately. Each row gets sync_type 4 and the string "for_download" in its
        // for_download column.
        Logger.d(
            Pair.create("UpgradeDao", "queryGetAllSyncProcessAttachment"),
            "MY_BUSINESSDB_OPERATION",
            "sql : SELECT sync_id FROM sync WHERE  ( sync_type = 5 ) "
        )
        var allSyncProcessAttachment: ArrayList<String?>? = null
        val cursor = database.rawQuery("SELECT sync_id FROM sync WHERE  ( sync_type = 5 ) ", null)
        if (cursor != null) {
            allSyncProcessAttachment = ArrayList()
            while (cursor.moveToNext()) {
                allSyncProcessAttachment.add(cursor.getString(cursor.getColumnIndex("sync_id")))
            }
            cursor.close()
        }
        if (allSyncProcessAttachment != null) {
            for (syncId in allSyncProcessAttachment) {
                val whereArgs = arrayOf(syncId)
                val values = ContentValues()
                values.put("sync_type", 4)
                values.put("for_download", "for_download")
                Logger.d(
                    Pair.create("UpgradeDao", "updateSyncProcessAttachment"), "CONTACT|CONTACT_DB_OPERATION",
                    "Update sync process attachment with  Id:$syncId"
                )
                database.update("sync", 0, values, "sync_id = ?", whereArgs)
            }
        }
    }

    /**
     * initPathState must run before lastX/lastY move, because on a first segment it records the
     * segment's start as the subpath start. Example: with scale 2 and current point (1,1),
     * addLineTo(3,4) draws to (6,8) on path but records (3,4) under code 4.
     */
    @JvmStatic
    fun addLineTo(x: Float, y: Float) {
        initPathState()
        lastX = x
        controlX = x
        lastY = y
        controlY = y
        path.lineTo(x * scale, scale * y)
        elements.add(q_2(4, arrayOf(PathPoint(x, y, 2))))
    }

    /**
     * Every entry is copied through putStringField. A null key or value fails its not-null check,
     * and the whole call throws.
     */
    @JvmStatic
    fun mapToJson(map: Map<String, String>): JSONObject {
        val json = JSONObject()
        for (entry in map.entries) {
            Preconditions.checkNotNull(entry.key, "map entries must not have null keys")
            Preconditions.checkNotNull(entry.value, "map entries must not have null values")
            putStringField(entry.key, entry.value, json)
        }
        return json
    }

    /**
     * Starts a new subpath: the current point, the control point and the subpath start all become
     * (x,y). Unlike the drawing methods, it does not call initPathState or change penDown. The
     * element is recorded under code 3.
     */
    @JvmStatic
    fun addMoveTo(x: Float, y: Float) {
        lastX = x
        controlX = x
        startX = x
        lastY = y
        controlY = y
        startY = y
        path.moveTo(x * scale, scale * y)
        elements.add(q_2(3, arrayOf(PathPoint(x, y, 2))))
    }

    /**
     * Reads one flag character, which must be '0' or '1' with nothing numeric attached. It then
     * skips one optional comma and any spaces. Example: at " 1,0 5" it returns true and leaves
     * index on the '0'.
     */
    @JvmStatic
    fun parseFlag(): Boolean {
        skipSpaces()
        val flag = pathData[index]
        if (flag != '0' && flag != '1') {
            throw Error(String.format("Unexpected flag '%c' (i=%d, s=%s)", flag, index, pathData))
        }
        index++
        if (index < length && pathData[index] == ',') {
            index++
        }
        skipSpaces()
        return flag == '1'
    }

    /**
     * Scans the longest prefix shaped like an SVG number: optional sign, digits, optional
     * fraction, optional exponent. It parses that substring with Float.parseFloat. A second '.'
     * ends the number, so "1.2.3" yields 1.2 and leaves ".3" for the next call. Example:
     * "-1.5e3,7" returns -1500 with index on the '7'.
     */
    @JvmStatic
    fun parseNumber(): Float {
        // End of input is checked twice: before skipping spaces, and again after, since a string
        // that ends in spaces runs out only after skipSpaces.
        if (index == length) {
            throw Error("Unexpected end (s=$pathData)")
        }
        skipSpaces()
        val start = index
        if (start == length) {
            throw Error("Unexpected end (s=$pathData)")
        }
        var current = pathData[start]
        if (current == '-' || current == '+') {
            index++
            current = pathData[index]
        }
        // A number must begin with a digit or '.'; any other character is rejected here. A '.'
        // start such as ".5" goes straight to the fraction branch below.
        if (current >= '0' && current <= '9') {
            skipDigits()
            if (index < length) {
                current = pathData[index]
            }
        } else if (current != '.') {
            throw Error(
                String.format(
                    "Invalid number formating character '%c' (i=%d, s=%s)",
                    current, index, pathData
                )
            )
        }
        if (current == '.') {
            index++
            skipDigits()
            if (index < length) {
                current = pathData[index]
            }
        }
        // When 'e' is the last character, or is followed by 'm' or 'x', the scan stops before it.
        // Example: "2em" yields 2 with index left on the 'e'.
        if (current == 'e' || current == 'E') {
            val next = index + 1
            if (next < length) {
                val afterExponent = pathData[next]
                // 'em' and 'ex' are units, not exponents
                if (afterExponent != 'm' && afterExponent != 'x') {
                    index++
                    val exponentStart = pathData[index]
                    // After the 'e' comes either a sign followed by digits, or a digit; any other
                    // character is rejected. Example: "3e-2" takes the sign branch and yields
                    // 0.03.
                    if (exponentStart != '+' && exponentStart != '-') {
                        if (exponentStart < '0' || exponentStart > '9') {
                            throw Error(
                                String.format(
                                    "Invalid number formating character '%c' (i=%d, s=%s)",
                                    exponentStart, index, pathData
                                )
                            )
                        }
                        skipDigits()
                    } else {
                        index++
                        skipDigits()
                    }
                }
            }
        }
        // parseFloat accepts text such as "1e40" that is beyond float range. It comes back
        // infinite and is rejected below, as is NaN.
        val number = pathData.substring(start, index)
        val value = java.lang.Float.parseFloat(number)
        if (value.isInfinite() || value.isNaN()) {
            throw Error(
                String.format(
                    "Invalid number '%s' (start=%d, i=%d, s=%s)",
                    number, start, index, pathData
                )
            )
        }
        // Consumes trailing whitespace and at most one comma, leaving index on the next token.
        // Spaces after that comma are left for the next call's skipSpaces.
        skipSpaces()
        if (index < length && pathData[index] == ',') {
            index++
        }
        return value
    }

    /**
     * Both arguments are null-checked. JSONObject.put throws JSONException only for invalid values
     * such as non-finite numbers, which a String cannot be, so the checked exception is rethrown
     * unchecked.
     */
    @JvmStatic
    fun putStringField(field: String?, value: String?, json: JSONObject) {
        Preconditions.checkNotNull(field, "field must not be null")
        Preconditions.checkNotNull(value, "value must not be null")
        try {
            json.put(field, value)
        } catch (ex: JSONException) {
            throw IllegalStateException("JSONException thrown in violation of contract", ex)
        }
    }

    /**
     * Only the value is null-checked; the field name is passed straight to put. Failures are
     * rethrown as IllegalStateException, as in putStringField.
     */
    @JvmStatic
    fun putJsonObjectField(
        field: String?,
        json: JSONObject,
        jsonValue: JSONObject?
    ) {
        Preconditions.checkNotNull(jsonValue, "value must not be null")
        try {
            json.put(field, jsonValue)
        } catch (ex: JSONException) {
            throw IllegalStateException("JSONException thrown in violation of contract", ex)
        }
    }

    /**
     * Neither argument is checked. With a null jsonArray, JSONObject.put removes any existing
     * mapping for the field instead of storing a value.
     */
    @JvmStatic
    fun putJsonArrayField(json: JSONObject, field: String?, jsonArray: JSONArray?) {
        try {
            json.put(field, jsonArray)
        } catch (ex: JSONException) {
            throw IllegalStateException("JSONException thrown in violation of contract", ex)
        }
    }

    /**
     * A null value leaves json unchanged, so a missing value is expressed by the field's absence,
     * not by a JSON null.
     */
    @JvmStatic
    fun putStringIfNotNull(field: String?, value: String?, json: JSONObject) {
        value ?: return
        try {
            json.put(field, value)
        } catch (ex: JSONException) {
            throw IllegalStateException("JSONException thrown in violation of contract", ex)
        }
    }

    /**
     * Stores the Uri as its toString() text. A null uri is skipped, as in putStringIfNotNull.
     */
    @JvmStatic
    fun putUriField(json: JSONObject, field: String?, uri: Uri?) {
        uri ?: return
        try {
            json.put(field, uri.toString())
        } catch (ex: JSONException) {
            throw IllegalStateException("JSONException thrown in violation of contract", ex)
        }
    }

    /**
     * The boxed Long is stored as a JSON number, not as text. A null value leaves json unchanged.
     */
    @JvmStatic
    fun putLongIfNotNull(json: JSONObject, field: String?, value: Long?) {
        value ?: return
        try {
            json.put(field, value)
        } catch (ex: JSONException) {
            throw IllegalStateException("JSONException thrown in violation of contract", ex)
        }
    }

    /**
     * Smooth quadratic curve, drawn as the equivalent cubic curve.
     */
    @JvmStatic
    fun addQuadraticTo(x1: Float, y1: Float, x: Float, y: Float) {
        // The control point is saved before addCubicTo runs. addCubicTo does not touch
        // controlX/controlY, so this quadratic control point remains for a following smooth
        // segment.
        controlX = x1
        controlY = y1
        // Each cubic control point lies a third of the way between an end point and twice the
        // quadratic control: (P + 2Q) / 3. Example: from (0,0) with control (3,3) to (6,0), the
        // cubic controls are (2,2) and (4,2).
        val doubleX1 = x1 * 2f
        val doubleY1 = y1 * 2f
        addCubicTo(
            (lastX + doubleX1) / 3f,
            (lastY + doubleY1) / 3f,
            (x + doubleX1) / 3f,
            (y + doubleY1) / 3f,
            x,
            y
        )
    }

    /**
     * Reads a big-endian int count n, then n more ints, into a VersionArray. A count of 0 or below
     * gives an empty array because 1..n is empty. Running out of bytes throws EOFException.
     * Example: the ints 3, 1, 4, 2 give VersionArray(1, 4, 2). The stream is not closed.
     */
    @JvmStatic
    fun readVersionNumbers(stream: InputStream): VersionArray {
        val input = DataInputStream(stream)
        val numbers = (1..input.readInt()).map { input.readInt() }.toIntArray()
        return VersionArray(*numbers)
    }

    /**
     * Returns the first line that still has content once '#' comments are stripped.
     */
    @JvmStatic
    fun readFirstNonCommentLine(stream: InputStream): String? {
        // The whole stream is read into memory before any line is examined. A read failure part
        // way through is wrapped in MockitoException, and the lines already read are discarded.
        val lines = LinkedList<String>()
        val reader = BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8))
        try {
            while (true) {
                val line = reader.readLine() ?: break
                lines.add(line)
            }
        } catch (e: IOException) {
            throw MockitoException("Problems reading from: $stream", e)
        }
        for (line in lines) {
            var content = line
            // Everything from the first '#' onward is dropped, even a '#' inside text. Example: "
            // # header" is skipped, then "foo # bar" returns "foo".
            val commentStart = content.indexOf('#')
            if (commentStart != -1) {
                content = content.substring(0, commentStart)
            }
            // Trimming by <= ' ' removes control characters as well as spaces. A line left empty
            // is skipped, and null is returned when no line has content.
            val trimmed = content.trim { it <= ' ' }
            if (trimmed.length > 0) {
                return trimmed
            }
        }
        return null
    }

    /**
     * In covariant mode the candidate is first if the set contains it, else second if the set
     * contains it, else null. A non-null current then wins over the candidate, except that current
     * equal to second against a candidate of first yields null. Example: set {first, second} gives
     * first with current null, and null with current second.
     */
    @JvmStatic
    fun <T> selectValue(set: Set<T>, first: T, second: T, current: T?, isCovariant: Boolean): T? {
        if (isCovariant) {
            val containedValue = if (set.contains(first)) {
                first
            } else if (set.contains(second)) {
                second
            } else {
                null
            }
            return if (containedValue == first && current == second) {
                null
            } else {
                current ?: containedValue
            }
        }
        // Otherwise current joins the set, and singleOrNull returns a value only when exactly one
        // distinct value remains. Example: set {A} gives A with current null or A, and null with
        // current B. An empty set with null current gives null.
        return (if (current != null) (set + current).toSet() else set).singleOrNull()
    }

    /**
     * Each drawing method calls this before moving lastX/lastY. The first time, it records the
     * point the segment starts from as the subpath start. After that penDown stays true, and later
     * calls do nothing.
     */
    @JvmStatic
    fun initPathState() {
        if (!penDown) {
            startX = lastX
            startY = lastY
            penDown = true
        }
    }

    /**
     * Stops at the first non-digit or at length and leaves index there. If no digit is present,
     * index does not move.
     */
    @JvmStatic
    fun skipDigits() {
        while (index < length && Character.isDigit(pathData[index])) {
            index++
        }
    }

    /**
     * high fills the upper 32 bits and low the lower 32. The mask stops a negative low from
     * sign-extending over high. Example: high 1, low -1 gives 0x1FFFFFFFF = 8589934591.
     */
    @JvmStatic
    fun packInts(high: Int, low: Int): Long {
        return (low.toLong() and 0xffffffffL) or (high.toLong() shl 32)
    }

    /**
     * Uses Character.isWhitespace, so tabs and line breaks also count as separators. Commas are
     * never skipped here; parseFlag and parseNumber handle them themselves.
     */
    @JvmStatic
    fun skipSpaces() {
        while (index < length && Character.isWhitespace(pathData[index])) {
            index++
        }
    }

    @JvmStatic
    fun newStringBuilder(s: String): StringBuilder {
        return StringBuilders.create(s)
    }

    /**
     * Sizes 0 and 1 use fixed compact lists. Larger lists are copied first, so later changes to
     * the source do not show through the unmodifiable view. None of the results can be modified.
     */
    @JvmStatic
    fun <T> toImmutableList(list: List<T>): List<T> {
        return when (list.size) {
            0 -> emptyList()
            1 -> Collections.singletonList(list.first())
            else -> Collections.unmodifiableList(ArrayList(list))
        }
    }

    /**
     * Recreates the category, template and process tables with unique uuid constraints.
     */
    @JvmStatic
    fun recreateTableCategoryAndTemplateWithoutServerIdConstraint(database: SupportSQLiteDatabase) {
        // Uses the same create, copy, drop, rename sequence as the attachment rebuild, but applies
        // each step to all three tables before moving on. The new definitions make process_uuid,
        // category_uuid and template_uuid not null and unique. A duplicate or null uuid in the
        // existing rows makes its INSERT fail while the old tables still exist.
        val TAG =
            Pair.create(
                "UpgradeHelper",
                "addUniqueConstraintsToMyBusinessTables"
            )

        // Temp tables
        Logger.d(
            TAG, "MY_BUSINESSDB_OPERATION",
            "Create temp process table, sql:CREATE TABLE table_temp_process(_id integer primary key autoincrement, process_uuid text not null unique, ref_template_uuid text not null, label text, icon text, i_am_initiator integer not null default 0, initiator text, initiator_name text, parent_process_id text, creation_date text, priority integer not null default 2, scheduled integer not null default 0, scheduled_date text, due integer not null default 0, due_date text, repeat integer not null default 0, repeat_frequency integer not null default 0, repeat_value integer, repeat_on text, repeat_end_date text, participants text, recipients text, group_names text, subscriber_names text, status text, sender text, sender_name text, last_update_date text, owned integer not null default 0, owner text, owner_name text, unread_versions text, due_date_will_expire_notified integer not null default 1, due_date_notified integer not null default 1, box_type integer not null, tab integer not null, can_own integer not null, i_own integer not null, data_cache text, badge_number integer, removal_date text, removal_seen integer, autosave_last_date text, current_version  integer not null default 0, downloaded_version integer, current_draft_version integer, downloaded_draft_version integer, has_local_changes integer, sync_in_progress integer, local_conversation_id text, last_repeat integer not null default 0, parent_creation_date text, sync_last_repeat_read integer not null default 0, override_owner integer not null default 0, previous_owner text, previous_owner_name text ,sync_attachment_available integer not null default 0);, Create temp category table, sql:CREATE TABLE table_temp_category(_id integer primary key autoincrement,category_uuid text not null unique,is_default integer not null default 0, category_name text not null);, Create temp template table, sql:CREATE TABLE table_temp_template(_id integer primary key autoincrement, template_uuid text not null unique, label text not null, description text, ref_category_uuid text, version integer, icon text not null, can_repeat integer not null default  0, favorite_set integer not null default  0, favorite_rank integer not null default 0, downloaded_version integer not null default 0, system_creation_date text not null, system_modification_date text, last_usage_date text);"
        )
        // This definition ends with sync_attachment_available, which the process INSERT below does
        // not list. Every copied process therefore gets its default of 0.
        database.execSQL("CREATE TABLE table_temp_process(_id integer primary key autoincrement, process_uuid text not null unique, ref_template_uuid text not null, label text, icon text, i_am_initiator integer not null default 0, initiator text, initiator_name text, parent_process_id text, creation_date text, priority integer not null default 2, scheduled integer not null default 0, scheduled_date text, due integer not null default 0, due_date text, repeat integer not null default 0, repeat_frequency integer not null default 0, repeat_value integer, repeat_on text, repeat_end_date text, participants text, recipients text, group_names text, subscriber_names text, status text, sender text, sender_name text, last_update_date text, owned integer not null default 0, owner text, owner_name text, unread_versions text, due_date_will_expire_notified integer not null default 1, due_date_notified integer not null default 1, box_type integer not null, tab integer not null, can_own integer not null, i_own integer not null, data_cache text, badge_number integer, removal_date text, removal_seen integer, autosave_last_date text, current_version  integer not null default 0, downloaded_version integer, current_draft_version integer, downloaded_draft_version integer, has_local_changes integer, sync_in_progress integer, local_conversation_id text, last_repeat integer not null default 0, parent_creation_date text, sync_last_repeat_read integer not null default 0, override_owner integer not null default 0, previous_owner text, previous_owner_name text ,sync_attachment_available integer not null default 0);")
        database.execSQL("CREATE TABLE table_temp_category(_id integer primary key autoincrement,category_uuid text not null unique,is_default integer not null default 0, category_name text not null);")
        database.execSQL("CREATE TABLE table_temp_template(_id integer primary key autoincrement, template_uuid text not null unique, label text not null, description text, ref_category_uuid text, version integer, icon text not null, can_repeat integer not null default  0, favorite_set integer not null default  0, favorite_rank integer not null default 0, downloaded_version integer not null default 0, system_creation_date text not null, system_modification_date text, last_usage_date text);")

        // Copy
        Logger.d(
            TAG, "MY_BUSINESSDB_OPERATION",
            "Copy process table, sql:INSERT INTO table_temp_process (_id, process_uuid, ref_template_uuid, label, icon, i_am_initiator, initiator, initiator_name, parent_process_id, creation_date, priority, scheduled, scheduled_date, due, due_date, repeat, repeat_frequency, repeat_value, repeat_on, repeat_end_date, participants, recipients, group_names, subscriber_names, status, sender, sender_name, last_update_date, owned, owner, owner_name, unread_versions, due_date_will_expire_notified, due_date_notified, box_type, tab, can_own, i_own, data_cache, badge_number, removal_date, removal_seen, autosave_last_date, current_version, downloaded_version, current_draft_version, downloaded_draft_version, has_local_changes, sync_in_progress, local_conversation_id, last_repeat, parent_creation_date, sync_last_repeat_read, override_owner, previous_owner, previous_owner_name ) SELECT _id, process_uuid, ref_template_uuid, label, icon, i_am_initiator, initiator, initiator_name, parent_process_id, creation_date, priority, scheduled, scheduled_date, due, due_date, repeat, repeat_frequency, repeat_value, repeat_on, repeat_end_date, participants, recipients, group_names, subscriber_names, status, sender, sender_name, last_update_date, owned, owner, owner_name, unread_versions, due_date_will_expire_notified, due_date_notified, box_type, tab, can_own, i_own, data_cache, badge_number, removal_date, removal_seen, autosave_last_date, current_version, downloaded_version, current_draft_version, downloaded_draft_version, has_local_changes, sync_in_progress, local_conversation_id, last_repeat, parent_creation_date, sync_last_repeat_read, override_owner, previous_owner, previous_owner_name FROM process;, Copy category table, sql:INSERT INTO table_temp_category (_id ,category_uuid ,is_default ,category_name ) SELECT _id ,category_uuid ,is_default ,category_name FROM category;, Copy template table, sql:INSERT INTO table_temp_template (_id, template_uuid, label, description, ref_category_uuid, version, icon, can_repeat, favorite_set, favorite_rank, downloaded_version, system_creation_date, system_modification_date, last_usage_date ) SELECT _id, template_uuid, label, description, ref_category_uuid, version, icon, can_repeat, favorite_set, favorite_rank, downloaded_version, system_creation_date, system_modification_date, last_usage_date FROM process_templates;"
        )
        // _id values are copied explicitly, so rows keep their ids, and anything referring to them
        // by _id stays valid.
        database.execSQL("INSERT INTO table_temp_process (_id, process_uuid, ref_template_uuid, label, icon, i_am_initiator, initiator, initiator_name, parent_process_id, creation_date, priority, scheduled, scheduled_date, due, due_date, repeat, repeat_frequency, repeat_value, repeat_on, repeat_end_date, participants, recipients, group_names, subscriber_names, status, sender, sender_name, last_update_date, owned, owner, owner_name, unread_versions, due_date_will_expire_notified, due_date_notified, box_type, tab, can_own, i_own, data_cache, badge_number, removal_date, removal_seen, autosave_last_date, current_version, downloaded_version, current_draft_version, downloaded_draft_version, has_local_changes, sync_in_progress, local_conversation_id, last_repeat, parent_creation_date, sync_last_repeat_read, override_owner, previous_owner, previous_owner_name ) SELECT _id, process_uuid, ref_template_uuid, label, icon, i_am_initiator, initiator, initiator_name, parent_process_id, creation_date, priority, scheduled, scheduled_date, due, due_date, repeat, repeat_frequency, repeat_value, repeat_on, repeat_end_date, participants, recipients, group_names, subscriber_names, status, sender, sender_name, last_update_date, owned, owner, owner_name, unread_versions, due_date_will_expire_notified, due_date_notified, box_type, tab, can_own, i_own, data_cache, badge_number, removal_date, removal_seen, autosave_last_date, current_version, downloaded_version, current_draft_version, downloaded_draft_version, has_local_changes, sync_in_progress, local_conversation_id, last_repeat, parent_creation_date, sync_last_repeat_read, override_owner, previous_owner, previous_owner_name FROM process;")
        database.execSQL("INSERT INTO table_temp_category (_id ,category_uuid ,is_default ,category_name ) SELECT _id ,category_uuid ,is_default ,category_name FROM category;")
        database.execSQL("INSERT INTO table_temp_template (_id, template_uuid, label, description, ref_category_uuid, version, icon, can_repeat, favorite_set, favorite_rank, downloaded_version, system_creation_date, system_modification_date, last_usage_date ) SELECT _id, template_uuid, label, description, ref_category_uuid, version, icon, can_repeat, favorite_set, favorite_rank, downloaded_version, system_creation_date, system_modification_date, last_usage_date FROM process_templates;")

        // Drop
        Logger.d(
            TAG, "MY_BUSINESSDB_OPERATION",
            "Drop process table, sql: DROP TABLE process;, Drop category table, sql: DROP TABLE category;, Drop template table, sql: DROP TABLE process_templates;"
        )
        database.execSQL(" DROP TABLE process;")
        database.execSQL(" DROP TABLE category;")
        database.execSQL(" DROP TABLE process_templates;")

        // Alter
        Logger.d(
            TAG, "MY_BUSINESSDB_OPERATION",
            "Alter process table, sql: ALTER TABLE table_temp_process RENAME TO process;, Alter category table, sql: ALTER TABLE table_temp_category RENAME TO category;, Alter template table, sql: ALTER TABLE table_temp_template RENAME TO process_templates;"
        )
        database.execSQL(" ALTER TABLE table_temp_process RENAME TO process;")
        database.execSQL(" ALTER TABLE table_temp_category RENAME TO category;")
        database.execSQL(" ALTER TABLE table_temp_template RENAME TO process_templates;")
    }

    /**
     * Same scheme as toImmutableList. The LinkedHashMap copy keeps the source map's iteration
     * order.
     */
    @JvmStatic
    fun <K, V> toImmutableMap(map: Map<K, V>): Map<K, V> {
        return when (map.size) {
            0 -> emptyMap()
            1 -> {
                val entry = map.entries.first()
                Collections.singletonMap(entry.key, entry.value)
            }
            else -> Collections.unmodifiableMap(LinkedHashMap(map))
        }
    }

    /**
     * Sets the delivery type of the "off" messages according to their deliveries.
     */
    @JvmStatic
    fun fixOffMessageDeliveries(context: Context, database: SupportSQLiteDatabase) {
        // For each message with message_type 21, the delivery rows joined to it are counted. More
        // than one gives box type 2. Exactly one gives 2 when that delivery's recipient resolves
        // to a phone whose international number is the current user's, else 1. A count of 0, or
        // none read, gives 1.
        Logger.d(
            Pair.create("UpgradeDao", "queryGetAllMessageOff"), "THREAD|THREAD_DB_OPERATION",
            "sql : SELECT _id FROM messages WHERE message_type = 21"
        )
        val cursor = database.rawQuery("SELECT _id FROM messages WHERE message_type = 21", null)
        val deliveryMessages: ArrayList<String?>?
        if (cursor == null) {
            deliveryMessages = null
        } else {
            deliveryMessages = ArrayList()
            while (cursor.moveToNext()) {
                deliveryMessages.add(cursor.getString(cursor.getColumnIndex("_id")))
            }
            cursor.close()
        }
        if (deliveryMessages == null) {
            return
        }
        // Computed once, before the loop, by formatting the account's user name to E.164.
        val currentUserNumber =
            ChannelMenuBuilder.formatPhoneNumberE164(
                context,
                AccountManager.getUserName(context)
            )
        for (messageId in deliveryMessages) {
            val isBlank = StringUtil.isBlank(messageId)
            // -1 marks an unknown count. A blank id, or a count query with no row, keeps it at -1,
            // which falls to the last branch and box type 1.
            var deliveryMessagesCount = -1
            if (!isBlank) {
                Logger.d(
                    Pair.create("UpgradeDao", "queryCountAllDeliveryMessage"), "THREAD|THREAD_DB_OPERATION",
                    "sql : SELECT count (M._id )  FROM delivery D JOIN messages M  WHERE  M._id =  D.ref_message_id AND M._id = ?"
                )
                val countCursor = database.rawQuery(
                    "SELECT count (M._id )  FROM delivery D JOIN messages M  WHERE  M._id =  D.ref_message_id AND M._id = ?",
                    arrayOf(messageId)
                )
                if (countCursor != null) {
                    if (countCursor.moveToFirst()) {
                        deliveryMessagesCount = countCursor.getInt(0)
                    }
                    countCursor.close()
                }
            }
            when {
                deliveryMessagesCount > 1 -> { // group message
                    UpgradeDao.updateMessageBoxType(database, messageId, 2)
                }
                deliveryMessagesCount == 1 -> { // simple message
                    val messageDelivery: MessageDelivery?
                    if (StringUtil.isBlank(messageId)) {
                        Logger.w(
                            Pair.create("UpgradeDao", "queryDeliveryById"), "MESSAGE|MESSAGE_DB_OPERATION",
                            "Get Message Delivery by Id: deliveryId  is empty"
                        )
                        messageDelivery = null
                    } else {
                        Logger.d(
                            Pair.create("UpgradeDao", "queryDeliveryById"), "MESSAGE|MESSAGE_DB_OPERATION",
                            "Get Message Delivery by Id, sql:SELECT address,delivery,fail_reason,delivery_id,delivery_local_date,ref_message_id,delivery_fallback_uuid,delivery_server_date FROM delivery WHERE delivery_id=?"
                        )
                        // Only the first delivery row for the message is used, and the count
                        // checked above is exactly one in this branch.
                        val deliveryCursor = database.rawQuery(
                            "SELECT address,delivery,fail_reason,delivery_id,delivery_local_date,ref_message_id,delivery_fallback_uuid,delivery_server_date FROM delivery WHERE ref_message_id=?",
                            arrayOf(messageId)
                        )
                        if (deliveryCursor != null) {
                            messageDelivery = if (deliveryCursor.moveToNext()) {
                                MessageDelivery(deliveryCursor)
                            } else {
                                null
                            }
                            deliveryCursor.close()
                        } else {
                            Logger.w(
                                Pair.create("UpgradeDao", "queryDeliveryById"), "MESSAGE|MESSAGE_DB_OPERATION",
                                "Get Message Delivery by Id, result null"
                            )
                            messageDelivery = null
                        }
                    }
                    // If no delivery row is found, the message is logged and skipped, and its box
                    // type is left as it was.
                    if (messageDelivery == null) {
                        Logger.e(
                            Pair.create("UpgradeHelper", "getAlertTypeAndAlerterMsisdn"), "CUSTOM_VIEW",
                            "MessageDelivery for messageId ($messageId) is null"
                        )
                        continue
                    }
                    val messageContact = UpgradeDao.queryPhoneByNumber(
                        database,
                        ChannelMenuBuilder.formatPhoneNumberE164(
                            context,
                            messageDelivery.recipientAddress
                        )
                    )
                    // The user counts as the recipient only when the user's number is non-blank
                    // and equals the stored internationalNumber text exactly.
                    if (!StringUtil.isBlank(currentUserNumber) && messageContact != null && currentUserNumber == messageContact.internationalNumber) {
                        UpgradeDao.updateMessageBoxType(database, messageId, 2)
                    } else {
                        UpgradeDao.updateMessageBoxType(database, messageId, 1)
                    }
                }
                else -> {
                    UpgradeDao.updateMessageBoxType(database, messageId, 1)
                }
            }
        }
    }

    /**
     * Every element is stored as its toString() text, so numbers and booleans become strings: [1,
     * true] gives ["1","true"].
     */
    @JvmStatic
    fun toJsonArray(objects: Iterable<Any>): JSONArray {
        Preconditions.checkNotNull(objects, "objects cannot be null")
        val jsonArray = JSONArray()
        for (o in objects) {
            jsonArray.put(o.toString())
        }
        return jsonArray
    }

    /**
     * An array prints as its innermost component name plus one bracket pair per dimension, not in
     * Class.getName's descriptor form. Example: String[][].class walks String[][], String[],
     * String, giving "java.lang.String[][]" instead of "[[Ljava.lang.String;". Other Type
     * implementations use their own toString().
     */
    @JvmStatic
    fun typeToString(type: Type): String {
        return if (type is Class<*>) {
            if (type.isArray) {
                val unwrap = generateSequence<Class<*>>(type) { it.componentType }
                unwrap.last().name + "[]".repeat(unwrap.count() - 1)
            } else {
                type.name
            }
        } else {
            type.toString()
        }
    }

    /**
     * Converts recursively: nested arrays become lists, and nested objects become maps through
     * jsonObjectToMap, which calls back here. Other values, JSONObject.NULL included, are kept as
     * they are, in element order.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun jsonArrayToList(jsonArray: JSONArray): ArrayList<Any?> {
        Preconditions.checkNotNull(jsonArray, "jsonArray must not be null")
        val result = ArrayList<Any?>()
        for (i in 0 until jsonArray.length()) {
            var value: Any? = jsonArray.get(i)
            if (value is JSONArray) {
                value = jsonArrayToList(value)
            } else if (value is JSONObject) {
                value = jsonObjectToMap(value)
            }
            result.add(value)
        }
        return result
    }

    /**
     * Adds an elliptical arc from the current point to ([x], [y]), either directly as a canvas
     * arc for unrotated circles or as a series of cubic curves.
     */
    @JvmStatic
    fun addArcTo(
        rx: Float,
        ry: Float,
        theta: Float,
        isMoreThanHalf: Boolean,
        isArcSweep: Boolean,
        x: Float,
        y: Float
    ) {
        // theta is the x-axis rotation in degrees. A zero radius has fallbacks: ry takes rx, and a
        // zero rx takes the distance to the end point along that axis, both as absolute values.
        val x0 = lastX
        val y0 = lastY
        var radiusY = Math.abs(if (ry == 0f) (if (rx == 0f) y - y0 else rx) else ry)
        var radiusX = Math.abs(if (rx == 0f) x - x0 else rx)
        // A radius that is still zero, or an end point equal to the start, gives a straight line
        // through addLineTo, which also updates the path state. Example: rx = ry = 0 from (0,0) to
        // (4,0) gives radiusY 0 and a line.
        if (radiusX == 0f || radiusY == 0f || x == x0 && y == y0) {
            addLineTo(x, y)
            return
        }
        val thetaRadians = Math.toRadians(theta.toDouble()).toFloat()
        val thetaDouble = thetaRadians.toDouble()
        val cosTheta = Math.cos(thetaDouble).toFloat()
        val sinTheta = Math.sin(thetaDouble).toFloat()

        // Half offset to the end point, rotated into the ellipse axes
        val delta_x = x - x0
        val delta_y = y - y0
        val x2 = sinTheta * delta_y / 2f + cosTheta * delta_x / 2f
        val negSinTheta = -sinTheta
        val y2 = cosTheta * delta_y / 2f + negSinTheta * delta_x / 2f

        val rxs = radiusX * radiusX
        val radiiProduct = rxs * radiusY * radiusY
        val ryTerm = radiusY * radiusY * x2 * x2
        val rxTerm = rxs * y2 * y2
        // remainder is rx^2 * ry^2 - rx^2 * y2^2 - ry^2 * x2^2. It is negative exactly when the
        // radii are too small for an ellipse to pass through both points.
        val remainder = radiiProduct - rxTerm - ryTerm
        val cx2: Float
        val cy2: Float
        if (remainder < 0f) {
            // Need to scale ellipse to fit
            val lambdaSqrt = Math.sqrt((1f - remainder / radiiProduct).toDouble()).toFloat()
            radiusX *= lambdaSqrt
            radiusY *= lambdaSqrt
            cx2 = delta_x / 2f
            cy2 = delta_y / 2f
        } else {
            // Compute the center
            var coef = Math.sqrt((remainder / (rxTerm + ryTerm)).toDouble()).toFloat()
            // coef scales the center's offset from the chord midpoint, perpendicular to the chord.
            // Its sign picks one of the two possible centers. cx1, cy1 give that offset in the
            // ellipse's axes, rotated back by theta into cx2, cy2. Example: rx = ry = 5 from (0,0)
            // to (10,0) gives remainder 0, coef 0 and center (5,0).
            if (isMoreThanHalf == isArcSweep) {
                coef = -coef
            }
            val cx1 = -coef * y2 * radiusX / radiusY
            val cy1 = coef * x2 * radiusY / radiusX
            cy2 = delta_y / 2f + (cy1 * cosTheta + cx1 * sinTheta)
            cx2 = delta_x / 2f + (cosTheta * cx1 - sinTheta * cy1)
        }

        // Start and end angles on the unit circle
        val ux = cosTheta / radiusX
        val uy = sinTheta / radiusX
        val vx = negSinTheta / radiusY
        val vy = cosTheta / radiusY
        val startDx = -cx2
        val startDy = -cy2
        // Each angle comes from mapping a center-to-point vector back onto the unit circle: rotate
        // by -theta, divide by the radii, then take atan2. In the radius-5 example, the start
        // vector (-5,0) gives plus or minus pi, and the end vector (5,0) gives 0.
        var theta1 = Math.atan2(
            (vy * startDy + vx * startDx).toDouble(),
            (startDy * uy + startDx * ux).toDouble()
        ).toFloat()
        val endDx = delta_x - cx2
        val endDy = delta_y - cy2
        val theta2 = Math.atan2(
            (vy * endDy + vx * endDx).toDouble(),
            (uy * endDy + ux * endDx).toDouble()
        ).toFloat()

        // Translate them back to the real final center
        val destCx = cx2 + x0
        val destCy = cy2 + y0

        // This is the actual final point
        val destX = delta_x + x0
        val destY = delta_y + y0

        // initPathState runs only now, while lastX/lastY still hold the arc's start, so a first
        // segment records that start. The current and control points then move to the end point.
        initPathState()
        controlX = destX
        lastX = controlX
        controlY = destY
        lastY = controlY
        // The fit scaling above multiplies both radii by the same factor, so an arc that began as
        // a circle is still a circle at this check.
        if (radiusX == radiusY && thetaRadians == 0f) {
            // Unrotated circle: use the canvas arc method
            val startArcAngle = Math.toDegrees(theta1.toDouble()).toFloat()
            // The sweep size is the angle between start and end. It is replaced by its complement
            // when it disagrees with isMoreThanHalf, and negated when isArcSweep is false. Example
            // continued: start at 180 degrees, end at 0, a difference of 180 kept as is, and a
            // sweep of +180 with isArcSweep true. The rectangle spans (0,-5) to (10,5) before
            // scaling.
            var sweepArcAngleDiff =
                Math.abs((startArcAngle - Math.toDegrees(theta2.toDouble()).toFloat()) % 360f)
            if (if (isMoreThanHalf) sweepArcAngleDiff < 180f else sweepArcAngleDiff > 180f) {
                sweepArcAngleDiff = 360f - sweepArcAngleDiff
            }
            val sweepAngle = if (!isArcSweep) -sweepArcAngleDiff else sweepArcAngleDiff
            val rect =
                RectF(
                    (destCx - radiusX) * scale, (destCy - radiusX) * scale,
                    (destCx + radiusX) * scale, (destCy + radiusX) * scale
                )
            path.arcTo(rect, startArcAngle, sweepAngle)
            // The whole arc is recorded as one entry with code 1 and only its end point. The cubic
            // branch instead records three points per piece.
            elements.add(q_2(1, arrayOf(PathPoint(destX, destY, 2))))
        } else {
            val ellipseCosTheta = Math.cos(thetaDouble).toFloat()
            val ellipseSinTheta = Math.sin(thetaDouble).toFloat()
            val axisXx = ellipseCosTheta * radiusX
            val axisYx = -ellipseSinTheta * radiusY
            val axisXy = ellipseSinTheta * radiusX
            val axisYy = ellipseCosTheta * radiusY
            // The raw angle difference becomes a signed sweep matching isArcSweep by adding or
            // subtracting a full turn of 2 pi.
            var arcSweep = theta2 - theta1
            if (arcSweep < 0f && isArcSweep) {
                arcSweep = (arcSweep + 6.283185307179586).toFloat()
            } else if (arcSweep > 0f && !isArcSweep) {
                arcSweep = (arcSweep - 6.283185307179586).toFloat()
            }
            // One cubic segment per started quarter turn, the count rounded to four decimals first
            val approxCurveLen = arcSweep / 1.5707963267948966
            val decimalFactor = Math.pow(10.0, 4.0)
            // Rounding to four decimals stops float noise from adding a piece. A sweep of exactly
            // pi gives 2.0 quarters and two pieces. 1.00000012 quarters rounds to 1.0 and gives
            // one piece, not two.
            val numPoints =
                Math.ceil(Math.abs(Math.round(approxCurveLen * decimalFactor) / decimalFactor)).toInt()
            val segmentSweep = arcSweep / numPoints
            // Each piece uses the usual cubic approximation of a circular arc, with handle length
            // 4/3 * tan(segmentSweep / 4) on the unit circle. For a quarter turn that is about
            // 0.5523.
            val ellipseDelta = (Math.tan((segmentSweep / 4f).toDouble()) * 1.3333333333333333).toFloat()
            var cos = Math.cos(theta1.toDouble()).toFloat()
            var sin = Math.sin(theta1.toDouble()).toFloat()
            // Steps along the unit circle from theta1 in equal angles. tx, ty and t2x, t2y are the
            // handle points beside each piece's start and end. Every point is mapped onto the
            // ellipse by the axis vectors, radius times rotation, plus the absolute center destCx,
            // destCy.
            for (i in 0 until numPoints) {
                val tx = cos - ellipseDelta * sin
                val ty = cos * ellipseDelta + sin
                theta1 += segmentSweep
                val angle = theta1.toDouble()
                cos = Math.cos(angle).toFloat()
                sin = Math.sin(angle).toFloat()
                val t2x = ellipseDelta * sin + cos
                val t2y = sin - ellipseDelta * cos
                val c1x = axisYx * ty + (axisXx * tx + destCx)
                val c1y = ty * axisYy + (tx * axisXy + destCy)
                val c2x = axisYx * t2y + (axisXx * t2x + destCx)
                val c2y = t2y * axisYy + (t2x * axisXy + destCy)
                val endX = axisYx * sin + (axisXx * cos + destCx)
                val endY = axisYy * sin + (axisXy * cos + destCy)
                path.cubicTo(
                    c1x * scale, c1y * scale, c2x * scale, c2y * scale, endX * scale,
                    endY * scale
                )
                elements.add(
                    q_2(
                        1,
                        arrayOf(PathPoint(c1x, c1y, 2), PathPoint(c2x, c2y, 2), PathPoint(endX, endY, 2))
                    )
                )
            }
        }
    }

    /**
     * Mirrors jsonArrayToList for objects. The HashMap result does not keep key order, and
     * JSONObject.NULL values stay as that object rather than becoming null.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun jsonObjectToMap(json: JSONObject): HashMap<String, Any?> {
        Preconditions.checkNotNull(json, "json must not be null")

        val result = HashMap<String, Any?>()

        for (key in json.keys()) {
            var value = json[key]
            if (value is JSONArray) {
                value = jsonArrayToList(value)
            } else if (value is JSONObject) {
                value = jsonObjectToMap(value)
            }
            result[key] = value
        }

        return result
    }

    /**
     * Deletes the non-group contacts that have no phone left.
     *
     * @param database
     */
    @JvmStatic
    fun fixDeletedContactsIssue(database: SupportSQLiteDatabase) {
        // A contact with no phone is one for which queryPhonesBySystemContactId returns null or an
        // empty list. All ids are read and the cursor is closed before any delete runs.
        Logger.d(
            Pair.create("UpgradeDao", "queryContacts"), "CONTACT|CONTACT_DB_OPERATION",
            "Contacts Phones, sql: SELECT system_contact_id FROM contacts WHERE is_group=0"
        )
        var idList: ArrayList<String?>? = null
        val cursor = database.rawQuery("SELECT system_contact_id FROM contacts WHERE is_group=0", null)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val systemContactId = cursor.getString(cursor.getColumnIndexOrThrow("system_contact_id"))
                if (idList == null) {
                    idList = ArrayList()
                }
                idList.add(systemContactId)
            }
            cursor.close()
        }
        if (idList == null || idList.isEmpty()) {
            return
        }
        for (systemContactId in idList) {
            val phoneItems = UpgradeDao.queryPhonesBySystemContactId(database, systemContactId)
            if (phoneItems != null && !phoneItems.isEmpty()) {
                continue
            }
            Logger.d(
                Pair.create("UpgradeHelper", "fixDeletedContactsIssue"),
                "CONTACT|CONTACT_DB_OPERATION",
                "Deleted systemContactId = $systemContactId"
            )
            Logger.d(
                Pair.create("UpgradeDao", "deleteContactBySystemContactId"),
                "CONTACT|CONTACT_DB_OPERATION",
                "Delete contact By SystemContactId :$systemContactId"
            )
            // A blank id is only logged; the delete below still runs with it as the bound
            // argument.
            if (StringUtil.isBlank(systemContactId)) {
                Logger.w(
                    Pair.create("UpgradeDao", "deleteContactBySystemContactId"),
                    "CONTACT|CONTACT_DB_OPERATION",
                    "SystemContactId is null"
                )
            }
            database.execSQLWithArgs("DELETE FROM contacts WHERE system_contact_id = ?", arrayOf(systemContactId))
        }
    }

    /**
     * Resets the photo of pushed contacts whose photo file no longer exists.
     *
     * @param database
     */
    @JvmStatic
    fun updateContactPhotoUris(database: SupportSQLiteDatabase) {
        // Only pushed, non-group contacts with a photo_uri and a non-zero picture_timestamp are
        // examined. For each whose file FileUtils.exists reports missing, photo_uri is set to
        // null, and last_server_update and picture_timestamp are set to "0". Blank ids are logged
        // and skipped.
        Logger.d(
            Pair.create("UpgradeDao", "queryBusinessContactWithPhotoUri"), "CONTACT|CONTACT_DB_OPERATION",
            "Contact By SystemContactId, sql: SELECT system_contact_id,photo_uri FROM contacts WHERE is_pushed=1 AND is_group=0 AND photo_uri NOT NULL  AND picture_timestamp <>  0 "
        )
        var personItems: ArrayList<Pair<String?, String?>>? = null
        val cursor = database.rawQuery(
            "SELECT system_contact_id,photo_uri FROM contacts WHERE is_pushed=1 AND is_group=0 AND photo_uri NOT NULL  AND picture_timestamp <>  0 ",
            null
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val systemContactId =
                    cursor.getString(cursor.getColumnIndexOrThrow("system_contact_id"))
                val photoUri =
                    cursor.getString(cursor.getColumnIndexOrThrow("photo_uri"))
                // The list is created on the first row even when no file turns out to be missing,
                // so an empty non-null list is a normal outcome.
                if (personItems == null) personItems = ArrayList()
                if (!FileUtils.exists(photoUri)) {
                    personItems.add(Pair.create(systemContactId, photoUri))
                }
            }
            cursor.close()
        }
        if (personItems == null) return
        for (pushedItem in personItems) {
            val values = ContentValues()
            values.put("last_server_update", "0")
            values.put("picture_timestamp", "0")
            values.putNull("photo_uri")
            val systemContactId = pushedItem.first
            if (!StringUtil.isBlank(systemContactId)) {
                Logger.d(
                    Pair.create("UpgradeDao", "updateContact"),
                    "CONTACT|CONTACT_DB_OPERATION",
                    "Update Contact systemContactId:$systemContactId"
                )
                database.update("contacts", 0, values, "system_contact_id=?", arrayOf(systemContactId))
                continue
            }
            Logger.w(
                Pair.create("UpgradeDao", "updateContact"),
                "THREAD|THREAD_DB_OPERATION",
                "Update contact with contact id as null!"
            )
        }
    }

    /**
     * With a selector, only the lens it names is checked. A selector whose lensFacing is null, or
     * throws IllegalStateException, ends the check without error. Without a selector, the back and
     * front cameras are both checked, each only if the package manager reports the feature.
     * lensFacing 1 is paired with LensFilter.BACK and 0 with LensFilter.FRONT. An
     * IllegalArgumentException from filtering becomes CameraIdListIncorrectException.
     */
    @JvmStatic
    @Throws(CameraIdListIncorrectException::class)
    fun validateCameras(context: Context, cameraRepository: CameraCatalog, cameraSelector: LensFilter?) {
        var lensFacing: Int? = null
        if (cameraSelector != null) {
            try {
                lensFacing = cameraSelector.lensFacing()
                if (lensFacing == null) {
                    CameraLog.debug("CameraValidator")
                    return
                }
            } catch (e: IllegalStateException) {
                CameraLog.debug("CameraValidator")
                return
            }
        }
        val device = Build.DEVICE
        CameraLog.debug("CameraValidator")
        val packageManager = context.packageManager
        try {
            if (packageManager.hasSystemFeature("android.hardware.camera") && (cameraSelector == null || lensFacing == 1)) {
                LensFilter.BACK.filter(cameraRepository.cameras())
            }
            if (packageManager.hasSystemFeature("android.hardware.camera.front") && (cameraSelector == null || lensFacing == 0)) {
                LensFilter.FRONT.filter(cameraRepository.cameras())
            }
        } catch (e: IllegalArgumentException) {
            cameraRepository.cameras().toString()
            CameraLog.debug("CameraValidator")
            throw CameraIdListIncorrectException("Expected camera missing from device.", e)
        }
    }

    /**
     * A type parameter becomes TypeVariableValue, and a class with no arguments becomes its plain
     * Class. Arrays with arguments are handled below, and every other generic class goes to
     * createPossiblyInnerType. forceWrapper picks ClassMapping.wrapperTypeOf over javaClassOf.
     * javaTypeOf always passes true, while an array element is resolved with false. Input that is
     * not a ReflectedTypeImpl fails the cast.
     */
    @JvmStatic
    fun computeJavaType(type: ReflectedType, forceWrapper: Boolean): Type {
        val typeImpl = type as ReflectedTypeImpl
        val classifier = typeImpl.classifier
        if (classifier is TypeParameterInfo) {
            return TypeVariableValue(classifier)
        }
        if (classifier !is ClassInfo) {
            throw UnsupportedOperationException("Unsupported type classifier: $typeImpl")
        }
        val jClass: Class<*> = if (forceWrapper) {
            ClassMapping.wrapperTypeOf(classifier)
        } else {
            ClassMapping.javaClassOf(classifier)
        }
        var result: Type = jClass
        val arguments = typeImpl.arguments
        if (arguments.isEmpty()) {
            return result
        }
        if (jClass.isArray) {
            // An array of primitives is returned as its class even when an argument is present.
            if (jClass.componentType.isPrimitive) {
                return result
            }
            // Exactly one argument is required; zero, or more than one, throws
            // IllegalArgumentException.
            val argument = arguments.singleOrNull()
                ?: throw IllegalArgumentException("kotlin.Array must have exactly one type argument: $typeImpl")
            // Variance ordinals: 0 invariant, 1 and 2 the projected ones
            when (argument.variance?.ordinal) {
                null, 1 -> {
                }
                // The element becomes a GenericArrayType only when it is not a plain Class. A
                // plain element, or an in-projected or missing variance, leaves the array class as
                // the result.
                0, 2 -> {
                    // Example: with variance ordinal 0 and an element of List<String>, the element
                    // resolves to a ParameterizedTypeValue, so the result becomes a
                    // GenericArrayTypeValue around it. An element of String stays a Class, and the
                    // array class is returned.
                    val elementType = computeJavaType(argument.type!!, false)
                    if (elementType !is Class<*>) {
                        result = GenericArrayTypeValue(elementType)
                    }
                }
                else -> throw NoWhenBranchMatchedException()
            }
            return result
        }
        return createPossiblyInnerType(jClass, arguments)
    }

    /**
     * Creates a dynamic proxy that implements annotationClass, defined in that class's loader.
     * Every call on it goes to AnnotationProxyHandler. The two lazy values run their initializers
     * only when first read. The unchecked cast holds because the proxy implements annotationClass.
     */
    @JvmStatic
    fun <T> createAnnotationInstance(annotationClass: Class<T>, values: Map<String, Any>?, methods: List<*>): T {
        val valuesLazy = lazy(ValuesInitializer(values, 8))
        val classValuesLazy = lazy(ClassValuesInitializer(16, annotationClass, values))
        val result = Proxy.newProxyInstance(
            annotationClass.classLoader,
            arrayOf<Class<*>>(annotationClass),
            AnnotationProxyHandler(annotationClass, values, classValuesLazy, valuesLazy, methods)
        )
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * The owner is null for a top-level class, the raw declaring class for a static nested class,
     * and a recursively built type for an inner class. The first typeParameters.size arguments
     * belong to the class itself. Example: Outer<A>.Inner<B> with arguments [B, A] gives Inner
     * with [B] and owner Outer<A>.
     */
    @JvmStatic
    fun createPossiblyInnerType(jClass: Class<*>, arguments: List<TypeArgument>): ParameterizedTypeValue {
        val declaringClass = jClass.declaringClass
            ?: return ParameterizedTypeValue(jClass, null, arguments.map { javaTypeOf(it) })
        if (Modifier.isStatic(jClass.modifiers)) {
            return ParameterizedTypeValue(jClass, declaringClass, arguments.map { javaTypeOf(it) })
        }
        // Trailing arguments belong to the enclosing class
        val ownArgumentCount = jClass.typeParameters.size
        // Recursion continues outward until a top-level or static class ends the chain of owners.
        val ownerType = createPossiblyInnerType(declaringClass, arguments.subList(ownArgumentCount, arguments.size))
        return ParameterizedTypeValue(
            jClass,
            ownerType,
            arguments.subList(0, ownArgumentCount).map { javaTypeOf(it) }
        )
    }

    /**
     * Moves only the current point and leaves the control fields as they are, which is what lets
     * addQuadraticTo keep its own control point. The element is recorded under code 1 with all
     * three points unscaled, in the order passed to Path.cubicTo.
     */
    @JvmStatic
    fun addCubicTo(x1: Float, y1: Float, x2: Float, y2: Float, x: Float, y: Float) {
        initPathState()
        lastX = x
        lastY = y
        path.cubicTo(x1 * scale, y1 * scale, x2 * scale, y2 * scale, x * scale, y * scale)
        elements.add(q_2(1, arrayOf(PathPoint(x1, y1, 2), PathPoint(x2, y2, 2), PathPoint(x, y, 2))))
    }

    /**
     * Adds the current user to the regular admins of active group conversations the user is
     * not already a member of, then rewrites the admin related service messages.
     *
     * @param database
     */
    @JvmStatic
    fun updateRegularAdminsForGroups(database: SupportSQLiteDatabase) {
        // Every selected thread gets regular_admins written. When the user is not added, it
        // receives recipient_ids exactly as stored. The service-message pass afterwards reads all
        // matching messages first, then rewrites their bodies one at a time.
        val TAG = Pair.create(
            "UpgradeDao",
            "updateRegularAdminForGroupConversation"
        )
        Logger.d(
            TAG,
            "THREAD|THREAD_DB_OPERATION",
            "Update regular admin for conversation which support group admin "
        )
        val cursor =
            database.querySql("SELECT recipient_ids,thread_id,active_group,group_contact_ids FROM threads WHERE  ( thread_type = 2 AND emergency_alert_state = 0 AND call_out = 0 AND process_template_icon IS NULL AND recipient_ids IS NOT NULL AND admin_initiator IS NULL ) ")
        if (cursor != null) {
            // The user's address is derived once from the global SDK state and formatted to E.164.
            // A null result skips the membership search below.
            val sdkState = SdkEnvironment.sdkState
            val account =
                AccountManager.getUserName(sdkState.context)
            val userAddress =
                ChannelMenuBuilder.formatPhoneNumberE164(
                    sdkState.context,
                    account
                )
            while (cursor.moveToNext()) {
                var recipientIds =
                    cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"))
                val threadId =
                    cursor.getString(cursor.getColumnIndexOrThrow("thread_id"))
                val groupState =
                    cursor.getInt(cursor.getColumnIndexOrThrow("active_group"))
                val groupContactId =
                    cursor.getString(cursor.getColumnIndexOrThrow("group_contact_ids"))
                // Becomes true when one comma-separated id from group_contact_ids equals one of
                // the space-separated contactIds of the contact owning the user's phone. The
                // labelled break ends the whole search at the first match.
                var isContactR = false

                // get subscriptionIds
                if (!StringUtil.isBlank(groupContactId) && userAddress != null) {
                    val subscriptionContactAddress =
                        groupContactId.trim { it <= ' ' }
                            .split(",".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    if (subscriptionContactAddress.isNotEmpty()) {
                        search@ for (item in subscriptionContactAddress) {
                            if (item != null) {
                                val phoneItem =
                                    UpgradeDao.queryPhoneByNumber(
                                        database,
                                        userAddress
                                    )
                                if (phoneItem != null) {
                                    val ownerContact =
                                        UpgradeDao.queryContactBySystemContactId(
                                            database, phoneItem.systemContactId
                                        )
                                    if (ownerContact != null) {
                                        val contactIds = ownerContact.contactIds
                                        if (!StringUtil.isBlank(contactIds)) {
                                            val contactIdsList = TextUtils.split(contactIds, " ")
                                            for (userContactId in contactIdsList) {
                                                if (userContactId == item) {
                                                    isContactR = true
                                                    break@search
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // TreeSet sorts and removes duplicates, so the stored list is canonical. Example:
                // recipient_ids "b a" with user address "c" gives "a b c". If the user were
                // already listed, one copy would be kept.
                if (1 == groupState && !isContactR && !StringUtil.isBlank(userAddress)) {
                    val adminSet: TreeSet<String?>
                    if (!StringUtil.isBlank(recipientIds)) {
                        val threadSplitList =
                            Arrays.asList(*recipientIds.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray())
                        adminSet = TreeSet(threadSplitList)
                    } else {
                        adminSet = TreeSet()
                    }
                    adminSet.add(userAddress)
                    recipientIds = TextUtils.join(" ", adminSet)
                }
                // Runs for every selected thread while the cursor is still open, whether or not
                // recipientIds was changed.
                database.update(
                    "threads",
                    0,
                    ContentValuesUtil.of("regular_admins", recipientIds),
                    "thread_id = ?",
                    arrayOf(threadId)
                )
            }
            cursor.close()
        }

        //get service messages related to this feature
        val TAG_SUB = Pair.create(
            "UpgradeDao",
            "migrateServiceMessageRelatedToAdminGroupFeature"
        )
        Logger.d(
            TAG_SUB,
            "THREAD|THREAD_DB_OPERATION",
            "migration of service message related to the group admin feature"
        )
        // Messages of types 27 and 28 are all read into ServiceMessage objects, and the cursor is
        // closed, before any body is changed.
        val selectBuilder = QueryBuilders.builder("messages")
        selectBuilder.columns = arrayOf("_id", "ref_thread_id", "body", "message_type")
        selectBuilder.selection = "message_type=? or message_type=? "
        selectBuilder.bindArgs = arrayOf("27", "28")
        val messageCursor = database.query(selectBuilder.build())
        var messageList: ArrayList<ServiceMessage>? = null
        if (messageCursor != null) {
            while (messageCursor.moveToNext()) {
                if (messageList == null) {
                    messageList = ArrayList()
                }
                val id = messageCursor.getString(messageCursor.getColumnIndex("_id"))
                val threadId = messageCursor.getString(messageCursor.getColumnIndex("ref_thread_id"))
                val body = messageCursor.getString(messageCursor.getColumnIndex("body"))
                val type = messageCursor.getInt(messageCursor.getColumnIndex("message_type"))
                val message = ServiceMessage()
                message._setId(id)
                message._setThreadId(threadId)
                message._setBody(body)
                message._setMessageType(type)
                messageList.add(message)
            }
            messageCursor.close()
        }
        if (CommonUtil.isNotEmpty(messageList)) {
            for (message in messageList!!) {
                val body = message.body
                val messageId = message.id
                if (StringUtil.isBlank(body) || StringUtil.isBlank(messageId)) continue
                when (message.messageType) {
                    // {"AdminGroupQuit":{"AdminMsisdn":a,"RemovedMsisdn":r}} becomes
                    // {"SubscriberRemoved":{"AdminMsisdn":a,"RemovedMsisdn":r}}. A body without
                    // that object is skipped by continue. optString turns a missing field into an
                    // empty string rather than failing.
                    27 -> try {
                        val adminGroupQuit =
                            JSONObject(body).optJSONObject("AdminGroupQuit")
                                ?: continue
                        val oldAdmin = adminGroupQuit.optString("AdminMsisdn")
                        val removed = adminGroupQuit.optString("RemovedMsisdn")
                        val bodyJson = JSONObject()
                        val newBody = JSONObject()
                        newBody.put("AdminMsisdn", oldAdmin)
                        newBody.put("RemovedMsisdn", removed)
                        bodyJson.put("SubscriberRemoved", newBody)
                        val body_ = bodyJson.toString()
                        val whereArgs = arrayOf(messageId)
                        val values = ContentValues()
                        values.put("body", body_)
                        database.update("messages", 0, values, "_id=?", whereArgs)
                    } catch (ignore: JSONException) {
                        // a malformed body is left unchanged
                    }
                    // {"NewAdminAssign":{"FromAdmin":a,"NewAdmin":n}} becomes
                    // {"AdminAssigned":{"AdminMsisdn":a,"NewAdminMsisdn":n}}, with the same skip
                    // and empty-string rules as the branch above. Only types 27 and 28 are
                    // selected, so no other branch is needed.
                    28 -> try {
                        val newAdminAssign =
                            JSONObject(body).optJSONObject("NewAdminAssign")
                                ?: continue
                        val oldAdmin = newAdminAssign.optString("FromAdmin")
                        val newAdmin = newAdminAssign.optString("NewAdmin")
                        val bodyJson = JSONObject()
                        val newBody = JSONObject()
                        newBody.put("AdminMsisdn", oldAdmin)
                        newBody.put("NewAdminMsisdn", newAdmin)
                        bodyJson.put("AdminAssigned", newBody)
                        val body_ = bodyJson.toString()
                        val whereArgs = arrayOf(messageId)
                        val values = ContentValues()
                        values.put("body", body_)
                        database.update("messages", 0, values, "_id=?", whereArgs)
                    } catch (ignore: JSONException) {
                        // a malformed body is left unchanged
                    }
                }
            }
        }
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel. Example: 16 dp at density
     * 2.75 gives 44; 10 dp at 1.5 gives 15.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Double): Int {
        return Math.round(dp * context.resources.displayMetrics.density).toInt()
    }

    /**
     * Replaces the cug table by the sync table, keeping its content.
     *
     * @param database
     */
    @JvmStatic
    fun handleUpgradeSyncTables(database: SupportSQLiteDatabase) {
        // sync_type is not copied, so every migrated row gets the column default of 1. Copying
        // cug_id into sync_id keeps the ids. The CREATE fails if a sync table already exists, so
        // this must run before one does.
        val TAG =
            Pair.create("UpgradeHelper", "handleUpgradeCugSyncTables")
        Logger.d(
            TAG, "UPGRADE_DB_OPERATION",
            "create table sync --> sql : create table sync(sync_id integer primary key autoincrement,sync_type integer not null default 1,sync_content text);"
        )
        database.execSQL("create table sync(sync_id integer primary key autoincrement,sync_type integer not null default 1,sync_content text);")
        Logger.d(
            TAG, "UPGRADE_DB_OPERATION",
            "copy cug table content to sync table --> sql : INSERT INTO sync (sync_id, sync_content ) SELECT cug_id, json_content FROM cug;"
        )
        database.execSQL("INSERT INTO sync (sync_id, sync_content ) SELECT cug_id, json_content FROM cug;")
        Logger.d(
            TAG, "UPGRADE_DB_OPERATION",
            "drop cug table --> sql :  DROP TABLE cug;"
        )
        database.execSQL(" DROP TABLE cug;")
    }

    /**
     * Gives every thread a uuid and the date of its last message.
     *
     * @param database
     */
    @JvmStatic
    fun fillThreadUuids(database: SupportSQLiteDatabase) {
        // Thread ids and last message ids are all read first. Threads with a blank id are skipped.
        // Every other thread gets a new random UUID on each run, so running this twice replaces
        // the first uuid.
        Logger.d(
            Pair.create("UpgradeDao", "queryPairOfAllThreadIdMessageId"), "THREAD|THREAD_DB_OPERATION",
            "Get AllPair Of ThreadIdMessageId, sql:select thread_id,last_message_id from threads"
        )
        val cursor = database.rawQuery("select thread_id,last_message_id from threads", null)
        var threadMsgIdList: ArrayList<Pair<String?, String?>>? = null
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val threadIdIndex = cursor.getColumnIndex("thread_id")
                val lastMessageIdIndex = cursor.getColumnIndex("last_message_id")
                val threadId = cursor.getString(threadIdIndex)
                val lastMessageId = cursor.getString(lastMessageIdIndex)
                val pair = Pair<String?, String?>(threadId, lastMessageId)
                if (threadMsgIdList == null) {
                    threadMsgIdList = ArrayList()
                }
                threadMsgIdList.add(pair)
            }
            cursor.close()
        } else {
            Logger.w(
                Pair.create("UpgradeDao", "queryPairOfAllThreadIdMessageId"), "THREAD|THREAD_DB_OPERATION",
                "cursor thread id is null"
            )
        }
        if (threadMsgIdList == null) {
            Logger.w(
                Pair.create(
                    "UpgradeHelper",
                    "handleUpgradeFillThreadUuidColumn"
                ), "THREAD|THREAD_DB_OPERATION",
                "handle Upgrade Fill ThreadUuid Column : no thread found"
            )
            return
        }
        for (i in threadMsgIdList) {
            val threadId = i.first
            val lastMsgId = i.second
            if (!StringUtil.isBlank(threadId)) {
                val uuid = UUID.randomUUID().toString()
                var date: String? = null

                // get last msg date
                if (StringUtil.isBlank(lastMsgId)) {
                    Logger.w(
                        Pair.create("UpgradeDao", "queryMessageLocalDateById"), "MESSAGE|MESSAGE_DB_OPERATION",
                        " messageId is null"
                    )
                } else {
                    Logger.d(
                        Pair.create("UpgradeDao", "queryMessageLocalDateById"), "THREAD|THREAD_DB_OPERATION",
                        "Get MessageLocalDateById, sql : SELECT local_date FROM messages WHERE _id=?"
                    )
                    val dateCursor = database.rawQuery("SELECT local_date FROM messages WHERE _id=?", arrayOf(lastMsgId))
                    if (dateCursor != null) {
                        if (dateCursor.moveToNext()) {
                            date = dateCursor.getString(dateCursor.getColumnIndex("local_date"))
                        }
                        dateCursor.close()
                    }
                }
                val valuesThread = ContentValuesUtil.of("thread_uuid", uuid)
                // date is written only when the last message was found and its local_date is
                // non-blank. Otherwise the thread keeps its existing date.
                if (!StringUtil.isBlank(date)) {
                    valuesThread.put("date", date)
                }
                if (!StringUtil.isBlank(threadId)) {
                    Logger.d(
                        Pair.create("UpgradeDao", "updateThread"), "THREAD|THREAD_DB_OPERATION",
                        "Update Thread localThreadId:$threadId"
                    )
                    database.update("threads", 0, valuesThread, "thread_id=?", arrayOf(threadId))
                    continue
                }
                Logger.w(
                    Pair.create("UpgradeDao", "updateThread"), "THREAD|THREAD_DB_OPERATION",
                    "Update thread with thread id as null!"
                )
            }
        }
    }

    /**
     * Writes the bitmap as a Parcelable into the delegate's data parcel and transacts with code 6.
     * It reads a strong binder from the reply and wraps it through ObjectHandleStub.asInterface
     * into a BitmapHandle. The reply is recycled once the binder is read. RemoteException is
     * rethrown unchecked as RuntimeRemoteException.
     */
    @JvmStatic
    fun bitmapDescriptorFromBitmap(bitmap: Bitmap?): BitmapHandle {
        Checks.checkNotNull(bitmap, "image must not be null")
        try {
            val factory = bitmapDescriptorFactory
            Checks.checkNotNull(factory, "IBitmapDescriptorFactory is not initialized")
            val proxy = factory as BitmapFactoryDelegateProxy
            val data = proxy.obtainData()
            ParcelHelper.writeParcelable(data, bitmap)
            val reply = proxy.transact(data, 6)
            val wrapper = ObjectHandleStub.asInterface(reply.readStrongBinder())
            reply.recycle()
            return BitmapHandle(wrapper)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    /**
     * Same exchange as bitmapDescriptorFromBitmap, but it sends the resource id as an int with
     * code 1.
     */
    @JvmStatic
    fun bitmapDescriptorFromResource(resourceId: Int): BitmapHandle {
        try {
            val factory = bitmapDescriptorFactory
            Checks.checkNotNull(factory, "IBitmapDescriptorFactory is not initialized")
            val proxy = factory as BitmapFactoryDelegateProxy
            val data = proxy.obtainData()
            data.writeInt(resourceId)
            val reply = proxy.transact(data, 1)
            val wrapper = ObjectHandleStub.asInterface(reply.readStrongBinder())
            reply.recycle()
            return BitmapHandle(wrapper)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    /**
     * Marks the attachments without server id, and those whose file is empty, as removed.
     *
     * @param database
     */
    @JvmStatic
    fun fixAttachmentStatus(database: SupportSQLiteDatabase) {
        // One id list is built from two queries, both excluding types 12, 13, 4 and 11. The first
        // query finds null or empty server_id values. The second, below, finds zero
        // attachment_size values. An id matching both is simply updated twice.
        Logger.d(
            Pair.create("UpgradeDao", "queryGetAllNotAvailableAttachment"), "THREAD|THREAD_DB_OPERATION",
            "sql : SELECT attachment_id FROM attachments WHERE  (  ( server_id is null or server_id = ''  )  AND type <> 12 AND type <> 13 AND type <> 4 AND type <> 11 ) "
        )
        var attachmentSizeNullIdList: ArrayList<String?>? = null
        val cursor = database.rawQuery(
            "SELECT attachment_id FROM attachments WHERE  (  ( server_id is null or server_id = ''  )  AND type <> 12 AND type <> 13 AND type <> 4 AND type <> 11 ) ",
            null
        )
        var attachmentIdList: ArrayList<String?>?
        if (cursor == null) {
            attachmentIdList = null
        } else {
            attachmentIdList = ArrayList()
            while (cursor.moveToNext()) {
                attachmentIdList.add(cursor.getString(cursor.getColumnIndex("attachment_id")))
            }
            cursor.close()
        }
        if (attachmentIdList == null) {
            attachmentIdList = ArrayList()
        }
        Logger.d(
            Pair.create("UpgradeDao", "queryGetAllAttachmentWithSizeNull"), "THREAD|THREAD_DB_OPERATION",
            "sql : SELECT *  FROM attachments WHERE  ( attachment_size = 0 AND type <> 12 AND type <> 13 AND type <> 4 AND type <> 11 ) "
        )
        val sizeCursor = database.rawQuery(
            "SELECT *  FROM attachments WHERE  ( attachment_size = 0 AND type <> 12 AND type <> 13 AND type <> 4 AND type <> 11 ) ",
            null
        )
        if (sizeCursor != null) {
            attachmentSizeNullIdList = ArrayList()
            while (sizeCursor.moveToNext()) {
                val attachmentId = sizeCursor.getString(sizeCursor.getColumnIndex("attachment_id"))
                val originalPath = sizeCursor.getString(sizeCursor.getColumnIndex("original_path"))
                // The size column alone is not enough: a row is listed only when original_path is
                // non-blank and FileInfo.sizeOf returns 0 for that path.
                if (!StringUtil.isBlank(originalPath) && FileInfo.sizeOf(originalPath) == 0L) {
                    attachmentSizeNullIdList.add(attachmentId)
                }
            }
            sizeCursor.close()
        }
        attachmentIdList.addAll(attachmentSizeNullIdList!!)
        for (attachmentId in attachmentIdList) {
            val values = ContentValues()
            com.google.android.gms.internal.auth.l.b(6, values, "attachment_status", 1, "attachment_removed_reason")
            // Blank ids are skipped after their values have been prepared, so nothing is written
            // for them.
            if (StringUtil.isBlank(attachmentId)) continue
            Logger.d(
                Pair.create("UpgradeDao", "queryAttachmentStatusAndRemovedReason"), "CONTACT|CONTACT_DB_OPERATION",
                "Update attachment  attachmentId:$attachmentId"
            )
            database.update("attachments", 0, values, "attachment_id=?", arrayOf(attachmentId))
        }
    }

    // Drawable
    @JvmStatic
    fun findLeafDrawable(drawable: Drawable?): LeafDrawable? {
        // Searches depth-first. A leaf is returned as is, a wrapper is unwrapped recursively, and
        // a layer array is searched in index order, returning the first leaf found at any depth.
        // Any other drawable, or null, gives null.
        if (drawable == null) return null
        return when (drawable) {
            is LeafDrawable -> {
                drawable
            }
            is WrapperDrawable -> {
                findLeafDrawable(drawable.getWrapped())
            }
            is LayerArrayDrawable -> {
                for (i in 0 until drawable.layers.size) {
                    val result = findLeafDrawable(drawable.getLayer(i))
                    if (result != null) {
                        return result
                    }
                }
                null
            }
            else -> null
        }
    }

    // Preferences
    @JvmStatic
    fun getPreferences(context: Context): SharedPreferenceStrategy? {
        // Caches the first strategy obtained for "main_preferences"; later calls return it and
        // ignore their context. If the lookup returns null, the next call tries again.
        if (preferences == null) {
            preferences =
                STWPreferences.getSharedPreferences(
                    context,
                    "main_preferences"
                )
        }
        return preferences
    }

    /**
     * A missing variance maps to WildcardTypeValue.STAR without reading argument.type. Otherwise
     * the type must be non-null and is resolved with forceWrapper true. Ordinal 0 returns it as it
     * is. Ordinals 1 and 2 wrap it in WildcardTypeValue, as the second and first constructor
     * argument respectively.
     */
    @JvmStatic
    fun javaTypeOf(argument: TypeArgument): Type {
        val variance = argument.variance ?: return WildcardTypeValue.STAR
        val type = argument.type!!
        return when (variance.ordinal) {
            0 -> computeJavaType(type, true)
            1 -> WildcardTypeValue(null, computeJavaType(type, true))
            2 -> WildcardTypeValue(computeJavaType(type, true), null)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun optJsonObject(field: String?, json: JSONObject): JSONObject? {
        // An absent field gives null. A field that is present but not a JSON object, JSON null
        // included, throws JSONException, because optJSONObject returns null for it.
        Preconditions.checkNotNull(json, "json must not be null")

        if (!json.has(field)) {
            return null
        }

        val value = json.optJSONObject(field)
        if (value == null) {
            throw JSONException("field \"$field\" is mapped to a null value")
        }

        return value
    }

    /**
     * Never throws for a bad value. An absent field, JSON null, or a value getLong cannot convert,
     * such as "abc", all give null.
     */
    @JvmStatic
    fun optLong(field: String?, json: JSONObject): Long? {
        Preconditions.checkNotNull(json, "json must not be null")
        return if (!json.has(field) || json.isNull(field)) {
            null
        } else try {
            json.getLong(field)
        } catch (ex: JSONException) {
            null
        }
    }

    /**
     * A missing field throws JSONException with its own not-found message before getString is
     * reached.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun getStringOrThrow(field: String?, json: JSONObject): String {
        Preconditions.checkNotNull(json, "json must not be null")
        if (!json.has(field)) {
            throw JSONException("field \"$field\" not found in json object")
        }
        val value = json.getString(field)
        if (value == null) {
            throw JSONException("field \"$field\" is mapped to a null value")
        }
        return value
    }

    /**
     * Lenient only about absence: a missing field gives null, while a present field is read with
     * getString and may still throw.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun optString(field: String?, json: JSONObject): String? {
        Preconditions.checkNotNull(json, "json must not be null")
        if (!json.has(field)) {
            return null
        }
        val value = json.getString(field)
        if (value == null) {
            throw JSONException("field \"$field\" is mapped to a null value")
        }
        return value
    }
}
