/*
 * Maps filler rows, columns 0 to 7, into RxFiller objects in cursor order, resolving the type text
 * in column 1 through RxFiller.RxFillerType.findByName.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.RxFiller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RxFillerMapper extends DbMapper<RxFiller> {

    @Override
    protected Collection<RxFiller> doMap(Cursor rs) {
        List<RxFiller> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            RxFiller bean = new RxFiller();
            bean.setId(rs.getInt(0));
            bean.setType(RxFiller.RxFillerType.findByName(getString(rs, 1)));
            bean.setSubType(getString(rs, 2));
            bean.setLabel(getString(rs, 3));
            // Quantity is read as a double, so it can be fractional, with 0.0 passed as the
            // helper's third argument; the base duration in column 5 stays as text.
            bean.setQty(getDouble(rs, 4, 0.0));
            bean.setBaseDuration(getString(rs, 5));
            bean.setRemoteId(getInt(rs, 6));
            bean.setActive(getBoolean(rs, 7));
            lst.add(bean);
        }
        return lst;
    }

}
