/*
 * Builds CodeValue entries from rows of id, value, type and code id, dropping rows that have no
 * positive id.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.CodeValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CodeValueMapper extends DbMapper<CodeValue> {
	
	@Override
	protected Collection<CodeValue> doMap(Cursor rs) {
		List<CodeValue> lst = new ArrayList<>();
		while(rs.moveToNext()) {
			int id = rs.getInt(0);
			// Rows with an id of zero or less are skipped. For example, a row with id 0 adds
			// nothing to the list.
			if( id > 0 )
			{
				CodeValue cv = new CodeValue();
				cv.setId( id );
				cv.setValue( rs.getString( 1 ) );
				cv.setType( rs.getString( 2 ) );
				cv.setCodeId( rs.getInt(3) );
				lst.add( cv);
			}
		}
		return lst;
	}
}
