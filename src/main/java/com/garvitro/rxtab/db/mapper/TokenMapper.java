/*
 * Maps each cursor row to a TokenBean. It reads the id and the prescription id from columns 0 and
 * 1, the token number from column 2, and a record date from column 3.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.android.util.CommonUtils;
import com.garvitro.rxtab.model.TokenBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TokenMapper extends DbMapper<TokenBean> {

    @Override
    public Collection<TokenBean> doMap(Cursor rs) {
        List<TokenBean> lst = new ArrayList<TokenBean>();
        while(rs.moveToNext()) {
            TokenBean bean = new TokenBean();
            bean.setId(rs.getInt(0));
            bean.setPrescriptionId(rs.getInt(1));
            bean.setTokenNo(getString(rs, 2));
            // Column 3 must hold the date as an eight-digit year, month and day string in the
            // yyyyMMdd pattern passed to CommonUtils.toDate.
            bean.setRecordDate(CommonUtils.toDate(getString(rs, 3), "yyyyMMdd"));
            lst.add(bean);
        }
        return lst;
    }

}
