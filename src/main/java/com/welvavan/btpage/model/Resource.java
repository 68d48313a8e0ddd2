package com.welvavan.btpage.model;

/**
 * Outcome of a load: Success with the data, Failure with a reply that did not succeed, or Error
 * with what went wrong.
 */
public abstract class Resource<T> {

    public static final class Success<T> extends Resource<T> {
        public final T data;

        public Success(T data) {
            this.data = data;
        }
    }

    public static final class Failure<T> extends Resource<T> {
        public final T data;

        public Failure(T data) {
            this.data = data;
        }
    }

    public static final class Error<T> extends Resource<T> {
        public final Exception exception;

        public Error(Exception exception) {
            this.exception = exception;
        }
    }
}
