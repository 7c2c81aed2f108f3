/*
 * Collects untyped settings and builds a PenSelectionListener around a store provider, choosing a
 * DualStoreProvider when mapEdit is set and a SingleStoreProvider otherwise. The fields are only
 * cast in build, so a wrong type surfaces there as ClassCastException.
 */
package app.template.download;

import android.os.Handler;

import com.dormeren.smartms.lib.core.data.provider.PenSelectionListener;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import app.common.ProgressParamsHolder;

import repository.StoreRepository;

import store.DualStoreProvider;
import store.SingleStoreProvider;

public final class ProviderBuilder {
    public Object executor;
    public Object handler;
    public Object listener;
    public boolean mapEdit;
    public Object repository;
    public Object views;
    public Object weight;

    public PenSelectionListener build() {
        SingleStoreProvider provider;
        // By the casts, handler holds the ScheduledExecutorService and weight the Android Handler;
        // both variants share repository and executor.
        if (!this.mapEdit) {
            StoreRepository repository = (StoreRepository) this.repository;
            Executor executor = (Executor) this.executor;
            ScheduledExecutorService scheduledExecutorService = (ScheduledExecutorService) this.handler;
            Handler handler = (Handler) this.weight;
            provider = new SingleStoreProvider(repository, executor, scheduledExecutorService, handler);
        } else {
            // The dual variant also needs listener and views, each cast to ProgressParamsHolder as
            // primary and secondary parameters.
            ProgressParamsHolder primaryParams = (ProgressParamsHolder) this.listener;
            ProgressParamsHolder secondaryParams = (ProgressParamsHolder) this.views;
            StoreRepository repository = (StoreRepository) this.repository;
            Executor executor = (Executor) this.executor;
            ScheduledExecutorService scheduledExecutorService = (ScheduledExecutorService) this.handler;
            Handler handler = (Handler) this.weight;
            provider = new DualStoreProvider(primaryParams, secondaryParams, repository, executor, scheduledExecutorService, handler);
        }
        return new PenSelectionListener(provider);
    }
}
