/*
 * Maps default dosing rows for medicines into MedDefaultBean objects. mapBean is static and reads
 * only the current row, so doMap or another caller must advance the cursor.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.MedDefaultBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MedDefaultMapper extends DbMapper<MedDefaultBean> {
	
	@Override
	protected Collection<MedDefaultBean> doMap(Cursor rs) {
		List<MedDefaultBean> lst = new ArrayList<>();
		
		while(rs.moveToNext()) {
			lst.add( mapBean( rs ));
		}
		
		return lst;
	}
	
	public static MedDefaultBean mapBean( Cursor rs )
	{
		MedDefaultBean bean = new MedDefaultBean();
		bean.setId(rs.getInt(0));
		bean.setMedicineId(rs.getInt(1));
		bean.setDose(getString(rs, 2));
		bean.setFreq(rs.getString(3));
		bean.setInstruction( rs.getString( 4 ));
		// Duration is read with 1 as the helper's third argument, while freq and instruction are
		// read straight from the Cursor.
		bean.setDuration(getInt(rs, 5, 1));
		bean.setDurType(getString(rs, 6));
		bean.setRemark(getString(rs, 7));
		bean.setDefaulted(getBoolean(rs, 8));
		return bean;
	}
}
