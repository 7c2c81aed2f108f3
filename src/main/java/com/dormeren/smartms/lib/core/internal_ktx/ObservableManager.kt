/*
 * Extends the event bus with two suspending request helpers and three subscription helpers. A
 * request is sent only while NetworkManager reports a connection: it gets a request id, a Timer
 * whose task removes it from the SIP queue and fails it after the timeout, and a callback that
 * cancels that timer. Callback and task race to complete one CompletableDeferred, and only the
 * first completion counts. Subscriptions delegate to the inherited name-based EventBus methods.
 */
package com.dormeren.smartms.lib.core.internal_ktx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import device2.NetworkManager
import app.sip.SipManager
import app.api.EventBus
import app.api.LifecycleAwareListener
import app.sip.RequestContext
import app.sip.request.BaseRequest
import account.response.ResponseResolver
import kotlinx.coroutines.CompletableDeferred
import kotlin.jvm.internal.Ref
import java.util.Timer
import java.util.UUID

/**
 * The event bus of a manager (subscribe and dispatch come from app.api.EventBus), plus its SIP
 * request helpers.
 */
open class ObservableManager : EventBus() {

    /**
     * Returns the reply string as Success, an Error with code -1 on timeout or -2 when offline, or
     * whatever StringResultCallback builds from a SIP error or failure; timeout is in
     * milliseconds, as java.util.Timer takes it.
     */
    suspend fun request(timeout: Long, message: BaseRequest): ApiResult<String> {
        return if (NetworkManager.isConnected()) {
            val deferred = CompletableDeferred<ApiResult<String>>()
            // Mutable holder shared with the timeout task, which reads the id from it to remove
            // the request; the id is settled before the task is scheduled.
            val ref = Ref.ObjectRef<String>()
            ref.element = UUID.randomUUID().toString()
            // Keep the caller's request id if it has one, otherwise assign the generated one
            if (message.uuid.isNullOrEmpty()) {
                message.uuid = ref.element
            } else {
                ref.element = message.uuid!!
            }
            val timer = Timer()
            // First run comes after timeout ms, and the task cancels itself on that run, so the 10
            // ms period never repeats it; with timeout 5000 it fires once at about 5 s unless a
            // callback cancels the timer first.
            timer.schedule(RefTimeoutTask(ref, deferred), timeout, 10)
            val callback = StringResultCallback(timer, deferred)
            val handle = ResponseResolver(5)

            SipManager.getInstance().addRequest(
                RequestContext(message, callback, handle)
            )
            // Suspends until the callback or the timeout task completes the deferred; a second
            // completion attempt is ignored.
            deferred.await()
        } else {
            // Offline calls fail at once with code -2, without queueing the request or starting a
            // timer.
            ApiResult.Error(Error(-2, "Network not available", null))
        }
    }

    /**
     * Same flow as request, but a reply string is mapped by transform and a SIP error or failure
     * yields fallback; a timeout and being offline still return Error codes -1 and -2, never the
     * fallback.
     */
    suspend fun <T> requestWithFallback(
        timeout: Long, message: BaseRequest,
        transform: (String) -> ApiResult<T>,
        fallback: () -> ApiResult<T>
    ): ApiResult<T> {
        return if (NetworkManager.isConnected()) {
            val deferred = CompletableDeferred<ApiResult<T>>()
            val ref = Ref.ObjectRef<String>()
            ref.element = UUID.randomUUID().toString()
            // Keep the caller's request id if it has one, otherwise assign the generated one
            if (message.uuid.isNullOrEmpty()) {
                message.uuid = ref.element
            } else {
                ref.element = message.uuid!!
            }
            val timer = Timer()
            timer.schedule(TimeoutTask(ref, deferred), timeout, 10)
            val callback = HandlerResultCallback(timer, transform, deferred, fallback)
            val handle = ResponseResolver(5)

            SipManager.getInstance().addRequest(
                RequestContext(message, callback, handle)
            )
            deferred.await()
        } else {
            ApiResult.Error(Error(-2, "Network not available", null))
        }
    }

    fun subscribeForLifecycle(
        owner: LifecycleOwner,
        eventTypes: Array<String>,
        filter: (STWEvent) -> Boolean,
        listener: STWEventListener<STWEvent>
    ): Disposable {
        // Events must match one of the names and also pass filter before the wrapped listener sees
        // them.
        val disposable = subscribeFiltered(eventTypes, filter, LifecycleAwareListener(owner, listener, 0))
        // Ties disposal to the owner, so the subscription ends on ON_DESTROY without the caller
        // disposing it; the returned Disposable still allows ending it earlier.
        owner.lifecycle.addObserver(
            object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    disposable.dispose()
                }
            })
        return disposable
    }

    fun subscribeFor(
        eventTypes: Array<String>,
        listener: STWEventListener<STWEvent>
    ): Disposable {
        // No lifecycle binding here, so the caller must dispose the result to stop delivery.
        return subscribeToNames(eventTypes, listener)
    }


    fun subscribeFiltered(
        eventTypes: Array<String>,
        filter: (STWEvent) -> Boolean,
        listener: STWEventListener<STWEvent>
    ): Disposable {
        // Like subscribeFor, with filter as an extra check on each event whose name matches.
        return subscribeToNamesFiltered(eventTypes, filter, listener)
    }

}
