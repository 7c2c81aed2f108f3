/*
 * Wraps an upstream Flow so that collecting it passes every emission through a mapping collector
 * chosen by variant. collect wraps the downstream collector in either a MappingCollector or a
 * CollectorMapper. It then collects upstream through that wrapper and hands back either the
 * suspension marker or Unit. Nothing is buffered here; the variant only decides the wrapper type
 * and the mode number the wrapper receives.
 */
package app.messaging2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;
import com.dormeren.smartms.common.security.activity.CollectorMapper;

public final class IndexedFlow implements Flow {

    /**
     * Selects the wrapper. Values 0 to 25 use MappingCollector and 26 to 28 use CollectorMapper.
     * Any other value, including negatives and 29 or above, takes the default branch.
     */
    public final int variant;
    /**
     * Collected afresh on each collect call, so every downstream collector starts its own upstream
     * collection.
     */
    public final Flow upstream;

    /**
     * No check is made on variant; any int is accepted and only interpreted when collect runs.
     */
    public IndexedFlow(final Flow upstream, final int variant) {
        this.variant = variant;
        this.upstream = upstream;
    }

    // Each variant wraps the collector with its own mapping mode before collecting upstream.
    @Override
    public final Object collect(final FlowCollector collector, final Continuation continuation) {
        // The mode handed to the wrapper equals the variant only for 0 to 7. From variant 8 on it
        // differs: variant 8 passes 9, and variant 21 passes 23. The CollectorMapper variants 26
        // to 28 pass 2 to 4.
        switch (variant) {
            case 0:
                final Object result0 = upstream.collect(new MappingCollector(collector, 0), continuation);
                // If upstream suspended, the COROUTINE_SUSPENDED marker is returned so the caller
                // suspends as well. Any other return is replaced by Unit, the normal result of
                // Flow.collect.
                return result0 == CoroutineSingletons.COROUTINE_SUSPENDED ? result0 : Unit.INSTANCE;
            case 1:
                final Object result1 = upstream.collect(new MappingCollector(collector, 1), continuation);
                return result1 == CoroutineSingletons.COROUTINE_SUSPENDED ? result1 : Unit.INSTANCE;
            case 2:
                final Object result2 = upstream.collect(new MappingCollector(collector, 2), continuation);
                return result2 == CoroutineSingletons.COROUTINE_SUSPENDED ? result2 : Unit.INSTANCE;
            case 3:
                final Object result3 = upstream.collect(new MappingCollector(collector, 3), continuation);
                return result3 == CoroutineSingletons.COROUTINE_SUSPENDED ? result3 : Unit.INSTANCE;
            case 4:
                final Object result4 = upstream.collect(new MappingCollector(collector, 4), continuation);
                return result4 == CoroutineSingletons.COROUTINE_SUSPENDED ? result4 : Unit.INSTANCE;
            case 5:
                final Object result5 = upstream.collect(new MappingCollector(collector, 5), continuation);
                return result5 == CoroutineSingletons.COROUTINE_SUSPENDED ? result5 : Unit.INSTANCE;
            case 6:
                final Object result6 = upstream.collect(new MappingCollector(collector, 6), continuation);
                return result6 == CoroutineSingletons.COROUTINE_SUSPENDED ? result6 : Unit.INSTANCE;
            case 7:
                final Object result7 = upstream.collect(new MappingCollector(collector, 7), continuation);
                return result7 == CoroutineSingletons.COROUTINE_SUSPENDED ? result7 : Unit.INSTANCE;
            case 8:
                // Same pattern as above, but mode 9 is sent for variant 8; later cases keep an
                // offset of one until variant 20.
                final Object result8 = upstream.collect(new MappingCollector(collector, 9), continuation);
                return result8 == CoroutineSingletons.COROUTINE_SUSPENDED ? result8 : Unit.INSTANCE;
            case 9:
                final Object result9 = upstream.collect(new MappingCollector(collector, 10), continuation);
                return result9 == CoroutineSingletons.COROUTINE_SUSPENDED ? result9 : Unit.INSTANCE;
            case 10:
                final Object result10 = upstream.collect(new MappingCollector(collector, 11), continuation);
                return result10 == CoroutineSingletons.COROUTINE_SUSPENDED ? result10 : Unit.INSTANCE;
            case 11:
                final Object result11 = upstream.collect(new MappingCollector(collector, 12), continuation);
                return result11 == CoroutineSingletons.COROUTINE_SUSPENDED ? result11 : Unit.INSTANCE;
            case 12:
                final Object result12 = upstream.collect(new MappingCollector(collector, 13), continuation);
                return result12 == CoroutineSingletons.COROUTINE_SUSPENDED ? result12 : Unit.INSTANCE;
            case 13:
                final Object result13 = upstream.collect(new MappingCollector(collector, 14), continuation);
                return result13 == CoroutineSingletons.COROUTINE_SUSPENDED ? result13 : Unit.INSTANCE;
            case 14:
                final Object result14 = upstream.collect(new MappingCollector(collector, 15), continuation);
                return result14 == CoroutineSingletons.COROUTINE_SUSPENDED ? result14 : Unit.INSTANCE;
            case 15:
                final Object result15 = upstream.collect(new MappingCollector(collector, 16), continuation);
                return result15 == CoroutineSingletons.COROUTINE_SUSPENDED ? result15 : Unit.INSTANCE;
            case 16:
                final Object result16 = upstream.collect(new MappingCollector(collector, 17), continuation);
                return result16 == CoroutineSingletons.COROUTINE_SUSPENDED ? result16 : Unit.INSTANCE;
            case 17:
                final Object result17 = upstream.collect(new MappingCollector(collector, 18), continuation);
                return result17 == CoroutineSingletons.COROUTINE_SUSPENDED ? result17 : Unit.INSTANCE;
            case 18:
                final Object result18 = upstream.collect(new MappingCollector(collector, 19), continuation);
                return result18 == CoroutineSingletons.COROUTINE_SUSPENDED ? result18 : Unit.INSTANCE;
            case 19:
                final Object result19 = upstream.collect(new MappingCollector(collector, 20), continuation);
                return result19 == CoroutineSingletons.COROUTINE_SUSPENDED ? result19 : Unit.INSTANCE;
            case 20:
                final Object result20 = upstream.collect(new MappingCollector(collector, 21), continuation);
                return result20 == CoroutineSingletons.COROUTINE_SUSPENDED ? result20 : Unit.INSTANCE;
            case 21:
                // The offset grows here: variant 21 sends 23, and variants 22 to 25 send 24 to 27.
                final Object result21 = upstream.collect(new MappingCollector(collector, 23), continuation);
                return result21 == CoroutineSingletons.COROUTINE_SUSPENDED ? result21 : Unit.INSTANCE;
            case 22:
                final Object result22 = upstream.collect(new MappingCollector(collector, 24), continuation);
                return result22 == CoroutineSingletons.COROUTINE_SUSPENDED ? result22 : Unit.INSTANCE;
            case 23:
                final Object result23 = upstream.collect(new MappingCollector(collector, 25), continuation);
                return result23 == CoroutineSingletons.COROUTINE_SUSPENDED ? result23 : Unit.INSTANCE;
            case 24:
                final Object result24 = upstream.collect(new MappingCollector(collector, 26), continuation);
                return result24 == CoroutineSingletons.COROUTINE_SUSPENDED ? result24 : Unit.INSTANCE;
            case 25:
                final Object result25 = upstream.collect(new MappingCollector(collector, 27), continuation);
                return result25 == CoroutineSingletons.COROUTINE_SUSPENDED ? result25 : Unit.INSTANCE;
            case 26:
                // From here a different wrapper type, CollectorMapper, takes the downstream
                // collector, with mode numbers starting again at 2.
                final Object result26 = upstream.collect(new CollectorMapper(collector, 2), continuation);
                return result26 == CoroutineSingletons.COROUTINE_SUSPENDED ? result26 : Unit.INSTANCE;
            case 27:
                final Object result27 = upstream.collect(new CollectorMapper(collector, 3), continuation);
                return result27 == CoroutineSingletons.COROUTINE_SUSPENDED ? result27 : Unit.INSTANCE;
            case 28:
                final Object result28 = upstream.collect(new CollectorMapper(collector, 4), continuation);
                return result28 == CoroutineSingletons.COROUTINE_SUSPENDED ? result28 : Unit.INSTANCE;
            default:
                // Covers variant 29 and every value outside 0 to 28, all sent to CollectorMapper
                // mode 5. An unexpected variant therefore still collects instead of throwing.
                final Object result29 = upstream.collect(new CollectorMapper(collector, 5), continuation);
                return result29 == CoroutineSingletons.COROUTINE_SUSPENDED ? result29 : Unit.INSTANCE;
        }
    }
}
