/*
 * Maps stored document rows into Documents objects. doMap loops over the cursor, and mapDocuments
 * fills a single bean from the row the cursor is on. A date column may be written in either of two
 * formats, so parsing falls back from one to the other.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.android.util.CommonUtils;
import com.garvitro.rxtab.model.Documents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DocumentMapper extends DbMapper<Documents> {
	
	@Override
	protected Collection<Documents> doMap(Cursor rs) {
		List<Documents> lst = new ArrayList<>();
		while(rs.moveToNext()) {
			Documents bean = mapDocuments(rs);
			lst.add(bean);
		}
		return lst;
	}
	
	/**
	 * Static, and it never moves the cursor, so callers must position the cursor on a row first.
	 */
	public static Documents mapDocuments(Cursor rs) {
		Documents bean = new Documents();
		bean.setId(rs.getInt(0));
		bean.setPatientId(rs.getInt(1));
		bean.setRemoteId(rs.getInt(2));
		bean.setDocPath(rs.getString(3));
		// stored dates may use either the compact or the dashed format
		Date date = CommonUtils.toDate(getString(rs, 4), "yyyyMMdd");
		// The dashed pattern is tried only when the compact one returned null.
		if( date == null )
			date = CommonUtils.toDate(getString(rs, 4), "yyyy-MM-dd");
		bean.setCurrentDate(date);
		bean.setCurrentTime(getString(rs, 5));
		bean.setTimestamp(getString(rs, 6));
		return bean;
	}
}
