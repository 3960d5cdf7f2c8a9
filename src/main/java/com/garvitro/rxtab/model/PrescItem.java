/*
 * Describes a prescription item: its label, type, group, display flags and order. Items sort by
 * order, with an unset order first, and are equal when their ids match, so hashed collections key
 * them by id. dbBinding writes the presc_item row, with the label going to both the presc_item and
 * name columns.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

public class PrescItem extends BasicBean implements Comparable<PrescItem>{
	
	private String lbl;
	private Integer order;
	private boolean defaultVisible;
	private boolean user_defined;
	private boolean printable;
	private Integer codeTypeId;
	private String codeType;
	private Integer remoteId;
	private PrescItemType itemType;
	private boolean popup;
	
	private PrescItemGroup group;
	
		
	
	public Integer getRemoteId() {
		return remoteId;
	}
	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}
	public String getLbl() {
		return lbl;
	}
	public void setLbl(String lbl) {
		this.lbl = lbl;
	}
	
	public Integer getOrder() {
		// An unset order reads as 0 here, but compareTo uses the raw field.
		return  order == null ? 0 : order;
	}
	public void setOrder(Integer order) {
		this.order = order;
	}
	public boolean isDefaultVisible() {
		return defaultVisible;
	}
	public void setDefaultVisible(boolean defaultVisible) {
		this.defaultVisible = defaultVisible;
	}
	@Override
	public int compareTo(PrescItem another) {
		// A null order sorts before any set order, including negative ones: null against -5 gives
		// -1, though getOrder would report 0 against -5. Two nulls tie.
		return order == null ? (another.order == null ? 0 : -1) : another.order == null ? 1 : order.compareTo(another.order);
	}
	public boolean isUser_defined() {
		return user_defined;
	}
	public void setUser_defined(boolean user_defined) {
		this.user_defined = user_defined;
	}
	public boolean isPrintable() {
		return printable;
	}
	public void setPrintable(boolean printable) {
		this.printable = printable;
	}
	
	
	public boolean isNoteType() {
		// True only for item types N and DE.
		return PrescItemType.N.equals(getItemType()) || PrescItemType.DE.equals(getItemType());
	}
	
	@Override
	public String toString() {
		return lbl;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean val = false;
		if (o instanceof PrescItem) {
			PrescItem other = (PrescItem) o;
			// Compares ids only; the label and all other fields are ignored.
			val = getId().equals(other.getId());
		}
		return val;
	}
	
	@Override
	public int hashCode() {
		// Matches equals by using the id alone, which is unboxed from its Integer.
		return getId();
	}
	public PrescItemType getItemType() {
		return itemType;
	}
	public void setItemType(PrescItemType itemType) {
		this.itemType = itemType;
	}
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("presc_item");		
		holder.getValues().put("presc_item", getLbl());
		// Item type and group must both be set, as their enum names are stored.
		holder.getValues().put("item_type",getItemType().name());
		holder.getValues().put("item_order",getOrder());
		
		holder.getValues().put("code_value_id",getCodeTypeId());
		holder.getValues().put("code_value",getCodeType());
		
		holder.getValues().put("name",getLbl());
		holder.getValues().put("user_defined",isUser_defined());
		holder.getValues().put("printable",isPrintable());
		holder.getValues().put("default_visible",isDefaultVisible());		
		holder.getValues().put("remote_id",getRemoteId());
		holder.getValues().put("item_group",getGroup().name());
		
		// popup is stored explicitly as 1 or 0, while the other booleans are put as Boolean
		// values.
		holder.getValues().put("popup",isPopup() ? 1 : 0);
		// The base binding runs last, so any column it puts under an existing key replaces the
		// value put above.
		super.dbBinding(holder);
	}
	
	public PrescItemGroup getGroup() {
		return group;
	}
	
	public void setGroup(PrescItemGroup group) {
		this.group = group;
	}
	
	public boolean isPopup() {
		return popup;
	}
	
	public void setPopup(boolean popup) {
		this.popup = popup;
	}
	
	public Integer getCodeTypeId() {
		return codeTypeId;
	}
	
	public void setCodeTypeId(Integer codeTypeId) {
		this.codeTypeId = codeTypeId;
	}
	
	public String getCodeType() {
		return codeType;
	}
	
	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}
	
		
}
