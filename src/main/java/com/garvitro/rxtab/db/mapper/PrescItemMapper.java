/*
 * Maps prescription item rows, columns 0 to 10, into PrescItem objects. Four columns are read as
 * boolean flags, and the group and item type text columns are turned into their PrescItemGroup and
 * PrescItemType values.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemGroup;
import com.garvitro.rxtab.model.PrescItemType;

import java.util.ArrayList;
import java.util.Collection;

public class PrescItemMapper extends DbMapper<PrescItem> {

    @Override
    protected Collection<PrescItem> doMap(Cursor rs) {
        Collection<PrescItem> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            PrescItem item = new PrescItem();
            item.setId(getInt(rs, 0));
            item.setLbl(getString(rs, 1));
            item.setCodeType(getString(rs, 2));
            item.setCodeTypeId(getInt(rs, 3));
            item.setOrder(getInt(rs, 4));
            item.setDefaultVisible(getBoolean(rs, 5));
            item.setUser_defined(getBoolean(rs, 6));
            item.setPrintable(getBoolean(rs, 7));
            item.setPopup(getBoolean(rs, 8));
            // An exception from PrescItemGroup.valueOf is not caught here, so it propagates out of
            // doMap and ends the whole mapping.
            item.setGroup(PrescItemGroup.valueOf(getString(rs, 9)));
            // Any exception while resolving the item type in column 10 falls back to
            // PrescItemType.N, so the row is still added.
            try {
                item.setItemType(PrescItemType.valueOf(getString(rs, 10)));
            } catch (Exception e) {
                item.setItemType(PrescItemType.N);
            }
            lst.add(item);
        }
        return lst;
    }

}
