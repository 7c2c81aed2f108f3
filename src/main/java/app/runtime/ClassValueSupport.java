/*
 * Its static initializer checks at class load whether java.lang.ClassValue can be loaded by name,
 * while FLAG is set to 0 whatever the outcome.
 */
package app.runtime;

import app.lazy.ClassValueStub;

public abstract class ClassValueSupport {
    public static final int FLAG;

    static {
        FLAG = 0;
        // Probes whether java.lang.ClassValue is available.
        Object lookup;
        try {
            lookup = Class.forName("java.lang.ClassValue");
        } catch (Throwable throwable) {
            // A failure is kept as a value instead of escaping the static initializer.
            lookup = kotlin.ResultKt.createFailure(throwable);
        }

        if (!(lookup instanceof ClassValueStub)) {
            Class classValueClass = (Class) lookup;
            lookup = Boolean.TRUE;
        }

        Boolean fallback = Boolean.FALSE;
        lookup = (Boolean) (lookup instanceof ClassValueStub ? fallback : lookup);
    }
}
