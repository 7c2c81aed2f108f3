package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template

import androidx.annotation.IntDef

/**
 * With SOURCE retention, lint checks these values at compile time only. At runtime they are plain
 * ints. Any new constant must also be added to the IntDef list.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
@IntDef(TemplateIconType.SMALL, TemplateIconType.SMALL_DISABLED, TemplateIconType.BIG)
internal annotation class TemplateIconType {
    companion object {
        const val SMALL = 1 // standard icon type and small
        const val SMALL_DISABLED = 2 // disabled icon type and small
        const val BIG = 3 // standard icon type and big
    }
}
