/*
 * Wraps an upstream Flow so that each collection passes through a ContactMappingCollector built
 * from the caller's collector, the stored Context and a code picked from index. collect chooses
 * that code as index plus one for indices 0 through 20, and 22 for every other index. It then
 * collects the upstream into that wrapper. Each collect call builds a new wrapper instance, and
 * the call returns the coroutine suspension marker when the upstream suspends, or Unit otherwise.
 */
package app.contact.mapping;

import android.content.Context;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class IndexedContextFlow implements Flow {
    /**
     * Passed to every wrapper this flow creates; the same Context serves all collections of this
     * instance.
     */
    public final Context context;
    /**
     * Upstream flow. It is collected once per call to collect and never by the constructor.
     */
    public final Flow flow;
    /**
     * Selects the code given to the wrapper. It is fixed at construction, so every collection of
     * this instance uses the same code.
     */
    public final int index;

    /**
     * The third argument, named collector, is an int stored as index. For example, new
     * IndexedContextFlow(src, ctx, 4) gives its wrappers the code 5.
     */
    public IndexedContextFlow(Flow input, Context context2, int collector) {
        this.index = collector;
        this.flow = input;
        this.context = context2;
    }

    /**
     * Completes when the upstream does. Nothing here catches, so an exception from the upstream or
     * the wrapper leaves collect as thrown.
     */
    @Override
    public final Object collect(FlowCollector collector, Continuation cont) {
        // Holds either the suspension marker or whatever the upstream collect returned when it
        // finished without suspending.
        Object collectResult;
        // Each case label differs from the wrapper code by one: index 0 yields code 1 and index 20
        // yields code 21.
        switch (this.index) {
            case 0:
                ContactMappingCollector mappingCollector = new ContactMappingCollector(collector, this.context, 1);
                collectResult = this.flow.collect(mappingCollector, cont);
                // A non-suspended result is replaced by Unit, so the caller never sees the
                // upstream's own return value.
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                // COROUTINE_SUSPENDED goes back unchanged so the caller suspends too; the later
                // result arrives through cont.
                return collectResult;
            // Index 1 gives code 2. Each branch below repeats the same build, collect and
            // map-to-Unit steps.
            case 1:
                ContactMappingCollector mappingCollector2 = new ContactMappingCollector(collector, this.context, 2);
                // cont is passed straight through, so when the upstream resumes, the caller of
                // this collect resumes with it.
                collectResult = this.flow.collect(mappingCollector2, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            case 2:
                ContactMappingCollector mappingCollector3 = new ContactMappingCollector(collector, this.context, 3);
                collectResult = this.flow.collect(mappingCollector3, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            case 3:
                ContactMappingCollector mappingCollector4 = new ContactMappingCollector(collector, this.context, 4);
                collectResult = this.flow.collect(mappingCollector4, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            // Index 4 gives code 5.
            case 4:
                ContactMappingCollector mappingCollector5 = new ContactMappingCollector(collector, this.context, 5);
                collectResult = this.flow.collect(mappingCollector5, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            case 5:
                ContactMappingCollector mappingCollector6 = new ContactMappingCollector(collector, this.context, 6);
                collectResult = this.flow.collect(mappingCollector6, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            case 6:
                ContactMappingCollector mappingCollector7 = new ContactMappingCollector(collector, this.context, 7);
                collectResult = this.flow.collect(mappingCollector7, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            // Index 7 gives code 8. The wrapper is built before collect starts, so it exists even
            // if the upstream completes without emitting.
            case 7:
                ContactMappingCollector mappingCollector8 = new ContactMappingCollector(collector, this.context, 8);
                collectResult = this.flow.collect(mappingCollector8, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            case 8:
                ContactMappingCollector mappingCollector9 = new ContactMappingCollector(collector, this.context, 9);
                collectResult = this.flow.collect(mappingCollector9, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            case 9:
                ContactMappingCollector mappingCollector10 = new ContactMappingCollector(collector, this.context, 10);
                collectResult = this.flow.collect(mappingCollector10, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            // Index 10 gives code 11; the same mapping holds for every numbered case up to 20.
            case 10:
                ContactMappingCollector mappingCollector11 = new ContactMappingCollector(collector, this.context, 11);
                collectResult = this.flow.collect(mappingCollector11, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            // Index 11 gives code 12.
            case 11:
                ContactMappingCollector mappingCollector12 = new ContactMappingCollector(collector, this.context, 12);
                collectResult = this.flow.collect(mappingCollector12, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            case 12:
                ContactMappingCollector mappingCollector13 = new ContactMappingCollector(collector, this.context, 13);
                collectResult = this.flow.collect(mappingCollector13, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            // Index 13 gives code 14.
            case 13:
                ContactMappingCollector mappingCollector14 = new ContactMappingCollector(collector, this.context, 14);
                collectResult = this.flow.collect(mappingCollector14, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            case 14:
                ContactMappingCollector mappingCollector15 = new ContactMappingCollector(collector, this.context, 15);
                collectResult = this.flow.collect(mappingCollector15, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            case 15:
                ContactMappingCollector mappingCollector16 = new ContactMappingCollector(collector, this.context, 16);
                collectResult = this.flow.collect(mappingCollector16, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            // Index 16 gives code 17.
            case 16:
                ContactMappingCollector mappingCollector17 = new ContactMappingCollector(collector, this.context, 17);
                collectResult = this.flow.collect(mappingCollector17, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            case 17:
                ContactMappingCollector mappingCollector18 = new ContactMappingCollector(collector, this.context, 18);
                collectResult = this.flow.collect(mappingCollector18, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            // Index 18 gives code 19.
            case 18:
                ContactMappingCollector mappingCollector19 = new ContactMappingCollector(collector, this.context, 19);
                collectResult = this.flow.collect(mappingCollector19, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            case 19:
                ContactMappingCollector mappingCollector20 = new ContactMappingCollector(collector, this.context, 20);
                collectResult = this.flow.collect(mappingCollector20, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            // Index 20, the last numbered case, gives code 21.
            case 20:
                ContactMappingCollector mappingCollector21 = new ContactMappingCollector(collector, this.context, 21);
                collectResult = this.flow.collect(mappingCollector21, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return Unit.INSTANCE;
                }
                return collectResult;
            // Every index outside 0 to 20 lands here, including 21, negatives and large values.
            // Index 21 and index -1 both give code 22.
            default:
                // For index 21 the code 22 matches the index-plus-one rule; for any other index
                // here it does not, so index 30 still gives 22.
                ContactMappingCollector mappingCollector22 = new ContactMappingCollector(collector, this.context, 22);
                collectResult = this.flow.collect(mappingCollector22, cont);
                if (collectResult != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    // Uses the same Unit mapping as the numbered cases, so a finished upstream's
                    // return value does not leak from here either.
                    return Unit.INSTANCE;
                }
                return collectResult;
        }
    }
}
