/*
 * Groups unrelated helpers in one singleton object. Database upgrade passes rewrite thread, phone
 * and delivery rows through UpgradeDao and the b_2 handle. A Poly1305 authenticator is built on
 * little-endian word readers and writers. Other helpers cover stream copying, recursive deletion,
 * query-string building, precondition checks and length-unit conversion. Each upgrade pass reloads
 * every thread with UpgradeDao.queryAllThreads and shares nothing with the other passes, except
 * that upgradeRecipientThreads routes its recipient writes through updateThreadRecipients and
 * carries an id-to-number map from earlier threads to later ones within one call.
 */
package app.upgrade

import app.calendar.UpgradeDao
import Cm.Y_2

import F.N

import K1.b_2

import Mm.F_2

import N0.j0_2

import Y5.u_2


import android.content.ContentValues
import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import android.view.View

import androidx.camera.core.impl.DeferrableSurface

import c2.z_2

import com.facebook.react.bridge.ReadableArray
import com.google.android.gms.internal.auth.l
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ThreadItem
import com.dormeren.smartms.lib.logger.Logger

import java.io.Closeable
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.TreeSet
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.regex.Pattern

import k.D_2

import m0.k_2

import n4.f_2

import okio.FileSystem
import okio.Path

import pn.w_2

import wm.h_2

import z3.d_2

import app.descriptors.model.O_2
import app.descriptors.model.e_2

object UpgradeHelper {
    @Volatile
    var instance: d_2? = null

    /**
     * Double-checked locking. The outer test skips the lock once an instance exists. The inner
     * test, run under the class lock, stops two threads that both saw null from each creating a
     * d_2. Because instance is a public var, setting it back to null lets the next call build a
     * fresh one.
     */
    fun ensureInstance() {
        if (instance == null) {
            synchronized(UpgradeHelper::class.java) {
                if (instance == null) {
                    instance = d_2()
                }
            }
        }
    }

    /**
     * Climbs the supertype chain. It takes the first supertype that h_2.x does not reject and
     * whose classifier passes bn.d_2.n with 1 or 3. It returns that class's j0() if that is an
     * F_2, and otherwise repeats from that class. It returns null as soon as a level has no
     * qualifying supertype, so the result is the nearest such ancestor.
     */
    fun findDeclaringClass(classDescriptor: e_2): F_2? {
        val superClass = classDescriptor.n().q().m().firstNotNullOfOrNull {
                supertype: w_2 ->
            if(h_2.x(supertype))
            {
                return@firstNotNullOfOrNull null
            }
            val classifier = supertype.q().l()
            when {
                bn.d_2.n(classifier, 1)  || bn.d_2.n(classifier, 3) -> classifier as e_2
                else -> null
            } } ?: return null
        // The safe cast means a j0() that is null or of another type continues the search one
        // level higher instead of failing.
        return superClass.j0() as? F_2 ?: this.findDeclaringClass(superClass)
    }

    /**
     * Calls d() on each entry in list order. If one throws SurfaceClosedException, b() runs on the
     * entries already started, newest first, and the same exception is rethrown. The failing entry
     * itself gets no b(). Example: three entries failing at index 2 roll back index 1, then index
     * 0. Other exception types propagate with no rollback at all.
     */
    @Throws(DeferrableSurface.SurfaceClosedException::class)
    fun startAllOrRollback(list: List<N>) {
        if (list.isNotEmpty()) {
            var i = 0
            try {
                // A do-while is used because the isNotEmpty check already guarantees that index 0
                // exists.
                do {
                    list[i].d()
                    i++
                } while (i < list.size)
            } catch (e: DeferrableSurface.SurfaceClosedException) {
                // roll back only the entries started before the failing one
                i--
                while (i >= 0) {
                    list[i].b()
                    i--
                }
                throw e
            }
        }
    }

    /**
     * Reads four bytes at offset as an unsigned little-endian 32-bit value, so the result always
     * lies between 0 and 4294967295. Example: bytes 01 00 00 80 give 0x80000001 = 2147483649. The
     * top byte is widened to Long and masked before the OR, so a set high bit never makes the
     * result negative. offset + 3 must be inside the array, or indexing throws.
     */
    fun readLittleEndianInt(offset: Int, bytes: ByteArray): Long {
        return ((bytes[offset + 3].toInt() and 255).toLong() shl 24).toLong() and 4294967295L or ((bytes[offset].toInt() and 255) or (
                (bytes[offset + 1].toInt() and 255) shl 8) or (
                (bytes[offset + 2].toInt() and 255) shl 16)).toLong()
    }

    fun resetAnimatable(target: u_2, info: f_2, animatable: Animatable) {
        val gVar:lf.g_2 = target as lf.g_2
        gVar.C()
    }


     /**
      * Returns true when the classifier exists, passes bn.h_2.b, and fn.e_2.g gives something
      * other than wm.n_2.g. Otherwise, if the classifier is an O_2, the same test repeats on
      * l.q(typeParameter). A chain of O_2 classifiers is therefore followed until one succeeds or
      * a non-O_2 classifier ends it with false.
      */
     fun isInSpecialClass(type: w_2):Boolean{
         val classifier = type.q().l()
         if (classifier == null || !bn.h_2.b(classifier) || fn.e_2.g(classifier as e_2) == wm.n_2.g) {
             val typeParameter = type.q().l() as? O_2
             if (typeParameter == null || !isInSpecialClass(l.q(typeParameter))) {
                 return false
             }
         }
         return true
     }

    /**
     * Wraps each entry's c() with K.g_2.f, keeping list order. It hands that collection and both
     * executors to F.O_2 and returns what a.a_2.F makes of it. An empty list passes an empty
     * collection through.
     */
    fun combineFutures(list: List<N>, executor: Executor, scheduledExecutorService: ScheduledExecutorService): k_2 {
        val futures = ArrayList<k_2>()
        for (next in list) {
            futures.add(K.g_2.f(next.c()))
        }
        return a.a_2.F(F.O_2(futures, scheduledExecutorService, executor))
    }

