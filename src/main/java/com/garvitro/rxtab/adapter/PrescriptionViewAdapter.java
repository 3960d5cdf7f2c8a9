/*
 * Turns each prescription id in the list into one HTML TextView, reading the prescription from the
 * database service every time a row is drawn. The heading is built here, while
 * PrescriptionViewHelper.asHtml builds the body from the current result filter. Changing that
 * filter and calling notifyDataSetChanged therefore redraws the rows with other sections.
 */
package com.garvitro.rxtab.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.IdValue;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per prescription id: the visit date (and the patient's name when showPatient is set),
 * the medicines, and the notes of the items in the result filter.
 */
public class PrescriptionViewAdapter extends ArrayAdapter<IdValue> {

	private final AbstractActivity context;
	private final boolean showPatient;
	private final PrescriptionViewHelper helper = new PrescriptionViewHelper();
	/**
	 * setResultFilter stores the list it is given, not a copy. A caller that changes that list and
	 * then notifies the adapter sees the change in the next rows drawn.
	 */
	private List<PrescItem> resultFilter = new ArrayList<PrescItem>();

	public PrescriptionViewAdapter(AbstractActivity context, List<IdValue> prescriptionIds, boolean showPatient) {
		super(context, 0, prescriptionIds);
		this.context = context;
		this.showPatient = showPatient;
	}

	public List<PrescItem> getResultFilter() {
		return resultFilter;
	}

	public void setResultFilter(List<PrescItem> resultFilter) {
		this.resultFilter = resultFilter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled row is reused only when it is a TextView. The database lookup below runs on
		// every draw, recycled or not.
		TextView txt = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		txt.setPadding(16, 16, 16, 16);
		// getItem(position).getId() is the prescription id that findPrescriptionById looks up;
		// bean is used without a null check.
		PrescriptionBean bean = context.getDbService().findPrescriptionById(getItem(position).getId());
		StringBuilder sb = new StringBuilder("<B><U>")
				.append(CommonUtils.formatDateForDisplay(context, bean.getVisitDate()));
		if (showPatient && bean.getPatientDetail() != null) {
			// The name is HTML-escaped because the whole string is parsed by Html.fromHtml, so
			// markup characters in a name show as text.
			sb.append(" - ").append(TextUtils.htmlEncode(CommonUtils.emptyIfNull(bean.getPatientDetail().getName())));
		}
		sb.append("</U></B><br>").append(helper.asHtml(context, resultFilter, bean, showPatient));
		txt.setText(Html.fromHtml(sb.toString()));
		return txt;
	}
}
