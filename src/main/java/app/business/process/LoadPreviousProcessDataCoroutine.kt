/*
 * Asks ProcessManager to refill the stack's form with earlier process data for an associated
 * record. The widget list it passes is the caller's widgetsToFill followed by the UUID of every
 * SignatureItem in the form. The result goes to a kind-0 SwitchLambda, which refills the form from
 * the returned JSON and then calls callback. A dead stack instead gets error 5 on the main
 * dispatcher.
 */
package app.business.process

import android.content.Context
import app.mybusiness.process.ProcessManager
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SignatureItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun loadPreviousProcessDataCoroutine(
    processStack: ProcessStackImpl,
    widgetsToFill: List<String>?,
    context: Context,
    associatedPk: String,
    associatedObject: Any?,
    errorCallback: ((Error) -> Unit)? = null,
    callback: (() -> Unit)? = null
) {
    if (processStack.isAlive()) {

        // A new list leaves the caller's widgetsToFill untouched, and a null widgetsToFill adds
        // nothing.
        val listWidgets = arrayListOf<String>()

        if (widgetsToFill != null) {
            listWidgets.addAll(widgetsToFill)
        }

        //get all signature widgets
        val listSignatureWidgets = arrayListOf<String>()
        // Every field of every block is checked, and no duplicates are removed: widgetsToFill [a,
        // s1] with signature s1 gives [a, s1, s1].
        processStack.processForm.blocks.forEach {
            it.fields.forEach{ field ->
                if(field is SignatureItem)
                    listSignatureWidgets.add(field.uuid)
            }
        }
        //add signature widgets to listWidgets which will be filled after
        listWidgets.addAll(listSignatureWidgets)

        //start fill process data.
        ProcessManager.loadPreviousProcessData(
            processStack.processUUID,
            associatedPk,
            associatedObject,
            listWidgets,
            errorCallback,
            SwitchLambda(0, callback, processStack)
        )
    } else {
        // As in forwardProcessCoroutine, the error callback has run on the main thread before this
        // function returns.
        withContext(Dispatchers.Main) {
            launch { errorCallback?.invoke(MyBusinessError(5, "The ProcessStack is no longer alive", null)) }
        }
    }
}
