/*
 * Maps chemist rows into ChemistBean objects, reading ten columns in a fixed order through a
 * running index.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.ChemistBean;

import java.util.ArrayList;
import java.util.List;

public class ChemistMapper extends DbMapper<ChemistBean> {

	@Override
	protected List<ChemistBean> doMap(Cursor rs) {
		List<ChemistBean> lst = new ArrayList<ChemistBean>();

		while( rs.moveToNext() )
		{
			ChemistBean t = new ChemistBean();
			// The index is incremented after each read, so columns 0 to 9 are consumed in the
			// order of these setter calls. Moving or removing one line shifts every later field
			// onto the wrong column.
			int index = 0;
			t.setId( getInt( rs, index++ ) );
			t.setRemoteId( getInt( rs, index++ ) );
			t.setUserName( getString( rs, index++ ) );
			t.setMobile( getString( rs, index++ ) );
			t.setGender( getString( rs, index++ ) );
			t.setCity( getString( rs, index++ ) );
			t.setCompanyName( getString( rs, index++ ) );
			t.setName( getString( rs, index++ ) );
			t.setEmailId( getString( rs, index++ ) );
			t.setAuthority( getString(  rs, index++) );
			
			lst.add( t );
		}

		return lst;
	}

}
