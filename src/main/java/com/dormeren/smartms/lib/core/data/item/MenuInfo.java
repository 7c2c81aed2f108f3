/*
 * Mutable pair of int ids for a menu entry, one for its icon and one for its text; both can be
 * replaced after construction.
 */
package com.dormeren.smartms.lib.core.data.item;

public class MenuInfo {
    private int iconId;
    private int textId;

    public MenuInfo(int iconId, int textId) {
        this.iconId = iconId;
        this.textId = textId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTextId() {
        return textId;
    }

    public void setIconId(int id) {
        iconId = id;
    }

    public void setTextId(int id) {
        textId = id;
    }
}
