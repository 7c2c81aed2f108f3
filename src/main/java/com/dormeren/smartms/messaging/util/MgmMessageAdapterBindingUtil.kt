/*
 * Binding adapter that spaces message rows by how each row clusters with its neighbours, using big
 * or medium margins from dimension resources. It rewrites the top and bottom margins of the view's
 * LinearLayout.LayoutParams in place and then sets them back on the view so the new spacing takes
 * effect.
 */
package com.dormeren.smartms.messaging.util

import android.widget.LinearLayout
import androidx.databinding.BindingAdapter
import com.dormeren.smartms.R
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter

@BindingAdapter("app:setContainerMargin")
fun LinearLayout.setContainerMargin(clusterType: MessagePagedAdapter.ClusterType?) {
    // The cast throws if the view's layout params are not LinearLayout.LayoutParams.
    val layoutParams = layoutParams as LinearLayout.LayoutParams

    when (clusterType) {
        // Every case sets both margins; a side shared with a clustered neighbour gets the medium
        // margin.
        MessagePagedAdapter.ClusterType.NOT_CLUSTERED -> {
            // getDimension returns pixels as a float and toInt truncates it, so 12.75 becomes 12.
            layoutParams.topMargin = resources.getDimension(R.dimen.mgm_messaging_big_margin).toInt()
            layoutParams.bottomMargin = resources.getDimension(R.dimen.mgm_messaging_big_margin).toInt()
        }
        MessagePagedAdapter.ClusterType.CLUSTERED_WITH_PREVIOUS -> {
            layoutParams.topMargin = resources.getDimension(R.dimen.mgm_messaging_medium_margin).toInt()
            layoutParams.bottomMargin = resources.getDimension(R.dimen.mgm_messaging_big_margin).toInt()
        }
        MessagePagedAdapter.ClusterType.CLUSTERED_WITH_NEXT -> {
            layoutParams.topMargin = resources.getDimension(R.dimen.mgm_messaging_big_margin).toInt()
            layoutParams.bottomMargin = resources.getDimension(R.dimen.mgm_messaging_medium_margin).toInt()
        }
        MessagePagedAdapter.ClusterType.CLUSTERED_WITH_PREVIOUS_AND_NEXT -> {
            layoutParams.topMargin = resources.getDimension(R.dimen.mgm_messaging_medium_margin).toInt()
            layoutParams.bottomMargin = resources.getDimension(R.dimen.mgm_messaging_medium_margin).toInt()
        }
        else -> {
            layoutParams.topMargin = resources.getDimension(R.dimen.mgm_messaging_medium_margin).toInt()
            layoutParams.bottomMargin = resources.getDimension(R.dimen.mgm_messaging_medium_margin).toInt()
        }
    }
    // Assigning the params back requests a new layout; changing the fields alone would not.
    this.layoutParams = layoutParams
}
