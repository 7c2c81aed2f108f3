/*
 * Builds a table sized to the KVariance constants that maps slots 0, 1 and 2 to 1, 2 and 3; a slot
 * whose assignment throws NoSuchFieldError keeps Java's default of 0.
 */
package app.util10;

/**
 * Lookup table from variance positions to switch cases.
 */
public abstract class KVarianceMapping {

	public static final int[] $SwitchMap$reflection$KVariance;

	static {
		int[] map = new int[KVariance.values().length];
		try {
			KVariance variance = KVariance.INVARIANT;
			map[0] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			KVariance variance = KVariance.INVARIANT;
			map[1] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			KVariance variance = KVariance.INVARIANT;
			map[2] = 3;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$reflection$KVariance = map;
	}
}
