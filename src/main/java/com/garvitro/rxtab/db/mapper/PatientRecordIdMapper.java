/*
 * Collapses rows into one PatientRecordIds for each pair of id (column 0) and type (column 1). It
 * gathers the non-null note ids of column 2 into that bean's notes list, and takes the date and
 * time from the first row of each pair.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PatientRecordIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PatientRecordIdMapper extends DbMapper<PatientRecordIds> {

    @Override
    public Collection<PatientRecordIds> doMap(Cursor rs) {
        Map<String, PatientRecordIds> map = new HashMap<>();
        while (rs.moveToNext()) {
            String type = rs.getString(1);
            // The key joins the number and the type text, so id 12 with type "V" gives "12V";
            // later rows with that key reuse the same bean.
            String key = rs.getInt(0) + type;
            PatientRecordIds bean = map.get(key);
            if (bean == null) {
                bean = new PatientRecordIds();
                bean.setId(rs.getInt(0));
                bean.setType(rs.getString(1));
                bean.setRecordDate(getDate(rs, 3));
                bean.setRecordTime(getTime(rs, 4));
                map.put(key, bean);
            }
            if (getInt(rs, 2) != null)
                bean.getNotes().add(getInt(rs, 2));
        }
        // The list follows HashMap iteration order, not the cursor's row order.
        return new ArrayList<>(map.values());
    }

}
