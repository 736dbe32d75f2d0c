/*
 * Formats an AppVersion as its name followed by its code in parentheses, and returns an empty
 * string for null.
 */
package io.calvaza.companion.converters;

import io.calvaza.android.common.Converter;
import io.calvaza.companion.model.AppVersion;

public class AppVersionToStringConverter implements Converter<AppVersion, String> {

    @Override
    public String convert(AppVersion appVersion) {
        if (appVersion == null) {
            return "";
        }
        // For example, name "2.1" with code 21 gives "2.1 (21)".
        return appVersion.getName() + " (" + appVersion.getCode() + ")";
    }

}
