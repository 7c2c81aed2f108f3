package app.probe3;

import app.messaging2.MappingCollector;
import bm.d_2;
import dm.c_2;

/**
 * Continuation state for MappingCollector.emit.
 */
public final class ProbeEmitSuspend extends c_2 {
    public Object result;
    public int label;
    public final MappingCollector owner;

    public ProbeEmitSuspend(MappingCollector owner, d_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit flags a resumption; null value is passed because the resumed call continues
        // from saved state.
        this.label |= 0x80000000;
        return this.owner.emit(null, this);
    }
}
