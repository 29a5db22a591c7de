/*
 * Reads or writes a class's static int field by name through reflection; failures are swallowed,
 * and a read of a field that can't be found returns 0, so it cannot be told apart from a real 0.
 */
package com.tv.ui.settings;

import java.lang.reflect.Field;

public class ReflectionUtils {
	public static int getStaticIntField(Object object, Class cls, String fieldName) {

		try {
			// getDeclaredField with setAccessible reaches fields of any access level, but only
			// those declared on this exact class.
			Field field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.getInt(cls);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		return 0;
	}

	public static void setStaticIntField(Class cls, String fieldName, int value) {
		try {
			// getField finds only public fields, inherited ones included, and without
			// setAccessible a final or inaccessible field fails, printing a stack trace.
			Field field = cls.getField(fieldName);
			field.setInt(cls, value);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
