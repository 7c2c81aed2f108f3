/*
 * Holds fixed tables of integer ids: four five-element lists and two maps keyed by threshold. Two
 * functions choose ids by level. In both functions, levels 1 and 4 give the same result, levels 2
 * and 3 each give their own, and every other level gives a default.
 */
package app.signal;

import kotlin.Pair;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import java.util.List;
import java.util.Map;

public abstract class SignalIconResources {
    /**
     * Each list holds exactly five ids, so indexes 0 to 4 are the only valid positions.
     */
    public static final List<Integer> firstIconSet = CollectionsKt.listOf(new Integer[]{Integer.valueOf(2131231418), Integer.valueOf(2131231419), Integer.valueOf(2131231420), Integer.valueOf(2131231421), Integer.valueOf(2131231422)});
    public static final List<Integer> secondIconSet = CollectionsKt.listOf(new Integer[]{Integer.valueOf(2131231429), Integer.valueOf(2131231430), Integer.valueOf(2131231431), Integer.valueOf(2131231432), Integer.valueOf(2131231433)});
    public static final List<Integer> thirdIconSet = CollectionsKt.listOf(new Integer[]{Integer.valueOf(2131231447), Integer.valueOf(2131231448), Integer.valueOf(2131231449), Integer.valueOf(2131231450), Integer.valueOf(2131231451)});
    public static final List<Integer> fourthIconSet = CollectionsKt.listOf(new Integer[]{Integer.valueOf(2131231435), Integer.valueOf(2131231436), Integer.valueOf(2131231437), Integer.valueOf(2131231438), Integer.valueOf(2131231439)});
    /**
     * Keys are the bounds 10, 25, 50, 75 and Integer.MAX_VALUE, the last one covering any larger
     * value; mapOf keeps insertion order, so iteration visits the bounds in ascending order.
     */
    public static final Map<Integer, Integer> iconsByThresholdA = MapsKt.mapOf(new Pair[]{new Pair(10, Integer.valueOf(2131231412)), new Pair(25, Integer.valueOf(2131231413)), new Pair(50, Integer.valueOf(2131231414)), new Pair(75, Integer.valueOf(2131231415)), new Pair(Integer.MAX_VALUE, Integer.valueOf(2131231416))});
    public static final Map<Integer, Integer> iconsByThresholdB = MapsKt.mapOf(new Pair[]{new Pair(10, Integer.valueOf(2131231424)), new Pair(25, Integer.valueOf(2131231425)), new Pair(50, Integer.valueOf(2131231426)), new Pair(75, Integer.valueOf(2131231427)), new Pair(Integer.MAX_VALUE, Integer.valueOf(2131231428))});

    /**
     * num is unboxed directly, so it must be non-null. Example: 2 gives 2131100341, 3 gives
     * 2131100344, 1 or 4 give 2131100338, and any other value such as 0 or 5 gives 2131100336.
     */
    public static int colorForLevel(Integer num) {
        return num.intValue() != 1 && num.intValue() != 4
                ? num.intValue() == 2 ? 2131100341 : num.intValue() == 3 ? 2131100344 : 2131100336 : 2131100338;
    }

    // Returns the background color and the matching foreground color for the level
    public static Pair<Integer, Integer> colorPairForLevel(Integer num) {
        // Unlike colorForLevel, a null level is accepted and falls to the default pair. Each
        // pair's second value equals colorForLevel's result for the same level; for example, level
        // 3 gives (2131100345, 2131100344).
        return (num != null && num.intValue() == 1) ? new Pair(Integer.valueOf(2131100339), Integer.valueOf(2131100338)) : (num != null && num.intValue() == 4) ? new Pair(Integer.valueOf(2131100339), Integer.valueOf(2131100338)) : (num != null && num.intValue() == 2) ? new Pair(Integer.valueOf(2131100342), Integer.valueOf(2131100341)) : (num != null && num.intValue() == 3) ? new Pair(Integer.valueOf(2131100345), Integer.valueOf(2131100344)) : new Pair(Integer.valueOf(2131100346), Integer.valueOf(2131100336));
    }
}
