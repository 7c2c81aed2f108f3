/*
 * Wraps a source Flow so that each collection runs through a CollectorMapper around the downstream
 * collector. The type chosen at construction only selects the mode number passed to
 * CollectorMapper; the source, the collector and the completion pass through unchanged. Nothing is
 * cached: every collect call builds a new mapper and collects source again. Suspension from
 * source.collect is passed back to the caller.
 */
package app.process3;

import com.dormeren.smartms.common.security.activity.CollectorMapper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class MappedFlow implements Flow {
    /**
     * Selects the CollectorMapper mode in collect: types 0 to 9 map to type plus 6, and any other
     * value maps to 16.
     */
    public final int type;
    public final Flow source;

    /**
     * Takes the source first and the type second, the reverse of the field order.
     */
    public MappedFlow(Flow source, int type) {
        this.type = type;
        this.source = source;
    }

    /**
     * Returns COROUTINE_SUSPENDED when the source's collect suspends, so the caller suspends too;
     * any other result becomes Unit.INSTANCE once collection has finished.
     */
    @Override
    public final Object collect(FlowCollector collector, Continuation completion) {
        switch (this.type) {
            // Example: type 0 wraps the collector as CollectorMapper(collector, 6); each later
            // case adds one, up to type 9 with 15.
            case 0 -> {
                Flow flow = this.source;
                // A new CollectorMapper per call means separate collections of one MappedFlow
                // never share a mapper object.
                CollectorMapper mapper = new CollectorMapper(collector, 6);
                Object colllecMeLikeOneOfYourFrenchGirls = flow.collect(mapper, completion);
                // Comparing with COROUTINE_SUSPENDED keeps the suspension marker intact; replacing
                // it with Unit would tell the caller that collection was over while the source was
                // still running.
                return colllecMeLikeOneOfYourFrenchGirls != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : colllecMeLikeOneOfYourFrenchGirls;
            }
            case 1 -> {
                Flow flow = this.source;
                CollectorMapper mapper = new CollectorMapper(collector, 7);
                Object colllecMeLikeOneOfYourFrenchGirls = flow.collect(mapper, completion);
                return colllecMeLikeOneOfYourFrenchGirls != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : colllecMeLikeOneOfYourFrenchGirls;
            }
            case 2 -> {
                Flow flow = this.source;
                CollectorMapper mapper = new CollectorMapper(collector, 8);
                Object colllecMeLikeOneOfYourFrenchGirls = flow.collect(mapper, completion);
                return colllecMeLikeOneOfYourFrenchGirls != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : colllecMeLikeOneOfYourFrenchGirls;
            }
            case 3 -> {
                Flow flow = this.source;
                CollectorMapper mapper = new CollectorMapper(collector, 9);
                Object colllecMeLikeOneOfYourFrenchGirls = flow.collect(mapper, completion);
                return colllecMeLikeOneOfYourFrenchGirls != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : colllecMeLikeOneOfYourFrenchGirls;
            }
            case 4 -> {
                Flow flow = this.source;
                CollectorMapper mapper = new CollectorMapper(collector, 10);
                Object colllecMeLikeOneOfYourFrenchGirls = flow.collect(mapper, completion);
                return colllecMeLikeOneOfYourFrenchGirls != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : colllecMeLikeOneOfYourFrenchGirls;
            }
            case 5 -> {
                Flow flow = this.source;
                CollectorMapper mapper = new CollectorMapper(collector, 11);
                Object colllecMeLikeOneOfYourFrenchGirls = flow.collect(mapper, completion);
                return colllecMeLikeOneOfYourFrenchGirls != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : colllecMeLikeOneOfYourFrenchGirls;
            }
            case 6 -> {
                Flow flow = this.source;
                CollectorMapper mapper = new CollectorMapper(collector, 12);
                Object colllecMeLikeOneOfYourFrenchGirls = flow.collect(mapper, completion);
                return colllecMeLikeOneOfYourFrenchGirls != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : colllecMeLikeOneOfYourFrenchGirls;
            }
            case 7 -> {
                Flow flow = this.source;
                CollectorMapper mapper = new CollectorMapper(collector, 13);
                Object colllecMeLikeOneOfYourFrenchGirls = flow.collect(mapper, completion);
                return colllecMeLikeOneOfYourFrenchGirls != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : colllecMeLikeOneOfYourFrenchGirls;
            }
            case 8 -> {
                Flow flow = this.source;
                CollectorMapper mapper = new CollectorMapper(collector, 14);
                Object colllecMeLikeOneOfYourFrenchGirls = flow.collect(mapper, completion);
                return colllecMeLikeOneOfYourFrenchGirls != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : colllecMeLikeOneOfYourFrenchGirls;
            }
            case 9 -> {
                Flow flow = this.source;
                CollectorMapper mapper = new CollectorMapper(collector, 15);
                Object colllecMeLikeOneOfYourFrenchGirls = flow.collect(mapper, completion);
                return colllecMeLikeOneOfYourFrenchGirls != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : colllecMeLikeOneOfYourFrenchGirls;
            }
            // The default also covers type 10, whose mode 16 equals type plus 6, and every
            // negative or larger type. Example: type 42 or -1 collects with
            // CollectorMapper(collector, 16).
            default -> {
                Flow flow = this.source;
                CollectorMapper mapper = new CollectorMapper(collector, 16);
                Object colllecMeLikeOneOfYourFrenchGirls = flow.collect(mapper, completion);
                return colllecMeLikeOneOfYourFrenchGirls != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : colllecMeLikeOneOfYourFrenchGirls;
            }
        }
    }
}
