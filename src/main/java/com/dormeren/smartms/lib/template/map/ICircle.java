package com.dormeren.smartms.lib.template.map;

/**
 * A circle drawn on a map; getObject returns the map library's own circle.
 */
public interface ICircle {

    Object getObject();
}
