/*
 * Maps each cursor row to a TemplateFiller by fixed position: id, name, type, min, max, values and
 * reference. Min and max go through the DbMapper getInt helper, and the other columns use the
 * cursor getters directly.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.TemplateFiller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TmpFillerMapper extends DbMapper<TemplateFiller> {

	@Override
	protected Collection<TemplateFiller> doMap(Cursor rs) {
		List<TemplateFiller> lst = new ArrayList<TemplateFiller>();
		while (rs.moveToNext()) {
			TemplateFiller bean = new TemplateFiller();
			bean.setId(rs.getInt(0));
			bean.setName(rs.getString(1));
			bean.setType(rs.getString(2));
			bean.setMin(getInt(rs, 3));
			bean.setMax(getInt(rs, 4));
			bean.setValues(rs.getString(5));
			bean.setReference(rs.getString(6));

			lst.add(bean);
		}

		return lst;
	}
}
