/*
 * Converts a stored MyRulesPackageItem into a MyToolsPackage model. toModel, the BaseMapper hook,
 * just delegates to toMyToolsPackage, so both give the same result.
 */
package tools

import com.dormeren.smartms.lib.core.api_ktx.myrules.model.MyToolsPackage
import com.dormeren.smartms.lib.core.data.item.MyRulesPackageItem
import mapping.BaseMapper

object MyRulesPackageMapper : BaseMapper<MyRulesPackageItem, MyToolsPackage>() {

    override fun toModel(item: MyRulesPackageItem): MyToolsPackage = toMyToolsPackage(item)

    fun toMyToolsPackage(myRulesPackageItem: MyRulesPackageItem): MyToolsPackage =
        MyToolsPackage(
            myRulesPackageItem.packageUuid,
            myRulesPackageItem.type ?: "",
            myRulesPackageItem.label,
            myRulesPackageItem.description,
            myRulesPackageItem.userUri,
            0L,
            isFavorite = myRulesPackageItem.isFavorite,
            translatedLabels = myRulesPackageItem.translatedLabels
        )

}
