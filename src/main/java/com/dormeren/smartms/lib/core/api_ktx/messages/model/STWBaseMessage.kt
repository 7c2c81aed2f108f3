/*
 * Abstract message model whose two constructors copy the ID, thread, box type and dates from
 * either a full or a lite message holder, collapsing the raw Long box type to 1 or 2. equals and
 * hashCode look only at messageId. contentEquals, which subclasses may override, compares all six
 * fields.
 */
package com.dormeren.smartms.lib.core.api_ktx.messages.model

import app.data.entity.LiteMessageApiHolder
import app.data.entity.MessageApiHolder

/**
 * Holds the basic fields of a message model.
 */
abstract class STWBaseMessage() {
  var messageId: Int? = null
  var threadId: Int? = null
  var boxType: Int? = null
  /**
   * Defaults to 6, and neither constructor changes it.
   */
  var messageType = 6
  var localDate: String? = null
  var serverdate: String? = null

  constructor(messageApiHolder: MessageApiHolder) : this() {
    messageApiHolder.messageEntity.let {
      messageId = it.retryCount
      threadId = it.refThreadId
      boxType = computeBoxType(it.boxType)
      localDate = it.localDate
      serverdate = it.serverDate
    }
  }

  constructor(liteMessageApiHolder: LiteMessageApiHolder) : this() {
    liteMessageApiHolder.liteMessage.let {
      messageId = it._id
      threadId = it.refThreadId
      boxType = computeBoxType(it.boxType)
      localDate = it.localDate
      serverdate = it.serverDate
    }
  }

  /**
   * Objects are equal when their messageId matches, but only if both are of the exact same runtime
   * class. Two null IDs also count as equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as STWBaseMessage

    if (messageId != other.messageId) return false

    return true
  }

  /**
   * Unlike equals, every base field must match here. Subclasses can override this to include their
   * own fields.
   */
  open fun contentEquals(other: STWBaseMessage?): Boolean {
    if (this === other) return true
    if (other == null || javaClass != other.javaClass) return false
    if (messageId != other.messageId) return false
    if (threadId != other.threadId) return false
    if (boxType != other.boxType) return false
    if (messageType != other.messageType) return false
    if (localDate != other.localDate) return false
    if (serverdate != other.serverdate) return false
    return true
  }

  /**
   * Hashes only messageId, matching equals, so equal objects get the same hash code.
   */
  override fun hashCode(): Int {
    return messageId ?: 0
  }

  override fun toString(): String {
    return "STWBaseMessage(messageId=$messageId, threadId=$threadId, boxType=$boxType, messageType=$messageType, localDate=$localDate, serverdate=$serverdate)"
  }

  // Listed raw box types map to 1, every other one to 2
  private fun computeBoxType(connectBoxType: Long): Int {
    // For example, raw 4 gives 1, while raw 1 or raw 12 gives 2.
    when (connectBoxType) {
      0L,
      3L,
      5L,
      4L,
      2L,
      6L,
      7L,
      8L,
      9L,
      10L,
      11L,
      -> return 1
      else -> return 2
    }

  }
}
