/*
 * Wraps one stored process for the stack API. On construction it picks a display mode from the
 * version, ownership and attachment, builds the form from the stored template and data JSON, and
 * launches observeProcess on an IO coroutine. Every public operation first asks the injected
 * isAlive predicate about this instance; when that fails it returns an error with code 5, an empty
 * list, null, or nothing. Save, complete and submit share one path: validate the form, take its
 * values, build a deduplicated recipient set, then hand off to a process manager. processForm and
 * displayMode are shared state that history loading, previous-data loading and reset change, and
 * release undoes the subscriptions and the coroutine.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack

import android.content.Context
import android.net.Uri
import android.util.Pair
import androidx.annotation.IntRange
import androidx.lifecycle.LifecycleOwner
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcessOptions
import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessVersion
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessEvent
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ProcessForm
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SignatureItem
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ValidationResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.ProcessHistoryVersion
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.stack.STWProcessStack
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import app.mybusiness.process.ProcessManager
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager as SdkProcessManager
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.business.process.ProcessStackManager
import stack.StepAction
import app.business.process.ProcessValidator
import util.isActionAllowed
import app.business.process.RecipientUtils

/**
 * Implementation of [STWProcessStack] bound to a single process.
 */
internal class ProcessStackImpl(context: Context, process: STWProcess, val isAlive: (ProcessStackImpl) -> Boolean) : STWProcessStack(process) {

	/**
	 * Holds the subscriptions made by subscribeFor without a lifecycle owner so release can
	 * dispose them; as a HashSet it stores a repeated disposable once.
	 */
	private val disposables: MutableCollection<Disposable> = HashSet()
	/**
	 * Coroutine started in init; it is tied to no lifecycle, so only release cancels it.
	 */
	private val job: Job
	internal var processAttachment: ProcessAttachmentItem? = null

	init {
		Logger.d(Pair.create("ProcessStackImpl", "ProcessStackImpl"), "MY_BUSINESS_PROCESS", "processUUID = $processUUID")
		// Keeps the first element of the returned list; a null result leaves the field null, and
		// it feeds the display-mode choice below.
		processAttachment = ProcessManager.getProcessAttachment(context, process.processUUID)?.get(0)
		// 1: editable, 2: read only
		displayMode = when {
			// Worked cases: version 0 gives editable whatever the owner; owned with attachment
			// action 1 or no attachment gives editable; owned with action 2 gives read-only; not
			// owned at version 3 gives read-only.
			process.currentVersion <= 0 -> 1
			process.iOwn -> {
				val attachment = processAttachment
				if (attachment == null || attachment.action == 1) 1 else 2
			}
			else -> 2
		}
		// When loadForm returns null because no template JSON is stored, processForm keeps the
		// value the base class gave it.
		val processForm = loadForm(context, process, displayMode)
		if (processForm != null) {
			this.processForm = processForm
		}
		// A fresh IO scope is used, so the observer outlives any screen until release cancels the
		// job.
		job = CoroutineScope(Dispatchers.IO).launch {
            observeProcess(context)
        }
	}

	/**
	 * Builds the form from the stored template in the given display mode, overlays stored values
	 * when present, and loads savedRecipients as a side effect; returns null only when the
	 * template is missing.
	 */
	private fun loadForm(context: Context, process: STWProcess, displayMode: Int): ProcessForm? {
		val templateJson = ProcessManager.getProcessTemplateJson(context, process.processUUID)
		if (templateJson == null) {
			Logger.w(Pair.create("ProcessStackImpl", "loadForm"), "MY_BUSINESS_PROCESS", "templateJson is null")
			return null
		}
		Logger.d(Pair.create("ProcessStackImpl", "loadForm"), "MY_BUSINESS_PROCESS", "load process form")
		val processForm = ProcessForm(process, templateJson, displayMode)
		val valuesJson = ProcessManager.getProcessDataJson(context, process.processUUID)
		if (valuesJson != null) {
			// Without stored values the form stays as the template built it.
			processForm.fillData(valuesJson)
		}
		// savedRecipients is the fallback recipient array for save when the caller passes no list,
		// and save replaces it after a successful save.
		savedRecipients = STWProcessApi.getProcessRecipient(context, process.processUUID)
		return processForm
	}

