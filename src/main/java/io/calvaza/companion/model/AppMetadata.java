/*
 * Immutable, serializable value for a followed app, made only through its nested Builder, whose
 * chained setters fill fields that the private constructor copies. Being Serializable lets it
 * travel as an intent extra, as RemoveFromListActivity and InstallApkService read it.
 */
package io.calvaza.companion.model;

import java.io.Serializable;

/**
 * An app the user follows: its stored reference, name, application id and release channel.
 */
public class AppMetadata implements Serializable {

    /**
     * What RemoveFromListActivity removes by and what InstallApkService queues by, so two
     * instances with one reference count as the same app there.
     */
    private final String reference;
    private final String name;
    private final String applicationId;
    private final ReleaseChannel channel;

    private AppMetadata(Builder builder) {
        this.reference = builder.reference;
        this.name = builder.name;
        this.applicationId = builder.applicationId;
        this.channel = builder.channel;
    }

    public String getReference() {
        return reference;
    }

    public String getName() {
        return name;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public ReleaseChannel getChannel() {
        return channel;
    }

    public static final class Builder {
        private String reference;
        private String name;
        private String applicationId;
        private ReleaseChannel channel;

        public static Builder appMetadata() {
            return new Builder();
        }

        public Builder withReference(String reference) {
            this.reference = reference;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder withChannel(ReleaseChannel channel) {
            this.channel = channel;
            return this;
        }

        /**
         * Checks nothing, so any field left unset is null; the builder keeps its values and can
         * make further instances.
         */
        public AppMetadata build() {
            return new AppMetadata(this);
        }
    }
}
