/*
 * Turns each emitted ContactRecordSecond list into an STWContact list via
 * convertRecordSecondToContact and re-emits it downstream.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import ac.ContactRecordSecond
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import e.convertRecordSecondToContact
import kotlinx.coroutines.flow.FlowCollector

internal class ContactRecordSecondMapCollector(
    private val collector: FlowCollector<List<STWContact>?>,context: Context
) : FlowCollector<List<ContactRecordSecond>?> {
    var context: Context

    init {
        this.context = context
    }
    override suspend fun emit(value: List<ContactRecordSecond>?) {
        // Null input emits null without calling the converter; emit suspends until the downstream
        // collector returns, so a slow collector holds back source.
        value?.map { convertRecordSecondToContact(it,context) }.also { collector.emit(it) }
    }
}
