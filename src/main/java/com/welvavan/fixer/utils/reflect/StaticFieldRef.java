package com.welvavan.fixer.utils.reflect;

import com.welvavan.logger.Logger;

import java.lang.reflect.Field;

/**
 * Handle on a static field of a framework class.
 */
public class StaticFieldRef<T> {
    private final Field field;

    public StaticFieldRef(Field field) {
        this.field = field;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        try {
            return (T) field.get(null);
        } catch (Exception e) {
            Logger.w("StaticFieldRef", "get " + field.getName() + " failed: " + e);
            return null;
        }
    }

    public boolean set(T value) {
        try {
            field.set(null, value);
            return true;
        } catch (Exception e) {
            Logger.w("StaticFieldRef", "set " + field.getName() + " failed: " + e);
            return false;
        }
    }

    /** The declared type of the field. */
    public Class<?> type() {
        return field.getType();
    }
}
