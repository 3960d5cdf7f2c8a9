/*
 * Returns every row as an array of its column values read as strings, for queries that have no
 * bean of their own.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ValueMapper extends DbMapper<String[]> {

    @Override
    protected Collection<String[]> doMap(Cursor rs) {
        // The column count is read once, before the loop; an empty cursor yields an empty list.
        int column = rs.getColumnCount();

        List<String[]> lst = new ArrayList<String[]>();

        while (rs.moveToNext()) {
            String[] columns = new String[column];
            for (int i = 0; i < column; i++) {
                columns[i] = rs.getString(i);
            }
            lst.add(columns);
        }

        return lst;
    }
}
