/*
 * Holds one shared default settings object, created once when the class is loaded.
 */
package app.config2;

public abstract class Defaults {
    public static final Vm.b_2 DEFAULT_SETTINGS = B5.h_2.b();

}
