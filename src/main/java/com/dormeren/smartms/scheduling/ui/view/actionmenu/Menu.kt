/*
 * Holds an ordered list of MenuItems and a type tag that is TYPE_MENU by default; MenuItem extends
 * it and switches the tag to TYPE_ITEM.
 */
package com.dormeren.smartms.scheduling.ui.view.actionmenu

open class Menu {
    var menuList: ArrayList<com.dormeren.smartms.scheduling.ui.view.actionmenu.MenuItem> = arrayListOf()

    var mType = MenuType.TYPE_MENU

    fun addItem(item: com.dormeren.smartms.scheduling.ui.view.actionmenu.MenuItem) {
        menuList.add(item)
    }

    object MenuType {
        const val TYPE_MENU = 1
        const val TYPE_ITEM = 2
    }

}
