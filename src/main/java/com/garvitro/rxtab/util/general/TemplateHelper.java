/*
 * Builds SMS texts from templates stored in preferences, replacing every @patient and @ref marker
 * with the patient details and the referral target or source. A missing or empty template yields
 * "".
 */
package com.garvitro.rxtab.util.general;

import android.content.Context;
import android.text.TextUtils;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.PrescNotesBean;
import com.garvitro.rxtab.model.PrescriptionBean;

public class TemplateHelper {

	public static String buildRefToSMS(final Context context, final PrescriptionBean bean) {

		String template = CommonUtils.getPreference(context, R.string.pref_ref_to_sms);
		if (!TextUtils.isEmpty(template)) {
			if (template.indexOf("@patient") >= 0) {
				template = template.replace("@patient", bean.getPatientDetail().toString());
			}
			if (template.indexOf("@ref") >= 0) {
				// Replacements run in this order, so text inserted for @patient is itself searched
				// for @ref and note markers.
				template = template.replace("@ref", bean.getReference().getRefTo());
			}

			// Only the referral-to message also fills "@" plus each note item's label with that
			// note's text, and null text becomes empty. bean.getPrescNotes() must be non-null.
			for (PrescNotesBean notesBean : bean.getPrescNotes()) {
				String key = "@" + notesBean.getItem().getLbl();
				if (template.indexOf(key) >= 0) {
					template = template.replace(key, CommonUtils.emptyIfNull(notesBean.getNotes()));
				}
			}

			return template;
		} else {
			return "";
		}

	}

	public static String buildRefBySMS(final Context context, final PrescriptionBean bean) {
		String template = CommonUtils.getPreference(context, R.string.pref_ref_by_sms);
		if (!TextUtils.isEmpty(template)) {
			if (template.indexOf("@patient") >= 0) {
				template = template.replace("@patient", bean.getPatientDetail().toString());
			}
			if (template.indexOf("@ref") >= 0) {
				template = template.replace("@ref", bean.getReference().getRefFrom());
			}

			return template;
		} else {
			return "";
		}

	}
}
