/*
 * An always-empty PlayerSettings: it reports isEmpty as true, finds no annotation by name, and
 * prints as EMPTY.
 */
package app.annotations

import app.dispatch3.AttendingParticipantListListener
import app.naming.FqName
import app.helpers.DialogHelper

class EmptyAnnotations : PlayerSettings {
        override val isEmpty: Boolean
            get() = true

        override fun iterator(): Iterator<PlayerEventBase> {
            return AttendingParticipantListListener
        }

        override fun findAnnotation(fqName: FqName): PlayerEventBase? = null

        /**
         * Delegates to a shared helper that receives this instance.
         */
        override fun hasAnnotation(fqName: FqName): Boolean = DialogHelper.hasAnnotationDefault(this, fqName)

        override fun toString(): String = "EMPTY"
    }
