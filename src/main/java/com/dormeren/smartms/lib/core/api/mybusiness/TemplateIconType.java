/*
 * Integer codes for template icon variants: small, small disabled and big, numbered 1 to 3.
 */
package com.dormeren.smartms.lib.core.api.mybusiness;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Template Icon Type.
 *
 */

@Retention(RetentionPolicy.SOURCE)
public @interface TemplateIconType {
    int SMALL = 1;
    int SMALL_DISABLED = 2;
    int BIG = 3;
}
