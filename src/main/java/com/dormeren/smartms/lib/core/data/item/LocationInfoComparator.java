package com.dormeren.smartms.lib.core.data.item;

import java.util.Comparator;

public final class LocationInfoComparator implements Comparator {
    // Models without location info are treated as equal
    @Override
    public final int compare(Object first, Object second) {
        LocationDataModel firstModel = (LocationDataModel)first;
        LocationDataModel secondModel = (LocationDataModel)second;
        // Models without location info sort after those that have it, so the ordering
        // stays transitive when nulls are present.
        return firstModel.getLocationInfo() != null && secondModel.getLocationInfo() != null ? firstModel.getLocationInfo().compareToIgnoreCase(secondModel.getLocationInfo()) : firstModel.getLocationInfo() != null ? -1 : secondModel.getLocationInfo() != null ? 1 : 0;
    }
}
