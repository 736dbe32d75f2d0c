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
        assertEquals("", c.convert(null));
    }

    @Test
    public void md5IsUnpaddedHexAndDigestResetsBetweenCalls() {
        Converter<String, String> c = ConvertersInjector.stringToMd5Converter();
        // bytes below 0x10 lose their leading zero (real MD5: 0cc175b9c0f1b6a831c399e269772661)
        assertEquals("cc175b9c0f1b6a831c399e269772661", c.convert("a"));
        assertEquals("cc175b9c0f1b6a831c399e269772661", c.convert("a"));
        assertEquals("d41d8cd98f0b24e980998ecf8427e", c.convert(""));
    }
}
