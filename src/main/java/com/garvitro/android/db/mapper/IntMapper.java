/*
 * Maps each remaining cursor row to the integer in its first column; an empty cursor yields an
 * empty list.
 */
package com.garvitro.android.db.mapper;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IntMapper extends DbMapper<Integer> {

	@Override
	protected Collection<Integer> doMap(Cursor rs) {
		List<Integer> lst = new ArrayList<Integer>();
		// moveToNext starts from the cursor's current position, so rows already passed are
		// skipped.
		while (rs.moveToNext()) {
			lst.add(rs.getInt(0));
		}
		return lst;
	}

}
