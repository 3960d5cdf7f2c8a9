/*
 * Maps referral rows into RefBean objects using twelve fixed column positions, 0 to 11, so the
 * query must return its columns in exactly this order.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.RefBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RefMapper extends DbMapper<RefBean> {

    @Override
    protected Collection<RefBean> doMap(Cursor rs) {
        List<RefBean> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            RefBean bean = new RefBean();
            bean.setId(getInt(rs, 0));
            bean.setRefName(getString(rs, 1));
            bean.setAccountId(getInt(rs, 2));
            bean.setRefToId(getInt(rs, 3));
            bean.setRefFromId(getInt(rs, 4));
            // Column 5 is read as a boolean flag, while fees and due in columns 6 and 7 are whole
            // numbers from getInt.
            bean.setPositive(getBoolean(rs, 5));
            bean.setFees(getInt(rs, 6));
            bean.setDue(getInt(rs, 7));
            bean.setRefDate(getDate(rs, 8));
            bean.setNote(getString(rs, 9));
            bean.setReferralDetail(getString(rs, 10));
            bean.setRefId(getInt(rs, 11));
            lst.add(bean);
        }
        return lst;
    }

}
