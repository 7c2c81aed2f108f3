/*
 * Holds four insertion-ordered maps, all created empty, and a static slot for a TaskRegistry
 * instance.
 */
package app.registry3;

import java.util.LinkedHashMap;
import java.util.concurrent.Executors;

public final class TaskRegistry {

    public static TaskRegistry instance;

    public final LinkedHashMap namesByKey;
    public final LinkedHashMap handlersByKey;
    public final LinkedHashMap valuesByKey;
    public final LinkedHashMap tasksByKey;

    public TaskRegistry() {
        // The single-thread scheduled pool created here is not stored in any field.
        Executors.newScheduledThreadPool(1);
        namesByKey = new LinkedHashMap();
        handlersByKey = new LinkedHashMap();
        valuesByKey = new LinkedHashMap();
        tasksByKey = new LinkedHashMap();
    };
}
