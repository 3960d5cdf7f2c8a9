/*
 * Maps each remaining cursor row to the string in its first column, giving an empty list when no
 * rows remain.
 */
package com.garvitro.android.db.mapper;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StringMapper extends DbMapper<String> {

	@Override
	protected Collection<String> doMap(Cursor rs) {
		List<String> lst = new ArrayList<String>();
		while(rs.moveToNext()) {
			lst.add(rs.getString(0));
		}
		return lst;
	}

}
