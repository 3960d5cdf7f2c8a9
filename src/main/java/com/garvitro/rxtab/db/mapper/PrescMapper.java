/*
 * Maps visit rows, columns 0 to 7, into PrescriptionBean objects. Every bean gets status 1 and
 * requireUpdate false, so prescriptions freshly loaded here start in that state.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PrescriptionBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PrescMapper extends DbMapper<PrescriptionBean> {

    @Override
    protected Collection<PrescriptionBean> doMap(Cursor rs) {
        List<PrescriptionBean> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            PrescriptionBean bean = new PrescriptionBean();
            bean.setStatus(1);
            bean.setId(rs.getInt(0));
            bean.setLocationId(rs.getInt(1));
            // The patient detail is a new PatientBean holding only the id from column 2; its other
            // fields stay at their defaults.
            bean.setPatientDetail(new PatientBean());
            bean.getPatientDetail().setId(rs.getInt(2));
            bean.setDoctorId(rs.getInt(3));
            bean.setVisitDate(getDate(rs, 4));
            // Visit time is kept as a string, while the visit and follow-up dates go through
            // getDate.
            bean.setVisitTime(getString(rs, 5));
            bean.setFollowupDate(getDate(rs, 6));
            bean.setRemoteId(getInt(rs, 7));
            bean.setRequireUpdate(false);
            lst.add(bean);
        }
        return lst;
    }

}
