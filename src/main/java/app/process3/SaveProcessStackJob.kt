/*
 * Saves the controller's process stack, when it has one. Each sibling key string is parsed into a
 * RecipientModel, and the success and error callbacks are passed through.
 */
package app.process3

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel

import android.content.Context

suspend fun saveProcessStackJob(
    controller: ProcessFormModelView,
    context: Context,
    triggerHead: String?,
    activeSiblingKeysAsStrings: List<String>?,
    activeSiblingKeysAsStrings2: Boolean,
    onSuccess: () -> Unit,
    onError: () -> Unit
) {
    val stack = controller.processStack
    if (stack != null) {
        // A null triggerHead becomes an empty string, while a null key list stays null rather than
        // becoming empty.
        stack.save(
            context,
            triggerHead.orEmpty(),
            activeSiblingKeysAsStrings?.map { RecipientModel.parse(it, null, null) },
            activeSiblingKeysAsStrings2,
            { onSuccess() },
            { onError() }
        )
    }
}
