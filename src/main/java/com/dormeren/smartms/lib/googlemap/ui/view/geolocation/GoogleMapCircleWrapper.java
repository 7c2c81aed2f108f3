/*
 * Adapts a Maps Circle, possibly null, to ICircle; its only behavior is handing the raw circle
 * back through getObject.
 */
package com.dormeren.smartms.lib.googlemap.ui.view.geolocation;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.Circle;
import com.dormeren.smartms.lib.template.map.ICircle;

public class GoogleMapCircleWrapper implements ICircle {

    private Circle circle;

    public GoogleMapCircleWrapper(@Nullable Circle circle) {
        this.circle = circle;
    }

    @Nullable
    @Override
    public Object getObject() {
        return circle;
    }

}
