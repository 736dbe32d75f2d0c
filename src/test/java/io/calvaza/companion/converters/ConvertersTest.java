/*
 * Unit tests of two converters from ConvertersInjector: the app version formatter and the
 * string-to-MD5 hasher.
 */
package io.calvaza.companion.converters;

import static org.junit.Assert.assertEquals;

import io.calvaza.android.common.Converter;
import io.calvaza.companion.injector.ConvertersInjector;
import io.calvaza.companion.model.AppVersion;

import org.junit.Test;

public class ConvertersTest {

    @Test
    public void formatsAppVersion() {
        Converter<AppVersion, String> c = ConvertersInjector.appVersionToStringConverter();
        assertEquals("1.2 (12)", c.convert(AppVersion.Builder.appVersion().withName("1.2").withCode(12).build()));
        // A null version gives an empty string, not an exception.
        assertEquals("", c.convert(null));
    }

    @Test
    public void md5IsTwoHexDigitsPerByteAndDigestResetsBetweenCalls() {
        Converter<String, String> c = ConvertersInjector.stringToMd5Converter();
        // The hash is 32 hex characters, two for each of the 16 digest bytes, and a leading zero
        // digit is kept.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", c.convert("a"));
        // The same input must give the same output again, which would fail if digest state carried
        // over from the previous call.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", c.convert("a"));
        // Empty input still gives a full hash rather than an empty string.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", c.convert(""));
    }
}
