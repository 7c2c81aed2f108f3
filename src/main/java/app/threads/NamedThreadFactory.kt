/*
 * Builds threads in one of two modes picked by type: with 1, each thread is named the prefix plus
 * a counter from 1, such as worker-1 then worker-2; any other type uses the default factory and
 * names every thread just the prefix.
 */
package app.threads

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(val namePrefix: String, type: Int) : ThreadFactory {
    /**
     * This holds an AtomicInteger for type 1 and the default ThreadFactory otherwise; newThread
     * casts it by the same type test.
     */
    val delegate: Any
    val type: Int
    override fun newThread(runnable: Runnable): Thread {
        return when (type) {
            1 -> Thread(Runnable { runnable.run() },
                namePrefix + "-" + (delegate as AtomicInteger).getAndIncrement())
            else -> {
                (delegate as ThreadFactory).newThread(Runnable { runnable.run() })
                    .also { it.name = namePrefix }
            }
        }
    }

    init {
        this.type = type
        delegate = when (type) {
            1 -> {
                AtomicInteger(1)
            }
            else -> {
                Executors.defaultThreadFactory()
            }
        }
    }
}
