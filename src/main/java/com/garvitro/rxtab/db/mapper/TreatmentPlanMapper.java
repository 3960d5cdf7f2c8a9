/*
 * Groups joined rows, with one row per plan and service pair, into TreatmentPlanBean objects keyed
 * by the plan id in column 0. The first row seen for a plan creates the bean from columns 1 to 4.
 * Every row builds a PlanServicesBean from columns 5 to 9 and attaches it to that plan.
 */
package com.garvitro.rxtab.db.mapper;

import android.database.Cursor;

import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.rxtab.model.PlanServicesBean;
import com.garvitro.rxtab.model.TreatmentPlanBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreatmentPlanMapper extends DbMapper<TreatmentPlanBean> {

	@Override
	protected Collection<TreatmentPlanBean> doMap(Cursor rs) {
		List<TreatmentPlanBean> lst = new ArrayList<TreatmentPlanBean>();
		// The list keeps the order in which plan ids first appear, and the map is used only to
		// find a plan already created, so rows of one plan need not be adjacent.
		Map<Integer, TreatmentPlanBean> map = new HashMap<Integer, TreatmentPlanBean>();

		while (rs.moveToNext()) {
			Integer id = rs.getInt(0);
			TreatmentPlanBean bean = map.get(id);
			if (bean == null) {
				bean = new TreatmentPlanBean();
				bean.setId(rs.getInt(0));

				bean.setRemoteId(rs.getInt(1));
				bean.setName(getString(rs, 2));
				bean.setTag(getString(rs, 3));
				bean.setActive(getBoolean(rs, 4));
				lst.add(bean);
				map.put(id, bean);
			}
			PlanServicesBean psb = new PlanServicesBean();
			psb.setPlanId(rs.getInt(0));
			psb.setCompanyId(rs.getInt(5));
			psb.setRemoteId(rs.getInt(6));
			psb.setServiceId(rs.getInt(7));
			psb.setServiceName(rs.getString(8));
			psb.setValue(rs.getInt(9));
			// A row whose service id is not positive adds no service, so a plan with no services
			// still enters the result through its own row.
			if (psb.getServiceId() != null && psb.getServiceId() > 0)
				bean.addPlanService(psb);
		}

		return lst;
	}
}
