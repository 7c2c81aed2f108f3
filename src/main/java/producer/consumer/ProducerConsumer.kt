/*
 * Consumer that starts a producer from its constructor and keeps what it delivers through
 * BaseConsumer's result handling. The constructor reports start to the scheduler and then
 * subscribes. onNewResult feeds notifyResult, which reports success for accepted final results.
 * close reports cancellation when no result has finished, and mode decides whether results are
 * cloned and closed.
 */
package producer.consumer

import buffer.source.BufferedSource2
import com.facebook.imagepipeline.producers.A_2
import com.facebook.imagepipeline.producers.O_2
import com.facebook.imagepipeline.producers.U_2
import com.facebook.imagepipeline.producers.V_2
import com.facebook.imagepipeline.producers.Z_2
import com.facebook.imagepipeline.producers.d_2
import producer.base.BaseConsumer
import producer.scheduling.Scheduler
import tracing.Tracer

// In mode 0 results are references that get cloned when handed out and released when discarded.
class ProducerConsumer(
        producer: U_2,
        @JvmField val context: Z_2,
        scheduler: A_2,
        @JvmField val mode: Int
) : BaseConsumer() {

    @JvmField
    val scheduler: Scheduler = scheduler

    /**
     * onStart is sent before producer.a subscribes this consumer, so the start notice comes before
     * any result that subscription delivers.
     */
    init {
        Tracer.check()
        extras = context.f

        Tracer.check()
        scheduler.onStart(context)
        Tracer.check()
        producer.a(O_2(this, 1), context)

    }

    override fun getResult(): Any? =
        when (mode) {
            0 ->
                BufferedSource2.cloneOrNull(super.getResult() as BufferedSource2?)
            else ->
                super.getResult()
        }

    override fun close(): Boolean {
        if (!super.close()) {
            return false
        }
        // Cancellation is reported only when a close interrupts an unfinished run; a repeated
        // close returns false above and reports nothing.
        if (!isFinished()) {
            scheduler.onCancellation(context)
            context.e()
        }
        return true
    }

    fun onNewResult(newResult: Any?, status: Int, producerContext: V_2) {
        when (mode) {
            0 ->
            notifyResult(BufferedSource2.cloneOrNull(newResult as BufferedSource2?), status, producerContext)
            else ->
            notifyResult(newResult, status, producerContext)
        }
    }

    fun notifyResult(newResult: Any?, status: Int, producerContext: V_2) {
        val isNotIntermediate: Boolean = com.facebook.imagepipeline.producers.c_2.a(status)
        // The flag from c_2.a(status) is used twice: setResult gets it, and onSuccess fires only
        // when setResult accepts the value and that flag is true.
        if (setResult(newResult, isNotIntermediate, (producerContext as d_2).f) && isNotIntermediate) {
            scheduler.onSuccess(context)
        }
    }

    override fun closeResult(result: Any?) {
        when (mode) {
            0 ->
                BufferedSource2.closeSafely(result as BufferedSource2?)
        }
    }
}
