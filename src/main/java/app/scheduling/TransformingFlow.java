/*
 * A Flow that wraps another flow. Collecting it collects the owner flow through a FlowEmitter
 * built from the downstream collector, the SchedulingApiImpl and a mode. The kind chosen at
 * construction sets that mode: 0 gives 0, and any other value gives 1.
 */
package app.scheduling;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.Continuation;

public final class TransformingFlow implements Flow {
    public final int kind;
    public final Flow owner;
    public final SchedulingApiImpl this$0;

    public TransformingFlow(Flow flow, SchedulingApiImpl schedulingApiImpl, int i) {
        this.kind = i;
        this.owner = flow;
        this.this$0 = schedulingApiImpl;
    }

    @Override // kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        switch (this.kind) {
            case 0:
                Object objCollect = this.owner.collect(new FlowEmitter(flowCollector, this.this$0, 0), continuation);
                // COROUTINE_SUSPENDED is passed back unchanged so the caller suspends; any other
                // return value from the owner is reported as Unit.
                return objCollect == CoroutineSingletons.COROUTINE_SUSPENDED ? objCollect : Unit.INSTANCE;
            default:
                Object objCollect2 = this.owner.collect(new FlowEmitter(flowCollector, this.this$0, 1), continuation);
                return objCollect2 == CoroutineSingletons.COROUTINE_SUSPENDED ? objCollect2 : Unit.INSTANCE;
        }
    }
}
