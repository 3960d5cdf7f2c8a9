/*
 * Maps location rows into LocationBean objects. The columns are id, name, address, contact, and
 * timing kept as plain text.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.LocationBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LocationMapper extends DbMapper<LocationBean> {
	
	@Override
	protected Collection<LocationBean> doMap(Cursor rs) {
		List<LocationBean> lst = new ArrayList<>();
		while( rs.moveToNext() )
		{
			LocationBean bean = new LocationBean();
			bean.setId( getInt(rs, 0 ) );
			bean.setName( getString( rs, 1 ) );
			bean.setAddress( getString( rs, 2 ));
			bean.setContact( getString( rs, 3 ));
			bean.setTiming( getString( rs, 4 ) );
			
			lst.add( bean );
		}
		return lst;
	}
}
