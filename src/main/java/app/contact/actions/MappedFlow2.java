/*
 * Flow wrapper that, when collected, sends each upstream value through a
 * ContactNameMappingCollector built for the ContactNameViewModel owner and a mapping mode. That
 * collector then forwards to the downstream collector.
 */
package app.contact.actions;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class MappedFlow2 implements Flow {
    public final int kind;
    public final Flow upstream;
    public final ContactNameViewModel owner;

    public MappedFlow2(Flow flow, ContactNameViewModel contactNameViewModel, int i) {
        this.kind = i;
        this.upstream = flow;
        this.owner = contactNameViewModel;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // A kind of 0 selects mode 0, and every other kind, such as 1 or 5, selects mode 1.
        switch (this.kind) {
            case 0:
                ContactNameMappingCollector contactNameMappingCollector = new ContactNameMappingCollector(flowCollector, this.owner, 0);
                Object collect = this.upstream.collect(contactNameMappingCollector, continuation);
                // COROUTINE_SUSPENDED from upstream is returned as is so the caller suspends as
                // well; any other return means the upstream finished, and Unit is returned
                // instead.
                return collect != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collect;
            default:
                ContactNameMappingCollector contactNameMappingCollector2 = new ContactNameMappingCollector(flowCollector, this.owner, 1);
                Object collect2 = this.upstream.collect(contactNameMappingCollector2, continuation);
                return collect2 != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : collect2;
        }
    }
}
