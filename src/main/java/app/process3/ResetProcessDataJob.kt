/*
 * Resets the given keys in the controller's process stack, when it has one.
 */
package app.process3

suspend fun resetProcessDataJob(controller: ProcessFormModelView, keys: List<String>) {
    val stack = controller.processStack
    if (stack != null) {
        stack.resetProcessData(keys)
    }
}
