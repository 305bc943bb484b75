/*
 * Produces decoder instances; make declares reflection instantiation exceptions.
 */
package com.prilaren.instories.mediaselector.widget.longimage;

public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException;
}
