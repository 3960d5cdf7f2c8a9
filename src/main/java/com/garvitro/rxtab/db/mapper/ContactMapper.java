/*
 * Maps contact rows into ContactBean objects by position. The columns are id, name, contact,
 * address, then remote id.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.ContactBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactMapper extends DbMapper<ContactBean> {
	
	@Override
	protected Collection<ContactBean> doMap(Cursor rs) {
		List<ContactBean> lst = new ArrayList<>();
		while( rs.moveToNext() )
		{
			ContactBean bean = new ContactBean();
			bean.setId( getInt( rs, 0 ) );
			bean.setName( getString( rs, 1 ));
			bean.setContact( getString( rs, 2 ));
			bean.setAddress( getString( rs, 3 ) );
			// The remote id is the fifth column, after the text fields, so the query must list it
			// last.
			bean.setRemoteId(getInt(rs, 4 ) );
			
			lst.add( bean );
		}
		return lst;
	}

}
