/*
 * Holds a module descriptor, a type refiner and a name filter. scopeForOwnerModule is delegated to
 * on.i_2 over the given storage.
 */
package app.descriptors.model

class LazyDeclarationScopeHolder(
    val moduleDescriptor: zm.e_2,
    storage: on.n_2,
    private val classNameFilter: (fqName: Ym.c_2) -> Boolean
) {
    val typeRefiner: qn.f_2 = qn.f_2.a
    val scopeForOwnerModule by on.i_2(storage as on.k_2, pn.F_2(this, 13))

    companion object
}
