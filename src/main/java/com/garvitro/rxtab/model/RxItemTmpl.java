/*
 * Holds one item template row with its item id, template text, remote id and active flag, and puts
 * those four fields into a ContentHolder aimed at the "rx_item_tmpl" table when dbBinding runs.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

public class RxItemTmpl extends BasicBean {

	private Integer itemId;

	private String template;

	private boolean active;
	
	private Integer remoteId;

	public Integer getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(Integer remoteId) {
		this.remoteId = remoteId;
	}

	public Integer getItemId() {
		return itemId;
	}

	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("rx_item_tmpl");
		holder.getValues().put("item_id", getItemId());
		holder.getValues().put("template", getTemplate());
		holder.getValues().put("remote_id", getRemoteId());
		holder.getValues().put("is_active", isActive());
		// Runs after the four columns above are put into the same values. ContentValues.put
		// replaces an existing key, so a base-class column with one of these names would win.
		super.dbBinding(holder);
	}

}
