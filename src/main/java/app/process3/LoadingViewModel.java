package app.process3;

import app.dispatch3.BaseViewModel;

/**
 * loadingState starts at false, so no loading is shown until it is set.
 */
public final class LoadingViewModel extends BaseViewModel {
    public final Fn.K0_2 isLoading = Fn.x0_2.c(Boolean.FALSE);
}
