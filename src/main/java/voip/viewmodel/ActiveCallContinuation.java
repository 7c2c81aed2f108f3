/*
 * Holds the resume state for CallInviteController.selectContactsForInvite: the last result, the
 * step label and saved call, list, controller and activity references. On resumption it re-enters
 * that method with itself as the continuation.
 */
package voip.viewmodel;

import android.app.Activity;

import com.dormeren.smartms.lib.core.network.voip.STWVCall;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation of {@link CallInviteController#selectContactsForInvite}.
 */
public final class ActiveCallContinuation extends ContinuationImpl {
    // controller whose suspend method is resumed
    public final CallInviteController owner;

    // result passed in on resume
    public Object result;

    // state machine label
    public int label;

    /**
     * These saved references are not assigned here; they stay null until set from outside this
     * class.
     */
    public STWVCall call;

    public List calls;

    public CallInviteController controller;

    public Activity activity;

    public ActiveCallContinuation(CallInviteController owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    // resumes owner.selectContactsForInvite
    @Override
    public final Object invokeSuspend(Object data) {
        this.result = data;
        // Setting the sign bit marks this call as a resumption, while the lower bits still hold
        // the step to continue from.
        this.label |= Integer.MIN_VALUE;
        return this.owner.selectContactsForInvite(null, this);
    }
}
