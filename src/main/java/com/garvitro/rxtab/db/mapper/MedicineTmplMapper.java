/*
 * Maps template header rows into MedicineTemplate objects, keeping only the id and the template
 * name from the first two columns.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.MedicineTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MedicineTmplMapper extends DbMapper<MedicineTemplate> {
	
	@Override
	protected Collection<MedicineTemplate> doMap(Cursor rs) {
		List<MedicineTemplate> lst = new ArrayList<MedicineTemplate>();
		
		while( rs.moveToNext() )
		{
			MedicineTemplate bean = new MedicineTemplate();
			bean.setId( getInt( rs, 0 ) );
			bean.setTemplateName( getString( rs, 1 ) );
			lst.add( bean );
		}
		
		return lst;
	}

}