    /**
     * Inverse of readLittleEndianInt. It stores the low 32 bits of value as four little-endian
     * bytes, and any higher bits are discarded. Example: 0x0A0B0C0D writes 0D 0C 0B 0A at
     * offset..offset+3.
     */
    fun writeLittleEndianInt(value: Long, offset: Int, bytes: ByteArray) {
        var remaining = value
        for (i in 0..3) {
            bytes[offset + i] = (remaining and 255).toByte()
            remaining = remaining shr 8
        }
    }

    /**
     * Copies six numbers (a, b, c, d, e, f) into a row-major layout [a c e; b d f]. Only the
     * translation terms e and f are multiplied by scale. Example: [1,0,0,1,10,20] with scale 2
     * gives [1,0,20,0,1,40]. Any other size is returned unchanged and matrix is left untouched, so
     * callers can compare the result with 6.
     */
    fun readTransformMatrix(array: ReadableArray, matrix: FloatArray, scale: Float): Int {
        val size = array.size()
        if (size != 6) {
            return size
        }
        matrix[0] = array.getDouble(0).toFloat()
        matrix[1] = array.getDouble(2).toFloat()
        matrix[2] = array.getDouble(4).toFloat() * scale
        matrix[3] = array.getDouble(1).toFloat()
        matrix[4] = array.getDouble(3).toFloat()
        matrix[5] = array.getDouble(5).toFloat() * scale
        return 6
    }

    // Formats every byte as "0xHH " in upper-case hex.
    fun bytesToHexDump(array: ByteArray?): String? {
        // Null returns null and an empty array returns "". Example: bytes 0A FF give "0x0A 0xFF ",
        // trailing space included. Each byte adds five characters, so the builder grows past its
        // initial capacity of size * 2.
        if (array == null) return null
        val sb = StringBuilder(array.size * 2)
        for (i in array.indices) {
            val currentByte = array[i]
            sb.append("0x")
            // The byte is masked with 0xF0 before shifting, so a negative byte such as 0xFF still
            // indexes 'F' rather than a sign-extended value.
            sb.append("0123456789ABCDEF"[(currentByte.toInt() and 0xF0) shr 4])
            sb.append("0123456789ABCDEF"[currentByte.toInt() and 0x0F])
            sb.append(" ")
        }
        return sb.toString()
    }

// thread upgrade thread participants name

    fun upgradeThreadParticipantsNames(database: b_2) {
        // For every thread, rebuilds thread_participants_name from two sources, both re-read by
        // thread id. Contacts listed in group_contact_ids come first, then phones listed in
        // recipient_ids. Each entry ends in "\r\n". A phone whose linked contact has a non-empty
        // name adds that name, and otherwise adds its international number. Example: group ids
        // "5,7" naming Ann and Bo, plus one recipient with an unnamed contact and number N, gives
        // "Ann\r\nBo\r\nN\r\n". The column is written even when both sources are empty, as "".
        val tag = Pair.create("UpgradeRecipientHelper", "handleUpgradeThreadParticipantsName")
        Logger.d(
            tag, "UPGRADE_DB_OPERATION",
            "handle Upgrade Recipient Thread"
        )
        @Suppress("UNCHECKED_CAST")
        val queryAllRecipientThreads = UpgradeDao.queryAllThreads(database) as java.util.LinkedList<ThreadItem>?
        if (queryAllRecipientThreads != null) {
            for (thread in queryAllRecipientThreads) {
                var contacts: ArrayList<ContactItem>? = null
                var phones: ArrayList<PhoneItem>? = null
                // get contact items
                val id1 = thread.getId()
                if (!TextUtils.isEmpty(id1)) {
                    val groupThread = UpgradeDao.queryThreadById(database, id1)
                    if (groupThread != null) {
                        val groupContactIds = groupThread.getGroupContactIds()
                        if (!TextUtils.isEmpty(groupContactIds)) {
                            // Only the outer whitespace is trimmed. Each comma token is passed to
                            // the lookup as it stands, and ids with no matching contact are
                            // dropped without notice.
                            val contactIds = Pattern.compile(",").split(groupContactIds.trim { it <= ' ' })
                            for (contactId in contactIds) {
                                if (contacts == null) {
                                    contacts = ArrayList()
                                }
                                val query_ContactInfo_by_ContactId = UpgradeDao.queryContactBySystemContactId(database, contactId)
                                if (query_ContactInfo_by_ContactId != null) {
                                    contacts.add(query_ContactInfo_by_ContactId)
                                }
                            }
                        }
                    }
                }

                // get phone items
                val id = thread.getId()
                if (!TextUtils.isEmpty(id)) {
                    val threadItem = UpgradeDao.queryThreadById(database, id)
                    if (threadItem != null) {
                        val recipientIds = threadItem.getRecipientIds()
                        if (!TextUtils.isEmpty(recipientIds)) {
                            val trim = recipientIds.trim { it <= ' ' }
                            // Only when Zh.N.n accepts the trimmed string is it split on single
                            // spaces. Otherwise the whole string is looked up as one value.
                            val recipientIdArray = if (Zh.N.n(trim)) Pattern.compile(" ").split(trim) else arrayOf(trim)
                            for (recipientId in recipientIdArray) {
                                if (phones == null) {
                                    phones = ArrayList<PhoneItem>()
                                }
                                val query_PhoneInfo_by_RecipientId = UpgradeDao.queryPhoneByNumber(database, recipientId)
                                if (query_PhoneInfo_by_RecipientId != null) {
                                    phones.add(query_PhoneInfo_by_RecipientId)
                                }
                            }
                        }
                    }
                }
                val sb = StringBuilder()
                if (contacts != null && !contacts.isEmpty()) {
                    for (contactItem in contacts) {
                        sb.append(contactItem.getContactName())
                        sb.append("\r\n")
                    }
                }
                if (phones != null && !phones.isEmpty()) {
                    for (phoneItem in phones) {
                        // The contact is looked up again from the phone's own system contact id,
                        // so the name shown follows the phones row, not the group contact list.
                        val query_ContactInfo_by_ContactId2: ContactItem? = UpgradeDao.queryContactBySystemContactId(database, phoneItem.getSystemContactId())
                        if (query_ContactInfo_by_ContactId2 != null) {
                            if (!TextUtils.isEmpty(query_ContactInfo_by_ContactId2.getContactName())) {
                                sb.append(query_ContactInfo_by_ContactId2.getContactName())
                            } else {
                                sb.append(phoneItem.getInternationalNumber())
                            }
                        } else {
                            sb.append(phoneItem.getInternationalNumber())
                        }
                        sb.append("\r\n")
                    }
                }
                val participantsName = sb.toString()
                val contentValues = ContentValues()
                contentValues.put("thread_participants_name", participantsName)
                UpgradeDao.updateThread(database, thread, contentValues)
            }
        }
    }

