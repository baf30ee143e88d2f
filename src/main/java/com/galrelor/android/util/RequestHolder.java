package com.galrelor.android.util;

/**
 * Holds a value that is set after the code that reads it has been built.
 */
public class RequestHolder<T> {

    private T value;
    /**
     * Tells a null that was set apart from a value never set.
     */
    private boolean set;

    public void set(T value) {
        this.value = value;
        this.set = true;
    }

    public T get() {
        return value;
    }

    public boolean isSet() {
        return set;
    }
}
