/*
 * Has the same shape as KVarianceMapping but swaps the first two slots, so slot 1 maps to 1, slot
 * 0 to 2 and slot 2 to 3; a skipped slot stays 0.
 */
package app.util10;

/**
 * Lookup table from variance positions to switch cases.
 */
public abstract class KVarianceSwitchMap {

	public static final int[] $SwitchMap$reflection$KVariance;

	static {
		int[] map = new int[KVariance.values().length];
		try {
			KVariance variance = KVariance.INVARIANT;
			map[1] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			KVariance variance = KVariance.INVARIANT;
			map[0] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			KVariance variance = KVariance.INVARIANT;
			map[2] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$reflection$KVariance = map;
	}
}
