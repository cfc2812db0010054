package com.caltania.core;

/** Receives the result of an asynchronous task. */
public interface Callback<T> {
    void call(T result);
}
