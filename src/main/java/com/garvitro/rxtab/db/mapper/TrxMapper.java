/*
 * Maps each cursor row to a TrxBean: id, transaction date, account id, amount, balance, epoch and
 * note, read from columns 0 to 6 through the DbMapper helpers.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.TrxBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TrxMapper extends DbMapper<TrxBean> {

	@Override
	protected Collection<TrxBean> doMap(Cursor rs) {
		List<TrxBean> lst = new ArrayList<TrxBean>();
		while (rs.moveToNext()) {
			TrxBean bean = new TrxBean();
			bean.setId(getInt(rs, 0));
			bean.setTrxDate(getDate(rs, 1));
			bean.setAccountId(getInt(rs, 2));
			bean.setAmnt(getDouble(rs, 3, 0d));
			bean.setBalance(getDouble(rs, 4, 0d));
			bean.setEpoch(getInt(rs, 5));
			bean.setNote(getString(rs, 6));
			lst.add(bean);
		}
		return lst;
	}
}
