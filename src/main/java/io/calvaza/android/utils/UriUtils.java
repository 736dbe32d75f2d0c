package io.calvaza.android.utils;

import android.net.Uri;

public class UriUtils {

    public static String pathToFileUri(final String path) {
        if (path != null) {
            return "file://" + path;
        }
        return null;
    }

    public static String uriToString(final Uri uri) {
        if (uri != null) {
            return uri.toString();
        }
        return null;
    }
}
