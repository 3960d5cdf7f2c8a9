/*
 * Maps receipt rows, columns 0 to 5, into ReceiptBean objects in cursor order.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.ReceiptBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReceiptMapper extends DbMapper<ReceiptBean> {

    @Override
    protected Collection<ReceiptBean> doMap(Cursor rs) {
        List<ReceiptBean> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            ReceiptBean bean = new ReceiptBean();
            bean.setId(getInt(rs, 0));
            bean.setRefId(getInt(rs, 1));
            bean.setPatientId(getInt(rs, 2));
            // Amount comes through getInt, so it is handled as a whole number; the date in column
            // 4 goes through getDate, and the service in column 5 stays as text.
            bean.setAmount(getInt(rs, 3));
            bean.setReceiptDate(getDate(rs, 4));
            bean.setService(getString(rs, 5));
            lst.add(bean);
        }
        return lst;
    }

}
