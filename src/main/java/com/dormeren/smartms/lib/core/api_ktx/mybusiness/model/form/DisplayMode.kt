package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import androidx.annotation.IntDef

/**
 * DisplayMode
 * <p>
 * This annotation is used to identify how does the widget is displayed:
 * <p>
 * PREVIEW: if the widget is seen by the operator, he needs to preview the
 * template before generating it. The widget is displayed but not generated.
 * It's a way to fill fields without having the final version of the business
 * <p>
 * EDIT: if the widget is in edit mode, the operator can modify and fill info of
 * it. The widget is displayed but not generated.
 * <p>
 * DISPLAY: if the widget is viewed, the result of generating business is visualized
 * by the operator. The widget is only displayed but not generated.
 */
@IntDef(DisplayMode.PREVIEW, DisplayMode.EDIT, DisplayMode.DISPLAY)
@Retention(AnnotationRetention.SOURCE)
annotation class DisplayMode {
    /**
     * The values are not in declaration order, so code should compare against these constants and
     * never rely on ordering or on the raw numbers being contiguous.
     */
    companion object {
        /**
         * Indicates that the widget is displayed but not generated.
         */
        const val PREVIEW = 3 // "preview" mode.

        /**
         * Indicates that the user can modify and fill the widget's content.
         */
        const val EDIT = 1 // "edit" mode.
        /**
         * shows result of generating business
         */
        const val DISPLAY = 2     // a generated business.
    }
}
