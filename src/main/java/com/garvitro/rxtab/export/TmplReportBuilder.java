package com.garvitro.rxtab.export;

import android.content.Context;
import android.text.TextUtils;

import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.DoctorBean;
import com.garvitro.rxtab.model.LocationBean;

import org.apache.commons.lang.StringUtils;

/**
 * Letterhead at the top of the reports: the signed-in doctor with e-mail, then the current
 * location with address, contact number and visiting hours. Parts that are not known are left
 * out. The cursor stays on the last header line.
 */
public final class TmplReportBuilder {

	private TmplReportBuilder() {
	}

	public static void printHeader(Context context, ReportBuilder builder) throws Exception {
		RxTabApp app = (RxTabApp) context.getApplicationContext();
		DoctorBean doctor;
		LocationBean location;
		try {
			PasDbService db = app.getDbService(app.hashCode());
			Integer docId = app.getDocId();
			doctor = docId == null ? db.selectDoctor() : db.selectDoctorById(docId);
			Integer locId = app.getLocationId();
			location = locId == null ? null : db.findLocationById(locId);
		} finally {
			app.releaseConnection(app.hashCode());
		}

		if (doctor != null) {
			builder.print(StringUtils.upperCase(doctor.getName()), 0, STYLE.BOLD, 14, 0);
			builder.print(doctor.getEmail(), 6.5);
		}
		if (location != null) {
			if (doctor != null) {
				builder.newLine();
			}
			builder.print(location.getName(), 0, STYLE.BOLD);
			if (!TextUtils.isEmpty(location.getAddress())) {
				builder.newLine();
				builder.print(location.getAddress(), 0, 90);
			}
			StringBuilder line = new StringBuilder();
			if (!TextUtils.isEmpty(location.getContact())) {
				line.append("Ph: ").append(location.getContact()).append("   ");
			}
			if (!TextUtils.isEmpty(location.getTiming())) {
				line.append("Timing: ").append(location.getTiming());
			}
			if (line.length() > 0) {
				builder.newLine();
				builder.print(line.toString().trim(), 0);
			}
		}
	}
}
