/*
 * Pairs an activity result contract and a callback whose type arguments aren't tied together.
 */
package app.activityresult

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract

class ContractCallbackPair(
    val contract: ActivityResultContract<*, *>,
    val callback: ActivityResultCallback<*>
)
