/*
 * Lists medicine forms, each with a numeric type code, a display label that toString returns and a
 * Unit that is null for several forms. getByType and getByLbl turn a stored code or label back
 * into the constant, and isUnitType is true for exactly five of them.
 */
package com.garvitro.rxtab.model;

public enum MedicineType {
	TAB(1, "TAB", Unit.tab), SYP(2, "SYP", Unit.ml), INJ(3, "INJ", Unit.ml), IV(4, "I/V", Unit.bottle), IM(5, "I/M", null), CAPSULE(
			6, "CAP", Unit.cap), SACHET(7, "SACHET", Unit.sachet), GEL(8, "GEL", Unit.ml), POWDER(9, "POWDER", Unit.tsp), DROP(
			10, "DROP", Unit.drop), INHALER(11, "Inhaler", Unit.mdi), KIT(12, "Kit", Unit.kit), Lotion(13, "Lotion", Unit.ml), MouthWash(
			14, "Mouth Wash", Unit.ml), Ointment(15, "Ointment", Unit.gm), Soap(16, "Soap", null), Solution(17, "Solution",
			Unit.ml), Spray(18, "Spray", null), Rotacap(19, "Rotacap", null), Granules(20, "Granules", Unit.tsp), Emulsion(
			21, "Emulsion", Unit.ml), Elixir(22, "Elixir", Unit.ml), ToothPaste(23, "Tooth Paste", null), Pessary(24,
			"Pessary", null), Oil(25, "Oil", Unit.ml), Patch(26, "Patch", null), Expectorant(27, "Expectorant", Unit.ml), Pen(
			28, "Pen", null), Cream(29, "Cream", Unit.gm), Enema(30, "Enema", null), Glue(31, "Glue", null), GumAstringent(
			32, "Gum Astringent", null), Respules(33, "Respules", null), Aplicaps(34, "Aplicaps", null), Suspension(35,
			"Suspension", Unit.ml), Linctus(36, "Linctus", Unit.ml), Infusion(37, "Infusion", null), MouthPaint(38,
			"Mouth Paint", null), Shoo(39, "Shoo", null), GumPaint(40, "Gum Paint", null), Lozenges(41, "Lozenges", null), Suppository(
			42, "Suppository", null), Shampoo(43, "Shampoo", null);

	private final int type;
	private final String lbl;
	private final Unit unit;

	private MedicineType(int type, String lbl, Unit unit) {
		this.type = type;
		this.lbl = lbl;
		this.unit = unit;
	}

	/**
	 * Linear search by code; a null or unknown code gives null. The Integer is unboxed for the ==
	 * test, so values are compared, not references.
	 */
	public static MedicineType getByType(Integer type) {
		if (type != null) {
			for (MedicineType t : MedicineType.values()) {
				if (t.getType() == type) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Tries an exact case-insensitive match on the trimmed label first, then the first constant,
	 * in declaration order, whose label begins the input. For example "TAB 500" has no exact match
	 * and returns TAB through the prefix pass; null or unmatched input gives null.
	 */
	public static MedicineType getByLbl(String lbl) {
		if (lbl != null) {
			for (MedicineType t : MedicineType.values()) {
				if (t.getLbl().equalsIgnoreCase(lbl.trim())) {
					return t;
				}
			}
			for (MedicineType t : MedicineType.values()) {
				// This pass does not trim, so input with leading spaces finds no prefix match.
				if (lbl.toUpperCase().startsWith(t.getLbl().toUpperCase())) {
					return t;
				}
			}
		}
		return null;
	}

	public String toString() {
		return getLbl();
	}

	public int getType() {
		return type;
	}

	public String getLbl() {
		return lbl;
	}

	public Unit getUnit() {
		return unit;
	}

	public boolean isUnitType() {
		return this == MedicineType.CAPSULE || this == MedicineType.TAB || this == MedicineType.INJ
				|| this == MedicineType.IV || this == MedicineType.SACHET;
	}

}
