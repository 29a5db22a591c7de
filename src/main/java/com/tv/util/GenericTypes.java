/*
 * Returns the first type argument that a class passes to its generic direct superclass, which
 * stays readable at runtime.
 */
package com.tv.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericTypes {
	
	//Java类型擦除是指在运行时,子类无法获得父类的泛型类型的问题
	public static <T> Class<T> resolveTypeArgument(Class<T> klass) {
		//klass.getGenericSuperclass(),获取直接父类
		Type genericSuperclass = klass.getGenericSuperclass();
		// Throws ClassCastException when the superclass is not parameterized or its argument is
		// not a plain Class.
		@SuppressWarnings("unchecked")
		Class<T> superClass = (Class<T>) ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
		return superClass;
	}

}