    /**
     * Rewrites each thread's recipient_ids from space-separated recipient ids to phone numbers.
     * recipientMap carries id-to-number matches from earlier threads to later ones, so the order
     * returned by UpgradeDao.queryAllThreads affects which threads can be completed.
     */
    fun upgradeRecipientThreads(database: b_2, context: Context) {
        val tag = Pair.create("UpgradeRecipientHelper", "handleUpgradeRecipientThread")
        Logger.d(tag, "THREAD|THREAD_DB_OPERATION",
            "handle Upgrade Recipient Thread")
        @Suppress("UNCHECKED_CAST")
        val queryAllRecipientThreads = UpgradeDao.queryAllThreads(database) as java.util.LinkedList<ThreadItem>?
        val recipientMap = HashMap<String, String>()
        if (queryAllRecipientThreads != null) {
            for (thread in queryAllRecipientThreads) {
                val recipientIds = thread.getRecipientIds()
                // Threads with no recipient ids are left as they are, neither rewritten nor
                // deleted.
                if (TextUtils.isEmpty(recipientIds)) {
                    continue
                }
                var trim = recipientIds.trim { it <= ' ' }
                val phonePairs = ArrayList<Pair<String, String>>()
                if (!TextUtils.isEmpty(trim)) {
                    val split = Pattern.compile(" ").split(trim)
                    val sb = StringBuilder()
                    // Builds one "?" per id, so "3 8 9" yields IN (?,?,?). The ids themselves
                    // travel separately in split, passed with the SQL to database.i.
                    for (i in split.indices) {
                        if (i != 0) {
                            sb.append(",")
                        }
                        sb.append("?")
                    }
                    val sql = "select international_number," + "system_recipient_id" + " from " + "phones" + " where system_recipient_id IN (" + sb.toString() + ")"
                    val tag2 = Pair.create("UpgradeDao", "queryPhoneNumberByRecipientIds")
                    Logger.d(tag2, "PHONE|PHONE_DB_OPERATION", "Get Phone Number by RecipientIds , sql:" + sql)
                    val query = database.i(sql, split)
                    if (query != null) {
                        while (query.moveToNext()) {
                            val number = query.getString(query.getColumnIndex("international_number"))
                            val recipientId = query.getString(query.getColumnIndex("system_recipient_id"))
                            // Each row pairs an international number with the recipient id it
                            // matched. Ids with no phones row produce no pair, which is what the
                            // size comparisons below detect.
                            phonePairs.add(Pair(number, recipientId))
                        }
                        query.close()
                    }
                }
                val recipientIdArray = Pattern.compile(" ").split(trim)
                // Fast path: when the row count equals the id count, every id counts as resolved.
                // The numbers pass through lo.a_2.e and are written, and the thread type is never
                // consulted.
                if (phonePairs.size == recipientIdArray.size) {
                    val numbers = ArrayList<String>()
                    for (pair in phonePairs) {
                        numbers.add(lo.a_2.e(context, pair.first))
                    }
                    updateThreadRecipients(database, thread, numbers)
                    continue
                }
                val threadType = thread.getThreadType()
                // Thread types 0 and 1 drop to the code after this block, type 2 is handled inside
                // it, and any other type is skipped.
                if (threadType != 0 && threadType != 1) {
                    if (threadType != 2) {
                        continue
                    }
                    val lastMessageId = thread.getLastMessageId()
                    val messageInfo = UpgradeDao.queryMessageTypeAndBoxType(database, lastMessageId.toString())
                    if (messageInfo != null) {
                        // Both values are cast to Int, so a non-Int value from
                        // queryMessageTypeAndBoxType throws ClassCastException.
                        val messageType = messageInfo.first as Int
                        val messageStatus = messageInfo.second as Int
                        if (TextUtils.isEmpty(thread.getGroupContactIds())) {
                            // Only for threads without group contact ids. When message type and
                            // status are both 2, the last message's delivery addresses are written
                            // directly. If exactly one id lacked a phones row, matched numbers are
                            // removed from the address list, and a single leftover address is
                            // recorded for the unmatched id so later threads can reuse it. In any
                            // other count case control falls through to the merge below, which
                            // writes the recipients a second time.
                            if (messageType == 2 && messageStatus == 2) {
                                val query_RecipientIds_by_MessageId = UpgradeDao.queryDeliveryAddressesByMessageId(context, database, lastMessageId.toString()) as ArrayList<String>
                                val remaining = ArrayList<String>()
                                remaining.addAll(query_RecipientIds_by_MessageId)
                                updateThreadRecipients(database, thread, remaining)
                                if (phonePairs.size + 1 == recipientIdArray.size) {
                                    for (pair in phonePairs) {
                                        trim = trim.replace(pair.second, "")
                                        remaining.remove(pair.first)
                                    }
                                    // The unmatched id is the first non-empty id that no pair
                                    // names, or "" when there is none.
                                    val missingId = recipientIdArray.firstOrNull { id -> id.isNotEmpty() && phonePairs.none { it.second == id } } ?: ""
                                    if (remaining.size == 1) {
                                        recipientMap[missingId] = remaining[0]
                                    }
                                    continue
                                }
                            } else if (messageType == 15) {
                                // Message type 15: the comma-separated addresses are each parsed
                                // with Zh.N.a, and the first element of each result is normalized
                                // with lo.a_2.j and written. An empty lookup falls through to the
                                // merge below.
                                val query_RecipientAddress_by_MessageId_when_MessageType_is_15: String? = UpgradeDao.queryLastVoipSwTo(database, lastMessageId.toString())
                                if (!TextUtils.isEmpty(query_RecipientAddress_by_MessageId_when_MessageType_is_15)) {
                                    val parseGroupListString = ArrayList<Pair<*, *>>()
                                    if (!TextUtils.isEmpty(query_RecipientAddress_by_MessageId_when_MessageType_is_15)) {
                                        val addresses = Pattern.compile(",").split(query_RecipientAddress_by_MessageId_when_MessageType_is_15)
                                        for (address in addresses) {
                                            parseGroupListString.add(Zh.N.a(address))
                                        }
                                    }
                                    val normalized = ArrayList<String>()
                                    for (pair in parseGroupListString) {
                                        normalized.add(lo.a_2.j(context, pair.first as String))
                                    }
                                    updateThreadRecipients(database, thread, normalized)
                                    continue
                                }
                            }
                        }
                        // Merge: starts from the numbers already matched. When ids remain
                        // unmatched, it adds any numbers learned for them from earlier threads
                        // through recipientMap. Ids missing from the map are dropped. If the list
                        // ends up empty and the thread has no group contact ids,
                        // updateThreadRecipients deletes the thread.
                        val known = ArrayList<String>()
                        for (pair in phonePairs) {
                            trim = trim.replace(pair.second, "")
                            known.add(pair.first)
                        }
                        if (phonePairs.size < recipientIdArray.size) {
                            val leftoverIds = Pattern.compile(" ").split(trim)
                            for (leftoverId in leftoverIds) {
                                if (recipientMap[leftoverId] != null) {
                                    known.add(recipientMap[leftoverId]!!)
                                }
                            }
                        }
                        updateThreadRecipients(database, thread, known)
                    }
                    continue
                }
                // Thread types 0 and 1. A missing type/box summary for the last message skips the
                // thread.
                val lastMessageId = thread.getLastMessageId()
                val summary_X_last_message_id = UpgradeDao.queryMessageTypeAndBoxType(database, lastMessageId.toString()) ?: continue
                val messageType = summary_X_last_message_id.first as Int
                // Message types other than 0 and 2 are handled only for type 15 on a type 0
                // thread. The first address from queryLastVoipSwTo, parsed by Zh.N.a and
                // normalized by lo.a_2.j, becomes the sole recipient.
                if (messageType != 0 && messageType != 2) {
                    if (messageType != 15 || thread.getThreadType() != 0) {
                        continue
                    }
                    val query_RecipientAddress_by_MessageId_when_MessageType_is_153: String? = UpgradeDao.queryLastVoipSwTo(database, lastMessageId.toString())
                    if (!TextUtils.isEmpty(query_RecipientAddress_by_MessageId_when_MessageType_is_153)) {
                        val internationalFromContactOrNormalize = lo.a_2.j(
                            context,
                            Zh.N.a(query_RecipientAddress_by_MessageId_when_MessageType_is_153).first as String
                        )
                        val recipients = ArrayList<String>()
                        recipients.add(internationalFromContactOrNormalize)
                        updateThreadRecipients(database, thread, recipients)
                        // The key is the whole trimmed recipient_ids string, which equals a single
                        // id only when the thread had exactly one.
                        recipientMap[trim] = recipients[0]
                    }
                    continue
                }
                val query_RecipientIds_by_MessageId1 = UpgradeDao.queryDeliveryAddressesByMessageId(context, database, lastMessageId.toString()) as ArrayList<String>
                val remaining = ArrayList<String>()
                remaining.addAll(query_RecipientIds_by_MessageId1)
                // An empty result from UpgradeDao.queryDeliveryAddressesByMessageId deletes the thread when it has no group contact
                // ids.
                updateThreadRecipients(database, thread, remaining)
                // Worked example: ids "4 9", with a phones row only for 4, giving A, and delivery
                // addresses [A, B]. After A is removed, remaining is [B]. trim goes from "4 9" to
                // " 9" to "9", so recipientMap["9"] = B for later threads.
                if (phonePairs.size + 1 == recipientIdArray.size) {
                    // remaining is changed only after updateThreadRecipients has copied it into a
                    // TreeSet, so the written recipients still include every delivery address.
                    for (pair in phonePairs) {
                        trim = trim.replace(pair.second, "")
                        remaining.remove(pair.first)
                    }
                    val missingId: String = trim.replace(" ", "")
                    if (remaining.size == 1) {
                        recipientMap[missingId] = remaining[0]
                    }
                }
            }
        }

    }

