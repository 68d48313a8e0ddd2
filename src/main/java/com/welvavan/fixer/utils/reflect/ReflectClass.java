package com.welvavan.fixer.utils.reflect;

import com.welvavan.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Fills the static ref fields of a mapping class with handles on the members of the same name in a
 * framework class. A member that does not exist leaves its field null.
 */
public final class ReflectClass {
    private static final String TAG = "ReflectClass";

    private ReflectClass() {
    }

    public static Class<?> load(Class<?> mappingClass, String className) {
        try {
            return load(mappingClass, Class.forName(className));
        } catch (Throwable e) {
            Logger.w(TAG, "class not found: " + className);
            return null;
        }
    }

    public static Class<?> load(Class<?> mappingClass, Class<?> realClass) {
        for (Field field : mappingClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object ref = createRef(realClass, field);
                if (ref != null) {
                    field.setAccessible(true);
                    field.set(null, ref);
                }
            } catch (Throwable e) {
                Logger.w(TAG, "no member " + field.getName() + " in " + realClass.getName());
            }
        }
        return realClass;
    }

    private static Object createRef(Class<?> realClass, Field field) throws Exception {
        Class<?> type = field.getType();
        String name = field.getName();
        if (type == FieldRef.class) {
            return new FieldRef<>(findField(realClass, name));
        } else if (type == StaticFieldRef.class) {
            return new StaticFieldRef<>(findField(realClass, name));
        } else if (type == MethodRef.class) {
            return new MethodRef<>(findMethod(realClass, name, field.getAnnotation(MethodParams.class)));
        } else if (type == StaticMethodRef.class) {
            return new StaticMethodRef<>(findMethod(realClass, name, field.getAnnotation(MethodParams.class)));
        }
        return null;
    }

    static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Method findMethod(Class<?> cls, String name, MethodParams params) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            if (params != null) {
                try {
                    Method m = c.getDeclaredMethod(name, params.value());
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException ignored) {
                    // look in the superclass
                }
            } else {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name)) {
                        m.setAccessible(true);
                        return m;
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
