/*
 * Maps rows that link a party to a specialization into PartySpecializationBean objects. The
 * columns are local id, remote id, party id, specialization id, then a description.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PartySpecializationBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PartySpecializationMapper extends DbMapper<PartySpecializationBean> {
	
	@Override
	protected Collection<PartySpecializationBean> doMap(Cursor rs) {
		List<PartySpecializationBean> lst = new ArrayList<PartySpecializationBean>();
		while( rs.moveToNext() )
		{
			PartySpecializationBean bean = new PartySpecializationBean();
			bean.setId( getInt( rs, 0 ) );
			bean.setRemoteId( getInt( rs, 1 ) );
			bean.setPartyId( getInt( rs, 2 ) );
			bean.setSpecializationId( getInt( rs, 3 ) );
			bean.setDescription( getString( rs, 4 ) );
			lst.add( bean );
		}
		return lst;
	}

}
