/*
 * Maps a prescription note to a row of presc_notes, keyed by the owning record id and the id of
 * the note's item.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;

import java.util.Date;

public class PrescNotesBean extends NotesBean {
	private Date date;
	private Date time;
	
	@Override
	public void dbBinding(ContentHolder vh) {
		vh.setTable("presc_notes");
		vh.getValues().put("presc_id", getRecordId());
		vh.getValues().put("item_id", getItem().getId());
		vh.getValues().put("notes", getNotes());
	}
}
