/*
 * Source-retained int constants for choosing group, single or all contacts.
 */
package com.dormeren.smartms.lib.core.api.contact;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface STWContactFilter {

    int GROUP = 1;

    int SINGLE = 2;

    int ALL = 3;

}
