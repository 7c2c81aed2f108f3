/*
 * BaseWrapper subclass that only forwards its BaseConfig to the superclass constructor.
 */
package app.voip.wrapper;

import app.config.BaseConfig;

public final class WrapperImpl extends BaseWrapper {

    public WrapperImpl(final BaseConfig callback) {
        super(callback);
    }
}