	override suspend fun getProcessHistory(context: Context): List<ProcessHistoryVersion> {
		if (!isAlive(this)) {
			return emptyList()
		}
		// Runs on the caller's dispatcher, unlike the participants query below, which moves to IO.
		return ProcessManager.getProcessHistory(context, processUUID)
	}

	override suspend fun getProcessParticipants(context: Context): List<STWContact> {
		if (!isAlive(this)) {
			return emptyList()
		}
		return withContext(Dispatchers.IO) {
			app.flow.ProcessRepository.getProcessParticipants(context, processUUID)
		}
	}

	override fun release() {
		// Order: listeners are disposed first so no event reaches them, then the observer job
		// stops, then the stack leaves the shared registry keyed by processUUID.
		disposables.forEach { it.dispose() }
		job.cancel()
		ProcessStackManager.stacks.remove(processUUID)
	}

	/**
	 * Returns the manager's result when alive, otherwise an error with code 5.
	 */
	override suspend fun releaseTheControl(context: Context) = if (isAlive(this)) {
		ProcessManager.releaseTheControl(processUUID, context)
	} else {
		ApiResult.Error(
			MyBusinessError(5, "The ProcessStack is no longer alive")
		)
	}

	override suspend fun resetProcessData(exceptions: List<String>) {
		if (!isAlive(this)) {
			return
		}
		// The reset runs on the main dispatcher; the exceptions list is passed through unchanged.
		withContext(Dispatchers.Main) {
            processForm.resetData(exceptions)
        }
	}

	override suspend fun save(context: Context, processName: String, recipientList: List<RecipientModel>?, isAutomatic: Boolean, onSuccess: ((Any?) -> Unit)?, onError: ((MyBusinessError) -> Unit)?) {
		withContext(Dispatchers.IO) {
			if (!isAlive(this@ProcessStackImpl)) {
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(5, "The ProcessStack is no longer alive")
					)
				}
				return@withContext
			}
			// An automatic save with an unchanged name and no form changes ends silently: neither
			// callback fires.
			if (isAutomatic && process.label == processName && !processForm.haveChanges()) {
				STWLoggerHelper.LOGGER.w(Pair.create("ProcessStackImpl", "saveProcess"), "MY_BUSINESS", "Abort operation since no changes detected")
				return@withContext
			}

