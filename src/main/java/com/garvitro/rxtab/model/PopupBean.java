package com.garvitro.rxtab.model;

/**
 * A note shown in a visit's history or chart; date is the stored yyyyMMdd text.
 */
public class PopupBean implements Comparable<PopupBean> {

	private String date;

	private String label;

	private String note;

	/**
	 * By date, then label; missing values sort first.
	 */
	@Override
	public int compareTo(PopupBean o) {
		int c = compare(date, o.date);
		return c != 0 ? c : compare(label, o.label);
	}

	private static int compare(String a, String b) {
		return (a == null ? "" : a).compareTo(b == null ? "" : b);
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
