package app.shared

import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding

/**
 * View binding of ProcessFilterFragment's layout (R.layout.t4ab): the root RelativeLayout in
 * first and the filter container (R.id.t4aja) in second, the slots the fragment reads. It is the
 * binding role (kind 11) of the R8-merged TypedHolder, as a class of its own.
 */
class ProcessFilterBinding(
    @JvmField val first: RelativeLayout,
    @JvmField val second: FrameLayout
) : ViewBinding {

    override fun getRoot(): RelativeLayout = first
}
