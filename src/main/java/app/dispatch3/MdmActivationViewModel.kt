package app.dispatch3

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MdmActivationViewModel(private val restrictions: Bundle) : BaseViewModel() {

    /**
     * These lateinit fields throw UninitializedPropertyAccessException if read before assignment,
     * as mdmLoginAction does.
     */
    lateinit var tenantName: String
    lateinit var organizationId: String
    lateinit var activationCode: String
    lateinit var confServ: String
    lateinit var userIdentifier: String


    /**
     * State starts at IdleStep and is exposed read-only through state.
     */
    val mutableState = MutableStateFlow<Step>(IdleStep.INSTANCE)

    val state: StateFlow<Step> = mutableState.asStateFlow()


    init {

        viewModelScope.launch {
        }

        viewModelScope.launch {
        }

    }

}
