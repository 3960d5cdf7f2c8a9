/*
 * Maps doctor non-availability rows into NonAvailabilityBean objects, parsing the from and to
 * dates from compact date strings.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.android.util.CommonUtils;
import com.garvitro.rxtab.model.NonAvailabilityBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NonAvailabilityMapper extends DbMapper<NonAvailabilityBean> {
	
	@Override
	public Collection<NonAvailabilityBean> doMap(Cursor rs) {
		List<NonAvailabilityBean> lst = new ArrayList<>();
		
		while(rs .moveToNext()) {
			NonAvailabilityBean bean = new NonAvailabilityBean();
			bean.setId(rs.getInt(0));
			bean.setDoctorId(rs.getInt(1));
			// The from date is column 2 and the to date is column 4, with the reason between them.
			// Both dates are parsed only with the yyyyMMdd pattern, so a dashed date gets no
			// second parsing attempt here.
			bean.setFromDate(CommonUtils.toDate(getString(rs, 2), "yyyyMMdd"));
			bean.setReason(getString(rs, 3));
			bean.setToDate(CommonUtils.toDate(getString(rs, 4), "yyyyMMdd"));
			bean.setRemoteId(rs.getInt(5));
			lst.add(bean);
		}
		
		return lst;
	}
	
}
