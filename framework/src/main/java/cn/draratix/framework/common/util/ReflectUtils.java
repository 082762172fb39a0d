/*
 * Reflection helpers for field values, static fields, calls by method name and type checks.
 * getFieldValue builds on loopClassField, which walks a class and then each superclass and hands
 * every declared field to a callback until it returns false.
 */
package cn.draratix.framework.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 反射工具
 */
public class ReflectUtils {

	/**
	 * Called for each field; returning false stops the loop.
	 */
	public interface LoopClassFieldDeal {
		boolean deal(Field field);
	}

	/**
	 * Calls the public method of that name whose parameters accept the arguments; throws
	 * NoSuchMethodException when there is none.
	 */
	public static Object doMethod(Object bean, String methodName, Object... args) throws Exception {
		// getMethods includes inherited public methods, and its order is not defined, so when two
		// overloads both accept the arguments either may be the one invoked.
		for (Method method : bean.getClass().getMethods()) {
			if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args))
				return method.invoke(bean, args);
		}
		throw new NoSuchMethodException(bean.getClass().getName() + "." + methodName);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length)
			return false;
		for (int i = 0; i < types.length; i++) {
			// A null argument fits any non-primitive parameter and a wrapper fits its primitive,
			// so an Integer argument matches an int parameter.
			if (!ClassUtils.isAssignableValue(types[i], args[i]))
				return false;
		}
		return true;
	}

	/**
	 * Instance field name to value, own fields before inherited ones of the same name.
	 */
	public static Map<String, Object> getFieldValue(Object bean) {
		final Map<String, Object> values = new HashMap<String, Object>();
		loopClassField(bean.getClass(), new LoopClassFieldDeal() {
			@Override
			public boolean deal(Field field) {
				// Subclass fields are visited first, so skipping names already present keeps the
				// subclass value when a superclass field of the same name is shadowed; static
				// fields are left out.
				if (!Modifier.isStatic(field.getModifiers()) && !values.containsKey(field.getName())) {
					field.setAccessible(true);
					try {
						values.put(field.getName(), field.get(bean));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
				return true;
			}
		});
		return values;
	}

	/**
	 * Value of a static field declared by the class or a superclass. A missing field throws when
	 * required, otherwise gives null.
	 */
	public static Object getStaticFieldValue(Class<?> cls, String fieldName, boolean required) {
		Field field = ReflectionUtils.findField(cls, fieldName);
		if (field != null) {
			field.setAccessible(true);
			try {
				return field.get(null);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		if (required)
			throw new RuntimeException("未找到静态字段：" + cls.getName() + "." + fieldName);
		// With required false, null here cannot be told apart from a found field that holds null.
		return null;
	}

	/**
	 * Primitives, their wrappers and String.
	 */
	public static boolean isBaseType(Class<?> cls) {
		return cls != null && (ClassUtils.isPrimitiveOrWrapper(cls) || cls == String.class);
	}

	public static boolean isBaseType(Object object) {
		return object != null && isBaseType(object.getClass());
	}

	public static boolean isParent(Class<?> child, Class<?> parent) {
		// True also when child and parent are the same class.
		return parent.isAssignableFrom(child);
	}

	/**
	 * Visits the declared fields of the class, then of each superclass.
	 */
	public static void loopClassField(Class<?> cls, LoopClassFieldDeal deal) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (!deal.deal(field))
					return;
			}
		}
	}
}
