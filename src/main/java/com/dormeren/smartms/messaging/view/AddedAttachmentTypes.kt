/*
 * Integer constants 0 to 5 name the kinds of attachment that can be added, and the IntDef
 * annotation lets lint restrict annotated Int values to them.
 */
package com.dormeren.smartms.messaging.view

import androidx.annotation.IntDef

/**
 * RUNTIME retention keeps the annotation readable through reflection at run time.
 */
@Retention(AnnotationRetention.RUNTIME)
@IntDef(AddedAttachmentTypes.IMAGE, AddedAttachmentTypes.VIDEO, AddedAttachmentTypes.CONTACT, AddedAttachmentTypes.CALENDAR, AddedAttachmentTypes.LOCATION, AddedAttachmentTypes.DOCUMENT)
annotation class AddedAttachmentTypes {
    companion object {
        const val IMAGE = 0
        const val VIDEO = 1
        const val CONTACT = 2
        const val CALENDAR = 3
        const val LOCATION = 4
        const val DOCUMENT = 5
    }
}
