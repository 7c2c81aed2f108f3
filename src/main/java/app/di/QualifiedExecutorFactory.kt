/*
 * Maps an integer selector to one of four qualified Executor bindings fetched from the component
 * holder and wraps that executor in a CoroutineDispatcherAdapter. The companion holds one shared
 * factory per selector value, so callers can pick one instead of building their own.
 */
package app.di

import app.db.query2.FlowHolder
import app.di2.ComponentFactory
import app.di2.Qualified
import coroutines.CoroutineDispatcherAdapter
import java.util.concurrent.Executor
import qualifiers.ExecutorFirst
import qualifiers.ExecutorFourth
import qualifiers.ExecutorSecond
import qualifiers.ExecutorThird

/** Supplies a coroutine dispatcher backed by the qualified executor that [type] selects. */
class QualifiedExecutorFactory(
    val type: Int
) : ComponentFactory {

    /**
     * Each call asks the holder again and wraps a new adapter around the result. Any type outside
     * 0 to 2 falls through to the ExecutorFourth binding; for example, type 7 resolves the fourth
     * executor.
     */
    override fun create(componentFlowHolder: FlowHolder) = when (type) {
        0 -> CoroutineDispatcherAdapter(componentFlowHolder.get(Qualified(ExecutorFirst::class.java, Executor::class.java)))
        1 -> CoroutineDispatcherAdapter(componentFlowHolder.get(Qualified(ExecutorSecond::class.java, Executor::class.java)))
        2 -> CoroutineDispatcherAdapter(componentFlowHolder.get(Qualified(ExecutorThird::class.java, Executor::class.java)))
        else -> CoroutineDispatcherAdapter(componentFlowHolder.get(Qualified(ExecutorFourth::class.java, Executor::class.java)))
    }

    companion object {
        @JvmField
        val executorFirst = QualifiedExecutorFactory(0)

        @JvmField
        val executorSecond = QualifiedExecutorFactory(1)

        @JvmField
        val executorThird = QualifiedExecutorFactory(2)

        @JvmField
        val executorFourth = QualifiedExecutorFactory(3)
    }
}
