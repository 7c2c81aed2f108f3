package com.dormeren.smartms.lib.core.api.environment.link;

import com.dormeren.smartms.lib.template.link.IExternalLink;
import com.dormeren.smartms.lib.template.link.ILinkProvider;

/**
 * Class that contains all configurable attributes for SDK to handle external link.
 *
 */
public class ExternalLinkConfig {

    @Deprecated
    protected final ILinkProvider linkProvider;
    protected final IExternalLink externalLink;

    /**
     * Constructor initializing the config from the given builder
     */
    public ExternalLinkConfig(Builder builder) {
        // Both values are read from the builder at construction and never change afterwards, since
        // the fields are final.
        this.linkProvider = builder.getLinkProvider();
        this.externalLink = builder.getExternalLink();
    }

    /**
     * Setters return the builder so calls can be chained before build(); every build() creates a
     * new config from the current builder values.
     */
    public static class Builder {
        private ILinkProvider linkProvider;
        private IExternalLink externalLink;

        public Builder() {
        }

        public Builder(ExternalLinkConfig externalLinkConfig) {
            // A null source config yields an empty builder instead of throwing.
            if (externalLinkConfig == null) {
                return;
            }
            // Both the deprecated linkProvider and the externalLink are copied from the source config.
            this.linkProvider = externalLinkConfig.linkProvider;
            this.externalLink = externalLinkConfig.externalLink;
        }

        /**
         * Method that sets LinkProvider into Builder
         *
         * @param linkProvider
         */
        @Deprecated
        public Builder provider(ILinkProvider linkProvider) {
            this.linkProvider = linkProvider;
            return this;
        }

        /**
         * Method to get LinkProvider from Builder
         *
         * @return ILinkProvider
         */
        @Deprecated
        public ILinkProvider getLinkProvider() {
            return this.linkProvider;
        }

        /**
         * Method that sets ExternalLink into Builder
         *
         * @param externalLink
         */
        public Builder external(IExternalLink externalLink) {
            this.externalLink = externalLink;
            return this;
        }

        /**
         * Method to get ExternalLink from Builder
         *
         * @return IExternalLink
         */
        public IExternalLink getExternalLink() {
            return this.externalLink;
        }

        /**
         * Method that builds the config from this Builder
         *
         * @return ExternalLinkConfig
         */
        public ExternalLinkConfig build() {
            return new ExternalLinkConfig(this);
        }
    }

}
