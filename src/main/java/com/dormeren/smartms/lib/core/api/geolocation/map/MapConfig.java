package com.dormeren.smartms.lib.core.api.geolocation.map;

import com.dormeren.smartms.lib.template.map.MapProvider;

/**
 * Class to configure the map
 */
public class MapConfig {

    /**
     * Fixed at construction, so a built config never changes; to alter it, make a new one through
     * a Builder.
     */
    public final MapProvider mapProvider;

    /**
     * Create a new instance based on a builder
     *
     * @param builder the configuration of the map
     */
    public MapConfig(Builder builder) {
        // Takes whatever the builder holds at this moment, including null when no provider was
        // set.
        this.mapProvider = builder.getMapProvider();
    }

    /**
     * Build a MapConfig instance
     */
    public static class Builder {

        private MapProvider mapProvider;

        /**
         * Create a new instance of Builder
         */
        public Builder() {
        }

        /**
         * Create a new instance of Builder
         * initialized from an existing configuration
         *
         * @param config the configuration to copy, may be null
         */
        public Builder(MapConfig config) {
            // A null config leaves the builder empty, the same as the no-argument constructor.
            if (config == null) {
                return;
            }
            mapProvider = config.mapProvider;
        }

        /**
         * Set the map provider.
         *
         * @param mapProvider the map provider
         * @return the builder
         */
        public Builder mapProvider(MapProvider mapProvider) {
            // Null is accepted and clears any provider set before.
            this.mapProvider = mapProvider;
            return this;
        }

        /**
         * Build a MapConfig
         */
        public MapConfig build() {
            // Each call gives a new MapConfig; later changes to this builder do not reach configs
            // already built.
            return new MapConfig(this);
        }

        public MapProvider getMapProvider() {
            return mapProvider;
        }

    }
}
