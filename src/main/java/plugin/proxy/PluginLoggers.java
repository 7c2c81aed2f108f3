/*
 * Holds a single shared AcceptAllFilter, created when the class loads.
 */
package plugin.proxy;

import database.tasks.AcceptAllFilter;

public abstract class PluginLoggers {
    public static final AcceptAllFilter logger = new AcceptAllFilter();
}
