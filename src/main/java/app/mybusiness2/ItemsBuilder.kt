package app.mybusiness2

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Short messages shown at the bottom of the process list (the result of a favorite change). No
 * view, no message: the fragment's view is gone when it is detached.
 */
object ItemsBuilder {

    fun openSuccessSnackBar(view: View?, message: String) {
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
    }

    fun openErrorSnackBar(view: View?, message: String) {
        view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).show() }
    }
}
