package app.settings;

import kotlin.Unit;

import java.util.function.Function;

/**
 * Maps each Unit signal to the fragment's back-press request and always returns Unit.
 */
public final class BackPressFunction implements Function {

    public final BaseFragment fragment;

    public BackPressFunction(BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        Unit unitValue = (Unit) obj;
        this.fragment.requestBackPressCallBack();
        return Unit.INSTANCE;
    }
}
