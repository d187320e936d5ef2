/*
 * Converts objects to and from JSON through one shared Gson instance, so every method follows the
 * same rules for nulls, exposed fields and dates. The parsing methods catch any exception, log it
 * and return null instead of throwing, except the JsonArray list method, which lets errors
 * propagate.
 */
package com.renretec.mag.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Json的解析类
 * 
 */
public final class JsonUtil {
	private static Gson gson = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation()
			.setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	private JsonUtil() {
	}

	public static <T> String toJson(T obj) {
		return gson.toJson(obj);
	}

	public static String toJson(Map<String, ?> map) {
		return gson.toJson(map);
	}

	public static <T> String toJson(List<T> list) {
		return gson.toJson(list);
	}

	/**
	 * Malformed input or a type mismatch yields null rather than an exception, so callers must
	 * check the result.
	 */
	public static <T> T fromJson(String jsonString, Class<T> classOfT) {
		T t;
		try {
			t = gson.fromJson(jsonString, classOfT);
		} catch (Exception e) {
			t = null;
			GlobalUtil.logE("json can not convert to " + classOfT.getName(), e);
		}
		return t;
	}

	public static <T> T fromJson(JsonElement jsonElement, Class<T> classOfT) {
		T t;
		try {
			t = gson.fromJson(jsonElement, classOfT);
		} catch (Exception e) {
			t = null;
			GlobalUtil.logE("json can not convert to " + classOfT.getName(), e);
		}
		return t;
	}

	/**
	 * Each element is converted separately; an element that fails throws out of the loop and no
	 * partial list is returned.
	 */
	public static <T> List<T> fromJsonToList(JsonArray jsonArray, Class<T> classOfT) {
		List<T> list = new ArrayList<T>();
		final int size = jsonArray.size();
		for (int i = 0; i < size; i++) {
			list.add(gson.fromJson(jsonArray.get(i), classOfT));
		}
		return list;
	}

	/**
	 * The type should carry the list's element type, otherwise Gson builds the elements with its
	 * own default types.
	 */
	public static <T> List<T> fromJsonToList(String jsonString, Type type) {
		List<T> t;
		try {
			t = gson.fromJson(jsonString, type);
		} catch (Exception e) {
			t = null;
			GlobalUtil.logE("json can not convert to " + type.getClass().getName(), e);
		}
		return t;
	}

	public static <T> T fromJson(JsonReader json, Type type) {
		T t;
		try {
			t = gson.fromJson(json, type);
		} catch (Exception e) {
			t = null;
			GlobalUtil.logE("json can not convert to " + type.getClass().getName(), e);
		}
		return t;
	}

}
