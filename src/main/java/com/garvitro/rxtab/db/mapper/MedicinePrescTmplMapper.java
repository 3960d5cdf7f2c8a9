/*
 * Maps rows that link a template to a medicine into MedicinePrescTemplate objects. Each row
 * carries a frequency, a remark, a day count kept as text, and a dose.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.MedicinePrescTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MedicinePrescTmplMapper extends DbMapper<MedicinePrescTemplate> {
	
	@Override
	protected Collection<MedicinePrescTemplate> doMap(Cursor rs) {
		List<MedicinePrescTemplate> lst = new ArrayList<MedicinePrescTemplate>();
		
		while( rs.moveToNext() )
		{
			MedicinePrescTemplate bean = new MedicinePrescTemplate();
			bean.setId( getInt( rs, 0 ) );
			bean.setTemplateId( getInt(rs, 1 ) );
			// The medicine id is read straight from the Cursor, while the other ints go through
			// the DbMapper helper.
			bean.setMedicineId( rs.getInt( 2 ) );
			bean.setFreq( getString( rs, 3 ) );
			bean.setRemark(getString(rs, 4));
			bean.setDays( getString( rs, 5 ) );
			bean.setDose(getString(rs, 6));
			lst.add( bean );
		}
		
		return lst;
	}

}
