/*
 * Maps each cursor row to a VisitBean: id, visit date, patient name, fees and due. It also builds
 * a short note from the due amount.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.VisitBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VisitsMapper extends DbMapper<VisitBean> {

    @Override
    protected Collection<VisitBean> doMap(Cursor rs) {
        List<VisitBean> lst = new ArrayList<VisitBean>();
        while (rs.moveToNext()) {
            VisitBean bean = new VisitBean();
            bean.setId(getInt(rs, 0));
            bean.setVisitDate(getDate(rs, 1));
            bean.setPatientName(getString(rs, 2));
            bean.setFees(getInt(rs, 3, 0));
            bean.setDue(getInt(rs, 4, 0));
            // A due of 150 gives the note " Due:150" with a leading space; a due of zero or less
            // leaves the note empty.
            String note = "";
            if (bean.getDue() > 0) {
                note += " Due:" + bean.getDue();
            }

            bean.setNote(note);

            lst.add(bean);
        }

        return lst;
    }
}
