/*
 * Holds the default look of a contact icon: background and text colours, a placeholder resource
 * id, a bot resource id and a fallback bitmap. Values are collected on the nested Builder through
 * chained calls and read once by the constructor. The built object exposes only getters, so its
 * values are fixed after build().
 */
package com.dormeren.smartms.lib.core.data.item;

import android.graphics.Bitmap;

public class DefaultContactIconResources {

    private int backgroundColor;

    private int textColor;

    private int placeHolderResourceId;

    private int botResourceId;

    private Bitmap defaultBitmap;

    /**
     * Takes each value from the builder's getters at construction time. Later calls on the same
     * builder do not change this instance.
     */
    public DefaultContactIconResources(Builder builder) {
        backgroundColor = builder.getBackgroundColor();
        textColor = builder.getTextColor();
        placeHolderResourceId = builder.getPlaceHolderResourceId();
        botResourceId = builder.getBotResourceId();
        defaultBitmap = builder.getDefaultBitmap();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBotResourceId() {
        return botResourceId;
    }

    public Bitmap getDefaultBitmap() {
        return defaultBitmap;
    }

    public int getPlaceHolderResourceId() {
        return placeHolderResourceId;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Any value left unset keeps its Java default: 0 for the colours and ids, and null for the
     * bitmap.
     */
    public static class Builder {
        private int backgroundColor;

        private int textColor;

        private int placeHolderResourceId;

        private int botResourceId;

        private Bitmap defaultBitmap;

        public Builder backgroundColor(int val) {
            backgroundColor = val;
            return this;
        }

        public Builder botResourceId(int val) {
            botResourceId = val;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several variants in turn.
         */
        public DefaultContactIconResources build() {
            return new DefaultContactIconResources(this);
        }

        public Builder defaultBitmap(Bitmap val) {
            defaultBitmap = val;
            return this;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getBotResourceId() {
            return botResourceId;
        }

        public Bitmap getDefaultBitmap() {
            return defaultBitmap;
        }

        public int getPlaceHolderResourceId() {
            return placeHolderResourceId;
        }

        public int getTextColor() {
            return textColor;
        }

        public Builder placeHolderResourceId(int val) {
            placeHolderResourceId = val;
            return this;
        }

        public Builder textColor(int val) {
            textColor = val;
            return this;
        }
    }
}
