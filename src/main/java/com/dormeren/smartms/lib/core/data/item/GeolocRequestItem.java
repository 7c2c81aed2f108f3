/*
 * Records a geolocation request addressed to mSwTo, with the time it was created. equals and
 * hashCode fall back to Object identity, and compareTo ranks every pair as equal.
 */
package com.dormeren.smartms.lib.core.data.item;

public class GeolocRequestItem implements Comparable {

    private String mSwTo;
    private long mCreationTime;

    public GeolocRequestItem(
            String swTo) {
        this.mSwTo = swTo;
        this.mCreationTime = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    public long getCreationTime() {
        return mCreationTime;
    }

    public String getSwTo() {
        return mSwTo;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
