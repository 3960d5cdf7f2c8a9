/*
 * Maps each cursor row to a TreatmentMedicine. It reads the treatment id, the medicine id, dose,
 * duration and its type, frequency, remark, quantity and instruction from columns 0 to 8 in that
 * order.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.TreatmentMedicine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TreatmentMedicineMapper extends DbMapper<TreatmentMedicine> {

	@Override
	protected Collection<TreatmentMedicine> doMap(Cursor rs) {
		List<TreatmentMedicine> lst = new ArrayList<TreatmentMedicine>();

		while (rs.moveToNext()) {
			TreatmentMedicine bean = new TreatmentMedicine();
			bean.setTreatmentId(getInt(rs, 0));
			// A fresh MedicineBean is created for each row, and only its id is filled from column
			// 1; this mapper reads no other medicine field.
			bean.setMedicine(new MedicineBean());

			bean.getMedicine().setId(rs.getInt(1));

			bean.setDose(getString(rs, 2));
			bean.setDuration(getInt(rs, 3));
			bean.setDurationType(getString(rs, 4));
			bean.setFreq(getString(rs, 5));
			bean.setRemark(getString(rs, 6));
			bean.setQty(getInt(rs, 7));
			bean.setInstruction(getString(rs, 8));

			lst.add(bean);
		}
		return lst;
	}

}
