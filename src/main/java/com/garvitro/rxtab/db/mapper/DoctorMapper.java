/*
 * Maps doctor rows of thirteen columns into DoctorBean objects. The columns include contact and
 * login details, device information, version, and the registration and expiry dates.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.DoctorBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DoctorMapper extends DbMapper<DoctorBean> {
	
	@Override
	public Collection<DoctorBean> doMap(Cursor rs) {
		List<DoctorBean> lst = new ArrayList<>();
		
		while(rs.moveToNext()) {
			DoctorBean bean = new DoctorBean();
			// The id and name are read straight from the Cursor; the remaining columns go through
			// the DbMapper helpers.
			bean.setId(rs.getInt(0));
			bean.setName(rs.getString(1));
			bean.setContactNo(getString(rs, 2));
			bean.setEmail(getString(rs, 3));
			bean.setPassword(getString(rs, 4));
			bean.setEnKey(getString(rs, 5));
			bean.setActive(getInt(rs, 6));
			bean.setRegDate(getDate(rs, 7));
			bean.setModelNo(getString(rs, 8));
			bean.setDeviceId(getString(rs, 9));
			bean.setSerialNo(getString(rs, 10));
			// Version is read with -1 as the helper's third argument, unlike the plain getInt
			// calls above.
			bean.setVersion(getInt(rs, 11, -1));
			bean.setExpiryDate(getDate(rs, 12));
			lst.add(bean);
		}
		
		return lst;
	}
}
