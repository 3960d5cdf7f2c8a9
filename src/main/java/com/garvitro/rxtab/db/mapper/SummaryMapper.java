/*
 * Turns each cursor row into one SummaryBean by column position: location id, fees, dues and visit
 * count. The query feeding this mapper must select its columns in exactly that order.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.SummaryBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SummaryMapper extends DbMapper<SummaryBean> {

	@Override
	protected Collection<SummaryBean> doMap(Cursor rs) {
		List<SummaryBean> lst = new ArrayList<SummaryBean>();
		while (rs.moveToNext()) {
			SummaryBean bean = new SummaryBean();
			bean.setLocationId(rs.getInt(0));
			bean.setFees(getDouble(rs, 1, 0d));
			bean.setDues(getDouble(rs, 2, 0d));
			bean.setVisits(getInt(rs, 3, 0));
			lst.add(bean);
		}
		return lst;
	}

}
