/*
 * Adds the TypeRefinerObject singleton as a constant beside the inherited default refiner.
 */
package types.refiner;

public interface TypeRefinerProvider extends TypeRefinerHolder {
    TypeRefinerObject provider = TypeRefinerObject.INSTANCE;
}
