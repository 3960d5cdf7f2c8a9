/*
 * Describes the page layout and the ordered list of sections to print for a prescription.
 * createDefault sets a fixed paper size and line height, and reads the margins from user
 * preferences. Its print order starts with a header. It then adds one internal-medicine entry if
 * any medicine is internal, followed by one entry per printable item in the given order.
 */
package com.garvitro.rxtab.model;

import android.content.Context;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PrintParam {
	private Double paperWidth;
	private Double paperHeight;
	private int language;
	private List<PrintSetting> printOrder = new ArrayList<PrintSetting>();
	private Double lineHeight;
	private Double topMargin;
	private Double leftMargin;
	
	public Double getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(Double topMargin) {
		this.topMargin = topMargin;
	}

	public Double getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(Double leftMargin) {
		this.leftMargin = leftMargin;
	}

	public Double getPaperWidth() {
		return paperWidth;
	}

	public void setPaperWidth(Double paperWidth) {
		this.paperWidth = paperWidth;
	}

	public Double getPaperHeight() {
		return paperHeight;
	}

	public void setPaperHeight(Double paperHeight) {
		this.paperHeight = paperHeight;
	}

	public Double getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(Double lineHeight) {
		this.lineHeight = lineHeight;
	}

	public List<PrintSetting> getPrintOrder() {
		return printOrder;
	}

	/**
	 * One entry in the print order, which is either a header, an internal-medicine block or a
	 * prescription item, with a print flag the caller can toggle.
	 */
	public static class PrintSetting
	{

		@Override
		public String toString() {
			return (new StringBuilder("Print ")).append(label).toString();
		}

		/**
		 * Equality and hashing go through toString, so two settings are equal whenever their
		 * labels match, regardless of type, item or print flag.
		 */
		@Override
		public boolean equals(Object other) {
			if(!(other instanceof PrintSetting)) {
				return false;
			} else {
				return toString().equals(((PrintSetting)other).toString());
			}
		}
		
		@Override
		public int hashCode() {
			return toString().hashCode();
		}

		private final String label;
		private final int type;
		private Boolean print;
		private final PrescItem item;
		public static final int TYPE_PRESC_ITEM = 1;
		public static final int TYPE_INTERNAL_RX = 2;
		public static final int TYPE_HEADER = 3;

		public String getLabel(){
			return label;
		}
		
		public Boolean getPrint() {
			return print;
		}
		
		public void setPrint(Boolean print) {
			this.print = print;
		}
		
		public PrescItem getItem(){
			return item;
		}
		
		public int getType() {
			return type;
		}
		
		/**
		 * Item entries take the item's label and start with printing switched on.
		 */
		public PrintSetting(PrescItem item){
			this.print = true;
			this.label = item.getLbl();
			this.type = TYPE_PRESC_ITEM;
			this.item = item;
		}
		
		/**
		 * The print argument overrides the initial value of true.
		 */
		public PrintSetting(int type, String label, boolean print) {
			this.print = true;
			this.label = label;
			this.type = type;
			this.item = null;
			this.print = print;
		}

	}
	
	public void setPrintOrder(List<PrintSetting> printOrder) {
		this.printOrder = printOrder;
	}
	
	public static PrintParam createDefault(Context context,List<PrescItem> items, PrescriptionBean prescriptionBean) {
		PrintParam pp = new PrintParam();
		pp.setPaperWidth(8.26D);
		pp.setPaperHeight(11.69D);
		// Margins come from stored preferences, defaulting to 1.0 for the left margin and 3.0 for
		// the top.
		pp.setLeftMargin(CommonUtils.getDoublePreference(context, R.string.pref_left_margin, 1.0D));
		pp.setTopMargin(CommonUtils.getDoublePreference(context, R.string.pref_top_margin, 3.0D));
		pp.setLineHeight(0.20000000000000001D);
		
		pp.getPrintOrder().add(new PrintSetting(3, "Header", true));
		// The break adds the internal-medicine entry at most once, with printing switched off by
		// default.
		for (PrescMedicine m : prescriptionBean.getPrescMedicines()){
			if(m.getMedicine().isInternal()) {
				pp.getPrintOrder().add(new PrintSetting(2, "Internal Medicine", false));
				break;
			}
			
		}

		for (PrescItem pi : items){
			if(pi.isPrintable()) {
				pp.getPrintOrder().add(new PrintSetting(pi));
			}
		}

		return pp;
	}
}
