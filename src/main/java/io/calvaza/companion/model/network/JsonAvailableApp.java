package io.calvaza.companion.model.network;

/**
 * One entry of the API's list of available apps, filled by Gson.
 */
public class JsonAvailableApp {

    private String identifier;
    private String name;
    private String channel;
    private String icon;
    private String link;

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getChannel() {
        return channel;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
