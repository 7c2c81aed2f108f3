/*
 * Predicate that reports whether the tested String is contained in one fixed ABI name, picked by
 * selector.
 */
package com.dormeren.smartms.voip;

import java.util.function.Predicate;

public final class AbiMatcher implements Predicate {

    public final int selector;

    public AbiMatcher(int i) {
        selector = i;
    }

    @Override
    public final boolean test(Object obj) {
        // Selector 0 checks against arm64-v8a; any other value checks against armeabi-v7a, so
        // "v7a" passes only when selector is not 0.
        switch (selector) {
            case 0: {
                return "arm64-v8a".contains((String) obj);
            }
            default: {
                return "armeabi-v7a".contains((String) obj);
            }
        }
    }
}
