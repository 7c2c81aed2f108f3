/*
 * Source-only annotation listing integer sort-mode codes, from 0 for the default order to 6 for
 * sorting by category.
 */
package com.dormeren.smartms.lib.core.api.mybusiness;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MBSort {
    int TAG_SORT_DEFAULT = 0;
    int TAG_SORT_ALPHABETICALLY = 1;
    int TAG_SORT_BY_PRIORITY = 2;
    int TAG_SORT_BY_START_DATE = 3;
    int TAG_SORT_BY_DUE_DATE = 4;
    int TAG_SORT_BY_RECEPTION_DATE = 5;
    int TAG_SORT_BY_CATEGORY = 6;
}
