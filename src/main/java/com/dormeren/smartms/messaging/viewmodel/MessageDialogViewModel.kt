/*
 * Serves delivery reports and messages to a dialog as LiveData read from the messages API. Both
 * report methods delegate to private initializers that map each emitted list by dropping null
 * entries and sorting it with DeliveryComparator, so observers receive either a sorted list with
 * no nulls or null.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import app.dispatch3.OpenIdViewModel
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWDeliveryReport

internal class MessageDialogViewModel : OpenIdViewModel() {

    val CLASS_NAME = MessageDialogViewModel::class.java.simpleName

    fun getDeliveryReportListByMessageId(
        context: Context,
        messageId: String
    ): LiveData<List<STWDeliveryReport>?> = initDeliveryReportListByMessageId(
        context,
        messageId
    )

    /**
     * The vararg states are spread onto the API call unchanged, and passing none forwards an empty
     * array.
     */
    fun getDeliveryReportListByMessageIdAndState(
        context: Context,
        messageId: String,
        vararg states: Int
    ): LiveData<List<STWDeliveryReport>?> = initDeliveryReportListByMessageIdAndState(
        context,
        messageId,
        *states
    )


    private fun initDeliveryReportListByMessageId(context: Context, messageId: String) =
        STWMessagesApi.getDeliveryReportListByMessageIdAsLiveData(context, messageId).map {
            // A null list stays null; otherwise a new list is built on every emission, and reports
            // with equal status keep their source order because sortedWith is stable.
            it?.filterNotNull()?.sortedWith(DeliveryComparator())
        }

    private fun initDeliveryReportListByMessageIdAndState(
        context: Context,
        messageId: String,
        vararg state: Int
    ) = STWMessagesApi.getDeliveryReportListByMessageIdAndStateAsLiveData(
        context,
        messageId,
        *state
    ).map {
        it?.filterNotNull()?.sortedWith(DeliveryComparator())
    }

    /**
     * Orders reports by status code so that the known codes come out as 4, 3, 0, 2, 1, then -1,
     * and a null report sorts before any report.
     */
    class DeliveryComparator : Comparator<STWDeliveryReport> {

        override fun compare(o1: STWDeliveryReport?, o2: STWDeliveryReport?): Int {
            if (o1 === o2) {
                // comparing both same operands or both null
                return 0
            }
            if (o1 == null) {
                return -1
            }
            if (o2 == null) {
                return 1
            }

            val state1: Int = o1.status
            val state2: Int = o2.status

            // Equal codes compare as 0, so each branch below only decides between two different
            // codes.
            if (state1 == state2)
                return 0

            // orders the reports by their delivery status code
            when (state1) {
                -1 ->
                    return if (state2 == 0 || state2 == 1 || state2 == 2 || state2 == 3 || state2 == 4)
                        1
                    else -1

                // For example, status 0 against 2 gives -1, placing 0 first, and 2 against 0 gives
                // 1.
                0 ->
                    return if (state2 == 3 || state2 == 4)
                        1
                    else -1

                1 ->
                    return if (state2 == 0 || state2 == 2 || state2 == 3 || state2 == 4)
                        1
                    else -1

                2 ->
                    return if (state2 == 0 || state2 == 3 || state2 == 4)
                        1
                    else -1

                3 ->
                    return if (state2 == 4)
                        1
                    else -1

                4 ->
                    return -1
                else -> return 0

            }

        }

    }

    /**
     * Get message by message ID
     *
     * @param context context
     * @param messageId message ID
     * @return a [LiveData] for the message
     */
    fun getMessageByMessageIdAsLiveData(context: Context, messageId: Int) =
        STWMessagesApi.getMessageByMessageIdAsLiveData(
            context,
            messageId
        )
}
