/*
 * Builds PrescMedicine entries from a template's medicine rows. Each entry holds the dose,
 * frequency, instruction, duration and remark.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PrescMedicine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MedicineByTmplMapper extends DbMapper<PrescMedicine> {
	
	@Override
	protected Collection<PrescMedicine> doMap(Cursor rs) {
		List<PrescMedicine> lst = new ArrayList<>();
		
		while(rs.moveToNext()) {
			PrescMedicine bean = new PrescMedicine();
			// The medicine id has no setter here. It is stored in the bean's data under the key
			// "medicine_id", and readers must look it up by that key.
			bean.addData("medicine_id", getInt(rs, 0));
			bean.setDose(getString(rs, 1));
			bean.setFreq(getString(rs, 2));
			bean.setInstruction(getString(rs, 3));
			bean.setDuration(getInt(rs, 4));
			bean.setDurationType(getString(rs, 5));
			bean.setRemark(getString(rs, 6));
			lst.add(bean);
		}
		
		return lst;
	}
}
