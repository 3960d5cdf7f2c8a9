/*
 * Maps account rows into AccountBean objects by column position, so the query's SELECT order must
 * match the indexes 0 to 6 used here.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.AccountBean;
import com.garvitro.rxtab.model.AccountType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccountMapper extends DbMapper<AccountBean> {
	
	@Override
	protected Collection<AccountBean> doMap(Cursor rs) {
		List<AccountBean> lst = new ArrayList<>();
		while(rs.moveToNext()) {
			AccountBean bean = new AccountBean();
			bean.setId(getInt(rs, 0));
			bean.setRemoteId(getInt(rs, 1));
			bean.setName(getString(rs, 2));
			bean.setContact(getString(rs, 3));
			bean.setAddress(getString(rs, 4));
			bean.setExternal(getBoolean(rs, 5));
			// The stored integer is turned into an AccountType through getById, so the column
			// holds the type's id, not its label.
			bean.setType(AccountType.getById(getInt(rs, 6)));
			
			lst.add(bean);
		}
		return lst;
	}
}
