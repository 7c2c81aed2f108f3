/*
 * Invocation handler whose every proxied call throws an IllegalStateException naming
 * PluginInterface, with the stored cause attached, so the stored error surfaces on any call.
 */
package plugin.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import plugins.PluginInterface;

public final class FailingPluginHandler implements InvocationHandler {
    public final Class pluginClass = PluginInterface.class;
    public final Throwable cause;

    public FailingPluginHandler(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] arguments) {
        throw new IllegalStateException("Could not initialize plugin: ".concat(String.valueOf(this.pluginClass)), this.cause);
    }
}
