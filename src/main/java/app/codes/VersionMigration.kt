/*
 * Applies one Room schema step per instance. The constructor passes the start and end versions to
 * Migration and keeps migrationVersion, and migrate dispatches on that value to one fixed block of
 * SQL. Most blocks only add columns, tables or indexes. Block 3 also rewrites message, delivery
 * and process rows: it parses JSON bodies and participant lists into new columns, and each of its
 * steps relies on columns filled by earlier ones. Block 4 strips '+' from stored phone numbers,
 * block 8 rewrites stored file paths, and any value without its own branch runs the final
 * service_order step.
 */
package app.codes

import account.AccountManager
import android.content.ContentValues
import android.util.Pair
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.messaging3.ExtraParser
import core.SdkEnvironment.sdkState
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Room migration whose steps are chosen by [migrationVersion].
 */
class VersionMigration(
    start: Int, end: Int, val migrationVersion: Int
) : Migration(start, end) {
    /**
     * Runs only the branch that matches migrationVersion, against the database Room hands in. JSON
     * parse errors in block 3 are caught row by row. Any SQL error or other exception escapes
     * migrate and fails the migration.
     */
    override fun migrate(db: SupportSQLiteDatabase) {
        when (migrationVersion) {
            0 -> {
                val sdkState = sdkState
                // Deletes a separate database file by name if it exists in the app context. This
                // acts on the file system, not on db.
                if (sdkState.context.getDatabasePath("enc_smartms.db").exists()) sdkState.context.deleteDatabase(
                    "enc_smartms.db"
                )
                // IF NOT EXISTS lets each index statement succeed even when an index of that name
                // is already present.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_contacts_system_contact_id` ON `contacts` (`system_contact_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_phones_system_contact_id` ON `phones` (`system_contact_id`)")
                // This unique index is why block 4 deletes duplicate numbers before stripping '+';
                // otherwise two rows could end up with the same international_number.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_phones_international_number` ON `phones` (`international_number`)")
            }

            // Every column except _id is NOT NULL with no default, so each insert into this table
            // must supply all six values.
            1 -> db.execSQL("CREATE TABLE IF NOT EXISTS `mb_async_http_request` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `tag` TEXT NOT NULL, `type` INTEGER NOT NULL, `url` TEXT NOT NULL, `header` TEXT NOT NULL, `body` TEXT NOT NULL, `date` INTEGER NOT NULL)")
            // Conflict algorithm 0 is CONFLICT_NONE. The empty argument array matches the where
            // clause, which has no placeholders. Only threads with thread_type 0 have
            // broadcast_group_call reset from 1 to 0.
            2 -> db.update(
                "threads",
                0,
                ContentValues().apply { put("broadcast_group_call", 0L) },
                "thread_type =  0 AND broadcast_group_call = 1",
                arrayOf()
            )

            3 -> {
                // The steps in this block run in sequence, and later ones read what earlier ones
                // wrote. For example, the delivery cleanup at 55 depends on 45 and 54 having
                // filled sender_number and impacted_user_phone_number, so reordering changes the
                // result.
                db.execSQL("ALTER TABLE `messages` ADD COLUMN `ack_sent` INTEGER DEFAULT 0")
                db.execSQL("ALTER TABLE `messages` ADD COLUMN `sender_number` TEXT DEFAULT NULL")
                // For box_type 1 rows outside types 28, 29, 3 and 31, this copies the linked
                // delivery address into sender_number. ack_sent takes the comparison result: 1
                // when the delivery status is 3, and 0 otherwise.
                db.execSQL("UPDATE `messages`  SET  `sender_number` = `delivery`.`address` , `ack_sent` = (`delivery`.`delivery` = 3) FROM `delivery` WHERE `messages`.`_id` = `delivery`.`ref_message_id` AND `messages`.`box_type` = 1  AND `messages`.`message_type` NOT IN (28, 29, 3, 31) ")
                val userMsisdn = AccountManager.getUserName(sdkState.context)
                // The account's user name is bound as a parameter; an empty name skips the step
                // and leaves sender_number NULL on non-box-1 rows.
                if (userMsisdn.isNotEmpty()) db.execSQL("UPDATE `messages`  SET  `sender_number` = ?  WHERE `messages`.`box_type` <> 1 ", arrayOf<Any?>(userMsisdn))
                // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given,
                // so every NOT NULL column added in these blocks carries a DEFAULT.
                db.execSQL("ALTER TABLE `contacts` ADD COLUMN is_member integer NOT NULL DEFAULT 0")
                // Type 3 rows become type 32 when the delivery join finds an address made of '+'
                // followed by a digit. This must run before 54, which copies addresses only for
                // types 31, 32 and 4, and before the type 3 pass at 154, which then sees only the
                // rows left at type 3.
                db.execSQL("UPDATE `messages`  SET  `message_type` = 32 FROM `delivery` WHERE `messages`.`message_type` = 3 AND `delivery`.`address` GLOB '+[0-9]*' ")
                db.execSQL("ALTER TABLE `messages` ADD COLUMN `impacted_user_phone_number` TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE `messages` ADD COLUMN `impacted_group_id` INTEGER DEFAULT 0")
                // Fills impacted_user_phone_number from the linked delivery address for types 31,
                // 32 and 4.
                db.execSQL("UPDATE `messages`  SET  `impacted_user_phone_number` = `delivery`.`address` FROM `delivery` WHERE `messages`.`_id` = `delivery`.`ref_message_id`  AND `messages`.`message_type` IN (31, 32, 4) ")
                // Removes delivery rows of box_type 1 messages once both columns filled by 45 and
                // 54 are non-null on the message.
                db.execSQL("DELETE FROM `delivery` WHERE  `delivery_id` IN ( SELECT `delivery`.`delivery_id` FROM `messages`, `delivery` WHERE `messages`.`_id` = `delivery`.`ref_message_id` AND `messages`.`box_type` = 1 AND (`messages`.`sender_number`  IS NOT NULL AND `messages`.`impacted_user_phone_number`  IS NOT NULL ) )")
                // Moves rename data out of JSON bodies of types 22 and 23. The PreviousGroupName
                // and GroupName values go through ExtraParser into message_extra, and body is set
                // to NULL. A body that is not valid JSON, or that has no GroupNameUpdate object,
                // leaves its row unchanged.
                db.query("SELECT `_id` , `body` FROM `messages` WHERE `message_type` IN (23, 22)  AND `body` NOT NULL ").use { cursor ->
                    while (cursor?.moveToNext() == true) {
                        val msgId = cursor.getInt(0)
                        val msgBody = cursor.getString(1)
                        try {
                            val body = JSONObject(msgBody)
                            val groupNameUpdate = body.optJSONObject("GroupNameUpdate") ?: continue
                            val extra = ExtraParser.constructServiceMessageExtraWithConvNameChanged(
                                groupNameUpdate.optString("PreviousGroupName"),
                                groupNameUpdate.optString("GroupName")
                            )
                            db.update(
                                "messages",
                                0,
                                ContentValues().apply { putNull("body"); put("message_extra", extra) },
                                "_id=?",
                                arrayOf(msgId.toString())
                            )
                        } catch (_: JSONException) {
                            continue
                        }
                    }
                }
                // For type 27, the presence of RemovedGroupID decides the target column; otherwise
                // RemovedMsisdn is used. optString returns an empty string when RemovedMsisdn is
                // absent, so such a row still loses its body and gets an empty number.
                db.query("SELECT `_id` , `body` FROM `messages` WHERE `message_type` = 27 AND `body` NOT NULL ")
                    .use { cursor ->
                        while (cursor?.moveToNext() == true) {
                            val msgId = cursor.getInt(0)
                            val msgBody = cursor.getString(1)
                            try {
                                val body = JSONObject(msgBody)
                                val subscriberRemoved = body.optJSONObject("SubscriberRemoved")
                                    ?: continue
                                val values = ContentValues().apply {
                                    putNull("body")
                                    if (subscriberRemoved.has("RemovedGroupID")) {
                                        // The group id is put as a string. The column was added as
                                        // INTEGER at 53, so SQLite's integer affinity stores
                                        // numeric text such as "42" as 42.
                                        put(
                                            "impacted_group_id",
                                            subscriberRemoved.optString("RemovedGroupID")
                                        )
                                    } else {
                                        put(
                                            "impacted_user_phone_number",
                                            subscriberRemoved.optString("RemovedMsisdn")
                                        )
                                    }
                                }
                                db.update(
                                    "messages",
                                    0,
                                    values,
                                    "_id=?",
                                    arrayOf(msgId.toString())
                                )
                            } catch (_: JSONException) {
                                continue
                            }
                        }
                    }

                // Collects message ids whose delivery rows are all deleted in one statement at
                // 176, once both the admin pass and the type 3 pass have finished.
                val filteredMessageIdsToRemove = mutableListOf<Int>()
                db.query("SELECT `_id` , `body` FROM `messages` WHERE `message_type` IN (28, 29)  AND `body` NOT NULL ")
                    .use { cursor ->
                        while (cursor?.moveToNext() == true) {
                            val msgId = cursor.getInt(0)
                            val msgBody = cursor.getString(1)
                            try {
                                val body = JSONObject(msgBody)
                                var senderNumber: String? = null
                                var impactedUserPhoneNumber: String? = null
                                // optString never returns null, so once AdminAssigned or
                                // AdminRemoved is a JSON object, both numbers are set, possibly to
                                // empty strings. The check at 136 therefore skips only bodies that
                                // have neither key. A key whose value is not an object skips the
                                // row through continue.
                                if (body.has("AdminAssigned")) {
                                    val adminAssigned = body.optJSONObject("AdminAssigned")
                                        ?: continue
                                    senderNumber = adminAssigned.optString("AdminMsisdn")
                                    impactedUserPhoneNumber =
                                        adminAssigned.optString("NewAdminMsisdn")
                                } else if (body.has("AdminRemoved")) {
                                    val adminRemoved = body.optJSONObject("AdminRemoved") ?: continue
                                    senderNumber = adminRemoved.optString("AdminMsisdn")
                                    impactedUserPhoneNumber = adminRemoved.optString("RemovedAdminMsisdn")
                                }
                                if (senderNumber == null || impactedUserPhoneNumber == null) continue
                                db.update(
                                    "messages",
                                    0,
                                    ContentValues().apply {
                                        putNull("body")
                                        put("impacted_user_phone_number", impactedUserPhoneNumber)
                                        put("sender_number", senderNumber)
                                    },
                                    "_id=?",
                                    arrayOf(msgId.toString())
                                )
                                // Only rows that were actually updated are listed, so delivery
                                // rows of skipped or malformed bodies stay in place.
                                filteredMessageIdsToRemove.add(msgId)
                            } catch (_: JSONException) {
                                continue
                            }
                        }
                    }
                // Treats the delivery address of each type 3 message as a group name and looks up
                // a contact with that contact_group_name. A message with several delivery rows is
                // visited once for each row.
                db.query("SELECT `_id` , `address` FROM `messages`, `delivery` WHERE `message_type` = 3 AND `_id` = `ref_message_id` ")
                    .use { cursor ->
                        while (cursor?.moveToNext() == true) {
                            val msgId = cursor.getInt(0)
                            val groupName = cursor.getString(1)
                            // When several contacts share the name, only the first row returned is
                            // used.
                            db.query("SELECT `contact_group_id` FROM `contacts` WHERE `contact_group_name` = ?  ", arrayOf(groupName))
                                .use { cSearch ->
                                    if (cSearch?.moveToNext() == true) {
                                        val groupId = cSearch.getInt(0)
                                        db.update(
                                            "messages",
                                            0,
                                            ContentValues().apply { put("impacted_group_id", groupId) },
                                            "_id=?",
                                            arrayOf(msgId.toString())
                                        )
                                    } else db.execSQL("DELETE FROM `messages` WHERE `_id` = $msgId ")
                                    // The id is added in both cases, so the delivery rows go even
                                    // when the message itself was deleted for lacking a matching
                                    // group.
                                    filteredMessageIdsToRemove.add(msgId)
                                }
                        }
                    }
                if (filteredMessageIdsToRemove.isNotEmpty()) {
                    // The ids are Ints, so the list renders inline as, for example, "12, 40"
                    // inside IN (...).
                    db.execSQL("DELETE FROM `delivery` WHERE `ref_message_id` IN (${filteredMessageIdsToRemove.joinToString(", ")}) ")
                }
                // Keeps the text before '@' and prefixes '+'. For '4915@host', INSTR gives 5, and
                // SQLite's substr starting at position 0 with length 5 yields four characters,
                // '4915', so the value becomes '+4915'.
                db.execSQL("UPDATE process SET sender = '+'||substr( sender, 0, INSTR(sender, '@')) WHERE sender IS NOT NULL AND sender != '' AND sender LIKE '%@%'")
                db.execSQL("ALTER TABLE `threads` ADD COLUMN `large_conversation_group` integer not null default 0")
                db.execSQL("ALTER TABLE `process` ADD COLUMN `participants_phones` TEXT default NULL")
                db.execSQL("ALTER TABLE `process` ADD COLUMN `participants_group_ids` TEXT default NULL")
                // This cursor is closed by use, so an exception inside the loop does not leave it
                // open.
                db.query("SELECT `_id`, `participants` FROM process")?.use { c ->
                    while (c.moveToNext()) {
                        // Each participants value is a JSON array of strings, split into group ids
                        // and phone numbers. For ["4915@host","group:7","group:8"], the row gets
                        // participants_phones "+4915" and participants_group_ids "7, 8". A NULL
                        // participants value skips the row.
                        val processId = c.getInt(0)
                        val participantIds = c.getString(1) ?: continue
                        val phonesList = arrayListOf<String>()
                        val groupsId = arrayListOf<String>()
                        try {
                            val participants = JSONArray(participantIds)
                            for (i in 0 until participants.length()) {
                                val pId = participants.getString(i)
                                // replace removes every occurrence of "group:", not only a prefix.
                                // Any other entry keeps the text before its first '@' and gains a
                                // leading '+'.
                                if (pId.startsWith("group:")) groupsId.add(pId.replace("group:", ""))
                                else phonesList.add("+${pId.substring(0, pId.indexOf("@"))}")
                            }
                        } catch (_: JSONException) {
                        }
                        // A JSON error stops parsing at the failing entry, but the entries
                        // gathered before it are still written.
                        val result = Pair(phonesList, groupsId)
                        // Phones are joined with a single space, while group ids use a comma and a
                        // space.
                        val participantsPhones = result.first.joinToString(" ")
                        val participantsGroups = result.second.joinToString(", ")
                        val processValues = ContentValues()
                        if (participantsPhones.isNotEmpty()) {
                            processValues.put("participants_phones", participantsPhones)
                        }
                        if (participantsGroups.isNotEmpty()) {
                            processValues.put("participants_group_ids", participantsGroups)
                        }
                        // An empty list writes nothing, so that column keeps its NULL default, and
                        // a row with both lists empty is not updated at all.
                        if (processValues.size() > 0) {
                            db.update(
                                "process",
                                0,
                                processValues,
                                "_id=?",
                                arrayOf(processId.toString())
                            )
                        }
                    }
                    c.close()
                }
                // Every existing contact starts with contact_type -1 and is_favorite 0.
                db.execSQL("ALTER TABLE `contacts` ADD COLUMN `contact_type` integer NOT NULL DEFAULT -1")
                db.execSQL("ALTER TABLE `contacts` ADD COLUMN `is_favorite` integer NOT NULL DEFAULT 0")

                // Sent messages with a status 0 delivery and no status 3 or 4 delivery get box type 7
                db.query(
                    " SELECT DISTINCT `_id` FROM `messages`, `delivery` WHERE `box_type` = 2     AND `_id` = `ref_message_id`  GROUP BY `ref_message_id`, `delivery` HAVING `ref_message_id` NOT IN        (SELECT  DISTINCT `ref_message_id` FROM `delivery`            WHERE  `delivery` = 3 OR  `delivery` = 4 )     AND  `ref_message_id` IN        (SELECT  DISTINCT `ref_message_id` FROM `delivery`            WHERE  `delivery` = 0 ) "
                ).use { c ->
                    val messageIds = mutableListOf<Int>()
                    // Ids are collected first and updated afterwards in one statement. Each pass
                    // selects only box_type 2, so rows moved to 7 here are not picked up again by
                    // the two passes below. A message with deliveries 0 and 4 is skipped here and
                    // moved to 8 by the next pass.
                    while (c?.moveToNext() == true) {
                        messageIds.add(c.getInt(0))
                    }
                    if (messageIds.isNotEmpty()) {
                        db.execSQL("UPDATE `messages` SET `box_type` = 7 WHERE `_id` IN ( ${messageIds.joinToString(", ")} ) ")
                    }
                }

                // Sent messages with a status 4 delivery and no status 3 delivery get box type 8
                db.query(
                    " SELECT DISTINCT `_id` FROM `messages`, `delivery` WHERE `box_type` = 2     AND `_id` = `ref_message_id`  GROUP BY `ref_message_id`, `delivery` HAVING `ref_message_id` NOT IN        (SELECT  DISTINCT `ref_message_id` FROM `delivery`            WHERE  `delivery` = 3 )     AND  `ref_message_id` IN        (SELECT  DISTINCT `ref_message_id` FROM `delivery`            WHERE  `delivery` = 4 ) "
                ).use { c ->
                    val messageIds = mutableListOf<Int>()
                    // Example: deliveries 4 and 1 give 8, while deliveries 3 and 4 are left at
                    // box_type 2 for the status 3 pass.
                    while (c?.moveToNext() == true) {
                        messageIds.add(c.getInt(0))
                    }
                    if (messageIds.isNotEmpty()) {
                        db.execSQL("UPDATE `messages` SET `box_type` = 8 WHERE `_id` IN ( ${messageIds.joinToString(", ")} ) ")
                    }
                }

                // Sent messages with any status 3 delivery get box type 9
                db.query(
                    " SELECT DISTINCT `_id` FROM `messages`, `delivery` WHERE `box_type` = 2     AND `_id` = `ref_message_id`  GROUP BY `ref_message_id`, `delivery` HAVING `ref_message_id` IN    (SELECT  DISTINCT `ref_message_id` FROM `delivery`            WHERE  `delivery` = 3 ) "
                ).use { c ->
                    val messageIds = mutableListOf<Int>()
                    // Rows reaching this pass with any status 3 delivery end at 9, whatever their
                    // other statuses, because both earlier passes excluded them. The filtering
                    // rule below then sees only rows still at box_type 2.
                    while (c?.moveToNext() == true) {
                        messageIds.add(c.getInt(0))
                    }
                    if (messageIds.isNotEmpty()) {
                        db.execSQL("UPDATE `messages` SET `box_type` = 9 WHERE `_id` IN ( ${messageIds.joinToString(", ")} ) ")
                    }
                }
                // Sent messages rejected by the filtering system get box type 11
                db.execSQL("UPDATE `messages` SET `box_type` = 11 WHERE  `box_type` = 2    AND `_id` IN        (SELECT DISTINCT `ref_message_id` FROM `delivery`           WHERE `delivery` = 1                AND `fail_reason` =  'REJECTED_BY_FILTERING_SYSTEM' ) ")
            }

            4 -> {
                // Existing channels get visitor_channel 0.
                db.execSQL("ALTER TABLE `voip_channel` ADD COLUMN `visitor_channel` INTEGER NOT NULL DEFAULT 0")
                // Contacts are deleted first because this subquery reads phones. It targets
                // contacts owning a number stored without '+' whose '+' form also exists, such as
                // '4915' beside '+4915'.
                db.execSQL(" delete FROM contacts where  system_contact_id in ( select system_contact_id  from phones where international_number not like '+%'  and  '+'|| international_number  in ( select international_number from phones))")
                // The unprefixed duplicates are then removed, so the stripping at 270 cannot
                // produce two equal international_number values under the unique index from block
                // 0.
                db.execSQL(" delete FROM phones where  international_number in ( select international_number  from phones where international_number not like '+%'  and  '+'|| international_number  in ( select international_number from phones))")
                // REPLACE removes every '+', not only a leading one, so '+4915' becomes '4915'.
                // The statements that follow strip '+' in the same way from each column that holds
                // numbers, including the prefixes written in block 3.
                db.execSQL("UPDATE phones SET international_number = REPLACE(international_number,'+','')")
                db.execSQL("UPDATE delivery SET address =REPLACE(address,'+','')")
                db.execSQL("UPDATE contacts  SET group_phone_numbers = REPLACE(group_phone_numbers,'+','')")
                db.execSQL("UPDATE messages SET sender_number = REPLACE(sender_number,'+','')  , impacted_user_phone_number = REPLACE(impacted_user_phone_number,'+','') , single_recipients=REPLACE(single_recipients,'+','')")
                db.execSQL("UPDATE threads SET recipient_ids = REPLACE(recipient_ids,'+','') , alerter_number  = REPLACE(alerter_number,'+','') , admin_initiator  = REPLACE(admin_initiator,'+','') , regular_admins  = REPLACE(regular_admins,'+',''),  broadcast_call_initiator  = REPLACE(broadcast_call_initiator,'+','')")
                db.execSQL("UPDATE voip_session SET caller = REPLACE(caller,'+','') ,forwarded_from = REPLACE(forwarded_from,'+',''),call_transferred_from = REPLACE(call_transferred_from,'+','')")
                db.execSQL("UPDATE process SET participants_phones = REPLACE(participants_phones,'+','') ,previous_owner = REPLACE(previous_owner,'+','') ,owner = REPLACE(owner,'+','') ,sender = REPLACE(sender,'+','')")
            }

            5 -> {
                // Existing contacts get deny_group_communication 0 and allow_to_create_channel 1,
                // and operational_status rows get allowed 0.
                db.execSQL("ALTER TABLE `contacts` ADD COLUMN `deny_group_communication` INTEGER DEFAULT 0 NOT NULL")
                db.execSQL("ALTER TABLE `operational_status` ADD COLUMN `allowed` INTEGER NOT NULL DEFAULT 0 ")
                db.execSQL("ALTER TABLE `contacts` ADD COLUMN `allow_to_create_channel` INTEGER DEFAULT 1 NOT NULL")
            }

            6 -> {
                // Creates two tables. gmk holds at most one row per contact_group_id because of
                // the unique index at 288.
                db.execSQL("CREATE TABLE IF NOT EXISTS `geolocation_data` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `user_data` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL)")
                db.execSQL(" CREATE TABLE IF NOT EXISTS `gmk` ( `_id` INTEGER PRIMARY KEY AUTOINCREMENT,`contact_group_id` INTEGER NOT NULL, `cug_timestamp` INTEGER NOT NULL DEFAULT -1, `gmk_imessage` TEXT DEFAULT NULL, `gmk_value` TEXT DEFAULT NULL, `gmk_id` TEXT DEFAULT NULL, `gmk_rand` TEXT DEFAULT NULL, `csb_id` TEXT DEFAULT NULL)")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_gmk_contact_group_id` ON `gmk` (`contact_group_id`)")
            }

            7 -> {
                // Existing channels start with favorite_channel 0.
                db.execSQL("ALTER TABLE `voip_channel` ADD COLUMN `favorite_channel` INTEGER NOT NULL DEFAULT 0")
            }

            8 -> {
                // Adds flag columns, a favorites table that is unique per contact id and phone
                // number pair, and a file table that is unique per path.
                db.execSQL("ALTER TABLE `voip_channel` ADD COLUMN `is_shared_channel` INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE `messages` ADD COLUMN `deleted_type` INTEGER NOT NULL DEFAULT 0")
                db.execSQL(" CREATE TABLE IF NOT EXISTS `sys_favorite_contact` ( `_id` INTEGER PRIMARY KEY AUTOINCREMENT,`sys_contact_id` TEXT NOT NULL, `phone_number` TEXT NOT NULL)")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_contact_id_phone_number` ON `sys_favorite_contact` (`sys_contact_id`,`phone_number`)")
                db.execSQL(" CREATE TABLE IF NOT EXISTS `file_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `path` TEXT NOT NULL, `name` TEXT DEFAULT NULL, `mime_type` TEXT NOT NULL, `size` INTEGER NOT NULL)")
                db.execSQL(" CREATE UNIQUE INDEX IF NOT EXISTS `index_file_info_path` ON `file_info` (`path`)")
                // Rewrites a fixed directory name to a new name inside stored file paths in sync,
                // contacts, attachments, attachment_upload and process_attachments. REPLACE
                // changes every occurrence within each value.
                db.execSQL("UPDATE `sync` SET `sync_file_path` = REPLACE(sync_file_path,'app_SecureSmartMS','app_SecureSmartMS_V2')")
                db.execSQL("UPDATE `contacts` SET `photo_uri` = REPLACE(photo_uri,'app_SecureSmartMS','app_SecureSmartMS_V2')")
                db.execSQL("UPDATE `attachments` SET `original_path` = REPLACE(original_path,'app_SecureSmartMS','app_SecureSmartMS_V2') ,`thumbnail_path` = REPLACE(thumbnail_path,'app_SecureSmartMS','app_SecureSmartMS_V2')")
                db.execSQL("UPDATE `attachment_upload` SET `file_path` = REPLACE(file_path,'app_SecureSmartMS','app_SecureSmartMS_V2')")
                db.execSQL("UPDATE `process_attachments` SET `attachment_path` = REPLACE(attachment_path,'app_SecureSmartMS','app_SecureSmartMS_V2')")
            }

            9 -> {
                // Deletes non-group contacts (is_group 0) that have no row in phones with the same
                // system_contact_id.
                db.execSQL("DELETE FROM contacts where system_contact_id IN ( SELECT C.system_contact_id FROM contacts C WHERE C.is_group=0 AND NOT EXISTS (  SELECT * FROM  phones P WHERE C.system_contact_id = P.system_contact_id ) )")
            }

            10 -> {
                // The new column is NULL for existing phones.
                db.execSQL("ALTER TABLE `phones` ADD COLUMN `geolocation_application_data` TEXT DEFAULT NULL")
            }

            11 -> {
                // Existing processes get process_infected 0.
                db.execSQL("ALTER TABLE `process` ADD COLUMN `process_infected` INTEGER DEFAULT 0 NOT NULL")
            }

            12 -> {
                // Existing threads get favorite 0.
                db.execSQL("ALTER TABLE `threads` ADD COLUMN `favorite` integer not null default 0")
            }

            13 -> {
                // pck holds at most one row per recipient_number because of the unique index at
                // 327. The new muted column starts at 0 for existing threads.
                db.execSQL(" CREATE TABLE IF NOT EXISTS `pck` (`recipient_number` TEXT NOT NULL, `recipient_fqdn` TEXT NOT NULL, `pck_timestamp` INTEGER NOT NULL, `pck_imessage_hash` TEXT NOT NULL, `pck_value` TEXT NOT NULL, `pck_id` TEXT NOT NULL, `pck_rand` TEXT NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT) ")
                db.execSQL(" CREATE UNIQUE INDEX IF NOT EXISTS `index_pck_recipient_number` ON `pck` (`recipient_number`) ")
                db.execSQL("ALTER TABLE `threads` ADD COLUMN `muted` integer not null default 0")
            }

            14 -> {
                // geolocation_phone_number is declared UNIQUE inline, and 357 adds a named unique
                // index on the same column.
                db.execSQL(
                    """ CREATE TABLE IF NOT EXISTS geolocation (
        geolocation_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
        geolocation_phone_number TEXT NOT NULL UNIQUE,
        geolocation_latitude REAL NOT NULL,
        geolocation_longitude REAL NOT NULL,
        geolocation_accuracy REAL,
        geolocation_address TEXT,
        last_subscriber_data_date TEXT,
        battery_level INTEGER,
        network_type TEXT,
        battery_network_date TEXT,
        signal_strength INTEGER,
        speed INTEGER,
        geolocation_error_reason INTEGER DEFAULT 0,
        geolocation_error_reason_date TEXT,
        geolocation_error_reason_accuracy INTEGER,
        geolocation_application_data TEXT,
        geolocation_mcc TEXT,
        geolocation_mnc TEXT,
        geolocation_activated INTEGER DEFAULT 1 NOT NULL,
        subscriber_data_status INTEGER DEFAULT 0 NOT NULL,
        geolocation_device_status INTEGER DEFAULT 0 NOT NULL
    ) """
                )
                db.execSQL(" CREATE UNIQUE INDEX IF NOT EXISTS `index_geolocation_phone_number` ON `geolocation` (`geolocation_phone_number`) ")
            }

            15 -> {
                db.execSQL("ALTER TABLE `contacts` ADD COLUMN `multicast_ip_address` TEXT DEFAULT null")
                // Existing geolocation_data rows get status 'confirmed', while
                // multicast_ip_address starts NULL for existing contacts.
                db.execSQL("ALTER TABLE `geolocation_data` ADD COLUMN `status` TEXT NOT NULL DEFAULT 'confirmed'")
            }

            16 -> {
                // Both format columns start NULL on existing service orders.
                db.execSQL("ALTER TABLE service_order ADD COLUMN start_stop_date_format TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE service_order ADD COLUMN start_stop_time_format TEXT DEFAULT NULL")
            }

            17 -> {
                // Adds four nullable format columns to service_order; existing rows get NULL in
                // each.
                db.execSQL("ALTER TABLE service_order ADD COLUMN preferred_start_date_format TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE service_order ADD COLUMN preferred_start_time_format TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE service_order ADD COLUMN preferred_end_time_format TEXT DEFAULT NULL")
                db.execSQL("ALTER TABLE service_order ADD COLUMN preferred_end_date_format TEXT DEFAULT NULL")
            }

            else -> {
                // Reached by every migrationVersion without its own branch, including negative
                // values and anything above 17.
                db.execSQL("ALTER TABLE service_order ADD COLUMN customer_address_latitude FLOAT DEFAULT NULL")
                db.execSQL("ALTER TABLE service_order ADD COLUMN customer_address_longitude FLOAT DEFAULT NULL")
            }
        }
    }
}
