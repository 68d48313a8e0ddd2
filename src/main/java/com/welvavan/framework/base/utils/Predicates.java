/*
 * Factories for predicates that ignore their input and always answer true or false; each call
 * returns a new anonymous instance.
 */
package com.welvavan.framework.base.utils;

public class Predicates {

    private Predicates() {}

    public static <T> Predicate<T> alwaysTrue() {
        return new Predicate<T>() {
            @Override
            public boolean apply(final T input) {
                return true;
            }
        };
    }

    public static <T> Predicate<T> alwaysFalse() {
        return new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                return false;
            }
        };
    }
}
