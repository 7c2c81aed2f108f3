package app.util10;

import functions.Function2;

/**
 * A property getter that also implements Function2, so it can be passed as that function type.
 */
public interface KGetterInv extends KPropertyGetter, Function2 {
}
