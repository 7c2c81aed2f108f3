/*
 * Defines a package-level visibility whose parent is PrivateVisibility and which ranks itself
 * against other visibilities by reference identity only. The display name is fixed whatever string
 * the constructor receives, and PACKAGE is the shared instance.
 */
package app.visibility

import app.contact.tasks.AddressWidget
import app.visibility.core.PrivateVisibility
import app.visibility.core.ProtectedVisibility
import app.visibility.core.PublicVisibility

class PackageVisibility(displayName: String, isExported: Boolean) :
    AddressWidget(displayName, isExported) {

    override val parentVisibility: AddressWidget
        get() = PrivateVisibility

    /**
     * Identity decides: private ranks below this visibility, while any other
     * visibility, including public and protected, ranks above it.
     */
    override fun compareTo(visibility: AddressWidget): Int? = when {
        // Example: PACKAGE compared with PrivateVisibility gives 1, and with PublicVisibility
        // gives -1. Despite the nullable return type, the result is never null.
        this === visibility -> 0
        visibility === PrivateVisibility -> 1
        visibility === PublicVisibility -> -1
        visibility === ProtectedVisibility -> -1
        else -> -1
    }

    override val displayName: String
        get() = "public/*package*/"

    companion object {
        @JvmField
        val PACKAGE = PackageVisibility("package", false)
    }
}
