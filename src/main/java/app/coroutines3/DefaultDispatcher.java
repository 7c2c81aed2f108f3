/*
 * Resolves the Main coroutine dispatcher once, during class initialization, and exposes it as
 * mainDispatcher. It reads the fast service loader system property and lists the
 * MainDispatcherFactory candidates. It picks the one with the highest priority and asks it to
 * create a dispatcher from the full list. If no factory exists or creation returns null,
 * initialization fails with IllegalStateException. If creation throws, the factory's onCreateError
 * runs before the error propagates.
 */
package app.coroutines3;

import app.mainthread.MainDispatcher;
import app.mainthread.MainDispatcherFactory;
import kotlin.sequences.SequencesKt;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

public abstract class DefaultDispatcher {
    public static final MainDispatcher mainDispatcher;

    static {
        int settingsValue = CoroutineSettings.value;
        Object next = null;
        String fastServiceLoader = null;
        // Reading system properties can be forbidden by a security manager; that case leaves the
        // value null.
        try {
            fastServiceLoader = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException e) {
        }
        if (fastServiceLoader != null) {
            Boolean.parseBoolean(fastServiceLoader);
        }
        Iterator factoryIterator;
        try {
            // The candidate list holds exactly one factory, so the priority search below selects
            // it.
            factoryIterator = Arrays.asList(new MainDispatcherFactory[]{new MainDispatcherFactory()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
        List factories = SequencesKt.toList(SequencesKt.asSequence(factoryIterator));
        // pick the factory with the highest priority
        Iterator iterator = factories.iterator();
        if (iterator.hasNext()) {
            next = iterator.next();
            if (iterator.hasNext()) {
                int priority = ((MainDispatcherFactory) next).getPriority();
                do {
                    Object candidate = iterator.next();
                    int candidatePriority = ((MainDispatcherFactory) candidate).getPriority();
                    // Strict less-than keeps the earlier factory on a tie. For example, priorities
                    // 2, 5, 5 choose the second factory.
                    if (priority < candidatePriority) {
                        next = candidate;
                        priority = candidatePriority;
                    }
                } while (iterator.hasNext());
            }
        }
        MainDispatcherFactory factory = (MainDispatcherFactory) next;
        // The labeled block lets a successful creation leave with break and skip the throw at its
        // end.
        resolved: {
            if (factory != null) {
                MainDispatcher created;
                try {
                    created = factory.createDispatcher(factories);
                } catch (Throwable th) {
                    // The factory is notified before the same throwable is rethrown unchanged,
                    // which aborts class initialization.
                    factory.onCreateError();
                    throw th;
                }
                if (created != null) {
                    mainDispatcher = created;
                    break resolved;
                }
            }
            throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
    }

}
