/*
 * Keeps a note template's text together with its note type id, and binds both to the
 * "rx_note_tmpl" table. Equality and hashing rest only on the inherited id, so the bean can serve
 * as a key once it has been saved.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

public class RxNoteTemplate extends BasicBean {

	private Integer rxNoteTypeId;

	private String template;

	public Integer getRxNoteTypeId() {
		return rxNoteTypeId;
	}

	public void setRxNoteTypeId(Integer rxNoteTypeId) {
		this.rxNoteTypeId = rxNoteTypeId;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("rx_note_tmpl");
		holder.getValues().put("note_type_id", rxNoteTypeId);
		holder.getValues().put("template", template);
	}

	public boolean isDynamic() {
		// The template must be set before this is called, because a null template makes contains
		// throw. Text such as "Take ? daily" counts as dynamic, while plain text does not.
		return getTemplate().contains("?");
	}

	@Override
	public boolean equals(Object object) {

		if (object instanceof RxNoteTemplate) {
			RxNoteTemplate nt = (RxNoteTemplate) object;
			// Equality holds only when both ids are non-null and equal, so beans without an id
			// never compare equal.
			if (nt.getId() == null) {
				return false;
			} else {
				return getId() != null && getId().equals(nt.getId());
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		// A null id hashes to the constant 1. This agrees with equals, since such beans are never
		// equal to another bean.
		return getId() != null ? getId().hashCode() : 1;
	}

	public String toString() {
		return template;
	}

}
