/*
 * Tests values for emptiness and enforces @NotNull on beans by reflection; checkNotNull uses
 * isEmpty, so the same rule of what counts as empty applies to annotated fields.
 */
package cn.draratix.framework.common.util;

import cn.draratix.framework.common.annotation.NotNull;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * 非空检查
 */
public class CheckUtils {

	/**
	 * Checks every @NotNull field of the bean and its superclasses; an empty one throws with
	 * String.format(format, label).
	 */
	public static void checkNotNull(Object bean, String format) {
		// Walks from the runtime class up to Object, so inherited @NotNull fields are checked too,
		// subclass fields first, and the first empty one stops the walk. With format "missing %s"
		// and label "appid(公众账号ID)" the message is "missing appid(公众账号ID)".
		for (Class<?> cls = bean.getClass(); cls != null; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				NotNull notNull = field.getAnnotation(NotNull.class);
				if (notNull == null)
					continue;
				// Needed because the annotated fields are protected or private.
				field.setAccessible(true);
				Object value;
				try {
					value = field.get(bean);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (isEmpty(value))
					throw new IllegalArgumentException(String.format(format, notNull.value()));
			}
		}
	}

	public static boolean has(Map<?, ?> map, Object key) {
		return map != null && map.containsKey(key);
	}

	/**
	 * Null, an empty string, collection or map and a zero-length array are empty; numbers,
	 * including 0, never are.
	 */
	public static boolean isEmpty(Object object) {
		if (object == null)
			return true;
		if (object instanceof CharSequence)
			return ((CharSequence) object).length() == 0;
		if (object instanceof Collection)
			return ((Collection<?>) object).isEmpty();
		if (object instanceof Map)
			return ((Map<?, ?>) object).isEmpty();
		if (object.getClass().isArray())
			return Array.getLength(object) == 0;
		return false;
	}

	/**
	 * True for no arguments at all; false as soon as one argument is empty.
	 */
	public static boolean isNoOneEmpty(Object... objects) {
		for (Object object : objects) {
			if (isEmpty(object))
				return false;
		}
		return true;
	}

	public static boolean isNotEmpty(Object object) {
		return !isEmpty(object);
	}
}
