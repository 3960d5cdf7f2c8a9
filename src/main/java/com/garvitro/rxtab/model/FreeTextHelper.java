/*
 * Handles free text in two forms: "id;value" strings that get, getId and getValue split and join
 * builds, and id-to-text maps fetched from PasDbService per FreeTextType, where an id is found by
 * its text and can be created on demand.
 */
package com.garvitro.rxtab.model;

import android.text.TextUtils;

import com.garvitro.rxtab.db.invoker.PasDbService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FreeTextHelper {
	/**
	 * Parses the part before the first semicolon, so "12;fever" gives 12; a non-numeric first part
	 * throws NumberFormatException.
	 */
	public static Integer getId(String str) {
		String[] arr = TextUtils.split(str, ";");
		return Integer.parseInt(arr[0]);
	}

	/**
	 * Returns the second part, so "12;fever" gives "fever"; a string with no semicolon has no
	 * second part and throws ArrayIndexOutOfBoundsException.
	 */
	public static String getValue(String str) {
		String[] arr = TextUtils.split(str, ";");
		System.out.println(arr[0] + "   " + arr[1]);
		return arr[1];
	}

	public static Object[] get(String str){
		String[] arr = TextUtils.split(str, ";");
		Object[] obj= {Integer.parseInt(arr[0]) , arr[1] };
		return obj;
	}

	public static List<String> joined(Map<Integer, String> map) {
		List<String> lst = new ArrayList<String>();
		for (Map.Entry<Integer, String> e : map.entrySet()) {
			lst.add(join(e.getKey(), e.getValue()));
		}
		return lst;
	}

	public static String join(Integer id, String value) {
		return id + ";" + value;
	}

	public static String getValue(PasDbService dbService, FreeTextType type, Integer id) {
		Map<Integer, String> lst = dbService.getFreeData(type);
		return lst.get(id);
	}

	/**
	 * Matches case-insensitively against the stored texts and returns the first matching key; with
	 * no match and create set, the text is inserted with a null id and the id insertUpdateFreeText
	 * returns is handed back.
	 */
	public static Integer getId(PasDbService dbService, FreeTextType type, String value, boolean create) {
		// Null or empty text gives null without touching the database.
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		Map<Integer, String> lst = dbService.getFreeData(type);
		if (lst.size() > 0) {
			for (Map.Entry<Integer, String> e : lst.entrySet()) {
				if (e.getValue().equalsIgnoreCase(value)) {
					return e.getKey();
				}
			}
		}
		if (!create) {
			return null;
		}
		return dbService.insertUpdateFreeText(type, null, value);
	}
}
