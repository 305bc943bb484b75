/*
 * Static factories only: the two of overloads and ofArray/ofIterable call the same Stream.of
 * overloads, so either name gives the same stream.
 */
package app.player;

import com.annimon.stream.Stream;

/**
 * Entry points to a stream over the player's elements, on com.annimon.stream.Stream.
 */
public final class ElementStream {

    /**
     * Private, so the class is never instantiated.
     */
    private ElementStream() {
    }

    @SafeVarargs
    public static <T> Stream<T> ofArray(T... elements) {
        return Stream.of(elements);
    }

    public static <T> Stream<T> ofIterable(Iterable<? extends T> iterable) {
        return Stream.of(iterable);
    }

    public static <T> Stream<T> of(Iterable<? extends T> iterable) {
        return Stream.of(iterable);
    }

    @SafeVarargs
    public static <T> Stream<T> of(T... elements) {
        return Stream.of(elements);
    }
}
