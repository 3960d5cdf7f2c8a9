/*
 * Maps service rows into ServiceBean objects in cursor order. It reads id, remote id and name from
 * columns 0 to 2, and the primary and active flags as booleans from columns 3 and 4.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.ServiceBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ServiceMapper extends DbMapper<ServiceBean> {

    @Override
    protected Collection<ServiceBean> doMap(Cursor rs) {
        List<ServiceBean> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            ServiceBean bean = new ServiceBean();
            bean.setId(getInt(rs, 0));
            bean.setRemoteId(getInt(rs, 1));
            bean.setName(getString(rs, 2));
            bean.setPrimary(getBoolean(rs, 3));
            bean.setActive(getBoolean(rs, 4));
            lst.add(bean);
        }
        return lst;
    }

}
