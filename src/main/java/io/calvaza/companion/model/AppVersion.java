/*
 * Immutable version of an app, a numeric code and a display name, as ApplicationManager returns
 * for installed and newest versions, built through the nested Builder.
 */
package io.calvaza.companion.model;

public class AppVersion {

    private final int code;
    private final String name;

    private AppVersion(Builder builder) {
        this.code = builder.code;
        this.name = builder.name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public static final class Builder {
        /**
         * An unset code stays 0 and an unset name null, as build() checks nothing.
         */
        private int code;
        private String name;

        public static Builder appVersion() {
            return new Builder();
        }

        public Builder withCode(int code) {
            this.code = code;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public AppVersion build() {
            return new AppVersion(this);
        }
    }
}
