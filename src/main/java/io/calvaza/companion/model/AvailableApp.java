/*
 * Immutable entry for an app the API offers, built through the nested Builder, whose chained
 * setters fill the fields the private constructor copies and whose last step is named Build().
 * Unlike AppMetadata it has no reference and is not Serializable.
 */
package io.calvaza.companion.model;

/**
 * An app the API offers, with the link to its metadata that adds it.
 */
public class AvailableApp {

    private final String applicationId;
    private final ReleaseChannel channel;
    private final String name;
    private final String iconUrl;
    private final String metadataUrl;

    /**
     * Copies the builder's current values, so later changes to the builder do not reach an
     * instance already built.
     */
    private AvailableApp(Builder builder) {
        this.applicationId = builder.applicationId;
        this.channel = builder.channel;
        this.name = builder.name;
        this.iconUrl = builder.iconUrl;
        this.metadataUrl = builder.metadataUrl;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public ReleaseChannel getChannel() {
        return channel;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMetadataUrl() {
        return metadataUrl;
    }

    public static final class Builder {
        private String applicationId;
        private ReleaseChannel channel;
        private String name;
        private String iconUrl;
        private String metadataUrl;

        /**
         * Starts an empty builder; each with-method returns that same builder, so calls chain.
         */
        public static Builder availableApp() {
            return new Builder();
        }

        public Builder withApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder withChannel(ReleaseChannel channel) {
            this.channel = channel;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder withMetadataUrl(String metadataUrl) {
            this.metadataUrl = metadataUrl;
            return this;
        }

        /**
         * Checks nothing; any field left unset is null in the result.
         */
        public AvailableApp Build() {
            return new AvailableApp(this);
        }
    }
}
