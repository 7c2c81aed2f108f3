/*
 * Implements the stack for one process. On construction it picks a display mode from the process
 * state, builds the form from the stored template and data, and starts a background load that runs
 * until release. Its overrides forward each request to ProcessManager or to a dedicated job or
 * coroutine object, and most of that work is moved to the IO dispatcher. Many requests first
 * consult the alive check and then return error code 5, null, or nothing. The form-changing calls,
 * such as submit, save and cancel, go straight to their jobs. release undoes what the constructor
 * and subscribeFor set up and drops the stack from the manager's map.
 */
package app.business.process

import app.async.tasks.SuspendTask
import app.call.dispatch.CallbackDispatcher
import app.mybusiness.process.ProcessManager
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessOptions
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.logger.Logger
import androidx.lifecycle.LifecycleOwner
import android.content.Context
import android.util.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.HashSet

class ProcessStackImpl(
    context: Context,
    process: STWProcess,
    private val aliveCheck: (ProcessStackImpl) -> Boolean
) : STWProcessStack(process) {

    /** True while the stack is still the live one for its process (the check given at creation). */
    fun isAlive(): Boolean = aliveCheck(this)

    /**
     * Holds only the disposables from subscriptions made without a lifecycle owner. release
     * disposes each of them.
     */
    private val subscriptions = HashSet<Disposable>()

    /**
     * Set in the constructor from the first entry of the stored attachment list.
     * CreateProcessStackCoroutine reads it to choose the error for a stack that is not ready.
     */
    internal var attachment: ProcessAttachmentItem? = null

    /**
     * the job to be canceled when the processStack instance released
     */
    private val loadJob: Job

    init {
        Logger.d(
            Pair.create("ProcessStackImpl", "ProcessStackImpl"),
            "MY_BUSINESS_PROCESS", "processUUID = ${processUUID}"
        )
        // This must run before the mode logic below, which reads attachment.
        ProcessManager.getProcessAttachment(context, process.processUUID)?.let { attachment = it[0] }
        val processVersion = process.currentVersion
        // Mode stays 1 unless the process already has a version or is syncing. In that case a
        // non-owner always gets 2, and an owner gets 2 only when an attachment exists, its action
        // is not 1 and the process is not infected. For example, version 3 with iOwn true and no
        // attachment stays 1, while the same process with iOwn false becomes 2.
        var mode = 1
        if (processVersion > 0 || process.isSyncInProgress) {
            if (process.iOwn) {
                if (attachment != null && attachment?.action != 1 && !process.isInfected) {
                    mode = 2
                }
            } else {
                mode = 2
            }
        }
        displayMode = mode
        val form = loadForm(context, displayMode)
        // When no template is stored, loadForm returns null and processForm is left as it was.
        if (form != null) processForm = form
        // The job runs in its own scope, not tied to any caller, so it keeps going until release
        // cancels it. It is launched only after the form has been assigned.
        loadJob = CoroutineScope(Dispatchers.IO).launch { ProcessStackLoader(0, this@ProcessStackImpl, context)() }
    }

    /**
     * Returns null, with a warning, when the process has no stored template. Otherwise it fills
     * the form with any stored data and, as a side effect, refreshes savedRecipients from the
     * stored recipients.
     */
    private fun loadForm(context: Context, displayMode: Int): ProcessForm? {
        val process = this.process
        val template = ProcessManager.getProcessTemplateJson(context, process.processUUID)
        if (template == null) {
            Logger.w(
                Pair.create("ProcessStackImpl", "loadForm"),
                "MY_BUSINESS_PROCESS", "templateJson is null"
            )
            return null
        }
        Logger.d(
            Pair.create("ProcessStackImpl", "loadForm"),
            "MY_BUSINESS_PROCESS", "load process form"
        )
        val form = ProcessForm(process, template, displayMode, process.templateUUID)
        ProcessManager.getProcessDataJson(context, process.processUUID)?.let { form.fillData(it) }
        savedRecipients = STWProcessApi.getProcessRecipient(context, process.processUUID)
        return form
    }

    /*
     * The mapping to short business layer APIs methods
     */

    override fun subscribeFor(
        eventTypes: Array<out String>,
        lifecycleOwner: LifecycleOwner?,
        listener: STWEventListener
    ) {
        // A subscription requested on a stack that is no longer alive is dropped silently, and the
        // listener receives no error.
        if (!isAlive()) return
        val dispatcher = CallbackDispatcher(this, 12)
        // With a lifecycle owner, ending the subscription is left to the lifecycle-filtered call
        // and is not tracked here. Without one, the returned disposable is kept so release can
        // dispose it.
        if (lifecycleOwner != null) {
            ProcessManager.subscribeNamesWithLifecycleFiltered(lifecycleOwner, arrayOf(*eventTypes), dispatcher, listener)
        } else {
            ProcessManager.subscribeToNamesFiltered(arrayOf(*eventTypes), dispatcher, listener).apply {
                subscriptions.add(this)
            }
        }
    }

    override suspend fun complete(
        context: Context,
        formDataString: String,
        fields: List<String?>?,
        onSuccess: () -> Unit,
        onError: (MyBusinessError?) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            ProcessCompleteJob(this@ProcessStackImpl, formDataString, fields, context, onSuccess, onError)()
        }
    }

    override suspend fun takeTheLead(context: Context): ApiResult<Any?> {
        if (!isAlive()) return ApiResult.Error(
            MyBusinessError(5, "The ProcessStack is no longer alive")
        )
        return ProcessManager.takeTheLead(context, processUUID)
    }

    override suspend fun releaseTheControl(context: Context): ApiResult<Any?> {
        if (!isAlive()) return ApiResult.Error(
            MyBusinessError(5, "The ProcessStack is no longer alive")
        )
        return ProcessManager.releaseControl(context, processUUID)
    }

    override suspend fun loadHistoryByVersion(
        context: Context,
        version: Int
    ): ApiResult<Any?> {
        if (!isAlive()) return ApiResult.Error(
            MyBusinessError(5, "The ProcessStack is no longer alive", null)
        )

        val processVersion = process.currentVersion
        // The current version itself may be requested. With a current version of 4, asking for 4
        // goes on to the fetch, while asking for 5 yields error 1.
        if (version > processVersion) return ApiResult.Error(
            MyBusinessError(
                1,
                "The version must not exceed the current version of the process"
            )
        )

        // The VersionFetchTask object is itself the block that withContext runs on the IO
        // dispatcher.
        return withContext(Dispatchers.IO, VersionFetchTask(version, this, context))
    }

    override suspend fun submit(
        context: Context,
        formDataString: String,
        fields: List<String?>?,
        onSuccess: () -> Unit,
        onError: (MyBusinessError?) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            SubmitProcessCoroutine(this@ProcessStackImpl, formDataString, fields, context, onSuccess, onError).submit()
        }
    }

    override fun release() {
        // Teardown runs in this order: tracked subscriptions, then the background load, then the
        // form (only when isReady is true), and last the map entry. The entry is removed by UUID,
        // whatever stack it currently holds.
        subscriptions.forEach { it.dispose() }
        loadJob.cancel()
        if (isReady) processForm.destroy()
        ProcessStackManager.stacks.remove(processUUID)
    }

    override suspend fun getProcessHistory(context: Context): List<CatalogItem>? {
        if (!isAlive()) return null
        return ProcessManager.getProcessHistory(context, processUUID)
    }

    override suspend fun getProcessParticipants(context: Context): List<UserItem>? {
        if (!isAlive()) return null
        // The same loader type as the background job is run here with 1, and its untyped result is
        // cast to a list of users.
        return withContext(Dispatchers.IO) { ProcessStackLoader(1, this@ProcessStackImpl, context)() } as List<UserItem>?
    }

    override suspend fun stopRepeat(context: Context): ApiResult<Any?> {
        if (!isAlive()) return ApiResult.Error(
            MyBusinessError(5, "The ProcessStack is no longer alive")
        )
        return ProcessManager.cancelRepeatProcess(context, processUUID)
    }

    override suspend fun loadPreviousProcessData(
        context: Context,
        listName: String,
        selectedValues: Any?,
        fields: List<String?>?,
        onSuccess: () -> Unit,
        onError: (MyBusinessError?) -> Unit
    ) {
        withContext(
            Dispatchers.IO,
            LoadPreviousProcessDataCoroutine(
                this,
                fields,
                context,
                listName,
                selectedValues,
                onError,
                onSuccess
            )
        )
    }

    override suspend fun cancel(
        context: Context,
        formDataString: String,
        data: JSONObject,
        onSuccess: () -> Unit,
        onError: (MyBusinessError?) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            ProcessCancelJob(this@ProcessStackImpl, context, formDataString, data, onError, onSuccess)()
        }
    }

    override suspend fun save(
        context: Context,
        formDataString: String,
        fields: List<String?>?,
        deleteRepeat: Boolean,
        onSuccess: (Any?) -> Unit,
        onError: (MyBusinessError?) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            // The error callback is wrapped so that whatever the coroutine reports is cast to
            // MyBusinessError? before it reaches onError.
            saveProcessCoroutine(
                this@ProcessStackImpl,
                formDataString,
                deleteRepeat,
                fields,
                context,
                { onError(it as MyBusinessError?) },
                onSuccess
            )
        }
    }

    override suspend fun delete(context: Context): ApiResult<Any?> {
        if (!isAlive()) return ApiResult.Error(
            MyBusinessError(5, "The ProcessStack is no longer alive")
        )
        return ProcessManager.deleteProcess(context, process)
    }

    override suspend fun forward(
        context: Context,
        onSuccess: (Any?) -> Unit,
        onError: (MyBusinessError?) -> Unit
    ) {
        withContext(Dispatchers.IO) { forwardProcessCoroutine(this@ProcessStackImpl, context, onSuccess, { onError(it as MyBusinessError?) }) }
    }

    override suspend fun duplicate(context: Context): ApiResult<Any?> {
        // There is no alive check here, and the coroutine's result is cast to ApiResult<Any?>.
        return withContext(Dispatchers.IO) { duplicateProcessCoroutine(this@ProcessStackImpl, context) } as ApiResult<Any?>
    }

    override suspend fun resetProcessData(fields: List<String?>?) {
        if (!isAlive()) return
        // Unlike the other delegated work, this runs on the Main dispatcher, as a SuspendTask
        // given this stack, the fields, null and 9.
        withContext(Dispatchers.Main, SuspendTask(this, fields, null, 9))
    }

    override suspend fun saveOptions(
        context: Context,
        options: STWProcessOptions
    ): ApiResult<Any?> {
        return withContext(Dispatchers.IO, ProcessStartTask(this, context, options))
    }

    override suspend fun validateForm(objectString: String, reset: Boolean): HashMap<String, Any> {
        return withContext(Dispatchers.IO, ResolveNextStep(this, reset, objectString))
    }

    override suspend fun markRecipientSeenAsRead(context: Context) {
        if (!isAlive()) return
        ProcessManager.markSeen(context, process)
    }

    override suspend fun markAsRead(context: Context) {
        if (!isAlive()) return
        ProcessManager.markProcessesAsRead(context, arrayListOf(process))
    }
}
