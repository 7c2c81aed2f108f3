/*
 * Kotlin continuation that drives a ResumeHandler. Each resumption stores the incoming result,
 * flags label, then re-enters owner.awaitResult with this object.
 */
package app.call.state;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/* ------------- Implementation of state machine ------------- */
public final class SuspendStateMachine extends ContinuationImpl
{
	public final ResumeHandler owner;
	
	public SuspendStateMachine(
		final ResumeHandler owner,
		final Continuation completion)
	{
		super(completion);
		
		this.owner = owner;
	}
	
	//#region state fields
	public Object result;
	public int label;
	
	public ResumeHandler handler;
	//#endregion
	
	@Override
	public Object invokeSuspend(Object result)
	{
		this.result = result;
		// OR with Integer.MIN_VALUE sets only bit 31, so a label of 2 becomes 0x80000002 while the
		// low bits still read 2.
		label |= Integer.MIN_VALUE;
		
		return owner.awaitResult(this);
	}
}
