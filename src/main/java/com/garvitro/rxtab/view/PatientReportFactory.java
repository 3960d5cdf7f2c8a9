/*
 * Builds the view for each patient record item from its type: a header view, a data-entry capture
 * view, or a notes view. The layout chosen by getResourceId is inflated first and then passed to
 * the matching view class.
 */
package com.garvitro.rxtab.view;

import android.view.LayoutInflater;
import android.view.View;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.PatientRecordFragment;
import com.garvitro.rxtab.model.PatientRecordBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemType;

public class PatientReportFactory implements ItemViewFactory<PatientRecordBean> {

	PatientRecordFragment context;

	public PatientReportFactory(PatientRecordFragment context) {
		this.context = context;
	}

	@Override
	public PrescItemView<PatientRecordBean> makeView(PrescItem item) {
		View view = LayoutInflater.from(context.getMain()).inflate(
				getResourceId(item), null);
		PrescItemView<PatientRecordBean> c;
		// Type checks run in order H, then DE, then isNoteType; any item that matches none of them
		// is rejected with its label.
		if (PrescItemType.H.equals(item.getItemType())) {
			c = new PatientRecordHeaderView(context, view, item);
		} else if (PrescItemType.DE.equals(item.getItemType())) {
			c = new CaptureView(context, view, item);
		} else if (item.isNoteType()) {
			c = new RecordNotesView(context, view, item);
		} else {
			throw new IllegalArgumentException("Invalid Item " + item.getLbl());
		}
		return c;
	}

	private int getResourceId(PrescItem item) {
		// H uses the header layout, DE uses the report template layout, and every other type uses
		// the main list item layout.
		return PrescItemType.H.equals(item.getItemType()) ? R.layout.record_header_list_item
				: PrescItemType.DE.equals(item.getItemType()) ? R.layout.report_tmpl_list_item
						: R.layout.main_list_item;
	}
}
