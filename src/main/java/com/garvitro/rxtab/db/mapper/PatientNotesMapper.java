/*
 * Builds PatientNotes from note rows and keeps only rows whose note text in column 2 is not empty
 * by CommonUtils.isEmpty. The result can therefore hold fewer beans than the cursor has rows.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PatientNotes;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PatientNotesMapper extends DbMapper<PatientNotes> {

    @Override
    protected Collection<PatientNotes> doMap(Cursor rs) {
        List<PatientNotes> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            String note = getString(rs, 2);
            if (!CommonUtils.isEmpty(note)) {
                PatientNotes bean = new PatientNotes();
                bean.setRecordId(getInt(rs, 0));
                // The item id from column 1 goes into the bean's generic data under "item_id"
                // rather than into a dedicated field.
                bean.addData("item_id", getInt(rs, 1));
                bean.setNotes(note);
                bean.setDate(getDate(rs, 3));
                bean.setTime(getTime(rs, 4));
                lst.add(bean);
            }
        }
        return lst;
    }

}