    /**
     * Single write point for recipient_ids. A thread with no group contact ids and an empty list
     * is deleted. Otherwise TreeSet removes duplicates and sorts lexicographically, and the result
     * is joined with single spaces. Example: ["B","A","B"] becomes "A B". A thread with group
     * contact ids and an empty list gets recipient_ids set to "".
     */
    fun updateThreadRecipients(
        database: b_2,
        threadItem: ThreadItem,
        list: ArrayList<String>
    ) {
        val tag = Pair.create("UpgradeRecipientHelper", "updateThreadRecipient")
        Logger.d(
            tag, "THREAD|THREAD_DB_OPERATION",
            "Update Thread Recipient"
        )
        if (TextUtils.isEmpty(threadItem.getGroupContactIds()) && list.isEmpty()) {
            UpgradeDao.deleteThread(database, threadItem.getId())
        } else {
            val joinToString = TextUtils.join(" ", TreeSet(list))
            val contentValues = ContentValues()
            contentValues.put("recipient_ids", joinToString)
            UpgradeDao.updateThread(database, threadItem, contentValues)
        }
    }

    /**
     * For each thread with group_contact_ids, looks up every comma-separated contact id and
     * replaces the column with the distinct group ids of the contacts found. The group ids are
     * sorted as strings and comma-joined. Example: contacts in groups 9, 10 and 9 give "10,9". Ids
     * with no contact are skipped. A thread whose lookups find no contact is left unchanged.
     */
    fun upgradeGroupContactIdsThreads(database: b_2, z: Boolean) {
        val tag = Pair.create("UpgradeRecipientHelper", "handleUpgradeGroupContactIdsThread")
        Logger.d(
            tag, "THREAD|THREAD_DB_OPERATION",
            "handle Upgrade GroupContactIds Thread"
        )
        @Suppress("UNCHECKED_CAST")
        val queryAllRecipientThreads = UpgradeDao.queryAllThreads(database) as java.util.LinkedList<ThreadItem>?
        if (queryAllRecipientThreads != null) {
            for (thread in queryAllRecipientThreads) {
                val groupContactIds = thread.getGroupContactIds()
                if (TextUtils.isEmpty(groupContactIds)) {
                    continue
                }
                val trim = groupContactIds.trim { it <= ' ' }
                val query_ContactInfo_by_ContactIds: List<ContactItem>? = if (TextUtils.isEmpty(trim)) {
                    Logger.d(
                        Pair.create(
                            "UpgradeDao",
                            "queryContactsByContactIds"
                        ), "CONTACT|CONTACT_DB_OPERATION",
                        "Contacts by contactIds : contactIds is empty"
                    )
                    null
                } else {
                    var contacts: ArrayList<ContactItem>? = null
                    for (str in Pattern.compile(",").split(trim)) {
                        // An empty token, as in "3,,5", discards everything collected so far, so
                        // the thread is left unchanged.
                        if (TextUtils.isEmpty(str) || z && str.toInt() > 0 && str.toInt() == -1) {
                            contacts = null
                            break
                        }
                        val query_ContactInfo_by_ContactId = UpgradeDao.queryContactBySystemContactId(database, str)
                        if (contacts == null) {
                            contacts = ArrayList()
                        }
                        if (query_ContactInfo_by_ContactId != null) {
                            contacts.add(query_ContactInfo_by_ContactId)
                        }
                    }
                    contacts
                }
                if (query_ContactInfo_by_ContactIds != null && !query_ContactInfo_by_ContactIds.isEmpty()) {
                    val updateGroupIds: String
                    if (query_ContactInfo_by_ContactIds.isEmpty()) {
                        updateGroupIds = ""
                    } else {
                        val groupIds = TreeSet<String>()
                        for (contactItem in query_ContactInfo_by_ContactIds) {
                            groupIds.add(contactItem.getGroupId().toString())
                        }
                        updateGroupIds = TextUtils.join(",", groupIds)
                    }
                    if (TextUtils.isEmpty(updateGroupIds)) {
                        continue
                    }
                    val tag2 = Pair.create("UpgradeRecipientHelper", "updateThreadGroupIds")
                    val contentValues: ContentValues = com.google.android.gms.internal.auth.g_2.b(
                        tag2,
                        "THREAD|THREAD_DB_OPERATION",
                        "Update Thread Group Contact", arrayOfNulls<Any>(0)
                    )
                    contentValues.put("group_contact_ids", updateGroupIds)
                    // The row goes straight to database.w with table "threads", clause thread_id=?
                    // and the thread id, not through UpgradeDao.updateThread. An empty thread id
                    // only logs a warning.
                    if (TextUtils.isEmpty(thread.getId())) {
                        val tag3 = Pair.create("UpgradeDao", "updateThread")
                        Logger.w(
                            tag3,
                            "THREAD|THREAD_DB_OPERATION",
                            "update Thread : threadItem is null "
                        )
                    } else if (contentValues.size() == 0) {
                        val tag4 = Pair.create("UpgradeDao", "updateThread")
                        Logger.w(
                            tag4,
                            "THREAD|THREAD_DB_OPERATION",
                            "update Thread : empty value"
                        )
                    } else {
                        database.w(
                            "threads",
                            0,
                            contentValues,
                            "thread_id=?",
                            arrayOf(thread.getId())
                        )
                    }
                }
            }
        }
    }

