/*
 * Rebuilds templates with their medicines from rows that each carry one template in columns 0 to 3
 * and one medicine in columns 4 to 13. Rows sharing the template id in column 0 are gathered into
 * the same RxTemplateBean.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.RxTemplateBean;
import com.garvitro.rxtab.model.RxTemplateMedcineBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RxTemplateMapper extends DbMapper<RxTemplateBean> {

    @Override
    protected Collection<RxTemplateBean> doMap(Cursor rs) {
        List<RxTemplateBean> lst = new ArrayList<>();
        // The list keeps templates in the order their ids first appear, and the map finds an
        // existing one. Rows with ids 5, 5 and 7 give two templates: 5 with two medicines and 7
        // with one.
        Map<Integer, RxTemplateBean> map = new HashMap<>();
        while (rs.moveToNext()) {
            Integer id = rs.getInt(0);
            RxTemplateBean bean = map.get(id);
            if (bean == null) {
                bean = new RxTemplateBean();
                bean.setId(rs.getInt(0));
                bean.setRemoteId(rs.getInt(1));
                bean.setName(getString(rs, 2));
                bean.setTag(getString(rs, 3));
                lst.add(bean);
                map.put(id, bean);
            }
            // Every row adds one medicine to its template, including the row that created the
            // template.
            RxTemplateMedcineBean rtm = new RxTemplateMedcineBean();
            rtm.setMedicineTypeId(rs.getInt(4));
            rtm.setMedicineType(rs.getString(5));
            rtm.setMedicineId(rs.getInt(6));
            rtm.setMedicineName(rs.getString(7));
            rtm.setDose(rs.getString(8));
            rtm.setFrequency(rs.getString(9));
            rtm.setRemark(rs.getString(10));
            rtm.setDuration(rs.getString(11));
            rtm.setOther(rs.getString(12));
            rtm.setDurationType(rs.getString(13));
            bean.addmedicine(rtm);
        }
        return lst;
    }

}
