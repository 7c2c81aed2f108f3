/*
 * Base for function descriptors: it answers modifier queries from the FunctionModel returned by
 * getDescriptor, and formatter and flag queries from the ContainerModel returned by getContainer.
 */
package app.runtime;

import app.descriptors.model.FunctionModel;
import app.modules.scope.FunctionModifiers;
import app.util10.KFunction;
import app.util10.KPropertyHolder;
import calls.ReceiverParameter;

public abstract class FunctionDescriptorBase extends DoodleWidget implements KFunction, KPropertyHolder {
    public abstract FunctionModel getDescriptor();

    public abstract ContainerModel getContainer();

    @Override
    public final boolean isOperator() {
        // The descriptor is still fetched, so any work or exception in getDescriptor still
        // happens, but the answer is always false.
        this.getDescriptor();
        return false;
    }

    @Override
    public final boolean isInfix() {
        this.getDescriptor();
        return false;
    }

    @Override
    public final boolean isInline() {
        // Throws ClassCastException if the descriptor is not a FunctionModifiers.
        return ((FunctionModifiers) this.getDescriptor()).inline;
    }

    @Override
    public final boolean isExternal() {
        return ((FunctionModifiers) this.getDescriptor()).external;
    }

    @Override
    public final boolean isSuspend() {
        this.getDescriptor();
        return false;
    }

    @Override
    public final ContactFormatter getFormatter() {
        return this.getContainer().formatter;
    }

    @Override
    public final boolean isFlagged() {
        return this.getContainer().isFlagged();
    }

    @Override
    public final ReceiverParameter getReceiverParameter() {
        // No receiver is reported for any function.
        return null;
    }
}
