/*
 * Holds the one Application for static lookups; it is stored once at startup through
 * setApplicationReference, and any read before that throws.
 */
package io.calvaza.android.utils;

import android.app.Application;

public class ApplicationReference {

    private static Application applicationReference;

    /**
     * Throws RuntimeException until setApplicationReference has run.
     */
    public synchronized Application getApplicationReference() {
        if (null == applicationReference) {
            throw new RuntimeException("Application reference not set!");
        }
        return applicationReference;
    }

    private synchronized void initWith(final Application application) {
        applicationReference = application;
    }

    public static void setApplicationReference(final Application application) {
        new ApplicationReference().initWith(application);
    }

}
