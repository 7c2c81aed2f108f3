/*
 * A coroutine body that reacts to the flag saying whether external users may be invited. When the
 * flag is true it refreshes the activity's send-method views, and when it is false it shows a
 * dialog whose click listener is built from the activity and 1. create unboxes the incoming
 * Boolean into a new instance, and invoke runs that instance straight away.
 */
package app.contact.ui;

import logging.LogHelper;
import android.util.Pair;

import dialogs.DialogHelper;
import kotlin.Unit;

import kotlin.ResultKt;


import com.dormeren.smartms.contact.activity.InviteExternalUserActivity;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

/** the flag for the user to know if he is allowed to invite external users */
public final class InviteUserFlagObserver extends SuspendLambda
        implements Function2<Object, Object, Object> {

    /**
     * Unboxed in create, so a null value throws there before this body runs.
     */
    public boolean externalUserAllowed;

    public final InviteExternalUserActivity activity;

    public InviteUserFlagObserver(InviteExternalUserActivity activity,
                           Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        boolean externalUserAllowed = this.externalUserAllowed;
        LogHelper.logValue("isExternalUserInvitationAllowed: ", externalUserAllowed, STWLoggerHelper.LOGGER,
                Pair.create("InviteExternalUserActivity", "initObservers"), "EXTERNAL_USER");
        if (externalUserAllowed) {
            activity.updateSendMethodViews();
        } else {
            // The message text is resolved from the activity's resources here, while the second
            // resource id is passed to the helper unresolved.
            DialogHelper.showDialog(
                    activity,
                    null,
                    activity.getString(2132017877),
                        2132017766,
                        0,
                        0,
                        false,
                    new InviteExternalUserClickListener(activity, 1),
                    null);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        InviteUserFlagObserver inviteUserFlagObserver = new InviteUserFlagObserver(activity, completion);
        inviteUserFlagObserver.externalUserAllowed = (Boolean) value;
        return inviteUserFlagObserver;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        return ((InviteUserFlagObserver) create((Boolean) first, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
    }
}
