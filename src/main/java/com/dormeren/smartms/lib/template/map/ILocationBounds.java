package com.dormeren.smartms.lib.template.map;

/**
 * A rectangle on the map given by its north-east and south-west corners.
 */
public interface ILocationBounds {

    double getNortheastLatitude();

    double getNortheastLongitude();

    double getSouthwestLatitude();

    double getSouthwestLongitude();

    Object getObject();
}
