/*
 * Turns every cursor row, in cursor order, into one IdValue by reading an int and a string. A
 * cursor with no rows gives an empty list.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.IdValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Column 0 is the id and column 1 the value.
 */
public class IdValueMapper extends DbMapper<IdValue> {

	@Override
	protected Collection<IdValue> doMap(Cursor rs) {
		List<IdValue> lst = new ArrayList<IdValue>();
		while (rs.moveToNext()) {
			lst.add(new IdValue(rs.getInt(0), rs.getString(1)));
		}
		return lst;
	}
}
