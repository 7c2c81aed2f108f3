/*
 * A Flow that decorates its upstream: each collect wraps the downstream collector in a
 * VoipChannelFlowCollector carrying the two flags, then collects the upstream into it. Index 0
 * selects mode 0 and any other index mode 1.
 */
package app.voip;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SwitchingFlowCollector implements Flow {
    public final int index;
    public final boolean leftInclusive;
    public final boolean rightInclusive;
    public final Flow upstream;

    public SwitchingFlowCollector(Flow flow, boolean leftInclusive, boolean rightInclusive, int index) {
        this.index = index;
        this.upstream = flow;
        this.leftInclusive = leftInclusive;
        this.rightInclusive = rightInclusive;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        VoipChannelFlowCollector collector;
        Object collect;
        // Both branches differ only in the mode number, e.g. index 2 behaves like index 1.
        switch (index) {
            case 0:
                collector = new VoipChannelFlowCollector(flowCollector, leftInclusive, rightInclusive, 0);
                collect = upstream.collect(collector, continuation);
                break;
            default:
                collector = new VoipChannelFlowCollector(flowCollector, leftInclusive, rightInclusive, 1);
                collect = upstream.collect(collector, continuation);
                break;
        }
        // A suspended upstream passes COROUTINE_SUSPENDED through so the caller suspends too; any
        // finished result becomes Unit.INSTANCE.
        return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
    }
}
