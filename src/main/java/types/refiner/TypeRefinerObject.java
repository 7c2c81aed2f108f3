/*
 * Singleton holder that also owns one shared default BaseGroupVoIPActivity refiner instance.
 */
package types.refiner;

public final class TypeRefinerObject {
    public static final TypeRefinerObject INSTANCE = new TypeRefinerObject();
    public static final BaseGroupVoIPActivity defaultRefiner = new BaseGroupVoIPActivity();
}
