/*
 * Links a medicine template id to a default instruction, writing tmpl_id and the instruction's id
 * as def_ins_id into medicine_tmpl_entry.
 */
package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

public class MedicineTmplEntry extends BasicBean {

	private Integer tmplId;

	private MedDefaultBean instruction;

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("medicine_tmpl_entry");
		ContentValues values = holder.getValues();
		values.put("tmpl_id", getTmplId());
		// The instruction must be set or this throws; if it has no id yet, def_ins_id is written
		// as null.
		values.put("def_ins_id", getInstruction().getId());
	}

	public Integer getTmplId() {
		return tmplId;
	}

	public void setTmplId(Integer tmplId) {
		this.tmplId = tmplId;
	}

	public MedDefaultBean getInstruction() {
		return instruction;
	}

	public void setInstruction(MedDefaultBean instruction) {
		this.instruction = instruction;
	}

}
