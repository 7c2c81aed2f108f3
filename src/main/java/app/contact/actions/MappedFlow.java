/*
 * Flow wrapper that, when collected, sends each upstream value through a MessageMappingCollector
 * built for the ContactCallViewModel owner and a mapping mode. That collector then forwards to the
 * downstream collector.
 */
package app.contact.actions;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class MappedFlow implements Flow {
    public final int kind;
    public final Flow upstream;
    public final ContactCallViewModel owner;

    public MappedFlow(Flow flow, ContactCallViewModel contactCallViewModel, int i) {
        this.kind = i;
        this.upstream = flow;
        this.owner = contactCallViewModel;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // A kind of 0 selects mode 0, and every other kind, such as 1 or 5, selects mode 1.
        switch (this.kind) {
            case 0:
                MessageMappingCollector messageMappingCollector = new MessageMappingCollector(flowCollector, this.owner, 0);
                Object collect = this.upstream.collect(messageMappingCollector, continuation);
                // Upstream collect returns COROUTINE_SUSPENDED when it suspends, and that value
                // must be passed back unchanged so the caller suspends too; any other return means
                // collection finished, which is reported as Unit.
                return collect != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collect;
            default:
                MessageMappingCollector messageMappingCollector2 = new MessageMappingCollector(flowCollector, this.owner, 1);
                Object collect2 = this.upstream.collect(messageMappingCollector2, continuation);
                return collect2 != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collect2;
        }
    }
}
