/*
 * Implements BeaconEntry while contributing nothing: each add method leaves its result argument
 * untouched, and each getter returns an empty list.
 */
package app.scope

import app.descriptors.model.SortableItem
import app.events.EventListener2
import app.filter.AcceptAllFilter
import app.ui.overlay.ComponentHolder

class NoOpScopeContributor : BeaconEntry {
    override fun addFunctions(componentHolder: ComponentHolder, thisDescriptor: SortableItem, result: ArrayList<Any>) {

    }

    /**
     * The name argument is ignored, so a lookup by any name adds nothing.
     */
    override fun addFunctionsByName(
        componentHolder: ComponentHolder,
        thisDescriptor: SortableItem,
        name: EventListener2,
        result: ArrayList<Any>
    ) {

    }

    /**
     * Adds no properties, and the AcceptAllFilter passed as result is never consulted.
     */
    override fun addPropertiesByName(
        componentHolder: ComponentHolder,
        thisDescriptor: SortableItem,
        name: EventListener2,
        result: AcceptAllFilter
    ) {

    }

    override fun addNestedByName(
        componentHolder: ComponentHolder,
        thisDescriptor: SortableItem,
        name: EventListener2,
        result: ArrayList<Any>
    ) {

    }

    /**
     * Returns a new ArrayList on each call, so a caller that adds to it doesn't affect later
     * calls.
     */
    override fun getNestedClassNames(componentHolder: ComponentHolder, thisDescriptor: SortableItem): ArrayList<Any> {
        return arrayListOf()
    }

    override fun getSyntheticExtensions(
        componentHolder: ComponentHolder,
        thisDescriptor: SortableItem
    ): ArrayList<Any> {
        return arrayListOf()
    }

    override fun getPropertyNames(componentHolder: ComponentHolder, thisDescriptor: SortableItem): ArrayList<Any> {
        return arrayListOf()
    }
}
