/*
 * Builds PopupBean items for chart popups from rows whose first three columns are a date string, a
 * label and a note.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PopupBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChartMapper extends DbMapper<PopupBean> {
	
	@Override
	protected Collection<PopupBean> doMap(Cursor rs) {
		List<PopupBean> lst = new ArrayList<PopupBean>();
		// Reads each remaining row once; the date is kept as text, not parsed.
		while(rs.moveToNext()) {
			PopupBean bean = new PopupBean();
			bean.setDate(getString(rs, 0));
			bean.setLabel(getString(rs, 1));
			bean.setNote(getString(rs, 2));
			
			lst.add(bean);
		}
		return lst;
	}
}
