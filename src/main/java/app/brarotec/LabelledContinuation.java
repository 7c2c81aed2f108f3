/*
 * Saves the values getPttUiEvent needs across suspension, including the originator, two components
 * and a label string. On resume it calls getPttUiEvent again with itself and the stored result.
 */
package app.brarotec;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

// Suspended state of DMChannelRepository.getPttUiEvent.
public final class LabelledContinuation extends ContinuationImpl {
    public Object component1;
    public Object component2;
    public int label;
    public String labels;
    public Object orignator;
    public Object result;
    public final DMChannelRepository this$0;

    public LabelledContinuation(DMChannelRepository dMChannelRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = dMChannelRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The numeric argument is passed as 0 on every resume.
        return DMChannelRepository.getPttUiEvent(this.this$0, null, 0, this);
    }
}
