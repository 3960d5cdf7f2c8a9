/*
 * Shows a patient's earlier visits inside a prescription screen section. On bind it either starts
 * a background load of the last visit date and visit notes or, when these were already loaded,
 * just shows the last visit date. PatientHistoryLoader queries the database off the UI thread and
 * stores the date and a loaded flag on the patient detail. It then builds an HTML summary grouped
 * by date on the UI thread and saves it on the prescription bean, which onEdit later renders.
 */
package com.garvitro.rxtab.view;

import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.model.PopupBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitHistoryView extends PrescItemView<PrescriptionBean> {

	public VisitHistoryView(Itemfragment<PrescriptionBean> context,
			View containerView, PrescItem tag) {
		super(context, containerView, tag);
	}

	@Override
	public void bind(PrescriptionBean bean) {
		((TextView) getView().findViewById(R.id.txtLastVisitDate)).setText("");
		// Load only for a patient with a non-null id whose history has not been fetched; the
		// loader sets the loaded flag, so later binds for that patient take the else branch.
		if (getContext().getCurrentBean().getPatientDetail() != null
				&& getContext().getCurrentBean().getPatientDetail().getId() != null
				&& !getContext().getCurrentBean().getPatientDetail()
						.isLastVisitsLoaded()) {
			// The loader gets the bean that is current at this moment, so its results stay tied to
			// that patient.
			new PatientHistoryLoader(getContext(), this, getContext()
					.getCurrentBean()).execute();
		} else {
			bindLastVisitDate();
		}

	}

	public void bindLastVisitDate() {
		TextView txt = (TextView) getView().findViewById(R.id.txtLastVisitDate);
		if (getContext().getCurrentBean().getPatientDetail() != null
				&& getContext().getCurrentBean().getPatientDetail().getLastVisit() != null) {
			txt.setText(Html
					.fromHtml("<B><font size =\"3\" color=\"blue\">  Last Visited On :"
							+ CommonUtils.formatDateForDisplay(getContext()
									.getMain(), getContext().getCurrentBean()
									.getPatientDetail().getLastVisit()) + "</B>"));
		} else {
			txt.setText("");
		}
	}

	@Override
	protected void onEdit() {
		super.onEdit();
		// Visibility and text are decided separately: null or empty history hides the text view,
		// and the null check below only keeps null away from Html.fromHtml.
		if (TextUtils.isEmpty(getContext().getCurrentBean().getVisitHistory())) {
			((TextView) getView().findViewById(R.id.txtContent))
					.setVisibility(View.GONE);
		} else {
			((TextView) getView().findViewById(R.id.txtContent))
					.setVisibility(View.VISIBLE);
		}
		if (getContext().getCurrentBean().getVisitHistory() != null) {
			((TextView) getView().findViewById(R.id.txtContent)).setText(Html
					.fromHtml(getContext().getCurrentBean().getVisitHistory()));
		} else {
			((TextView) getView().findViewById(R.id.txtContent)).setText("");
		}

	}

	@Override
	protected void onNormal() {
		// Leaving edit mode hides and clears the text, but the HTML stays on the bean, so the next
		// onEdit shows it again.
		super.onNormal();
		((TextView) getView().findViewById(R.id.txtContent))
				.setVisibility(View.GONE);
		((TextView) getView().findViewById(R.id.txtContent)).setText(null);
	}

	@Override
	public void registerCallBack(Itemfragment<PrescriptionBean> parent) {
		View header = getView().findViewById(R.id.header);
		if (header != null) {
			header.setOnClickListener(parent);
			header.setOnLongClickListener(parent);
			// The tag carries this section's PrescItem to the fragment's click handlers.
			header.setTag(getTag());
		}

	}

	@Override
	public void unRregisterCallBack() {
		View header = getView().findViewById(R.id.header);
		if (header != null) {
			header.setOnClickListener(null);
			header.setOnLongClickListener(null);
			header.setTag(getTag());
		}

	}

	@Override
	protected boolean validateAndSave(boolean popupOnNoData) {
		// There is no input here to check, so success is reported unconditionally.
		return true;
	}

	@Override
	public void clear() {

	}

	@Override
	public void enable() {
		super.enable();
		// Besides the base enabling, the whole section is shown; disable uses GONE so it takes no
		// layout space.
		getView().setVisibility(View.VISIBLE);
	}

	@Override
	public void disable() {
		super.disable();
		getView().setVisibility(View.GONE);
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so only doInBackground touches the database.
	 */
	public static class PatientHistoryLoader extends
			AsyncTask<Void, Integer, List<PopupBean>> {
		Integer patientId;

		Itemfragment<PrescriptionBean> context;

		VisitHistoryView view;

		PrescriptionBean currentBean;

		public PatientHistoryLoader(Itemfragment<PrescriptionBean> context,
				VisitHistoryView view, PrescriptionBean currentBean) {
			this.context = context;
			this.view = view;
			this.currentBean = currentBean;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The section is forced visible so the spinner can be seen, and old history text is
			// cleared first.
			view.getView().setVisibility(View.VISIBLE);
			ProgressBar bar = (ProgressBar) view.getView().findViewById(
					R.id.progressbar);
			((TextView) view.getView().findViewById(R.id.txtContent))
					.setText("");
			bar.setVisibility(View.VISIBLE);
			bar.startAnimation(AnimationUtils.loadAnimation(context.getMain(),
					android.R.anim.fade_out));

		}

		@Override
		protected List<PopupBean> doInBackground(Void... params) {

			// Asks for this patient's latest prescription date before now; if it is null,
			// bindLastVisitDate later shows an empty label.
			Date lastVisit = context.getDbService().findLastPrescriptionDate(
					currentBean.getPatientDetail().getId(),
					Calendar.getInstance().getTime());
			currentBean.getPatientDetail().setLastVisit(lastVisit);
			// The flag is set before results reach the UI, so a bind made meanwhile starts no
			// second loader.
			currentBean.getPatientDetail().setLastVisitsLoaded(true);
			List<PopupBean> lstPopup = context.getDbService().getPopupData(
					currentBean.getPatientDetail().getId());
			Collections.sort(lstPopup);
			return lstPopup;

		}

		@Override
		protected void onPostExecute(final List<PopupBean> result) {
			super.onPostExecute(result);
			// The spinner is stopped even when the results are discarded below.
			if (view != null) {
				ProgressBar bar = (ProgressBar) view.getView().findViewById(
						R.id.progressbar);
				bar.setVisibility(View.GONE);
				bar.clearAnimation();
			}

			// only show the history if the same patient is still selected
			if (view == null
					|| context == null
					|| context.getCurrentBean() == null
					|| context.getCurrentBean().getPatientDetail() == null
					|| !currentBean.getPatientDetail().getId().equals(
							context.getCurrentBean().getPatientDetail().getId())) {
				return;
			}

			// Entries are grouped by raw date string, one HTML block per date: a heading, then
			// each label and note. Two entries labelled BP and Pulse on one date give the heading,
			// <U>BP:</U> with its note, a break, then <U>Pulse:</U> with its note.
			Map<String, String> map = new HashMap<String, String>();
			String html;
			for (PopupBean b : result) {
				html = map.get(b.getDate());
				if (html == null) {
					html = "<B><U>"
							+ CommonUtils.formatDateForDisplay(
									context.getActivity(),
									CommonUtils.toDate(b.getDate()))
							+ "</U></B><BR></BR>";
				} else {
					// Later entries for the same date add only a break, so the heading appears
					// once.
					html += "<BR></BR>";
				}
				html += "<U>" + b.getLabel() + ":</U><BR></BR>" + b.getNote();
				map.put(b.getDate(), html);
			}

			StringBuilder sb = new StringBuilder();
			List<String> lst = new ArrayList<String>(map.keySet());
			// newest date first
			Comparator<String> c = new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					// Swapped arguments reverse String.compareTo, giving descending lexicographic
					// order of the raw date strings, so "2" sorts before "1".
					return rhs.compareTo(lhs);
				}

			};
			Collections.sort(lst, c);
			for (String s : lst) {
				sb.append(map.get(s)).append("<BR></BR>");
			}
			currentBean.setVisitHistory(sb.toString());
			// Refreshes the label now that the patient detail holds lastVisit.
			view.bindLastVisitDate();
		}

	}
}
