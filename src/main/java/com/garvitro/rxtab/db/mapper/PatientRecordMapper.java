/*
 * Maps each record row into a PatientRecordBean, taking id, date and time from columns 0, 2 and 3,
 * in cursor order.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PatientRecordBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PatientRecordMapper extends DbMapper<PatientRecordBean> {

    @Override
    protected Collection<PatientRecordBean> doMap(Cursor rs) {
        List<PatientRecordBean> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            PatientRecordBean bean = new PatientRecordBean();
            bean.setId(rs.getInt(0));
            // The patient id is not a bean field; it is stored in the generic data under
            // "patient_id".
            bean.addData("patient_id", getInt(rs, 1));
            bean.setRecordDate(getDate(rs, 2));
            bean.setRecordTime(getTime(rs, 3));
            lst.add(bean);
        }
        return lst;
    }

}
