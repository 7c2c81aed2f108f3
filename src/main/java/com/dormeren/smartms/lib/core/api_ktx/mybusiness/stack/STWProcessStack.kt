package com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessHistoryVersion
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessOptions
import org.json.JSONObject

/**
 * Provide functionalities for managing a STWProcess.
 *
 * This class can be used to submit, cancel or save a process, as to edit one of its form.
 *
 * @see STWProcess
 *
 */
abstract class STWProcessStack
/**
 * The constructor is internal, so stacks can only be created from inside this module. processForm
 * is lateinit and must be assigned before use. Reading it earlier throws
 * UninitializedPropertyAccessException, which is why isReady exists to check it first.
 */
internal constructor(
    process: STWProcess,
) {

    /**
     * The encapsulated process
     */
    var process: STWProcess = process
        // Only this module can replace the process. templateUUID and processUUID are read once at
        // construction. They keep their first values even if the process is replaced later.
        internal set

    /**
     * The processForm model corresponding to the encapsulated process.
     */
    lateinit var processForm: ProcessForm

    /**
     * UUID of the template of this stack's process.
     */
    val templateUUID: String = process.templateUUID

    /**
     * UUID of this stack's process.
     */
    val processUUID: String = process.processUUID

    /**
     * Current displayMode for this stack's process.
     */
    var displayMode: Int = 1

    /**
     * Recipients saved for this stack's process, if any.
     */
    var savedRecipients: Array<String>? = null

    /**
     * Whether this stack has been correctly initialized
     */
    @Suppress("MemberVisibilityCanBePrivate")
    internal val isReady: Boolean
        get() = ::processForm.isInitialized

    // The onSuccess and onError callbacks are optional and default to null. Callers may rely on
    // the returned value instead.
    abstract suspend fun save(
        context: Context, processName: String, recipientList: List<RecipientModel>? = null, isAutomatic: Boolean = false,
        onSuccess: ((Any?) -> Unit)? = null, onError: ((MyBusinessError) -> Unit)? = null
    ): Any?

    abstract suspend fun submit(
        context: Context, processName: String? = null, recipientList: List<RecipientModel>? = null,
        onSuccess: (() -> Unit)? = null, onError: ((MyBusinessError) -> Unit)? = null
    ): Any?

    abstract suspend fun cancel(
        context: Context, processName: String? = null, values: JSONObject? = null,
        onSuccess: () -> Unit, onError: (MyBusinessError) -> Unit
    )

    abstract suspend fun complete(
        context: Context, processName: String? = null, recipientList: List<RecipientModel>? = null,
        onSuccess: (() -> Unit)? = null, onError: ((MyBusinessError) -> Unit)? = null
    ): Any?

    abstract suspend fun forward(
        context: Context, onSuccess: ((Any?) -> Unit)? = null, onError: ((MyBusinessError) -> Unit)? = null
    ): Any?

    abstract suspend fun saveOptions(context: Context, options: STWProcessOptions): ApiResult<*>

    // This function is not suspending, so it can be called from non-coroutine teardown code.
    abstract fun release()

    abstract suspend fun markAsRead(context: Context)

    abstract suspend fun delete(context: Context): ApiResult<Int>

    abstract suspend fun duplicate(context: Context): ApiResult<STWProcess?>

    abstract suspend fun getProcessHistory(context: Context): List<ProcessHistoryVersion>

    abstract suspend fun loadHistoryByVersion(context: Context, version: Int): ApiResult<ProcessHistoryVersion?>

    abstract suspend fun loadPreviousProcessData(
        context: Context, widgetUUID: String, widgetValue: Any, blacklistedWidgetsUUIDs: List<String>,
        onSuccess: (() -> Unit)? = null, onError: ((MyBusinessError) -> Unit)? = null
    )

    // No Context is taken here. When fullValidation is false, the implementation decides how much
    // of the form is checked.
    abstract suspend fun validateForm(processName: String, fullValidation: Boolean): ValidationResult?

    // Passing a lifecycleOwner is optional. When it is null, the subscription is not bound to any
    // lifecycle.
    abstract fun subscribeFor(eventTypes: Array<String>, lifecycleOwner: LifecycleOwner? = null, listener: STWEventListener<STWEvent>)

    abstract suspend fun takeTheLead(context: Context): ApiResult<Any?>

    abstract suspend fun releaseTheControl(context: Context): ApiResult<Any?>

    abstract suspend fun getProcessParticipants(context: Context): List<STWContact>

    /**
     * Method called to stop the repetition of a process if it has been set to repeat when creating/starting the process.
     *
     * @param context It must be the app context.
     */
    abstract suspend fun stopRepeat(context: Context): ApiResult<Any?>


    /**
     * Resets the process data to its default value.
     *
     * @param exceptions The list of exceptions of the forms that should not be reset.
     *
     */
    abstract suspend fun resetProcessData(exceptions: List<String> = emptyList())


    /**
     * mark the entire conversation seen by the current user as read
     *
     * @param context It must be the app context.
     *
     */
    abstract suspend fun markRecipientSeenAsRead(context: Context)

}
