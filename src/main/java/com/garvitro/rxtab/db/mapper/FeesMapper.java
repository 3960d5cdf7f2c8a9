/*
 * Maps fee rows into FeesBean objects. The columns are id, location id, fee amount, and a flag
 * read as a boolean marking the default fee.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.FeesBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeesMapper extends DbMapper<FeesBean>  {
	
	@Override
	protected Collection<FeesBean> doMap(Cursor rs) {
		List<FeesBean> lst = new ArrayList<>();
		while( rs.moveToNext() )
		{
			FeesBean bean = new FeesBean();
			bean.setId( getInt( rs, 0 ) );
			bean.setLocationId( getInt( rs, 1 ) );
			bean.setFees( getInt( rs, 2 ) );
			bean.setDefaulted( getBoolean( rs, 3 ) );
			lst.add( bean );
		}
		return lst;
	}
}
