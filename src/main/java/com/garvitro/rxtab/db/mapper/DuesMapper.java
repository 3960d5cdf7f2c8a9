/*
 * Maps dues rows into DuesBean objects. The columns are id, fees, amount due, then account name.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.DuesBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DuesMapper extends DbMapper<DuesBean>  {
	
	@Override
	protected Collection<DuesBean> doMap(Cursor rs) {
		List<DuesBean> lst = new ArrayList<>();
		while( rs.moveToNext() )
		{
			DuesBean bean = new DuesBean();
			bean.setId( getInt( rs, 0 ) );
			// Fees and due are read with 0 as the helper's third argument, while id uses the plain
			// two-argument getInt.
			bean.setFees( getInt( rs, 1, 0 ) );
			bean.setDue( getInt( rs, 2, 0 ) );
			bean.setAccount(getString(rs, 3));
			lst.add( bean );
		}
		return lst;
	}
}
