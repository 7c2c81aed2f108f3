/*
 * Adapts one of seven emergency manager actions to a two-argument function that is called with a
 * coroutine scope and a continuation. The constructor fixes the destination and a numeric type.
 * invoke casts its two arguments and passes them, together with the destination, to the static
 * STWEmergencyManager method that the type selects.
 */
package com.dormeren.smartms.lib.core.api.emergency;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

/**
 * Dispatches to the emergency manager action selected by its type, for a destination
 */
public final class EmergencyManagerDispatcher implements Function2 {
    public final int type;
    public final String destination;

    public EmergencyManagerDispatcher(String destination, int type) {
        this.type = type;
        this.destination = destination;
    }

    @Override
    public final Object invoke(Object firstArgument, Object secondArgument) {
        // Types 0 to 5 each pick a named action; any other value, for example 6 or -1, falls to
        // the default branch and runs isConversationForEmergencyAmbientListeningAction.
        int type = this.type;
        // The casts throw ClassCastException if the arguments arrive in the other order or with
        // other types.
        CoroutineScope scope = (CoroutineScope) firstArgument;
        Continuation continuation = (Continuation) secondArgument;
        switch (type) {
            case 0:
                return STWEmergencyManager.isConversationForEmergencyAction(destination, scope, continuation);
            case 1:
                return STWEmergencyManager.setEmergencyAlertAcknowledgedAction(destination, scope, continuation);
            case 2:
                return STWEmergencyManager.isAlertOnAction(destination, scope, continuation);
            case 3:
                return STWEmergencyManager.stopEmergencyAmbientListeningAlertAction(destination, scope, continuation);
            case 4:
                return STWEmergencyManager.stopEmergencyAlertAction(destination, scope, continuation);
            case 5:
                return STWEmergencyManager.isPhoneInEmergencyStateAction(destination, scope, continuation);
            default:
                return STWEmergencyManager.isConversationForEmergencyAmbientListeningAction(destination, scope, continuation);
        }
    }
}
