/*
 * Gson fills the private fields by name from the JSON; a key missing there leaves its String null
 * and versionCode 0.
 */
package io.calvaza.companion.model.network;

/**
 * The metadata.json of one app on one channel, filled by Gson.
 */
public class JsonMetadata {

    private String appName;
    private String iconUrl;
    private int versionCode;
    private String versionName;
    private String packageUrl;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getPackageUrl() {
        return packageUrl;
    }
}
