/*
 * Lists the widget types a condition can depend on. Each constant's name string equals its
 * identifier, so getName and toString give text that valueOf maps back to the same constant, as
 * DisplayCondition's parceling needs.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay;

public enum WidgetTypeEnum {

    TEXT("TEXT"),
    TEXTAREA("TEXTAREA"),
    NUMBER("NUMBER"),
    PHONENUMBER("PHONENUMBER"),
    SELECTOR_RADIOGROUP("SELECTOR_RADIOGROUP"),
    SELECTOR_CHECKBOXGROUP("SELECTOR_CHECKBOXGROUP"),
    SELECTOR_CHECKBOX("SELECTOR_CHECKBOX"),
    SELECTOR_DROPDOWN("SELECTOR_DROPDOWN"),
    FILE("FILE"),
    QRCODE("QRCODE"),
    BARCODE("BARCODE"),
    CURRENCY("CURRENCY"),
    NFC("NFC"),
    DATE("DATE"),
    SIGNATURE("SIGNATURE"),
    STARTSTOP("STARTSTOP"),
    EMAIL("EMAIL");

    private String name;

    WidgetTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
