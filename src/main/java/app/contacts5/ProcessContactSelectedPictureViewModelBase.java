package app.contacts5;

import app.dispatch3.BaseViewModel;

// ViewModel that holds a LiveData instance
public final class ProcessContactSelectedPictureViewModelBase extends BaseViewModel {
    public final androidx.lifecycle.MutableLiveData liveData = new androidx.lifecycle.MutableLiveData();
}
