package app.settings;

import app.lazy.UnitValue;

import java.util.function.Function;

/**
 * Maps each UnitValue signal to the fragment's back-press request and always returns UnitValue.
 */
public final class BackPressFunction implements Function {

    public final BaseFragment fragment;

    public BackPressFunction(BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        UnitValue unitValue = (UnitValue) obj;
        this.fragment.requestBackPressCallBack();
        return UnitValue.INSTANCE;
    }
}
