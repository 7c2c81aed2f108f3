/*
 * Exposes message search as a callable use case that passes each argument unchanged to
 * flowSearchMessages and returns its result. The defaults are no text or contact query,
 * MediaFilter.None, ascOrder false and pageSize 100.
 */
package com.dormeren.smartms.messaging.usecase

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.STWMessagesApi
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.MediaFilter

class SearchMessagesUseCase(private val messagingApi: STWMessagesApi) {

    operator fun invoke(
        context: Context,
        query: String? = null,
        contactQuery: String? = null,
        mediaFilter: MediaFilter = MediaFilter.None,
        ascOrder: Boolean = false,
        pageSize: Int = 100
    ) =
        messagingApi.flowSearchMessages(
            context,
            query,
            contactQuery,
            mediaFilter,
            ascOrder,
            pageSize
        )
}
