/*
 * Bundles an int code and a target object into a two-argument function whose meaning depends on
 * its type. Types 0 and 1 treat the target as a destination string and the arguments as a
 * coroutine scope and a continuation, and forward them to STWEmergencyManager. Every other type
 * treats the target as a ContactItem and the arguments as a field key and a widget.
 */
package com.dormeren.smartms.lib.core.api.emergency;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ContactItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.WidgetItem;

import kotlin.jvm.functions.Function2;

/**
 * Dispatches to an emergency manager action or to a contact item operation depending on its type
 */
public final class EmergencyManagerInvoker implements Function2 {
    public final int type;
    public final int code;
    public final Object target;

    /**
     * This constructor always sets type 2, so invoke takes the default ContactItem branch.
     */
    public EmergencyManagerInvoker(int code, ContactItem target) {
        type = 2;
        this.code = code;
        this.target = target;
    }

    @Override
    public final Object invoke(Object firstArgument, Object secondArgument) {
        switch (type) {
            case 0:
                {
                    CoroutineScope scope = (CoroutineScope) firstArgument;
                    Continuation continuation = (Continuation) secondArgument;
                    return STWEmergencyManager.runTypedEmergencyAction((String) target, code, scope, continuation);
                }
            case 1:
                {
                    CoroutineScope scope = (CoroutineScope) firstArgument;
                    Continuation continuation = (Continuation) secondArgument;
                    return STWEmergencyManager.runTypedEmergencyRequest((String) target, code, scope, continuation);
                }
            default:
                {
                    String fieldKey = (String) firstArgument;
                    WidgetItem widget = (WidgetItem) secondArgument;
                    return ContactItem.replaceAliasAndApplyDisplayMode(code, (ContactItem) target, fieldKey, widget);
                }
        }
    }

    /**
     * Any type other than 0 or 1 routes to the default branch, which casts target to ContactItem,
     * so a String destination needs type 0 or 1.
     */
    public EmergencyManagerInvoker(String destination, int code, int type) {
        this.type = type;
        target = destination;
        this.code = code;
    }
}
