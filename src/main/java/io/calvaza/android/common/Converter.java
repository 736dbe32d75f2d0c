/*
 * Turns one value of type F into a value of type T.
 */
package io.calvaza.android.common;

public interface Converter<F, T> {

    T convert(F from);
}
