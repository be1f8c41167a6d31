package com.garririx.sdk;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class JsonTools {
	/**
	 * The object's own instance fields, by name, as a JSONObject. Null fields are left out.
	 */
	public static JSONObject jsObjFromObject(Object obj) {
		JSONObject json = new JSONObject();
		for (Field field : obj.getClass().getDeclaredFields()) {
			if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				field.setAccessible(true);
				json.put(field.getName(), field.get(obj));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
