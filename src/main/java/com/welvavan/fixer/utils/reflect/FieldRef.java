package com.welvavan.fixer.utils.reflect;

import com.welvavan.logger.Logger;

import java.lang.reflect.Field;

/**
 * Handle on an instance field of a framework class.
 */
public class FieldRef<T> {
    private final Field field;

    public FieldRef(Field field) {
        this.field = field;
    }

    @SuppressWarnings("unchecked")
    public T get(Object object) {
        try {
            return (T) field.get(object);
        } catch (Exception e) {
            Logger.w("FieldRef", "get " + field.getName() + " failed: " + e);
            return null;
        }
    }

    public boolean set(Object object, T value) {
        try {
            field.set(object, value);
            return true;
        } catch (Exception e) {
            Logger.w("FieldRef", "set " + field.getName() + " failed: " + e);
            return false;
        }
    }
}
