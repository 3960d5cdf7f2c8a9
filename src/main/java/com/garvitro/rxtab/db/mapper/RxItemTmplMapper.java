/*
 * Maps template item rows, columns 0 to 4, into RxItemTmpl objects. doMap loops the cursor and
 * calls the static mapItemTmpl for each row. mapItemTmpl reads only the current row, so a caller
 * using it directly must first move the cursor onto a row.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.RxItemTmpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RxItemTmplMapper extends DbMapper<RxItemTmpl> {

    @Override
    protected Collection<RxItemTmpl> doMap(Cursor rs) {
        List<RxItemTmpl> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            lst.add(mapItemTmpl(rs));
        }
        return lst;
    }

    public static RxItemTmpl mapItemTmpl(Cursor rs) {
        RxItemTmpl tmpl = new RxItemTmpl();
        tmpl.setId(getInt(rs, 0));
        tmpl.setTemplate(getString(rs, 1));
        tmpl.setItemId(getInt(rs, 2));
        tmpl.setRemoteId(getInt(rs, 3));
        tmpl.setActive(getBoolean(rs, 4));
        return tmpl;
    }
}
