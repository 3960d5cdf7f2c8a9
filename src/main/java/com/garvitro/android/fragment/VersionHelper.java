/*
 * Adds a collection to an ArrayAdapter using the bulk addAll on API 11 and above, or one add per
 * item below that level, and reports whether that level is reached.
 */
package com.garvitro.android.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.widget.ArrayAdapter;

import java.util.Collection;

public class VersionHelper {

	@SuppressLint("NewApi")
	public static <T> void addAll(ArrayAdapter<T> adapter, Collection<T> objects) {
		if (Build.VERSION.SDK_INT >= 11) {
			adapter.addAll(objects);
		} else {
			for (T item : objects) {
				adapter.add(item);
			}
		}
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= 11;
	}
}
