/*
 * Builds the providers list once, at class load; the list contains a single
 * AndroidDispatcherFactory. If creating it throws, the error is rethrown as
 * ServiceConfigurationError and class initialization fails.
 */
package app.coroutines3;

import app.coroutines.ServiceModule;
import app.mainthread.AndroidDispatcherFactory;
import kotlin.sequences.SequencesKt;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public abstract class ServiceProviders {
    public static final List providers;

    static {
        Iterator iterator;
        try {
            iterator = Arrays.asList(new ServiceModule[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
        providers = SequencesKt.toList(SequencesKt.asSequence(iterator));
    }
}
