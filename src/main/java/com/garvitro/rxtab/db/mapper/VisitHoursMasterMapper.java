/*
 * Maps each cursor row to a VisitHoursMasterBean: id, title, day, start and end times, duration,
 * doctor, clinic and remote ids, and an active flag, read from columns 0 to 9 in that order.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.VisitHoursMasterBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VisitHoursMasterMapper extends DbMapper<VisitHoursMasterBean> {

    @Override
    public Collection<VisitHoursMasterBean> doMap(Cursor rs) {
        List<VisitHoursMasterBean> lst = new ArrayList<VisitHoursMasterBean>();

        while(rs.moveToNext()) {
            VisitHoursMasterBean bean = new VisitHoursMasterBean();

            bean.setId(rs.getInt(0));
            bean.setTitle(rs.getString(1));
            bean.setDay(getString(rs, 2));
            bean.setFromTime(getString(rs, 3));
            bean.setToTime(getString(rs, 4));
            bean.setDuration(getInt(rs, 5));
            bean.setDoctorId(getInt(rs, 6));
            bean.setClinicId(getInt(rs, 7));
            bean.setRemoteId(getInt(rs, 8));
            // The plan is active only when column 9 holds exactly 1; any other value, such as 0 or
            // 2, makes it inactive.
            bean.setActive(rs.getInt(9) == 1);

            lst.add(bean);
        }
        return lst;
    }

}
