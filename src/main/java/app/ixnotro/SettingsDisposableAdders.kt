package app.ixnotro

import com.dormeren.smartms.lib.core.api_ktx.events.Disposable

/*
 * The settings screens subscribe to allowed-feature flows; each subscription's Disposable is handed
 * to the screen's view model, which disposes it together with itself. kind only tells the call
 * sites apart.
 */

class MessageOptionsDisposableAdder(private val viewModel: SettingMessageOptionsViewModel, private val kind: Int) : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) = viewModel.addDisposable(disposable)
}

class SettingsDisposableAdder(private val viewModel: SettingsViewModel, private val kind: Int) : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) = viewModel.addDisposable(disposable)
}

class ValviRoSettingsDisposableAdder(private val viewModel: SettingsValviRoViewModel, private val kind: Int) : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) = viewModel.addDisposable(disposable)
}

class AccountAvailabilityCallback(private val viewModel: IxnoTroViewModel, private val kind: Int) : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) = viewModel.addDisposable(disposable)
}

class FeatureCallback(private val viewModel: HomeViewModel, private val kind: Int) : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) = viewModel.addDisposable(disposable)
}

class GeolocationFeatureCallback(private val viewModel: HomeViewModel, private val kind: Int) : (Disposable) -> Unit {
    override fun invoke(disposable: Disposable) = viewModel.addDisposable(disposable)
}
