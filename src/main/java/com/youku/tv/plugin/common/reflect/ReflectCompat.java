package com.youku.tv.plugin.common.reflect;

import java.lang.reflect.Constructor;

/**
 * Reflection helper: ReflectCompat.on(SomeClass.class).create().get() makes an instance through
 * the no-argument constructor, also a private one.
 */
public class ReflectCompat {
    private final Object object;

    private ReflectCompat(Object object) {
        this.object = object;
    }

    public static ReflectCompat on(Class<?> clazz) {
        return new ReflectCompat(clazz);
    }

    /**
     * @throws RuntimeException when the wrapped class has no usable no-argument constructor
     */
    public ReflectCompat create() {
        try {
            Constructor<?> constructor = ((Class<?>) object).getDeclaredConstructor();
            constructor.setAccessible(true);
            return new ReflectCompat(constructor.newInstance());
        } catch (Exception e) {
            throw new RuntimeException("can not create " + object, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }
}
