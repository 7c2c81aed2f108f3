/*
 * Wraps a given Fabric ComponentFactory in a new DefaultComponentsRegistry each time the
 * @Subscribe method is invoked.
 */
package app.fabric

import annotations.Subscribe
import com.facebook.react.defaults.DefaultComponentsRegistry
import com.facebook.react.fabric.ComponentFactory

class FabricComponentsRegistry {
    @Subscribe
    fun register(componentFactory: ComponentFactory): DefaultComponentsRegistry =
        DefaultComponentsRegistry(componentFactory)
}
