/*
 * Static getters read values out of loosely typed maps, such as decoded JSON, and return a default
 * instead of throwing: 0 for numbers, an empty string, or a new empty HashMap or ArrayList. A null
 * map, empty key, missing key or value of the wrong type all yield that default.
 */
package com.dalrolio.ecg.chatui.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 解决JSON解析按照特定数据类型解析返回数据中key值与key缺失问题
 */
public class ECKSafe {
	public static long longForObject(Object object) {
		long value = 0;                      //  赋值需要解析的JSON数据key值的value 是否为空 列入判断中
		// A null value, or one whose text is empty, returns 0 without attempting a parse.
		if (object == null || TextUtils.isEmpty(object.toString())) {
			return value;
		}

		try {
			// Parsing goes through toString, so "42" and 42 both give 42, but a Double 3.0 prints
			// as "3.0", fails to parse and yields 0.
			value = Long.parseLong(object.toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return value;
	}

	public static long longForMapKey(Map<String, Object> map, String key) {
		long value = 0;
		if (map == null || TextUtils.isEmpty(key)) {
			return value;
		}
		try {
			value = longForObject(map.get(key));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static int intForObject(Object object) {
		int value = 0;
		if (object == null || TextUtils.isEmpty(object.toString())) {
			return value;
		}
		try {
			// Text outside the int range, such as "3000000000", fails to parse and returns 0.
			value = Integer.parseInt(object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static int intForMapKey(Map<String, Object> map, String key) {
		int value = 0;
		if (map == null || TextUtils.isEmpty(key)) {
			return value;
		}
		value = intForObject(map.get(key));
		return value;
	}

	public static String stringForMapKey(Map<String, Object> map, String key) {
		String value = "";
		if (map == null || TextUtils.isEmpty(key)) {
			return value;
		}
		try {
			// Any non-null value is converted with toString, so the number 5 becomes "5".
			value = map.get(key) != null ? map.get(key).toString() : "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static Map<String, Object> mapForMapKey(Map<String, Object> map, String key) {
		Map<String, Object> value = new HashMap<>();
		if (map == null || TextUtils.isEmpty(key)) {
			return value;
		}
		Object objValue = map.get(key);
		if (objValue instanceof Map) {
			// The stored map itself is returned, not a copy, so changes made through it affect the
			// source map.
			value = (Map<String, Object>) objValue;
		}

		return value;
	}

	public static ArrayList arryListForMapKey(Map<String, Object> map, String key) {
		ArrayList value = new ArrayList();
		if (map == null || TextUtils.isEmpty(key)) {
			return value;
		}
		Object objValue = map.get(key);
		// Only an ArrayList instance matches, and any other List type yields a new empty list.
		if (objValue instanceof ArrayList) {
			value = (ArrayList<Object>) objValue;
		}
		return value;
	}
}
