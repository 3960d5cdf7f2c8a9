/*
 * Maps prescription medicine rows, columns 0 to 8, into PrescMedicine objects, one per row in
 * cursor order.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.PrescMedicine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PrescMedicineMapper extends DbMapper<PrescMedicine> {

    @Override
    protected Collection<PrescMedicine> doMap(Cursor rs) {
        List<PrescMedicine> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            PrescMedicine bean = new PrescMedicine();
            bean.setPrescId(getInt(rs, 0));
            // Only the medicine id from column 1 is set on a new MedicineBean; no other medicine
            // detail is read here.
            bean.setMedicine(new MedicineBean());
            bean.getMedicine().setId(rs.getInt(1));
            bean.setDose(getString(rs, 2));
            // Duration is read as a number from column 3, and its unit as separate text from
            // column 4.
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
