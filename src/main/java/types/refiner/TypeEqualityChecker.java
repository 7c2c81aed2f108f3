/*
 * Single-method contract judging whether two LogNameMapper values are compatible.
 */
package types.refiner;

import typesystem.LogNameMapper;

public interface TypeEqualityChecker {
    boolean areCompatible(LogNameMapper first, LogNameMapper second);
}
