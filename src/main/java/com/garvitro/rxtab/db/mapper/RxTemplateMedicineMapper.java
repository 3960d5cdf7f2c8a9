/*
 * Maps template medicine rows, columns 0 to 9, into RxTemplateMedcineBean objects. doMap loops the
 * cursor, and the static mapMedicine builds one bean from the current row only.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.RxTemplateMedcineBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RxTemplateMedicineMapper extends DbMapper<RxTemplateMedcineBean> {

    @Override
    protected Collection<RxTemplateMedcineBean> doMap(Cursor rs) {
        List<RxTemplateMedcineBean> lst = new ArrayList<>();
        while (rs.moveToNext()) {
            lst.add(mapMedicine(rs));
        }
        return lst;
    }

    public static RxTemplateMedcineBean mapMedicine(Cursor rs) {
        RxTemplateMedcineBean bean = new RxTemplateMedcineBean();
        bean.setId(rs.getInt(0));
        bean.setTemplateId(getInt(rs, 1));
        // Medicine type id is read straight from the cursor, whereas template id and medicine id
        // use the getInt helper. Unlike RxTemplateMapper, this mapper reads no type name, medicine
        // name or duration type.
        bean.setMedicineTypeId(rs.getInt(2));
        bean.setMedicineId(getInt(rs, 3));
        bean.setRemoteId(getInt(rs, 4));
        bean.setDose(getString(rs, 5));
        bean.setFrequency(getString(rs, 6));
        bean.setRemark(getString(rs, 7));
        bean.setDuration(getString(rs, 8));
        bean.setOther(getString(rs, 9));
        return bean;
    }
}
