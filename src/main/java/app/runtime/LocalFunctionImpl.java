/*
 * Serves as the container for local functions, lambdas and similar declarations that this
 * reflection cannot inspect. Its member lookups, its owner class and its member collection all
 * throw UnsupportedReflectionException, so callers must catch that exception or avoid these calls.
 * Only getMemberAt returns a value, and that value is null.
 */
package app.runtime;

import errors.UnsupportedReflectionException;
import names.EventListener2;
import app.descriptors.model.PlayerCallback;

import java.util.Collection;

public final class LocalFunctionImpl extends ContactFormatter {
    /**
     * The class has no fields, so this single shared instance serves every caller.
     */
    public static final LocalFunctionImpl INSTANCE = new LocalFunctionImpl();

    @Override
    public final Collection findSecondaryMembers(EventListener2 key) {
        throw new UnsupportedReflectionException("Introspecting local functions, lambdas, anonymous functions, local variables and typealiases is not yet fully supported in Kotlin reflection", 0);
    }

    @Override
    public final Class getOwnerClass() {
        throw new UnsupportedReflectionException("Introspecting local functions, lambdas, anonymous functions, local variables and typealiases is not yet fully supported in Kotlin reflection", 0);
    }

    @Override
    public final Collection getMembers() {
        throw new UnsupportedReflectionException("Introspecting local functions, lambdas, anonymous functions, local variables and typealiases is not yet fully supported in Kotlin reflection", 0);
    }

    @Override
    public final Collection findMembers(EventListener2 key) {
        throw new UnsupportedReflectionException("Introspecting local functions, lambdas, anonymous functions, local variables and typealiases is not yet fully supported in Kotlin reflection", 0);
    }

    @Override
    public final PlayerCallback getMemberAt(int index) {
        // Returns null for every index, including negative or out-of-range ones, instead of
        // throwing as the other lookups do.
        return null;
    }
}
