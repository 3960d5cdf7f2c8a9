/*
 * Reads column 0 of every cursor row as a double, in cursor order. A cursor with no rows gives an
 * empty list.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DoubleMapper extends DbMapper<Double> {

	@Override
	protected Collection<Double> doMap(Cursor rs) {
		List<Double> lst = new ArrayList<Double>();
		while (rs.moveToNext()) {
			lst.add(rs.getDouble(0));
		}
		return lst;
	}
}
