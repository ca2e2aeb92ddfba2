/*
 * Stand-in for MobTools' Hashon (com.mob.tools.utils.Hashon), which can't be had here: JSON to
 * HashMap and back. Objects become HashMap<String,Object>, arrays ArrayList, whole numbers Integer
 * or Long, other numbers Double.
 */
package com.mob.tools.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Hashon {

	/** Returns null for null, empty or malformed input, or when the top level is not an object. */
	public HashMap<String, Object> fromJson(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			JsonElement root = JsonParser.parseString(json);
			return root.isJsonObject() ? toMap(root.getAsJsonObject()) : null;
		} catch (Throwable t) {
			return null;
		}
	}

	public String fromHashMap(HashMap<String, Object> map) {
		return new Gson().toJson(map);
	}

	private static HashMap<String, Object> toMap(JsonObject obj) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
			map.put(e.getKey(), toValue(e.getValue()));
		}
		return map;
	}

	private static Object toValue(JsonElement el) {
		if (el == null || el.isJsonNull()) {
			return null;
		}
		if (el.isJsonObject()) {
			return toMap(el.getAsJsonObject());
		}
		if (el.isJsonArray()) {
			JsonArray arr = el.getAsJsonArray();
			ArrayList<Object> list = new ArrayList<Object>(arr.size());
			for (JsonElement item : arr) {
				list.add(toValue(item));
			}
			return list;
		}
		JsonPrimitive p = el.getAsJsonPrimitive();
		if (p.isBoolean()) {
			return p.getAsBoolean();
		}
		if (p.isNumber()) {
			String s = p.getAsString();
			try {
				long l = Long.parseLong(s);
				if (l == (int) l) {
					return Integer.valueOf((int) l);
				}
				return Long.valueOf(l);
			} catch (NumberFormatException e) {
				return p.getAsDouble();
			}
		}
		return p.getAsString();
	}
}