    /**
     * Makes two passes with identical rules: first delivery.address, then
     * phones.international_number. Rows are updated through UpgradeDao while the cursor is still
     * open. Empty values are skipped. If Zh.N.n rejects a value, it is rewritten only when it
     * starts with '+', with every '+' removed. If lo.a_2.t accepts it, it is replaced by
     * lo.a_2.e's result when that differs. Otherwise every '+' is stripped, and if lo.a_2.t then
     * accepts the result, lo.a_2.e of it is stored. Values that fail every test stay as they are.
     */
    fun fixInvalidPhoneNumbers(context: Context, database: b_2) {
        Logger.d(
            Pair.create("UpgradeRecipientHelper", "fixInvalidPhoneNumberForPhoneAndDelivery"),
            "PHONE|PHONE_DB_OPERATION",
            "Fix Invalid PhoneNumber for phone and delivery"
        )
        Logger.d(
            Pair.create("UpgradeDao", "fixInvalidDeliveryPhoneNumber"),
            "PHONE|PHONE_DB_OPERATION",
            " fix Invalid Delivery PhoneNumber , sql : SELECT delivery_id,address FROM delivery"
        )
        val query = database.i("SELECT delivery_id,address FROM delivery", null)
        if (query != null) {
            while (query.moveToNext()) {
                val deliveryId = query.getString(query.getColumnIndex("delivery_id"))
                val address = query.getString(query.getColumnIndex("address"))
                if (TextUtils.isEmpty(address)) {
                    continue
                }
                if (!Zh.N.n(address)) {
                    if (address.startsWith("+")) {
                        UpgradeDao.updateDeliveryAddress(database, deliveryId, address.replace("+", ""))
                    }
                    continue
                }
                if (lo.a_2.t(context, address)) {
                    val normalized = lo.a_2.e(context, address)
                    if (address != normalized) {
                        UpgradeDao.updateDeliveryAddress(database, deliveryId, normalized)
                    }
                    continue
                }
                val stripped = address.replace("+", "")
                if (lo.a_2.t(context, stripped)) {
                    UpgradeDao.updateDeliveryAddress(database, deliveryId, lo.a_2.e(context, stripped))
                }
            }
            query.close()
        }

        Logger.d(
            Pair.create("UpgradeDao", "fixInvalidPhoneNumber"),
            "THREAD|THREAD_DB_OPERATION",
            "Get PhoneIdNumberMap ,sql : SELECT _id,international_number FROM phones"
        )
        val query2 = database.i("SELECT _id,international_number FROM phones", null)
        if (query2 != null) {
            while (query2.moveToNext()) {
                val phoneId = query2.getString(query2.getColumnIndex("_id"))
                val number = query2.getString(query2.getColumnIndex("international_number"))
                if (TextUtils.isEmpty(number)) {
                    continue
                }
                if (!Zh.N.n(number)) {
                    if (number.startsWith("+")) {
                        UpgradeDao.updatePhoneItem(database, phoneId, number.replace("+", ""))
                    }
                    continue
                }
                if (lo.a_2.t(context, number)) {
                    val normalized = lo.a_2.e(context, number)
                    if (number != normalized) {
                        UpgradeDao.updatePhoneItem(database, phoneId, normalized)
                    }
                    continue
                }
                val stripped = number.replace("+", "")
                if (lo.a_2.t(context, stripped)) {
                    UpgradeDao.updatePhoneItem(database, phoneId, lo.a_2.e(context, stripped))
                }
            }
            query2.close()
        }
    }

