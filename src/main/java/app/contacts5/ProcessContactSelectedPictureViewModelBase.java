package app.contacts5;

import com.dormeren.smartms.ui.viewmodel.BaseViewModel;

// ViewModel that holds a LiveData instance
public final class ProcessContactSelectedPictureViewModelBase extends BaseViewModel {
    public final androidx.lifecycle.MutableLiveData liveData = new androidx.lifecycle.MutableLiveData();
}
