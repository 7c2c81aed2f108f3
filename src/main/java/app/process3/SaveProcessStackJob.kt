package app.process3

import android.content.Context

/**
 * Nothing is saved and neither callback fires when the controller has no process stack.
 */
suspend fun saveProcessStackJob(
    controller: ProcessFormModelView,
    context: Context,
    triggerHead: String?,
    activeSiblingKeysAsStrings: List<String>?,
    activeSiblingKeysAsStrings2: Boolean,
    onSuccess: () -> Unit,
    onError: () -> Unit
) {
    val stack = controller.getProcessStack()
    if (stack != null) {
        stack.save(
            context,
            triggerHead,
            activeSiblingKeysAsStrings,
            activeSiblingKeysAsStrings2,
            { onSuccess() },
            { onError() }
        )
    }
}
