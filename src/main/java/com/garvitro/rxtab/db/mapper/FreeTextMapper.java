/*
 * Collects the first column of every row as a string, for queries that select a single text
 * column.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FreeTextMapper extends DbMapper<String> {
	
	@Override
	protected Collection<String> doMap(Cursor rs) {
		List<String> lst = new ArrayList<>();
		while(rs.moveToNext()) {
			// Any columns after the first are ignored.
			lst.add(rs.getString(0));
		}
		
		return lst;
	}
}
