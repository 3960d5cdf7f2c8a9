/*
 * Reads two-column rows into PopupBean objects, one per row in cursor order. The date in column 0
 * stays as text and is not converted, and column 1 becomes the note.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PopupBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PopupNotesMapper extends DbMapper<PopupBean> {

    @Override
    protected Collection<PopupBean> doMap(Cursor rs) {
        List<PopupBean> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            PopupBean bean = new PopupBean();
            bean.setDate(getString(rs, 0));
            bean.setNote(getString(rs, 1));
            lst.add(bean);
        }
        return lst;
    }

}
