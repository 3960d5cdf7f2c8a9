/*
 * Works out how much medicine a prescription or treatment entry needs. updateQty takes the total
 * units from calculateQtyUnit and converts them with getQty into the stored quantity: the unit
 * count itself for unit-type medicines, or packs rounded up otherwise. The two overloads of
 * calculateQtyUnit and updateQty repeat the same logic for the two entry types, so a change to one
 * has to be made in both.
 */
package com.garvitro.rxtab.activity;

import android.text.TextUtils;

import com.garvitro.android.activity.DbProvider;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.model.TreatmentMedicine;
import com.garvitro.rxtab.util.DurationType;
import com.garvitro.rxtab.util.general.CommonUtils;

public class RxViewHelper {
	private RxViewHelper() {

	}

	/**
	 * The duration is converted to days (W ×7, M ×30, anything else ×1). When a frequency record
	 * matches the medicine type's label and the instruction, it supplies a quantity per base
	 * period; otherwise units are dose × daily count × days. For example, dose "1", frequency
	 * "1-0-1" and 5 days with no instruction gives 1×2×5 = 10. Zero dose or frequency becomes 1
	 * only in the record branch.
	 */
	private static int calculateQtyUnit(DbProvider<PasDbService> context, PrescMedicine pr) {
		int durationInDays = 0;
		if (pr.getDuration() != null && pr.getDuration() > 0) {

			int i = 1;
			if (DurationType.W.name().equals(pr.getDurationType())) {
				i = 7;
			} else if (DurationType.M.name().equals(pr.getDurationType())) {
				i = 30;
			}
			durationInDays = pr.getDuration() * i;
		}

		if (durationInDays <= 0) {
			return 0;
		} else {
			RxFiller freqOther = null;
			if (!TextUtils.isEmpty(pr.getInstruction())) {
				freqOther = context.getDbService().selFreqByLabel(pr.getMedicine().getMedicineType().getLbl(),
						pr.getInstruction());
			}
			if (freqOther != null && freqOther.getQty() != null && !TextUtils.isEmpty(freqOther.getBaseDuration())) {

				double qtyOther = freqOther.getQty();
				String freqDur = freqOther.getBaseDuration();

				double doseQty = CommonUtils.asDouble(pr.getDose(), 0d);
				if (doseQty == 0) {
					doseQty = 1;
				}

				double freqQty = getFreqQty(pr.getFreq());
				if (freqQty == 0) {
					freqQty = 1;
				}
				// Integer division drops partial periods before floor runs. For example, 45 days
				// with base "M" counts as 1 period, and a record quantity of 4 then gives 4 × dose
				// × frequency.
				double dur = durationInDays / ("M".equals(freqDur) ? 30 : "W".equals(freqDur) ? 7 : 1);

				return (int) (Math.floor(dur) * qtyOther * doseQty * freqQty);

			} else {
				return (int) (CommonUtils.asDouble(pr.getDose(), 0d) * getFreqQty(pr.getFreq()) * durationInDays);
			}
		}
	}

	/**
	 * Same calculation as the PrescMedicine overload, applied to a treatment entry.
	 */
	private static int calculateQtyUnit(DbProvider<PasDbService> context, TreatmentMedicine pr) {
		int durationInDays = 0;
		if (pr.getDuration() != null && pr.getDuration() > 0) {

			int i = 1;
			if (DurationType.W.name().equals(pr.getDurationType())) {
				i = 7;
			} else if (DurationType.M.name().equals(pr.getDurationType())) {
				i = 30;
			}
			durationInDays = pr.getDuration() * i;
		}

		if (durationInDays <= 0) {
			return 0;
		} else {
			RxFiller freqOther = null;
			if (!TextUtils.isEmpty(pr.getInstruction())) {
				freqOther = context.getDbService().selFreqByLabel(pr.getMedicine().getMedicineType().getLbl(),
						pr.getInstruction());
			}
			if (freqOther != null && freqOther.getQty() != null && !TextUtils.isEmpty(freqOther.getBaseDuration())) {

				double qtyOther = freqOther.getQty();
				String freqDur = freqOther.getBaseDuration();

				double doseQty = CommonUtils.asDouble(pr.getDose(), 0d);
				if (doseQty == 0) {
					doseQty = 1;
				}

				double freqQty = getFreqQty(pr.getFreq());
				if (freqQty == 0) {
					freqQty = 1;
				}
				double dur = durationInDays / ("M".equals(freqDur) ? 30 : "W".equals(freqDur) ? 7 : 1);

				return (int) (Math.floor(dur) * qtyOther * doseQty * freqQty);

			} else {
				return (int) (CommonUtils.asDouble(pr.getDose(), 0d) * getFreqQty(pr.getFreq()) * durationInDays);
			}
		}
	}

	// Counts the "1" entries of a frequency like "1-0-1"
	public static int getFreqQty(final String freq) {

		int qty = 0;
		if (TextUtils.isEmpty(freq)) {
			return qty;
		}
		// Only tokens exactly equal to "1" count, so "1-2-1" gives 2 and an empty frequency gives
		// 0.
		String[] tokens = freq.split("-");

		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].equals("1")) {
				qty++;
			}
		}

		return qty;

	}

	/**
	 * Returns "" when the parsed dose is 0. Otherwise the dose is shown as a double, so "2"
	 * becomes "2.0 " followed by the unit, or by nothing when the unit is null.
	 */
	public static String getDoseStr(String doseStr, MedicineType medicineType) {
		StringBuilder sb = new StringBuilder();
		double doseValue = CommonUtils.asDouble(doseStr, 0d);
		if (doseValue == 0) {
			return "";
		} else {
			sb.append(doseValue).append(" ").append(medicineType.getUnit() != null ? medicineType.getUnit() : "");
			return sb.toString();
		}
	}

	public static void updateQty(DbProvider context, PrescMedicine pr) {
		if (pr != null) {
			int qty = getQty(context, calculateQtyUnit(context, pr), pr.getMedicine());
			pr.setQty(qty);
		}
	}

	public static void updateQty(DbProvider context, TreatmentMedicine pr) {
		if (pr != null) {
			int qty = getQty(context, calculateQtyUnit(context, pr), pr.getMedicine());
			pr.setQty(qty);
		}
	}

	/**
	 * Returns 0 when the medicine has no type, or when a non-unit type has no positive pack size.
	 * For example, 10 units with a pack size of 3 give ceil(3.33) = 4 packs.
	 */
	private static int getQty(DbProvider context, int volume, MedicineBean m) {
		int i = 0;
		if (m.getMedicineType() != null) {

			if (m.getMedicineType().isUnitType()) {
				i = volume * 1;
			} else if (m.getPackSize() != null && m.getPackSize() > 0) {
				// Number of packs, rounded up
				i = (int) Math.ceil((double) volume / m.getPackSize());
			}
		}
		return i;

	}

}
