/*
 * Merges per-contact referral counts into one RefSummaryBean for each contact id in column 0. When
 * column 3 equals "F", column 1 counts referrals from the contact. Any other value, null included,
 * makes column 1 the referred-to count and column 2 the positive count.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.RefSummaryBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RefSummaryMapper extends DbMapper<RefSummaryBean> {

    @Override
    protected Collection<RefSummaryBean> doMap(Cursor rs) {
        Map<Integer, RefSummaryBean> map = new HashMap<>();
        while (rs.moveToNext()) {
            boolean from = "F".equals(getString(rs, 3));
            Integer contactId = getInt(rs, 0);

            int refToCount = 0;
            int refFromCount = 0;
            int positiveCount = 0;
            if (from) {
                refFromCount = getInt(rs, 1);
            } else {
                refToCount = getInt(rs, 1);
                positiveCount = getInt(rs, 2);
            }

            RefSummaryBean bean = map.get(contactId);

            if (bean == null) {
                bean = new RefSummaryBean();
                bean.setContactId(contactId);
                map.put(contactId, bean);
            }

            // Counts add onto the bean's current values, so two rows for one contact, (3, "F") and
            // (5, 2, other), give refBy 3, refTo 5 and positive 2 on a bean that starts at zero.
            bean.setPositive(bean.getPositive() + positiveCount);
            bean.setRefByCount(bean.getRefByCount() + refFromCount);
            bean.setRefToCount(bean.getRefToCount() + refToCount);
            // The contact name is overwritten on every row, so the last row for a contact decides
            // it; the result follows HashMap order.
            bean.setContact(getString(rs, 4));
        }

        return new ArrayList<>(map.values());
    }

}
