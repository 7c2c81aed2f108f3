/*
 * Keeps the context, a Function2, two sorted sets, an iterator, the current STWRecipient, a string
 * and a long of a suspended resolveRecipients call on RecipientResolver. Resolution then continues
 * at the same recipient after each suspension.
 */
package app.contact;

import android.content.Context;

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient;

import java.util.Iterator;
import java.util.TreeSet;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * Continuation state of RecipientResolver.resolveRecipients.
 */
public final class ResolveRecipientsContinuation extends ContinuationImpl {
    public final RecipientResolver this$0;

    /** Context. */
    public Context L$0;
    /**
     * The Function2 the call received, kept so it is still available after resuming.
     */
    public Function2 L$1;
    /** First sorted set. */
    public TreeSet L$2;
    /** Second sorted set. */
    public TreeSet L$3;
    /**
     * Iterator position held across suspension; L$5 is the element it last returned.
     */
    public Iterator L$4;
    /** Element. */
    public STWRecipient L$5;
    public String L$6;

    public long J$0;
    /** Suspension state. */
    public int label;
    public Object result;

    public ResolveRecipientsContinuation(RecipientResolver recipientResolver, Continuation continuation) {
        super(continuation);
        this.this$0 = recipientResolver;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks this object as resuming, so resolveRecipients reuses the saved iterator and sets
        // rather than starting over.
        this.label |= Integer.MIN_VALUE;

        // All three real arguments are null; only the fields here carry the call's state.
        return this.this$0.resolveRecipients(null, null, null, this);
    }
}
