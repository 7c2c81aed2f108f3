/*
 * Chooses a round scale-bar distance and its length in pixels from the current zoom, latitude and
 * screen density, in metres or feet. zoom and latitude must be set before formatScaleBar is
 * called, because their starting values of -1 and -100 make it return null.
 */
package app.scale;

public final class ScaleBarCalculator {
    public static final int[] METRIC_DISTANCES = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 200000, 500000, 1000000, 2000000};
    public static final int[] IMPERIAL_DISTANCES = {1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5280, 10560, 26400, 52800, 105600, 264000, 528000, 1056000, 2640000, 5280000, 10560000};
    public final float density;
    public float zoom = -1.0f;
    public double latitude = -100.0d;
    public int minIndex;

    public ScaleBarCalculator(float density) {
        this.density = density;
    }

    public final MapScale formatScaleBar(boolean metric) {
        float zoomLevel = this.zoom;
        double latitude = this.latitude;
        if (zoomLevel < 0.0f || Math.abs(latitude) > 90.0d) {
            return null;
        }
        int[] values = metric ? METRIC_DISTANCES : IMPERIAL_DISTANCES;
        double resolution = (metric ? 156543.03d : 513592.62d) / this.density;
        // Ground distance per pixel shrinks by cos(latitude) and halves with each zoom step. For
        // example, metric with density 1, latitude 0 and zoom 10 gives 156543.03 / 1024 ≈ 152.87.
        double metersPerPixel = (resolution * Math.cos((latitude * Math.PI) / 180.0d)) / Math.pow(2.0d, zoomLevel);
        int len = values.length;
        // Starting one above minIndex makes the loop run at least once. It walks down from the
        // largest distance and stops at the first one whose length in pixels is at most minIndex,
        // or at the smallest entry. With 152.87 per pixel and minIndex 100, 20000 gives 130.8 and
        // is skipped, while 10000 gives 65.4 and is chosen as "10 km".
        double minLength = this.minIndex + 1;
        int value = 0;
        while (minLength > this.minIndex && len > 0) {
            len--;
            value = values[len];
            minLength = Math.abs(value / metersPerPixel);
        }
        this.zoom = zoomLevel;
        this.latitude = latitude;
        StringBuilder text = new StringBuilder();
        if (metric) {
            if (value < 1000) {
                text.append(value).append(" m");
            } else {
                text.append(value / 1000).append(" km");
            }
        } else {
            // Every value from 5280 up is an exact multiple of 5280, so the integer division gives
            // whole miles; for example, 26400 shows as "5 mi".
            if (value < 5280) {
                text.append(value).append(" ft");
            } else {
                text.append(value / 5280).append(" mi");
            }
        }
        return new MapScale(text.toString(), (float) minLength);
    }
}
