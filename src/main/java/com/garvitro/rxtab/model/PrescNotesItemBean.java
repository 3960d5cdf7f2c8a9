/*
 * Maps a note to a row of presc_notes_item that holds only the record id and the note text, with
 * no item column.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;

import java.util.Date;

public class PrescNotesItemBean extends NotesBean{
	private Date date;
	private Date time;
	
	@Override
	public void dbBinding(ContentHolder vh) {
		vh.setTable("presc_notes_item");
		vh.getValues().put("presc_id", getRecordId());
		vh.getValues().put("notes", getNotes());
	}
}
