/*
 * Maps appointment rows into PatientAppointmentBean objects. doMap collects every row, and the
 * static mapPatient reads only the row the cursor is on, so it can serve other queries with the
 * same columns.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PatientAppointmentBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PatientAppointmentMapper extends DbMapper<PatientAppointmentBean> {
	
	@Override
	protected Collection<PatientAppointmentBean> doMap(Cursor rs) {
		List<PatientAppointmentBean> lst = new ArrayList<>();
		while(rs.moveToNext()) {
			PatientAppointmentBean bean = mapPatient(rs);
			lst.add(bean);
		}
		return lst;
	}
	
	public static PatientAppointmentBean mapPatient(Cursor rs) {
		PatientAppointmentBean bean = new PatientAppointmentBean();
		bean.setId(rs.getInt(0));
		bean.setVisitHoursId(rs.getInt(1));
		bean.setFromTime(getString(rs, 2));
		bean.setAppointmentDate(getDate(rs, 3));
		bean.setPatientId(getInt(rs, 4));
		// Patient show is true only when the column equals exactly 1. A stored 0 or 2 both give
		// false.
		bean.setPatientShow(rs.getInt(5) == 1);
		bean.setRemoteId(getInt(rs, 6));
		bean.setTitle(getString(rs, 7));
		// Active uses the same rule: only a value of 1 counts as active.
		bean.setActive(rs.getInt(8) == 1);
		return bean;
	}
}
