package io.calvaza.companion.model;

import androidx.annotation.StringRes;

import io.calvaza.companion.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The constants' names are what the repository stores ("dev" is its default); toString() is the
 * channel as it stands in the API's URLs.
 */
public enum ReleaseChannel {
    dev("dev", R.string.channel_dev),
    beta("beta", R.string.channel_beta),
    release("release", R.string.channel_release);

    private final String urlName;
    private final int labelResId;

    ReleaseChannel(String urlName, @StringRes int labelResId) {
        this.urlName = urlName;
        this.labelResId = labelResId;
    }

    /**
     * The label's string takes the app name as its argument.
     */
    @StringRes
    public int labelResId() {
        return labelResId;
    }

    @Override
    public String toString() {
        return urlName;
    }

    /**
     * Null for a channel the app does not know.
     */
    public static ReleaseChannel fromString(String urlName) {
        for (ReleaseChannel channel : values()) {
            if (channel.urlName.equals(urlName)) {
                return channel;
            }
        }
        return null;
    }

    public static List<String> channels() {
        List<String> channels = new ArrayList<>();
        for (ReleaseChannel channel : values()) {
            channels.add(channel.urlName);
        }
        return channels;
    }
}
