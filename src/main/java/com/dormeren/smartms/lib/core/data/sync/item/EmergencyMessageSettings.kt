/*
 * Turns a server recipient string into group ids and user entries, then makes sure a local record
 * exists for each of them. handleEmergencyRecipients parses the string into a Pair of ids and
 * users. createGroupContactAndRecipientIfNotExist then calls getOrCreatePhone for the users and
 * insertGroup for the ids.
 */
package com.dormeren.smartms.lib.core.data.sync.item

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import app.util4.getOrCreatePhone
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import app.media.StringUtil

object EmergencyMessageSettingsKt {

  private fun createGroupContactAndRecipientIfNotExist(context: Context, groupsUsers: Pair<List<Long>?, List<String>?>?) {
    if (groupsUsers == null) return
    groupsUsers.second?.forEach {
      val parts = it.split("@")
      // An entry without "@" is skipped; otherwise the first two parts go to getOrCreatePhone, so
      // "49@x" gives "49" and "x".
      if (parts.size < 2) return@forEach
      getOrCreatePhone(context, parts[0], parts[1], true)
    }
    groupsUsers.first?.forEach {
      // Each id is named "group::<id>", so 7 becomes "group::7".
      ContactDataProviderKt.insertGroup(context, it.toLong(), "group::${it.toLong()}", false)
    }
  }

  fun handleEmergencyRecipients(context: Context, recipients: String) {
    if (recipients.isEmpty()) return
    val groupsUsersPair: Pair<List<Long>?, List<String>?>? = if (StringUtil.isBlank(recipients)) {
      Logger.d(Pair.create("STWContactUtil", "parseGroupIdAndUserFromServer"), "MESSAGE", "parseGroupIdAndUserFromServer : groupUser is empty")
      null
    } else {
      // Brackets are removed first, so "[group:7,+49@x]" becomes "group:7,+49@x" before the split
      // on commas.
      val groupUser = recipients.replace("[", "").replace("]", "")
      if (StringUtil.isBlank(groupUser)) {
        Logger.d(Pair.create("STWContactUtil", "parseGroupIdAndUserFromServer"), "MESSAGE", "parseGroupIdAndUserFromServer : groupUser is empty")
        null
      } else {
        Logger.d(Pair.create("STWContactUtil", "parseGroupIdAndUserFromServer"), "MESSAGE", "groupsUsers = $groupUser")
        var groupIds: MutableList<Long>? = null
        var users: MutableList<String>? = null
        for (s in groupUser.split(",").toTypedArray()) {
          if (s.startsWith("group:")) {
            // Everything except digits and "-" is stripped, so "group:7" gives 7, and an entry
            // left with no number is dropped.
            val groupId = s.replace("[^\\d-]".toRegex(), "").toLongOrNull() ?: continue
            // The lists are created lazily, so a side with no entries stays null and is skipped by
            // the ?.forEach calls.
            if (groupIds == null) {
              groupIds = ArrayList()
            }
            groupIds.add(groupId)
          } else {
            if (users == null) users = ArrayList()
            // Plus signs are removed from users, so "+49@x" becomes "49@x".
            users.add(s.replace("+", ""))
          }
        }
        Pair.create(groupIds, users)
      }
    }
    if (groupsUsersPair != null) {
      createGroupContactAndRecipientIfNotExist(context, groupsUsersPair)
    }

  }
}
