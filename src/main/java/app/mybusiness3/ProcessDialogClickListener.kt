/*
 * Handles a dialog button press for a process by launching, on the manager's shared scope, the
 * action fixed by kind when the listener was built. Kind 0 extends the repeat cycle, 1 (the
 * default) syncs the last repeat, 2 keeps the process alive, and any other value syncs the
 * expiration read request. The dialog and pressed button are ignored, and onClick returns without
 * waiting for the launched work.
 */
package app.mybusiness3

import android.content.Context
import android.content.DialogInterface
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import kotlinx.coroutines.launch

class ProcessDialogClickListener(
    private val context: Context,
    private val process: STWProcess,
    private val kind: Int = 1
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> MyBusinessMainManager.scope.launch {
                app.mybusiness.process.extendRepeatProcessCycle(process.processUUID, context)
            }
            1 -> {
                val processUUID = process.processUUID
                MyBusinessMainManager.scope.launch {
                    app.mybusiness.process.syncLastRepeatProcess(
                        processUUID,
                        context
                    )
                }
            }

            2 ->
                MyBusinessMainManager.scope.launch {
                    keepProcessAliveCoroutine(
                        context,
                        process
                    )
                }
            else ->
                MyBusinessMainManager.scope.launch {
                    syncProcessExpirationCoroutine(
                        context,
                        process
                    )
                }
        }

    }
}
