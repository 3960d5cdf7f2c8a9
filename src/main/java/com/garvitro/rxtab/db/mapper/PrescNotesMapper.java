/*
 * Builds PrescNotesBean objects from note rows and skips any row whose note text in column 2 is
 * empty by CommonUtils.isEmpty. Unlike PatientNotesMapper, it reads no date or time.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PrescNotesBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PrescNotesMapper extends DbMapper<PrescNotesBean> {

    @Override
    protected Collection<PrescNotesBean> doMap(Cursor rs) {
        List<PrescNotesBean> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            String note = getString(rs, 2);
            if (!CommonUtils.isEmpty(note)) {
                PrescNotesBean bean = new PrescNotesBean();
                bean.setRecordId(getInt(rs, 0));
                // Column 1 goes into the generic data under "item_id", not into a dedicated field.
                bean.addData("item_id", getInt(rs, 1));
                bean.setNotes(note);
                lst.add(bean);
            }
        }
        return lst;
    }

}
