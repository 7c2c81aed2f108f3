/*
 * Handles the result of a contact-picking screen. When the returned intent carries a non-empty
 * "selected_contacts" list, it resolves the shared file's path. It then opens or creates a
 * conversation with those contacts on an IO coroutine in the view model's scope. A null intent,
 * missing extras or a missing list ends the call without doing anything.
 */
package com.dormeren.smartms.mybusiness.viewmodel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Pair
import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.messaging.usecase.ConversationUseCase
import app.provider.ContentProviderHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private class ContactsResultCallback(
    private val model: ProcessListViewModel,
    private val activity: Activity,
    private val fileUri: Uri
) : Function1<Intent?, Unit> {

    override fun invoke(data: Intent?) {
        data?.let { intent ->
            intent.extras?.let { extras ->
                extras.getParcelableArrayList<STWContact>(
                    "selected_contacts"
                )?.also { contacts ->
                    STWLoggerHelper.LOGGER.d(
                        Pair.create(
                            "ProcessListViewModel",
                            "forwardProcessByTOTR"
                        ),
                        "MY_BUSINESS",
                        "new contacts selected -  contacts is $contacts"
                    )
                    // An empty selection is logged above but starts no conversation, so no file
                    // path lookup happens for it.
                    if (contacts.isNotEmpty()) {

                        val path = ContentProviderHelper.getFilePath(activity, fileUri)

                        // The conversation call runs off the main thread and is cancelled together
                        // with the view model's scope.
                        model.viewModelScope.launch(Dispatchers.IO) {
                            ConversationUseCase.createOrOpenConversation(
                                activity, contacts, null, null, fileUri, path, null
                            )
                        }
                    }
                }
            }
        }
    }
}
