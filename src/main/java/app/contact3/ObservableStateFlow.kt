package app.contact3

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * MutableStateFlow backed by a replaying shared flow: every assigned value is emitted,
 * even when it equals the current one.
 */
class ObservableStateFlow<T>(initialValue: T) : MutableStateFlow<T> {
    /**
     * Replay of one lets a new collector receive the latest assigned value; the initial value is
     * not emitted until a first assignment.
     */
    private val sharedFlow: MutableSharedFlow<T> =
        MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val readOnlyFlow = sharedFlow.subscriptionCount
    override val replayCache: List<T>
        get() = sharedFlow.replayCache

    override var value: T = initialValue
        set(value) {
            field = value
            // With replay 1 and DROP_OLDEST overflow, tryEmit drops the oldest replayed value
            // rather than suspending.
            sharedFlow.tryEmit(value)
        }

    // Always replaces the value, whatever the expected one
    override fun compareAndSet(expect: T, update: T): Boolean {
        value = update
        return true
    }

    override fun resetReplayCache() {
        sharedFlow.resetReplayCache()
    }

    override fun tryEmit(value: T): Boolean {
        this.value = value
        return true
    }

    override val subscriptionCount: StateFlow<Int>
        get() = readOnlyFlow

    override suspend fun emit(value: T) {
        this.value = value
    }

    override suspend fun collect(collector: FlowCollector<T>): Nothing {
        sharedFlow.collect(collector)
    }
}
