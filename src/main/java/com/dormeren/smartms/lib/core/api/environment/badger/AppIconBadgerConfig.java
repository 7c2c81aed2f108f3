/*
 * Holds the app icon badger provider in an immutable config created through the nested Builder. A
 * builder starts empty or copied from an existing config and receives the provider through
 * appIconBadgerImpl. build then passes the builder to the constructor, which copies its provider
 * field.
 */
package com.dormeren.smartms.lib.core.api.environment.badger;

import com.dormeren.smartms.lib.template.badger.IAppIconBadgerProvider;

@Deprecated
public class AppIconBadgerConfig {

    @Deprecated
    public final IAppIconBadgerProvider appIconBadgerProvider;

    @Deprecated
    public AppIconBadgerConfig(Builder builder) {
        appIconBadgerProvider = builder.mAppIconBadgerProvider;
    }

    @Deprecated
    public static class Builder {

        /**
         * The application icon badger provider
         */
        protected IAppIconBadgerProvider mAppIconBadgerProvider;

        @Deprecated
        public Builder() {}

        @Deprecated
        public Builder(AppIconBadgerConfig appIconBadgerConfig) {
            // A null config leaves the builder empty, so build gives a null provider unless
            // appIconBadgerImpl is called.
            if (appIconBadgerConfig == null) {
                return;
            }
            this.mAppIconBadgerProvider = appIconBadgerConfig.appIconBadgerProvider;
        }

        @Deprecated
        public Builder appIconBadgerImpl(IAppIconBadgerProvider appIconBadgerImpl) {
            mAppIconBadgerProvider = appIconBadgerImpl;
            // Returning the builder lets the calls chain.
            return this;
        }

        @Deprecated
        public AppIconBadgerConfig build() {
            return new AppIconBadgerConfig(this);
        }
    }
}
