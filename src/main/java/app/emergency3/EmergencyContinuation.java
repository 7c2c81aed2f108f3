/*
 * Carries the suspended state of EmergencyViewModel.runSuspended between resumptions, and
 * re-enters that method with itself when resumed.
 */
package app.emergency3;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class EmergencyContinuation extends ContinuationImpl {

public final EmergencyViewModel viewModel;

public EmergencyViewModel firstViewModel;

public EmergencyViewModel secondViewModel;

public Object lastResult;

public int resumeState;

public EmergencyContinuation(EmergencyViewModel emergencyViewModel, Continuation continuation) {
	super(continuation);
	this.viewModel = emergencyViewModel;
}

@Override
public final Object invokeSuspend(Object obj) {
	// This is kept so that runSuspended can read the value produced by the call it was waiting on.
	this.lastResult = obj;
	// Sign bit marks the call as a resumption of the suspended method.
	this.resumeState |= Integer.MIN_VALUE;
	return this.viewModel.runSuspended(this);
}
}
