/*
 * Exposes moduleData through the r0_2.l delegate, built by Registry.initModuleData(owner).
 */
package app.runtime

import org.jetbrains.kotlin.descriptors.runtime.components.RuntimeModuleData
import app.runtime.C_2
import app.runtime.r0_2

abstract class ModuleDataHolder(owner: C_2) {

    val moduleData: RuntimeModuleData by r0_2.l(null) {
        Registry.initModuleData(owner)
    }
}
