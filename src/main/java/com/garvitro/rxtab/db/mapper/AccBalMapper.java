/*
 * Turns each row of an account balance query into an AccBalBean, reading columns by position: id,
 * account, then balance.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.AccBalBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccBalMapper extends DbMapper<AccBalBean> {
	
	@Override
	protected Collection<AccBalBean> doMap(Cursor rs) {
		List<AccBalBean> lst = new ArrayList<>();
		// Starts from the cursor's current position, so an empty result gives an empty list.
		while(rs.moveToNext()) {
			AccBalBean bean = new AccBalBean();
			bean.setId(getInt(rs, 0));
			bean.setAccount(getString(rs, 1));
			bean.setBalance(getDouble(rs, 2, 0d));
			
			lst.add(bean);
		}
		return lst;
	}
}
