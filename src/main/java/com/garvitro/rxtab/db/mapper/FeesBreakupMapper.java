/*
 * Maps fee breakup rows into FeesDetail objects. Each row links a reference id and a service id to
 * a fee amount and the service's name.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.FeesDetail;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeesBreakupMapper extends DbMapper<FeesDetail> {

	@Override
	protected Collection<FeesDetail> doMap(Cursor rs) {
		List<FeesDetail> lst = new ArrayList<>();
		while( rs.moveToNext() )
		{
			FeesDetail bean = new FeesDetail();
			// Column 0 is stored as the reference id; this bean has no id of its own.
			bean.setRefId( getInt( rs, 0 ) );
			bean.setServiceId( getInt( rs, 1 ) );
			bean.setFees( getInt( rs, 2 ) );
			bean.setService( getString( rs, 3 ));
			lst.add( bean );
		}
		return lst;
	}
}
