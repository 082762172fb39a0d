/*
 * Converts between JSON text, Jackson trees and objects with one shared, configured ObjectMapper;
 * parse and write failures become unchecked RuntimeExceptions.
 */
package cn.draratix.framework.common.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具（Jackson）
 */
public class JSONUtils {

	/**
	 * Unknown properties are ignored: a whole request body is bound into each @Model object.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * The node of that field; a missing field or empty text gives a missing node, never null.
	 */
	public static JsonNode toJsonNode(String json, String fieldName) {
		try {
			return MAPPER.readTree(json == null ? "" : json).path(fieldName);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * An empty body binds as an empty object.
	 */
	public static <T> T toObject(String json, Class<T> cls) {
		try {
			// The trimmed test covers null and whitespace-only text too, so "  " gives a new
			// object with default field values instead of an error.
			return MAPPER.readValue(CheckUtils.isEmpty(StringUtils.trim(json)) ? "{}" : json, cls);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String toString(Object object) {
		try {
			// A null object writes as the text null.
			return MAPPER.writeValueAsString(object);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
