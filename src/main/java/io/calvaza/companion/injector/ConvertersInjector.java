/*
 * Supplies new instances of the AppVersion-to-label converter and the MD5 converter behind the
 * Converter interface.
 */
package io.calvaza.companion.injector;

import io.calvaza.android.common.Converter;
import io.calvaza.companion.converters.AppVersionToStringConverter;
import io.calvaza.companion.converters.StringToMd5Converter;
import io.calvaza.companion.model.AppVersion;

public class ConvertersInjector {

    public static Converter<AppVersion, String> appVersionToStringConverter() {
        return new AppVersionToStringConverter();
    }

    public static Converter<String, String> stringToMd5Converter() {
        // Each call returns a separate converter, so callers never share one MessageDigest.
        return new StringToMd5Converter();
    }

}
