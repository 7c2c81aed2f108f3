/*
 * On cancel, dismisses the fragment's location dialog and then runs the optional cancel action, if
 * one was given.
 */
package app.geolocation.map

import android.content.DialogInterface

class MapDialogCancelListener(private val fragment: BaseMapFragment, private val onCanceledAction: (() -> Unit)?) :
    DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        fragment.locationDialog?.dismiss()
        onCanceledAction?.invoke()
    }
}
