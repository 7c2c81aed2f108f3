/*
 * Plain item holding a keyword's fqdn, name and number through getters and setters, with no logic
 * of its own.
 */
package com.dormeren.smartms.lib.core.data.item;

import com.dormeren.smartms.lib.template.item.Item;

public class KeywordItem extends Item {

    private String fqdn;
    private String name;
    private String number;

    // //////////////////////////////////////////////////////////////////////////////

    public String getFqdn() {
        return fqdn;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setFqdn(String fqdn) {
        this.fqdn = fqdn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
