/*
 * Maps cursor rows to TreatmentNotesBean objects. doMap advances the cursor and hands each row to
 * mapNotes. mapNotes is public and static, so other code can map a single row from a cursor that
 * is already positioned on it.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.TreatmentNotesBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TreatmentNoteDataMapper extends DbMapper<TreatmentNotesBean> {

    @Override
    protected Collection<TreatmentNotesBean> doMap(Cursor rs) {
        List<TreatmentNotesBean> lst = new ArrayList<TreatmentNotesBean>();

        while (rs.moveToNext()) {
            lst.add(mapNotes(rs));
        }
        return lst;
    }

    /**
     * Reads only the current row and never moves the cursor. The column order is id, treatment id,
     * code type id, notes, date, time, four value columns and remote id.
     */
    public static TreatmentNotesBean mapNotes(Cursor rs) {
        TreatmentNotesBean bean = new TreatmentNotesBean();
        bean.setId(rs.getInt(0));
        bean.setTreatmentId(getInt(rs, 1));
        bean.setCodeTypeId(rs.getInt(2));
        bean.setNotes(getString(rs, 3));
        bean.setNoteDate(getDate(rs, 4));
        bean.setNoteTime(getTime(rs, 5));
        bean.setValue1(getString(rs, 6));
        bean.setValue2(getString(rs, 7));
        bean.setValue3(getString(rs, 8));
        bean.setValue4(getString(rs, 9));
        bean.setRemoteId(getInt(rs, 10));

        return bean;

    }

}
