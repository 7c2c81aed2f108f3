/*
 * Adapts one ServiceOrderViewModel factory to a Kotlin Function1, chosen by the index fixed at
 * construction. Index 0 casts the argument to Long and calls createServiceOrderObservable, 1 casts
 * it to String for createSearchObservable, and any other index casts it to AttachmentRepository
 * for createMonthObservable. An argument of another type fails with ClassCastException at the
 * cast, while null passes every cast unchanged.
 */
package com.dormeren.smartms.scheduling.ui.viewmodel;

import common.AttachmentRepository;

import kotlin.jvm.functions.Function1;

public final class ServiceOrderFunctionAdapter implements Function1 {
    public final int index;
    public final ServiceOrderViewModel viewModel;

    public ServiceOrderFunctionAdapter(ServiceOrderViewModel viewModel, int index) {
        this.index = index;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object value) {
        switch (index) {
            case 0:
                return ServiceOrderViewModel.createServiceOrderObservable(
                        viewModel,
                        (Long) value
                );
            case 1:
                return ServiceOrderViewModel.createSearchObservable(
                        viewModel,
                        (String) value
                );
            default:
                return ServiceOrderViewModel.createMonthObservable(
                        viewModel,
                        (AttachmentRepository) value
                );
        }
    }
}