    /**
     * A null value adds no parameter at all. Other values go in through toString(), so 5 becomes
     * "5".
     */
    fun appendQueryParam(builder: Uri.Builder, key: String?, `object`: Any?) {
        if (`object` == null) {
            return
        }
        val value = `object`.toString() ?: return
        builder.appendQueryParameter(key, value)
    }

    fun disposeViewTags(view : View) {
        val views = z_2.i0(j0_2(view, null))
        while (views.hasNext())
        {
            val child = views.next() as View
            // A view without this tag gets a new V0.a_2 stored under it, so the holder read below
            // is never null.
            var holder = child.getTag(2131363899) as V0.a_2?
            if (holder == null) {
                holder = V0.a_2()
                child.setTag(2131363899, holder)
            }
            val listeners = holder.a
            val lastIndex = listeners.lastIndex
            if (-1 < lastIndex) {
                V9.b_2.q(listeners[lastIndex])
                throw NullPointerException()
            }
        }

    }

    /**
     * The message comes first and the condition second. When the condition is false, an
     * IllegalArgumentException carrying msg is thrown.
     */
    fun checkArgument(msg: String, condition: Boolean) {
        if (!condition) {
            throw IllegalArgumentException(msg)
        }
    }

    fun checkArgumentCount(
        callable: um.e_2,
        args: Array<Any?>
    ) {
        // Compares v4.d_2.v(callable) with the number of supplied arguments and names both counts
        // in the error.
        if (v4.d_2.v(callable) != args.size) {
            throw IllegalArgumentException("Callable expects " + v4.d_2.v(callable) + " arguments, but " + args.size + " were provided.")
        }
    }

    /**
     * null fails first with NullPointerException, and an empty string then fails with
     * IllegalArgumentException, both carrying msg.
     */
    fun checkNotNullOrEmpty(reference: String?, msg: String) {
        checkNotNull(reference, msg)
        checkArgument(msg, !TextUtils.isEmpty(reference))
    }

    fun checkNotNull(
        reference: Any?,
        msg: String
    ) {
        if (reference == null) {
            throw NullPointerException(msg)
        }
    }

    /**
     * null is accepted. Only a non-null empty string fails, with IllegalArgumentException.
     */
    fun checkOptionalNotEmpty(
        reference: String?,
        msg: String
    ) {
        if (reference != null) {
            checkNotNullOrEmpty(reference, msg)
        }
    }

