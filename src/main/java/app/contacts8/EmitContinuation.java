/*
 * Resume state for a suspended CallAllowedFilter.emit call; resuming records the result, marks the
 * label's top bit and calls emit again with this continuation.
 */
package app.contacts8;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmitContinuation extends ContinuationImpl

{
	public Object result;
	public int label;
	public final CallAllowedFilter owner;

	public EmitContinuation(CallAllowedFilter owner, Continuation continuation)
	{
		super(continuation);
		this.owner = owner;
	}

	@Override
	public final Object invokeSuspend(Object obj)
	{
		result = obj;
		label |= 0x80000000;
		return owner.emit(null, EmitContinuation.this);
	}
}
