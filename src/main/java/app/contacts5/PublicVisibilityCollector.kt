/*
 * Reloads PublicContactsViewModel's contacts whenever the public-visibility feature flow emits
 * true; false values are ignored, and the flow's disposable is handed to the view model.
 */
package app.contacts5

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
internal class PublicVisibilityCollector(
    private val viewModel: PublicContactsViewModel,
) {

    suspend operator fun invoke() {
        STWContactApi.getAllowedFeaturesAsFlow(
            "contact.feature.public.visibility.changed",
            viewModel.viewModelScope,
            { viewModel.addDisposable(it) },
        ).collect {
            if (it) {
                viewModel.loadContacts()
            }
        }
    }
}
