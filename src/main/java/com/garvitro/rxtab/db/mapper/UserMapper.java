/*
 * Maps each cursor row to a User, reading eleven columns in a fixed order from id and remote id
 * through to country.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserMapper extends DbMapper<User> {

	@Override
	protected List<User> doMap(Cursor rs) {
		List<User> lst = new ArrayList<User>();
		while (rs.moveToNext()) {
			// The index resets for each row and goes up once per setter call, so reordering these
			// calls changes which column each field reads; their order must match the select list.
			int index = 0;
			User t = new User();
			t.setId(getInt(rs, index++));
			t.setRemoteId(getInt(rs, index++));
			t.setUserName(getString(rs, index++));
			t.setMobile(getString(rs, index++));
			t.setGender(getString(rs, index++));
			t.setCity(getString(rs, index++));
			t.setCompanyName(getString(rs, index++));
			t.setName(getString(rs, index++));
			t.setEmailId(getString(rs, index++));
			t.setAuthority(getString(rs, index++));
			t.setCountry(getString(rs, index++));
			lst.add(t);
		}
		return lst;
	}
}
