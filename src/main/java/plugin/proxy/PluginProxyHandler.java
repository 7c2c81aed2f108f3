/*
 * Proxy invocation handler with two modes, fixed by the constructor used. In mode 0 every call
 * throws an IllegalStateException naming the plugin class and its alternate, with the stored error
 * as cause. In mode 1, Object methods run on the handler itself, default methods go to the
 * platform when it supports them, and other calls go through the service factory. The three Object
 * fields hold different things in each mode.
 */
package plugin.proxy;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util.debug.ValueMappers;

import services.BackgroundExecutor;
import services.DoodleWidget;
import services.LicensesFragment;
import services.LogNameMapper;

public final class PluginProxyHandler implements InvocationHandler {
    // 0: always fails with the initialization error; 1: dispatches calls to the service factory
    public final int mode;
    public final Object pluginClass;
    public final Serializable migratedPlugin;
    public final Object initializationError;

    /**
     * Mode 0 constructor: here the fields keep their literal meaning, two classes and the error
     * rethrown as cause.
     */
    public PluginProxyHandler(Class pluginClass, Class migratedPlugin, Throwable initializationError) {
        this.mode = 0;
        this.pluginClass = pluginClass;
        this.migratedPlugin = migratedPlugin;
        this.initializationError = initializationError;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] arguments) throws IllegalAccessException,
            InstantiationException, InvocationTargetException {
        switch (mode) {
            case 0:
                throw new IllegalStateException(ValueMappers.concatParts("Could not initialize plugin: ", String.valueOf((Class) this.pluginClass),
                        " (alternate: ", String.valueOf((Class) this.migratedPlugin), ")"), (Throwable) initializationError);
            default:
                {
                    Object result;
                    if (method.getDeclaringClass() == Object.class) {
                        result = method.invoke(this, arguments);
                    } else {
                        // A proxy passes null for a no-argument call; substituting the empty array
                        // kept in migratedPlugin keeps later code from seeing null.
                        if (arguments == null) {
                            arguments = (Object[]) migratedPlugin;
                        }
                        LogNameMapper platform = (LogNameMapper) this.pluginClass;
                        if (platform.supportsDefaultMethods && method.isDefault()) {
                            result = platform.invokeDefaultMethod(proxy, method, arguments);
                        } else {
                            // Resolves the method through the service factory, then adapts a
                            // BackgroundExecutor built from its request factory, call factory,
                            // response converter and the arguments.
                            DoodleWidget serviceMethod = (DoodleWidget) ((LicensesFragment) initializationError).loadMethod(method);
                            result = serviceMethod.adapt(new BackgroundExecutor(serviceMethod.requestFactory, arguments,
                                    serviceMethod.callFactory, serviceMethod.responseConverter), arguments);
                        }
                    }
                    return result;
                }
        }
    }

    /**
     * Mode 1 constructor: initializationError holds the service factory, pluginClass the current
     * platform, and migratedPlugin an empty argument array.
     */
    public PluginProxyHandler(LicensesFragment serviceFactory) {
        this.mode = 1;
        this.initializationError = serviceFactory;
        this.pluginClass = LogNameMapper.current;
        this.migratedPlugin = new Object[0];
    }
}
