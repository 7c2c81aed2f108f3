/*
 * Mutable latitude and longitude pair with a fixed type that selects how toString prints it.
 */
package map.model;

public class LatLng2 {
    public final int type;

    public double latitude;
    public double longitude;

    public LatLng2(double latitude, double longitude, int maptype) {
        this.type = maptype;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Type 1, with both coordinates left at 0.0.
     */
    public LatLng2() {
        this.type = 1;
    }

    @Override
    public String toString() {
        // Only type 0 prints the coordinates, for example MapLatLng(latitude=1.5, longitude=2.0);
        // 1 and any other value fall back to Object.toString.
        switch (type) {
            case  0:
                StringBuilder sb = new StringBuilder("MapLatLng(latitude=");
                sb.append(latitude);
                sb.append(", longitude=");
                sb.append(longitude);
                sb.append(")");
                return sb.toString();
            case  1:
            default:
                return super.toString();
        }
    }
}
