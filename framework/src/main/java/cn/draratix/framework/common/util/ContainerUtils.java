/*
 * Small null-tolerant collection helpers.
 */
package cn.draratix.framework.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;

/**
 * 集合工具
 */
public class ContainerUtils {

	public static int count(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] toArray(List<T> list, Class<T> cls) {
		// Allocating the array from cls gives a real String[] for String.class rather than an
		// Object[], so the T[] result holds at runtime.
		return list.toArray((T[]) Array.newInstance(cls, list.size()));
	}
}
