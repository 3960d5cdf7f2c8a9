/*
 * Maps medicine rows into MedicineBean objects. doMap loops over the cursor, and the static
 * mapMedicine fills one bean from the current row, so other queries with the same column order can
 * reuse it.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MedicineMapper extends DbMapper<MedicineBean> {
	
	@Override
	protected Collection<MedicineBean> doMap(Cursor rs) {
		List<MedicineBean> lst = new ArrayList<>();
		
		while(rs.moveToNext()) {
			lst.add(mapMedicine(rs));
		}
		
		return lst;
	}
	
	public static MedicineBean mapMedicine(Cursor rs) {
		MedicineBean bean = new MedicineBean();
		bean.setId(rs.getInt(0));
		// The type column holds a label, which getByLbl turns into a MedicineType.
		bean.setMedicineType(MedicineType.getByLbl(getString(rs, 1)));
		bean.setMedicineName(rs.getString(2));
		bean.setCompanyId(getInt(rs, 3));
		bean.setPackSize(getInt(rs, 4));
		// The helper's third argument differs by field: 0 for avgRate, 1 for ratting and null for
		// doseKg.
		bean.setAvgRate(getDouble(rs, 5, 0d));
		bean.setRatting(getInt(rs, 6, 1));
		bean.setInternal(getBoolean(rs, 7));
		bean.setDoseKg(getDouble(rs, 8, null));
		bean.setRemoteId(getInt(rs, 9));
		bean.setActive(getBoolean(rs, 10));
		return bean;
	}
}
