/*
 * Collects the MDM API's app restriction flow for the given context. Every emission goes to a
 * RestrictionCollector bound to the calling LiveDataScope, and run suspends until the flow ends.
 */
package app.dispatch3

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveDataScope

class RestrictionsCollectorTask constructor(
    private val viewModel: MdmApiViewModel,
    private val context: Context
) {

    suspend fun LiveDataScope<Bundle>.run() {
        viewModel
            .mdmApi
            .getAppRestrictionFlow(
                context
            )
            .collect(
                RestrictionCollector(
                    context,
                    this@run
                )
            )
    }
}
