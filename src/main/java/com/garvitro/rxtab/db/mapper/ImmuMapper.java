/*
 * Maps immunisation rows into ImmuBean objects. doMap loops over the rows, and the static
 * mapImmuBean reads one row without moving the cursor.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.ImmuBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImmuMapper extends DbMapper<ImmuBean> {
	
	@Override
	protected Collection<ImmuBean> doMap(Cursor rs) {
		List<ImmuBean> lst = new ArrayList<>();
		while(rs.moveToNext()) {
			lst.add(mapImmuBean(rs));
		}
		return lst;
	}
	
	public static ImmuBean mapImmuBean(Cursor rs) {
		ImmuBean bean = new ImmuBean();
		bean.setId(getInt(rs, 0));
		bean.setName(getString(rs, 1));
		bean.setComment(getString(rs, 2));
		// Min and max are read with 0 as the helper's third argument. The duration type in column
		// 5 is the unit those bounds are counted in.
		bean.setMin(getInt(rs, 3, 0));
		bean.setMax(getInt(rs, 4, 0));
		bean.setDurType(getString(rs, 5));
		bean.setOptional(getBoolean(rs, 6));
		return bean;
	}
}
