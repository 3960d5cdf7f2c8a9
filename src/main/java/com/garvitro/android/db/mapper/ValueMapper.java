/*
 * Maps each remaining cursor row to an array holding every column read as a string, in column
 * order.
 */
package com.garvitro.android.db.mapper;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ValueMapper extends DbMapper<String[]>{

	@Override
	protected Collection<String[]> doMap(Cursor rs) {
		// Column count is read once; every row's array has that length, e.g. three columns give
		// String[3] per row.
		int column = rs.getColumnCount();
		List<String[]> lst = new ArrayList<String[]>();
		while(rs.moveToNext()) {
			String [] data = new String[column];
			for(int i =0; i < column;i ++)
			data[i] = rs.getString(i);
			lst.add(data);
		}
		return lst;
	}

}
