/*
 * Maps specialization rows into SpecializationBean objects in cursor order, reading id, remote id
 * and description from columns 0 to 2. Looping stops when moveToNext returns false, so a cursor
 * with no rows left yields an empty list.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.SpecializationBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SpecializationMapper extends DbMapper<SpecializationBean> {

    @Override
    protected Collection<SpecializationBean> doMap(Cursor rs) {
        List<SpecializationBean> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            SpecializationBean bean = new SpecializationBean();
            bean.setId(getInt(rs, 0));
            bean.setRemoteId(getInt(rs, 1));
            bean.setDescription(getString(rs, 2));
            lst.add(bean);
        }
        return lst;
    }

}