    /**
     * null is a no-op. RuntimeExceptions thrown by close() propagate, while checked exceptions
     * such as IOException are swallowed.
     */
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (rethrown: RuntimeException) {
                throw rethrown
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Only IOException from close() is swallowed, and any other exception propagates.
     */
    fun closeSilently(closeable: r7.l?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * Poly1305 one-time authenticator. Key bytes 0..15 give r and bytes 16..31 give s. The 16-byte
     * tag is the message polynomial evaluated at r modulo 2^130 − 5, plus s, modulo 2^128. Numbers
     * are held as five 26-bit limbs in Longs, so every sum of limb products stays below 2^63. An
     * empty message skips the loop, leaving h = 0, so the tag equals s.
     */
    fun poly1305Mac(key: ByteArray, message: ByteArray): ByteArray {
        if (key.size != 32) {
            throw IllegalArgumentException("The key length in bytes must be 32.")
        }
        // The limbs start at bits 0, 26, 52, 78 and 104, read from byte offsets 0, 3, 6, 9 and 12
        // with shifts 0, 2, 4, 6 and 8. Each mask applies the standard's clamping of r to that
        // limb. The top limb keeps 20 bits, since 1048575 = 2^20 − 1, and 67108863 = 2^26 − 1.
        val r0 = readLittleEndianInt(0, key) and 67108863
        val r1 = (readLittleEndianInt(3, key) shr 2) and 67108611
        val r2 = (readLittleEndianInt(6, key) shr 4) and 67092735
        val r3 = (readLittleEndianInt(9, key) shr 6) and 66076671
        val r4 = (readLittleEndianInt(12, key) shr 8) and 1048575
        // 2^130 is congruent to 5 modulo the prime, so a product landing at limb 5 or above folds
        // back as five times its value. Precomputing 5·r lets those products be written directly.
        val s1 = r1 * 5
        val s2 = r2 * 5
        val s3 = r3 * 5
        val s4 = r4 * 5
        val block = ByteArray(17)
        var i = 0
        var h0: Long = 0
        var h1: Long = 0
        var h2: Long = 0
        var h3: Long = 0
        var h4: Long = 0
        while (i < message.size) {
            val min = Math.min(16, message.size - i)
            System.arraycopy(message, i, block, 0, min)
            // Appending a 1 byte adds 2^(8·len). For a full block it lands in block[16], which is
            // bit 128. For a shorter final block it sits inside the first 16 bytes, and the rest
            // is zero-filled so bytes from the previous block do not leak in. Example: a 5-byte
            // tail sets block[5] = 1 and zeros block[6..16].
            block[min] = 1
            if (min != 16) {
                Arrays.fill(block, min + 1, 17, 0.toByte())
            }
            val x0 = h0 + (readLittleEndianInt(0, block) and 67108863)
            val x1 = h1 + ((readLittleEndianInt(3, block) shr 2) and 67108863)
            val x2 = h2 + ((readLittleEndianInt(6, block) shr 4) and 67108863)
            val x3 = h3 + ((readLittleEndianInt(9, block) shr 6) and 67108863)
            // Bytes 13..15 hold only 24 bits above bit 104, so block[16] shifted left by 24
            // supplies bit 128.
            val x4 = h4 + (((readLittleEndianInt(12, block) shr 8) and 67108863) or (block[16].toLong() shl 24))
            // Multiplies (h + block) by r limb by limb, with high products already folded through
            // s1..s4. Each d passes its excess above 26 bits to the next as a carry.
            val d0 = x4 * s1 + (x3 * s2 + (x2 * s3 + (x1 * s4 + x0 * r0)))
            val d1 = x4 * s2 + (x3 * s3 + (x2 * s4 + (x1 * r0 + x0 * r1))) + (d0 shr 26)
            val d2 = x4 * s3 + (x3 * s4 + (x2 * r0 + (x1 * r1 + x0 * r2))) + (d1 shr 26)
            val d3 = x4 * s4 + (x3 * r0 + (x2 * r1 + (x1 * r2 + x0 * r3))) + (d2 shr 26)
            val d4 = x4 * r0 + (x3 * r1 + (x2 * r2 + (x1 * r3 + x0 * r4))) + (d3 shr 26)
            h4 = d4 and 67108863
            // d4's carry is worth 2^130 per unit, so it enters limb 0 multiplied by 5. The carry
            // from that sum into h1 is applied once, so h1 may stay slightly above 26 bits until
            // the next block.
            val carry = (d4 shr 26) * 5 + (d0 and 67108863)
            h1 = (d1 and 67108863) + (carry shr 26)
            i += 16
            h2 = d2 and 67108863
            h3 = d3 and 67108863
            h0 = carry and 67108863
        }
        // The final carry pass brings every limb to 26 bits, again folding the top carry times 5
        // into limb 0.
        val sum1 = h2 + (h1 shr 26)
        val f2 = sum1 and 67108863
        val sum2 = h3 + (sum1 shr 26)
        val f3 = sum2 and 67108863
        val sum3 = h4 + (sum2 shr 26)
        val f4 = sum3 and 67108863
        val sum4 = (sum3 shr 26) * 5 + h0
        val f0 = sum4 and 67108863
        val f1 = (h1 and 67108863) + (sum4 shr 26)
        // compute h + 5 - 2^130 and select it when non-negative
        val g0 = f0 + 5
        val g1 = f1 + (g0 shr 26)
        val g2 = f2 + (g1 shr 26)
        val g3 = f3 + (g2 shr 26)
        val g4 = f4 + (g3 shr 26) - 67108864
        // select is all ones when g4 is negative, meaning h is below the prime, and then f is
        // kept. When select is zero, g = h − (2^130 − 5) is used. The choice is made with masks
        // rather than a branch.
        val select = g4 shr 63
        val inverse = select.inv()
        val o1 = (f1 and select) or (g1 and 67108863 and inverse)
        val o2 = (f2 and select) or (g2 and 67108863 and inverse)
        val o3 = (f3 and select) or (g3 and 67108863 and inverse)
        // The limbs are regrouped into 32-bit words covering bits 0–31, 32–63, 64–95 and 96–127.
        // Each word adds the matching little-endian word of s from key bytes 16..31, passing
        // carries on through shr 32. The mask on out3 drops any carry beyond bit 128, giving the
        // sum modulo 2^128.
        val out0 = readLittleEndianInt(16, key) + (((f0 and select) or (g0 and 67108863 and inverse) or (o1 shl 26)) and 4294967295L)
        val out1 = readLittleEndianInt(20, key) + (((o1 shr 6) or (o2 shl 20)) and 4294967295L) + (out0 shr 32)
        val out2 = readLittleEndianInt(24, key) + (((o2 shr 12) or (o3 shl 14)) and 4294967295L) + (out1 shr 32)
        val out3 = (readLittleEndianInt(28, key) + (((((g4 and inverse) or (f4 and select)) shl 8) or (o3 shr 18)) and 4294967295L) + (out2 shr 32)) and 4294967295L
        val mac = ByteArray(16)
        writeLittleEndianInt(out0 and 4294967295L, 0, mac)
        writeLittleEndianInt(out1 and 4294967295L, 4, mac)
        writeLittleEndianInt(out2 and 4294967295L, 8, mac)
        writeLittleEndianInt(out3, 12, mac)
        return mac
    }


    /**
     * An IntArray is widened into a new LongArray. A LongArray is returned as the same instance,
     * so later writes reach the caller's array. Anything else, null included, gives null.
     */
    fun toLongArray(serializable: Serializable?): LongArray? {
        if (serializable is IntArray) {
            val longs = LongArray(serializable.size)
            for (i in serializable.indices) {
                longs[i] = serializable[i].toLong()
            }
            return longs
        }
        if (serializable is LongArray) {
            return serializable
        }
        return null
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. Neither stream is closed or flushed here.
     */
    @Throws(IOException::class)
    fun copyStream(input: InputStream, output: OutputStream) {
        val bytes = ByteArray(8192)
        while (true) {
            val read = input.read(bytes)
            if (read == -1) {
                return
            }
            output.write(bytes, 0, read)
        }
    }

    /**
     * Copies exactly numBytes in chunks of at most 8192 bytes, so 10000 goes as 8192 and then
     * 1808. Each read must return the full requested chunk. A short read throws IOException even
     * if the remaining bytes would arrive later, and bytes already written stay in output. Zero or
     * a negative count copies nothing.
     */
    @Throws(IOException::class)
    fun copyExactly(input: k1.b_2, output: OutputStream, numBytes: Int) {
        var remaining = numBytes
        val bufferSize = 8 * 1024
        val bytes = ByteArray(bufferSize)
        while (remaining > 0) {
            val length = minOf(remaining, bufferSize)
            val size = input.read(bytes, 0, length)
            if (size != length) {
                throw IOException("Failed to copy the given amount of bytes from the inputstream to the output stream.")
            }
            remaining -= size
            output.write(bytes, 0, size)
        }
    }

    /**
     * Pairs the new types with the old parameters by position. zip stops at the shorter list, so
     * extras on either side are dropped. Each new Y_2 keeps the old index, annotations, name,
     * source and the values of i2(), i and j, but takes newOwner and newType. When the old
     * parameter's k is non-null, a replacement is derived from newType through fn.e_2.j(newOwner).
     * Otherwise it is null.
     */
    fun copyValueParameters(
        newValueParametersTypes: ArrayList<w_2>,
        oldValueParameters: List<Y_2>,
        newOwner:zm.b_2
    ): ArrayList<Y_2> {
        return newValueParametersTypes.zip(oldValueParameters)
            .map { (newType, oldParameter) ->
                val index = oldParameter.g
                val annotations = oldParameter.getAnnotations()
                val name = oldParameter.getName()
                val declaresDefaultValue = oldParameter.i2()
                val varargElementType = if (oldParameter.k != null) {
                    fn.e_2.j(newOwner).k().f(newType)
                } else null
                val source = oldParameter.g()
                val isCrossinline = oldParameter.i
                val `isNoinline` = oldParameter.j
                Y_2(
                    newOwner, null, index, annotations, name, newType,
                    declaresDefaultValue, isCrossinline, isNoinline, varargElementType, source
                )
            }.toCollection(ArrayList())
    }

    /**
     * Calls b() on every entry in list order, unlike the newest-first order in startAllOrRollback.
     * An exception stops the remaining entries.
     */
    fun rollbackAll(list: List<N>) {
        for (next in list) {
            next.b()
        }
    }

    /**
     * Deletes everything below fileOrDirectory depth-first, but not fileOrDirectory itself. A
     * missing path is a no-op. A failure does not stop the walk: the first IOException is rethrown
     * after every child has been tried, and later ones are discarded.
     */
    @Throws(IOException::class)
    fun deleteRecursively(fileSystem: FileSystem, fileOrDirectory: Path) {
        val children: List<Path>
        children = try {
            fileSystem.list(fileOrDirectory)
        } catch (e: FileNotFoundException) {
            return
        }

        var firstException: IOException? = null
        children.forEach { child:Path ->
            try {
                // A subdirectory is emptied before it is deleted. An exception from the nested
                // call counts as this child's failure and skips its delete.
                if (fileSystem.metadata(child).isDirectory) {
                    deleteRecursively(fileSystem, child)
                }
                fileSystem.delete(child)
            } catch (e: IOException) {
                if (firstException == null) {
                    firstException = e
                }
            }
        }

        firstException?. let {
            throw it
        }
    }

    /**
     * Keys are added unencoded and values pass through urlEncode. Order follows HashMap iteration,
     * not insertion. Example: {"q": "a b"} gives "q=a+b". An empty map gives "".
     */
    fun buildQueryString(params: HashMap<String, String>): String {
        var result = ArrayList<String>()
        for (entry in params) {
            result.add(entry.key + "=" + urlEncode(entry.value))
        }
        return TextUtils.join("&", result)
    }

    /**
     * URLEncoder writes a space as '+'. Every Java platform must support UTF-8, so the catch only
     * converts the checked exception into an unchecked one.
     */
    fun urlEncode(string: String): String {
        return try {
            URLEncoder.encode(string, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            throw IllegalStateException("Unable to encode using UTF-8")
        }
    }

    /**
     * Converts a length string to a number multiplied by logicalDPI. Empty or "normal" gives 0. A
     * trailing '%' gives that percent of relative with no DPI factor, so "50%" with relative 200
     * gives 100. A known two-letter unit multiplies by its factor, and em uses scale. The other
     * factors match 90 per inch: cm = 90/2.54, mm = 90/25.4, pt = 90/72, pc = 90/6. Example: "2in"
     * with logicalDPI 1.5 gives 2 × 90 × 1.5 = 270. A null length throws from !!, and non-numeric
     * text throws NumberFormatException.
     */
    fun parseLength(
        relative: Double,
        logicalDPI: Double,
        scale: Double,
        length: String?
    ): Double {
        val trimmed = length!!.trim { it <= ' ' }
        var end = trimmed.length
        val lastPos = end - 1
        if (end != 0 && trimmed != "normal") {
            // 37 is '%': a percentage of the relative size
            if (trimmed.codePointAt(lastPos) == 37) {
                return trimmed.substring(0, lastPos).toDouble() / 100.0 * relative
            }
            val unitPos = end - 2
            val value: Double
            // unitPos > 0 needs at least three characters, so "12" is parsed whole. An unknown
            // suffix also parses the whole string, so "12ab" throws NumberFormatException.
            if (unitPos > 0) {
                val factor: Double
                when (trimmed.substring(unitPos)) {
                    "cm" -> {
                        factor = 35.43307
                        end = unitPos
                    }
                    "em" -> {
                        factor = scale
                        end = unitPos
                    }
                    "in" -> {
                        factor = 90.0
                        end = unitPos
                    }
                    "mm" -> {
                        factor = 3.543307
                        end = unitPos
                    }
                    "pc" -> {
                        factor = 15.0
                        end = unitPos
                    }
                    "pt" -> {
                        factor = 1.25
                        end = unitPos
                    }
                    "px" -> {
                        factor = 1.0
                        end = unitPos
                    }
                    else -> factor = 1.0
                }
                value = trimmed.substring(0, end).toDouble() * factor
            } else {
                value = trimmed.toDouble()
            }
            return value * logicalDPI
        }
        return 0.0
    }

    /**
     * Converts an already parsed length, choosing the factor by the ordinal of length.b. Null
     * gives 0. Ordinal 2 is a percentage of viewWidth with no DPI factor. 3 uses scale and 4 uses
     * half of scale. 6 to 10 reuse parseLength's cm, mm, in, pt and pc factors, and 1 and 5 use 1.
     * Those cases go to D_2.b with value, factor, logicalDPI and 0.0. Ordinal 0 and any above 10
     * return value × logicalDPI directly.
     */
    fun convertLength(length: com.horcrux.svg.z_2?, viewWidth: Double, logicalDPI: Double, scale: Double): Double {
        if (length == null) {
            return 0.0
        }
        val value = length.a
        val unitScale: Double
        // ordinal of the length's unit type
        when (length.b.ordinal) {
            1, 5 -> unitScale = 1.0
            2 -> return value / 100.0 * viewWidth + 0.0
            3 -> unitScale = scale
            4 -> unitScale = scale / 2.0
            6 -> unitScale = 35.43307
            7 -> unitScale = 3.543307
            8 -> unitScale = 90.0
            9 -> unitScale = 1.25
            10 -> unitScale = 15.0
            else -> return value * logicalDPI + 0.0
        }
        return D_2.b(value, unitScale, logicalDPI, 0.0)
    }
}