			if (processName.isEmpty()) {
				STWLoggerHelper.LOGGER.w(Pair.create("ProcessStackImpl", "saveProcess"), "MY_BUSINESS", "The process name is empty")
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(1, "The process name is empty")
					)
				}
				return@withContext
			}
			// Validation here is partial (fullValidation false, step index -1), and isValid is not
			// checked; only missing values stop the save.
			val validationResult = ProcessValidator.validateForm(processForm, processName, false, -1, process.currentVersion)
			val fullValues = validationResult.values
			if (fullValues == null) {
				Logger.w(Pair.create("ProcessStackImpl", "saveProcess"), "MY_BUSINESS_PROCESS", "values is empty")
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(1, "values is empty!", null)
					)
				}
				return@withContext
			}
			// A caller list is deduplicated, e.g. [A, A, B] becomes {A, B}; a null list reuses
			// savedRecipients as they stand.
			val recipients: Array<String>? = if (recipientList != null) {
				val uniqueRecipientList = HashSet<RecipientModel>()
				uniqueRecipientList.addAll(recipientList)
				RecipientUtils.toRecipientArray(uniqueRecipientList)
			} else {
				savedRecipients
			}
			// The success callback stores the recipients used, so the next save without a list
			// sends the same ones; these callbacks are not moved to the main dispatcher here.
			SdkProcessManager.saveProcess(context, processUUID, validationResult.processName, fullValues, recipients, {
                savedRecipients = recipients
                onSuccess?.invoke(validationResult.processName)
            }, {
				onError?.invoke(it)
			})
		}
	}

	override suspend fun complete(context: Context, processName: String?, recipientList: List<RecipientModel>?, onSuccess: (() -> Unit)?, onError: ((MyBusinessError) -> Unit)?) {
		withContext(Dispatchers.IO) {
			if (!isAlive(this@ProcessStackImpl)) {
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(5, "The ProcessStack is no longer alive")
					)
				}
				return@withContext
			}
			// The step configuration and auto-routing flag decide whether completion is permitted;
			// a refusal reports code 5 before any validation.
			if (!isActionAllowed(StepAction.Complete, processForm.isAutoRoutingEnabled, processForm.currentStep)) {
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(5, "The Complete Operation is not authorized at this step", null)
					)
				}
				return@withContext
			}
			// Name precedence: the argument, then the process label, then the form label.
			val label = processName ?: if (process.label != null) process.label!! else processForm.label
			// Completion requests full validation; a null result (stack no longer alive) is
			// treated like an invalid form.
			val validationResult = validateForm(label, true)
			if (validationResult == null || !validationResult.isValid()) {
				STWLoggerHelper.LOGGER.w(Pair.create("ProcessStackImpl", "complete"), "MY_BUSINESS", "Process validation failed!")
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(5, "Process form is invalid")
					)
				}
				return@withContext
			}
			val values = validationResult.values
			if (values == null) {
				STWLoggerHelper.LOGGER.w(Pair.create("ProcessStackImpl", "complete"), "MY_BUSINESS", "Process values is null!")
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(5, "values is null")
					)
				}
				return@withContext
			}
			val recipients: MutableSet<RecipientModel> = HashSet()
			if (recipientList != null) {
				recipients.addAll(recipientList)
			}
			val isAutoRouting = processForm.isAutoRoutingEnabled
			val autoRoutingModel = processForm.autoRoutingModel
			val autoRoutingRecipients = autoRoutingModel?.completeRecipients
			// With auto routing and completion recipients present, the caller's list is replaced
			// entirely, e.g. caller [A] with routing [B, C] sends {B, C}.
			if (isAutoRouting && autoRoutingRecipients != null) {
				recipients.clear()
				recipients.addAll(autoRoutingRecipients)
			}
			// Recipients are copied into a new HashSet before conversion to the array the manager
			// expects.
			ProcessManager.completeProcess(context, processUUID, label, values, RecipientUtils.toRecipientArray(HashSet(recipients)), onSuccess, onError)
		}
	}

	override suspend fun cancel(context: Context, processName: String?, values: JSONObject?, onSuccess: () -> Unit, onError: (MyBusinessError) -> Unit) {
		withContext(Dispatchers.IO) {
			if (!isAlive(this@ProcessStackImpl)) {
				withContext(Dispatchers.Main) {
					reportCancelNotAlive(onError)
				}
				return@withContext
			}
			// Unlike the other operations, both callbacks are required and are wrapped in action
			// objects for the manager.
			ProcessManager.cancelProcess(context, processUUID, processName, values, CancelSuccessAction(onSuccess), CancelErrorAction(onError))
		}
	}

	override suspend fun delete(context: Context) = if (isAlive(this)) {
		val process = process
		// The process captured here is the one held by this stack.
		ProcessManager.deleteProcess(context, process)
	} else {
		ApiResult.Error(
			MyBusinessError(5, "The ProcessStack is no longer alive")
		)
	}

	override suspend fun duplicate(context: Context): ApiResult<STWProcess?> {
		return withContext(Dispatchers.IO) {
			if (!isAlive(this@ProcessStackImpl)) {
				return@withContext ApiResult.Error(
					MyBusinessError(
						5, "The ProcessStack is no longer alive", null
					)
				)
			}
			// The template must still exist; a missing template makes the block yield null, which
			// the elvis below turns into an error with code 8.
			val stwTemplate = STWTemplatesApi.getTemplateByUUID(context, templateUUID)
			return@withContext if (stwTemplate == null) {
				null
			} else {
				// When the template exists, the duplicate call's ApiResult is returned as is.
				STWProcessApi.duplicateProcess(context, processUUID)
			}
		} ?: ApiResult.Error(
			MyBusinessError(
				8, "Could not retrieve template json from file", null
			)
		)
	}

	override suspend fun forward(context: Context, onSuccess: ((Any?) -> Unit)?, onError: ((MyBusinessError) -> Unit)?) {
		withContext(Dispatchers.IO) {
			// When alive, the outcome reaches the callbacks through ForwardProcessListener; only
			// the not-alive error is delivered on the main dispatcher.
			if (isAlive(this@ProcessStackImpl)) STWProcessApi.forwardProcess(context, process.processUUID, ForwardProcessListener(onSuccess, onError)) else withContext(Dispatchers.Main) {
				onError?.invoke(
					MyBusinessError(
						5, "The ProcessStack is no longer alive"
					)
				)
			}
		}
	}

	/**
	 * Checks run in order: alive, then version bound. With current version 4, asking for 5 gives
	 * error code 1, and asking for 2 switches the form to read-only and shows version 2's data.
	 */
	override suspend fun loadHistoryByVersion(context: Context, @IntRange(from = 1, to = Int.MAX_VALUE.toLong()) version: Int): ApiResult<ProcessHistoryVersion?> {
		return if (!isAlive(this)) ApiResult.Error(
			MyBusinessError(5, "The ProcessStack is no longer alive", null)
		) else if (version > process.currentVersion) ApiResult.Error(
			MyBusinessError(1, "The version must not exceed the current version of the process")
		) else withContext(Dispatchers.IO) {
			val valuesJSON = ProcessManager.getProcessDataJsonByVersion(version, processUUID)
			if (valuesJSON != null) {
				// Nothing here restores the earlier display mode; the form stays read-only on that
				// version afterwards.
				displayMode = 2
				processForm.changeDisplayMode(2, version)
				processForm.fillData(valuesJSON)
				// The history entry is fetched only after the form has been refilled, so a null
				// entry still leaves the form showing the older data.
				val processHistory = ProcessManager.getProcessHistoryVersion(context, version, processUUID)
				ApiResult.Success(processHistory)
			} else {
				ApiResult.Error(MyBusinessError(7, "Cannot retrieve process data for the requested version"))
			}
		}
	}

	override suspend fun loadPreviousProcessData(context: Context, widgetUUID: String, widgetValue: Any, blacklistedWidgetsUUIDs: List<String>, onSuccess: (() -> Unit)?, onError: ((MyBusinessError) -> Unit)?) {
		withContext(Dispatchers.IO) {
			if (!isAlive(this@ProcessStackImpl)) {
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(5, "The ProcessStack is no longer alive")
					)
				}
				return@withContext
			}
			// Caller exclusions are copied into a new list so the signature UUIDs added below do
			// not change the caller's list.
			val blacklistedUUIDs = ArrayList<String>()
			blacklistedWidgetsUUIDs?.let { blacklistedUUIDs.addAll(it) }

			// signature widgets are never overwritten with previous data
			val signatureUUIDs = processForm.blocks.flatMap { it.fields }.filterIsInstance<SignatureItem>().map { it.uuid }
			blacklistedUUIDs.addAll(signatureUUIDs)
			// The first lambda handles failure by casting to MyBusinessError; the second receives
			// the data, and onSuccess fires even when the data is not a JSONObject.
			ProcessManager.loadPreviousProcessData(processUUID, widgetUUID, widgetValue, blacklistedUUIDs, { onError?.invoke(it as MyBusinessError) }, { _, data ->
				// the previous data replaces the form's, so fields it lacks keep no stale values
				if (data is JSONObject) {
					processForm.resetData()
					processForm.fillData(data)
				}
				onSuccess?.invoke()
			})
		}
	}

	override suspend fun markAsRead(context: Context) {
		if (!isAlive(this)) return
		// A failure to mark as read is only logged; markSeen still runs afterwards.
		ProcessManager.markProcessesAsRead(listOf(process), context) { Logger.w(Pair.create("ProcessStackImpl", "markAsRead"), "MY_BUSINESS_PROCESS", "mark as read failed = $it") }
		ProcessManager.markSeen(context, process)
	}

	// The not-allowed-recipients notice of the process counts as seen from now on.
	override suspend fun markRecipientSeenAsRead(context: Context) {
		if (!isAlive(this)) return
		ProcessManager.markSeen(context, process)
	}

	/**
	 * Runs on IO and returns the manager's result, or code 5 when the stack is not alive.
	 */
	override suspend fun saveOptions(context: Context, options: STWProcessOptions): ApiResult<Any?> {
		return withContext(Dispatchers.IO) {
			if (!isAlive(this@ProcessStackImpl)) {
				return@withContext ApiResult.Error(
					MyBusinessError(
						5, "The ProcessStack is no longer alive", null
					)
				)
			}
			return@withContext ProcessManager.saveProcessOptions(context, processUUID, options)
		}
	}

	override suspend fun stopRepeat(context: Context) = if (isAlive(this)) {
		val processUUID = processUUID
		// Cancels the repeat of this process by its UUID; returns an error with code 5 when not
		// alive.
		ProcessManager.cancelRepeatProcess(context, processUUID)
	} else {
		ApiResult.Error(
			MyBusinessError(5, "The ProcessStack is no longer alive")
		)
	}

	/**
	 * Follows complete's pattern, but validates only up to the current step and applies stricter
	 * recipient rules before handing off to the manager.
	 */
	override suspend fun submit(context: Context, processName: String?, recipientList: List<RecipientModel>?, onSuccess: (() -> Unit)?, onError: ((MyBusinessError) -> Unit)?) {
		withContext(Dispatchers.IO) {
			if (!isAlive(this@ProcessStackImpl)) {
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(5, "The ProcessStack is no longer alive")
					)
				}
				return@withContext
			}

			if (!isActionAllowed(StepAction.Submit, processForm.isAutoRoutingEnabled, processForm.currentStep)) {
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(5, "The Submit Operation is not authorized at this step", null)
					)
				}
				return@withContext
			}
			val label = if (processName != null) processName else if (process.label != null) process.label!! else processForm.label
			// Partial validation: fullValidation is false unless validateForm forces it for auto
			// routing.
			val validationResult = validateForm(label, false)
			if (validationResult == null || !validationResult.isValid()) {
				STWLoggerHelper.LOGGER.w(Pair.create("ProcessStackImpl", "submit"), "MY_BUSINESS", "Process validation failed!")
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(5, "Process form is invalid")
					)
				}
				return@withContext
			}
			val values = validationResult.values
			if (values == null) {
				STWLoggerHelper.LOGGER.w(Pair.create("ProcessStackImpl", "submit"), "MY_BUSINESS", "Process values is null!")
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(5, "values is null")
					)
				}
				return@withContext
			}
			val isAutoRouting = processForm.isAutoRoutingEnabled
			val currentStep = processForm.currentStep

			// A null set marks the recipients as rejected; each rule below may set it to null, and
			// the check after them reports code 1.
			var recipients: MutableSet<RecipientModel>? = HashSet()
			if (recipientList != null) {
				recipients!!.addAll(recipientList)
			}
			if (isAutoRouting) {
				// With auto routing but no current step, the caller's set passes unchanged, even
				// when it is empty.
				if (currentStep != null) {
					val submitRecipients = currentStep.submitRecipients
					val manualRouting = currentStep.manualRouting
					if (submitRecipients.isNullOrEmpty()) {
						// Without step submit recipients, a non-empty custom list must contain
						// every caller recipient; otherwise the caller's set is kept as given.
						if (manualRouting != null && manualRouting.listType == "custom" && manualRouting.recipients.isNotEmpty() && !manualRouting.recipients.containsAll(recipients!!)) {
							STWLoggerHelper.LOGGER.w(Pair.create("StackHelper", "validateSubmitRecipients"), "MY_BUSINESS", "Invalid recipients!")
							recipients = null
						}
					} else {
						// A missing routing setting or an empty custom list discards the caller's
						// choice, leaving only the step's submit recipients.
						if (manualRouting == null || (manualRouting.listType == "custom" && manualRouting.recipients.isEmpty())) {
							recipients!!.clear()
						} else if (manualRouting.listType == "custom") {
							// check if the custom recipients respect the restrictions imposed by auto_routng
							val customRecipients: MutableList<RecipientModel> = ArrayList(recipients!!)
							// Example: submit {S}, custom {M1, M2}, caller {S, M1} leaves {M1},
							// which is allowed, so {S, M1} is sent; caller {X} is rejected.
							customRecipients.removeAll(submitRecipients)
							val allAreAllowedCustom = manualRouting.recipients.containsAll(customRecipients)
							if (!allAreAllowedCustom) {
								STWLoggerHelper.LOGGER.w(Pair.create("StackHelper", "validateSubmitRecipients"), "MY_BUSINESS", "Invalid recipients!")
								recipients = null
							} else {
								recipients!!.addAll(customRecipients)
							}
						}
						if (recipients != null) {
							// Non-custom list types keep the caller's set and add the step's
							// submit recipients.
							recipients.addAll(submitRecipients)
						}
					}
					// Auto routing with a current step still needs at least one recipient once the
					// rules are applied.
					if (recipients != null && recipients.size == 0) {
						STWLoggerHelper.LOGGER.w(Pair.create("StackHelper", "validateSubmitRecipients"), "MY_BUSINESS", "Invalid recipients!")
						recipients = null
					}
				}
			} else {
				// Without auto routing, the caller must name at least one recipient.
				if (recipients!!.size == 0) {
					STWLoggerHelper.LOGGER.w(Pair.create("StackHelper", "validateSubmitRecipients"), "MY_BUSINESS", "Invalid recipients!")
					recipients = null
				}
			}
			if (recipients == null) {
				withContext(Dispatchers.Main) {
					onError?.invoke(
						MyBusinessError(1, "Invalid recipients")
					)
				}
				return@withContext
			}
			ProcessManager.submitProcess(context, processUUID, label, values, RecipientUtils.toRecipientArray(HashSet(recipients)), onSuccess, onError)
		}
	}

	/**
	 * Only process events carrying this stack's UUID pass the filter; subscriptions bound to an
	 * owner follow its lifecycle and are not tracked, while others are kept for release.
	 */
	override fun subscribeFor(eventTypes: Array<String>, owner: LifecycleOwner?, listener: STWEventListener<STWEvent>) {
		if (!isAlive(this)) {
			return
		}
		val filterExpression: Function1<STWEvent, Boolean> = { event: STWEvent ->
			event is MyBusinessProcessEvent && event.processUUID == processUUID
		}
		if (owner != null) {
			SdkProcessManager.subscribeForLifecycle(owner, eventTypes, filterExpression, listener)
		} else {
			val disposable = SdkProcessManager.subscribeFiltered(eventTypes, filterExpression, listener)
			disposables.add(disposable)
		}
	}

	override suspend fun takeTheLead(context: Context) = if (!isAlive(this)) {
		ApiResult.Error(
			MyBusinessError(5, "The ProcessStack is no longer alive")
		)
	} else {
		// Returns the manager's result when alive, otherwise an error with code 5.
		ProcessManager.takeTheLead(context, processUUID)
	}

	/**
	 * Returns null when the stack is not alive. The step index is the step's blockIndex minus 1:
	 * blockIndex 3 gives 2, and no step gives -1. Auto routing forces full validation only below
	 * -1, so blockIndex -1 forces it and blockIndex 0 does not.
	 */
	override suspend fun validateForm(processName: String, fullValidation: Boolean): ValidationResult? {
		return withContext(Dispatchers.IO) {
			if (!isAlive(this@ProcessStackImpl)) return@withContext null
			val currentStep = processForm.currentStep
			val stepBlockIndex = if (currentStep == null) -1 else currentStep.blockIndex - 1
			return@withContext ProcessValidator.validateForm(processForm, processName, fullValidation || processForm.isAutoRoutingEnabled && stepBlockIndex < -1, stepBlockIndex, process.currentVersion)

		}
	}



}
