package com.weldaza.fma.model.views;

/**
 * A rule that decides whether the value held by a field is acceptable.
 */
public interface ValidateField<T> {

    /**
     * True when the value is acceptable; each rule reads the field itself.
     */
    boolean validate(T field);
}
