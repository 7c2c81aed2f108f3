/*
 * Exposes TypeRefinerObject's shared default refiner as an interface constant named instance.
 */
package types.refiner;

public interface TypeRefinerHolder {
    BaseGroupVoIPActivity instance = TypeRefinerObject.defaultRefiner;
}
