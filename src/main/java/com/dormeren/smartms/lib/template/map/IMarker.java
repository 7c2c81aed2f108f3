package com.dormeren.smartms.lib.template.map;

import android.graphics.Bitmap;

/**
 * A marker on a map; getObject returns the map library's own marker.
 */
public interface IMarker {

    Object getObject();

    Position getPosition();

    void setPosition(Position position);

    Object getTag();

    void setTag(Object tag);

    String getTitle();

    void setTitle(String title);

    void setIcon(Bitmap icon);

    void setIcon(int drawableRes);

    void setRotation(float rotation);
}
