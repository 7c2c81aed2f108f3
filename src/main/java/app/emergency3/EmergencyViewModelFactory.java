/*
 * ViewModelProvider factory that builds one view model class, chosen by an integer fixed at
 * construction, and passes the same repository to each. Requesting a class that the chosen type
 * cannot satisfy throws IllegalArgumentException.
 */
package app.emergency3;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.coroutine.ops.EmergencyRepository;
import app.coroutine.ops.EmergencyRepositoryContract;
import app.ixnotro.SettingsViewModel;

public final class EmergencyViewModelFactory implements ViewModelProvider.Factory {
public final int viewModelType;
public final EmergencyRepositoryContract dependencies;

public EmergencyViewModelFactory(EmergencyRepository repository, int viewModel) {

	this.viewModelType = viewModel;
	this.dependencies = repository;
}

@SuppressWarnings("unchecked")
@Override
public final ViewModel create(Class modelClass) {
	// 0 builds EmergencyViewModel, 1 builds ReceiveEmergencyViewModel, and any other value,
	// including a negative one, builds SettingsViewModel. A request for a supertype such as
	// ViewModel.class passes, because isAssignableFrom accepts supertypes.
	switch (this.viewModelType) {
		case 0:
			if (!modelClass.isAssignableFrom(EmergencyViewModel.class)) {
				throw new IllegalArgumentException("Unknown ViewModel class");
			}
			return new EmergencyViewModel(this.dependencies);
		case 1:
			if (!modelClass.isAssignableFrom(ReceiveEmergencyViewModel.class)) {
				throw new IllegalArgumentException("Unknown ViewModel class");
			}
			return new ReceiveEmergencyViewModel(this.dependencies);
		default:
			if (!modelClass.isAssignableFrom(SettingsViewModel.class)) {
				throw new IllegalArgumentException("Unknown ViewModel class");
			}
			return new SettingsViewModel(this.dependencies);
	}
}
}
