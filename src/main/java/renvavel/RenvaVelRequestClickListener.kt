/*
 * Forwards a view click to an optional callback, passing the data captured at construction.
 */
package renvavel

import android.view.View
import voip.renvavel.RenvaVelRequestReceivedData

class RenvaVelRequestClickListener(val callback: Function1<RenvaVelRequestReceivedData, Unit>?, private val data: RenvaVelRequestReceivedData) : View.OnClickListener {
    override fun onClick(view: View?) {
        callback?.invoke(data)
    }
}
