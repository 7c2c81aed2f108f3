package com.dormeren.smartms.lib.core.data.item;

import java.util.Comparator;

public final class LocationInfoComparator implements Comparator {
    // Models without location info are treated as equal
    @Override
    public final int compare(Object first, Object second) {
        LocationDataModel firstModel = (LocationDataModel)first;
        LocationDataModel secondModel = (LocationDataModel)second;
        // If either side is null the result is 0, so such models stay wherever a stable sort
        // leaves them. This also means the ordering is not transitive once nulls are present.
        return firstModel.getLocationInfo() != null && secondModel.getLocationInfo() != null ? firstModel.getLocationInfo().compareToIgnoreCase(secondModel.getLocationInfo()) : 0;
    }
}
