/*
 * Maps patient note data rows, columns 0 to 10, into PatientNoteData beans, one per row in cursor
 * order. doMap loops the cursor and hands each row to the static mapMedicine, which reads only the
 * current row and never moves the cursor itself.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PatientNoteData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PatientNoteDataMapper extends DbMapper<PatientNoteData> {

    @Override
    protected Collection<PatientNoteData> doMap(Cursor rs) {
        List<PatientNoteData> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            lst.add(mapMedicine(rs));
        }
        return lst;
    }

    public static PatientNoteData mapMedicine(Cursor rs) {
        PatientNoteData bean = new PatientNoteData();
        bean.setId(rs.getInt(0));
        bean.setPatientId(getInt(rs, 1));
        bean.setCodeTypeId(rs.getInt(2));
        bean.setNotes(getString(rs, 3));
        // Column 4 is read as a date and column 5 as a time, through separate DbMapper helpers.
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
