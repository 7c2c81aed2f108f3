package app.dispatch3

import com.dormeren.smartms.ui.viewmodel.BaseViewModel
import com.dormeren.smartms.mdm.api_ktx.MDMApi

class MdmApiViewModel(val mdmApi: MDMApi) : BaseViewModel() {

    /**
     * Starts as null until something assigns it.
     */
    var statusText: String? = null

    /** The configuration server address typed in the login screen's server dialog; applied again after a data reset. */
    @JvmField
    var configurationServerUrl: String? = null

}
