/*
 * Maps plain template rows into RxTemplateBean objects that carry no medicines. The layout differs
 * from RxTemplateMapper: company id sits in column 2, which moves name and tag to columns 3 and 4.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.RxTemplateBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RxTmplMapper extends DbMapper<RxTemplateBean> {

    @Override
    protected Collection<RxTemplateBean> doMap(Cursor rs) {
        List<RxTemplateBean> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            RxTemplateBean bean = new RxTemplateBean();
            bean.setId(getInt(rs, 0));
            bean.setRemoteId(getInt(rs, 1));
            bean.setCompanyId(getInt(rs, 2));
            bean.setName(getString(rs, 3));
            bean.setTag(getString(rs, 4));
            lst.add(bean);
        }
        return lst;
    }

}
