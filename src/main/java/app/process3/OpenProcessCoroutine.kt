/*
 * Opens the process for a ProcessFormModelView and reports the outcome through onOpened or
 * onError. If a loaded process and stack may be reused, it does so; otherwise version picks the
 * path: 26 creates a process from templateUUID, and 27 loads an existing one by processUUID. Both
 * paths then open the process into a stack, cache that stack in ConfigCache.SUSPEND_CONFIGS, copy
 * its display mode into editMode, clear initialized and start the auto-save timer. Each failure
 * logs a warning, calls onError and returns.
 */
package app.process3

import android.content.Context
import android.util.Pair

import androidx.lifecycle.viewModelScope

import cache.ConfigCache
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Callbacks are always switched to Dispatchers.Main before they run, while the rest of the body
 * runs on the caller's dispatcher.
 */
suspend fun ProcessFormModelView.openProcessCoroutine(
    reuseLoaded: Boolean,
    context: Context,
    onOpened: (Boolean) -> Unit,
    onError: () -> Unit
) {


        // Reuse needs reuseLoaded and both fields already set. With any version other than 26 or
        // 27 and no reuse, no branch runs and neither callback is called.
        if (processStack != null && process != null && reuseLoaded) {
            withContext(Dispatchers.Main) {
                onOpened(true)
            }
            return
        } else if (version == 26) {
            // Create a new process from its template
            val result = STWProcessApi.createNewProcess(
                context,
                templateUUID
            )
            if (result !is ApiResult.Success) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create(
                        "ProcessFormModelView",
                        "openProcess"
                    ),
                    "MY_BUSINESS",
                    "cannot load template json"
                )
                withContext(Dispatchers.Main) {
                    onError()
                }
                return

            }
            // A Success can still carry null data, so the data is checked on its own.
            val newProcess = result.data
            if (newProcess == null) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create(
                        "ProcessFormModelView",
                        "openProcess"
                    ),
                    "MY_BUSINESS",
                    "process is null"
                )
                withContext(Dispatchers.Main) {
                    onError()
                }
                return

            }
            // These fields are set before openProcess is called, so they keep the new process even
            // when the open below fails.
            process = newProcess
            processUUID = newProcess.processUUID
            mutableProcessName.postValue(newProcess.label)
            val r = STWProcessApi.openProcess(context, newProcess)
            if (r !is ApiResult.Success) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create(
                        "ProcessFormModelView",
                        "openProcess"
                    ),
                    "MY_BUSINESS",
                    "cannot load template json"
                )
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }
            val newStack = r.data
            if (newStack == null) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create(
                        "ProcessFormModelView",
                        "openProcess"
                    ),
                    "MY_BUSINESS",
                    "process stack is null"
                )
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }
            // The cache key is the stack's own processUUID, not the processUUID field.
            ConfigCache.SUSPEND_CONFIGS[newStack.processUUID] = newStack
            editMode = newStack.displayMode
            initialized = false
            startAutoSaveTimer(context)
            withContext(Dispatchers.Main) {
                onOpened(true)
            }
        } else if (version == 27) {
            // Open an existing process by its UUID
            val process = STWProcessApi.getProcessByUUID(
                context,
                processUUID
            )
            if (process == null) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create(
                        "ProcessFormModelView",
                        "openProcess"
                    ),
                    "MY_BUSINESS",
                    "cannot load process"
                )
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }
            // this is needed because the local val process shadows the property.
            this.process = process
           // This path copies templateUUID from the loaded process, while path 26 copies
           // processUUID from the new one.
           templateUUID = process.templateUUID
           mutableProcessName.postValue(process.label)
            val r = STWProcessApi.openProcess(context, process)
            if (r !is ApiResult.Success) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create(
                        "ProcessFormModelView",
                        "openProcess"
                    ),
                    "MY_BUSINESS",
                    "cannot load process"
                )
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }
            val newStack = r.data
            if (newStack == null) {
                STWLoggerHelper.LOGGER.w(
                    Pair.create(
                        "ProcessFormModelView",
                        "openProcess"
                    ),
                    "MY_BUSINESS",
                    "process stack is null"
                )
                withContext(Dispatchers.Main) {
                    onError()
                }
                return
            }
            ConfigCache.SUSPEND_CONFIGS[newStack.processUUID] = newStack
            editMode = newStack.displayMode
            // Only the version 27 path clears the history version and loads the history.
            mutableHistoryVersion.postValue(null)
            initialized = false
            startAutoSaveTimer(context)
            // The history load runs as a separate job in viewModelScope, so onOpened below does
            // not wait for it.
            viewModelScope.launch(Dispatchers.IO) {
                loadProcessHistory(context)
            }
            withContext(Dispatchers.Main) {
                onOpened(true)
            }
        }
    }
