/*
 * Maps company rows into CompanyBean objects. The columns are id, name, then remote id, so the
 * remote id comes last in the SELECT.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.CompanyBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CompanyMapper extends DbMapper<CompanyBean> {
	
	@Override
	protected Collection<CompanyBean> doMap(Cursor rs) {
		List<CompanyBean> lst = new ArrayList<>();
		
		while(rs.moveToNext()) {
			CompanyBean c = new CompanyBean();
			c.setId(getInt(rs, 0));
			c.setName(getString(rs, 1));
			c.setRemoteId(getInt(rs, 2));
			lst.add(c);
		}
		
		return lst;
	}
}
