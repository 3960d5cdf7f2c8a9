/*
 * Turns prescription data into HTML fragments and instruction text: a numbered medicine list, note
 * sections for each prescription item, dated note histories and a follow-up line. Line breaks are
 * written as "<br></br>" and spacing as "&nbsp;" through addLine and addSpace, which the builders
 * share. buildInstruction and medicine format each medicine as a name line plus a detail line. The
 * detail line comes from getDetailInstruction, which decodes a dash-separated frequency into named
 * day slots and appends dose, unit, instruction, remark and duration.
 */
package com.garvitro.rxtab.util.general;

import android.content.Context;
import android.text.TextUtils;

import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.NotesBean;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PatientNotes;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemType;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.model.TreatmentMedicine;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PrescriptionViewHelper {

	/**
	 * Shared by calls to the instance asHtml, which clears it before building.
	 */
	private final StringBuilder sb = new StringBuilder();

	/**
	 * Sections come out in a fixed order: the RX list, one line break, then each item's notes in
	 * the order of items, and finally the follow-up date after two more breaks. An item labelled
	 * Vitals, in any case, takes its list from getNoteVitals. Every other item takes one note from
	 * getNoteS and is skipped when that note is null or has empty text; each label must be
	 * non-null.
	 */
	public String asHtml(final Context context, List<PrescItem> items, PrescriptionBean bean,
			final boolean printPatient) {
		sb.setLength(0);
		if ((bean.getPrescMedicines() != null) && (bean.getPrescMedicines().size() > 0)) {
			sb.append("<B><U> ").append("RX").append(": ").append("</U></B>");
			// rxAsHtml iterates the list directly, so it is called only when the list is present.
			sb.append(rxAsHtml(bean.getPrescMedicines()));
		}

		// Added even when there are no medicines.
		addLine(sb);

		for (PrescItem item : items) {

			if (item.getLbl().equalsIgnoreCase("Vitals")) {
				List<PatientNoteData> note = bean.getNoteVitals(item);
				if ((note != null) && (note.size() > 0)) {
					sb.append("<B><U>").append("Vitals").append(": ").append("</U></B>");
					addLine(sb);
					for (PatientNoteData p : note) {
						sb.append(asHtml(p));
						addLine(sb);
					}
					addLine(sb);
				}
			} else {
				PatientNoteData note = bean.getNoteS(item);
				if ((note != null) && (!TextUtils.isEmpty(note.getNotes()))) {
					sb.append("<B><U>").append(item.getLbl()).append(": ").append("</U></B>");
					addLine(sb);
					sb.append(asHtml(note));
					addLine(sb);
				}
			}
		}

		if (bean.getFollowupDate() != null) {
			addLine(sb);
			addLine(sb);

			sb.append("Followup :" + CommonUtils.formatDateForDisplay(context, bean.getFollowupDate()));
		}

		return sb.toString();
	}

	/**
	 * Returns "" for a null note or empty text; non-DE notes come back unchanged.
	 */
	public static String asHtml(NotesBean note) {
		if ((note != null) && (!TextUtils.isEmpty(note.getNotes()))) {
			// DE notes are comma-separated entries, each split at its first space. For example,
			// "BP 120/80, Pulse 72" gives
			// "BP&nbsp;&nbsp;120/80<br></br>Pulse&nbsp;&nbsp;72<br></br>".
			if (PrescItemType.DE.equals(note.getItem().getItemType())) {

				String[] values = note.getNotes().split(",");

				StringBuilder sb = new StringBuilder();

				for (String s : values) {
					s = s.trim();
					// For an entry with no space, commons-lang returns the whole entry before and
					// "" after, so "Weight" gives "Weight&nbsp;&nbsp;<br></br>".
					sb.append(StringUtils.substringBefore(s, " "));
					addSpace(sb, 2);
					sb.append(StringUtils.substringAfter(s, " "));
					addLine(sb);
				}

				return sb.toString();

			} else {
				return note.getNotes();
			}
		}
		return "";
	}

	public static String asHtml(PatientNoteData note) {
		if ((note != null) && (!TextUtils.isEmpty(note.getNotes()))) {
			return note.getNotes();
		}
		return "";
	}

	/**
	 * Each medicine is preceded by a line break and numbered from 1 using its toString(); an empty
	 * list gives "".
	 */
	public static String rxAsHtml(List<PrescMedicine> medicines) {
		StringBuilder sb = new StringBuilder();
		int counter = 0;
		for (PrescMedicine m : medicines) {
			addLine(sb);
			counter++;
			sb.append(counter).append(". ");
			sb.append(m.toString());
		}
		return sb.toString();
	}

	/**
	 * Returns {name line, detail line}. The name line is the medicine type, if set, followed by "
	 * - ", then "*" for internal medicines and the upper-cased name, ending in ", ". An internal
	 * medicine named "para" with no type gives "*PARA, ". The medicine and its name must be
	 * non-null.
	 */
	public static String[] buildInstruction(PrescMedicine m) {
		StringBuilder line1 = new StringBuilder();
		if (m.getMedicine().getMedicineType() != null) {
			line1.append(m.getMedicine().getMedicineType()).append(" - ");
		}
		MedicineBean med = m.getMedicine();
		line1.append((med.isInternal() ? "*" : "") + med.getMedicineName().toUpperCase()).append(", ");

		String duration = getDuration(m.getDuration(), m.getDurationType(), true);

		String line2 = getDetailInstruction(m.getDose(), m.getFreq(), m.getInstruction(),
				m.getMedicine().getMedicineType(), m.getRemark(), duration);

		return new String[] { line1.toString(), line2 };
	}

	/**
	 * Builds the same two-part format from a TreatmentMedicine, so the two overloads change
	 * together.
	 */
	public static String[] buildInstruction(TreatmentMedicine m) {
		StringBuilder line1 = new StringBuilder();
		if (m.getMedicine().getMedicineType() != null) {
			line1.append(m.getMedicine().getMedicineType()).append(" - ");
		}
		MedicineBean med = m.getMedicine();
		line1.append((med.isInternal() ? "*" : "") + med.getMedicineName().toUpperCase()).append(", ");

		String duration = getDuration(m.getDuration(), m.getDurationType(), true);

		String line2 = getDetailInstruction(m.getDose(), m.getFreq(), m.getInstruction(),
				m.getMedicine().getMedicineType(), m.getRemark(), duration);

		return new String[] { line1.toString(), line2 };
	}

	/**
	 * Zero or negative counts append nothing.
	 */
	public static void addSpace(StringBuilder sb, int noOfSpace) {
		for (int i = 0; i < noOfSpace; i++) {
			sb.append("&nbsp;");
		}
	}

	public static void addLine(StringBuilder sb) {
		sb.append("<br>");
		sb.append("</br>");
	}

	public static String asHtml(final Context context, final PrescItem itm, final List<PatientNotes> notesList) {
		// Sorts the caller's list in place by PatientNotes' own ordering before concatenating.
		Collections.sort(notesList);
		StringBuilder sb = new StringBuilder();
		for (PatientNotes n : notesList) {
			String txt = asHtml(context, itm, n);
			// null marks a note belonging to a different item, so only notes of itm are kept.
			if (txt != null) {
				sb.append(txt);
			}
		}

		return sb.toString();
	}

	/**
	 * Returns null when the note's item id differs from item's; ids are compared with equals, so
	 * item's id must be non-null. Otherwise the result is a bold, underlined, blue date-and-time
	 * header, five non-breaking spaces, the note text and a line break.
	 */
	public static String asHtml(final Context context, final PrescItem item, final PatientNotes n) {
		if (!item.getId().equals(n.getItem().getId())) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<B><U><font size =\"2\" color=\"blue\"> " + CommonUtils.formatDateForDisplay(context, n.getDate()));
		addSpace(sb, 2);
		sb.append(CommonUtils.formatTimeForDisplay(context, n.getTime()));
		sb.append("</font></U></B>");
		addSpace(sb, 3);
		addSpace(sb, 2);
		sb.append(n.getNotes());
		addLine(sb);
		return sb.toString();

	}

	/**
	 * Appends into the caller's builder rather than returning text. Each entry is "n. " plus both
	 * buildInstruction parts joined by a space, then a line break; a null list appends nothing.
	 */
	public static void medicine(StringBuilder sb, PrescriptionBean bean) {
		if (bean.getPrescMedicines() != null) {
			int counter = 0;
			String[] text;
			for (PrescMedicine m : bean.getPrescMedicines()) {
				counter++;
				sb.append(counter).append(". ");
				text = PrescriptionViewHelper.buildInstruction(m);
				sb.append(text[0]).append(" ").append(text[1]);
				addLine(sb);
			}
		}
	}

	/**
	 * Parts are appended in order: slot doses, then freqStr after a space, remark after " * ", and
	 * duration after two spaces. An empty leading part leaves its separator at the start. For
	 * example, dose "0.5", freq "0-0-0-1", no unit and duration "FOR 5 Days" give "HALF NIGHT  FOR
	 * 5 Days".
	 */
	public static String getDetailInstruction(String dose, String freq, String freqStr, MedicineType medicineType,
			String remark, String duration) {
		// Zero, including the 0.0 fallback passed to CommonUtils.asDouble, blanks the dose and
		// skips the slot section below. 0.5 prints as HALF, and other values print as written.
		double doseValue = CommonUtils.asDouble(dose, 0.0);
		if (doseValue == 0) {
			dose = "";
		}
		if (doseValue == .5) {
			dose = "HALF";
		}

		// one flag character per slot: morning, afternoon, evening, night
		StringBuilder sb = new StringBuilder("0000");

		if (!TextUtils.isEmpty(freq)) {

			String[] tokens = freq.split("-");

			// Only the first character of each token is kept, so freq may hold at most four
			// non-empty tokens. "1-1" gives "1100", which means MORNING and AFTERNOON.
			for (int i = 0; i < tokens.length; i++) {
				sb.setCharAt(i, tokens[i].charAt(0));
			}
		}

		String slots = sb.toString();
		sb.setLength(0);
		boolean first = true;

		// For example, dose "1", freq "1-0-1" and unit TAB give "1 TAB MORNING-1 TAB EVENING".
		// The unit is printed only when medicineType is set.
		if (doseValue > 0) {
			String slotName;
			for (int i = 0; i < 4; i++) {
				// Only the flag '1' prints a slot; any other character leaves it out.
				if (slots.charAt(i) == '1') {
					slotName = (i == 0) ? "MORNING" : (i == 1) ? "AFTERNOON" : (i == 2) ? "EVENING" : (i == 3) ? "NIGHT"
							: "";

					if (!first) {
						sb.append("-");
					}
					sb.append(dose);
					if ((medicineType != null) && (medicineType.getUnit() != null)) {
						sb.append(" ").append(medicineType.getUnit());
					}
					sb.append(" ").append(slotName);

					first = false;
				}
			}
		}

		if (!TextUtils.isEmpty(freqStr)) {
			sb.append(" ").append(freqStr);
		}

		if (!TextUtils.isEmpty(remark)) {
			sb.append(" * ").append(remark);
		}

		if (!TextUtils.isEmpty(duration)) {
			sb.append("  ").append(duration);
		}

		return sb.toString();
	}

	/**
	 * Returns "" when duration is null or zero, or when durType is empty. W maps to Week, M to
	 * Month and any other code to Day, plural unless duration is 1. appendFor adds a "FOR "
	 * prefix, so (5, "D", true) gives "FOR 5 Days".
	 */
	public static String getDuration(Integer duration, String durType, boolean appendFor) {
		if ((duration != null) && (duration != 0) && (!TextUtils.isEmpty(durType))) {
			String dType;
			if ("W".equals(durType)) {
				dType = " Week";
			} else if ("M".equals(durType)) {
				dType = " Month";
			} else {
				dType = "Day";
			}

			StringBuilder builder = new StringBuilder((appendFor ? "FOR " : "")).append(duration).append(" ");
			if (duration != 1) {
				dType += "s";
			}
			builder.append(dType);

			return builder.toString();
		}
		return "";
	}

}
