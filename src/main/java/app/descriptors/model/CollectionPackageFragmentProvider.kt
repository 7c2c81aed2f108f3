/*
 * Answers name queries with linear scans over a fixed list of fragments. Each element is cast to
 * Cm.G_2 and its f is compared with the requested name.
 */
package app.descriptors.model

class CollectionPackageFragmentProvider(private val classes: ArrayList<out app.descriptors.model.B_2>) : app.descriptors.model.E_2 {
    /**
     * True only when no fragment matches, so an empty list gives true for every name.
     */
    override fun a(fqName: Ym.c_2): Boolean = classes.none { (it as Cm.G_2).f == fqName }
    override fun b(fqName: Ym.c_2): List<app.descriptors.model.B_2> =
            classes.filter { (it as Cm.G_2).f == fqName }

    /**
     * Appends matches to the caller's list without clearing it.
     */
    override fun c(fqName: Ym.c_2, packageFragments: ArrayList<app.descriptors.model.B_2>): Unit {
        for (packageFragment in classes) {
            if ((packageFragment as Cm.G_2).f == fqName) {
                packageFragments.add(packageFragment)
            }
        }
    }

    /**
     * Fragments sharing a name yield duplicate entries, since nothing removes repeats.
     */
    override fun p(fqName: Ym.c_2, nameFilter: (Ym.f_2) -> Boolean): Collection<Ym.c_2> =
        classes.asSequence()
            .map { (it as Cm.G_2).f }
            .filter { it.parentOrNull() == fqName && !it.isRoot }
            .toList()
}
