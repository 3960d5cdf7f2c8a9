/*
 * Turns each row of a patient query into a PatientBean by fixed column positions 0 to 14, so the
 * query must return its columns in exactly this order. doMap walks the cursor and hands each row
 * to the static mapPatient. Other code can also call mapPatient directly on a cursor it has
 * already moved onto a row.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.android.util.CommonUtils;
import com.garvitro.rxtab.model.PatientBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PatientMapper extends DbMapper<PatientBean> {

    @Override
    protected Collection<PatientBean> doMap(Cursor rs) {
        List<PatientBean> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            PatientBean bean = mapPatient(rs);
            lst.add(bean);
        }
        return lst;
    }

    public static PatientBean mapPatient(Cursor rs) {
        PatientBean bean = new PatientBean();
        bean.setId(rs.getInt(0));
        bean.setName(rs.getString(1));
        bean.setSex(rs.getString(2));
        bean.setContactNo(rs.getString(3));
        bean.setAddress(rs.getString(4));
        // Birth year, month and day go through the DbMapper getInt helper, while id, name, sex,
        // contact, address, email and blood group are read straight from the Cursor.
        bean.setBirthYear(getInt(rs, 5));
        bean.setBirthMonth(getInt(rs, 6));
        bean.setBirthDay(getInt(rs, 7));
        bean.setEmail(rs.getString(8));
        bean.setBloodGroup(rs.getString(9));
        bean.setPPN(getString(rs, 10));
        bean.setRemoteId(getInt(rs, 11));
        // Column 12 holds the follow-up as text in yyyyMMdd form, and CommonUtils.toDate turns it
        // into a date.
        bean.setFolloup(CommonUtils.toDate(getString(rs, 12),
                "yyyyMMdd"));
        bean.setAdharNo(getString(rs, 13));
        bean.setPatientAge(getString(rs, 14));
        return bean;
    }

}
