/*
 * Stores a template's name in the medicine_tmpl table; dbBinding writes that single column and
 * nothing else.
 */
package com.garvitro.rxtab.model;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * A named medicine template; its entries are MedicineTmplEntry rows.
 */
public class MedicineTemplate extends BasicBean {

	private String templateName;

	/**
	 * A null name is written as null.
	 */
	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("medicine_tmpl");
		holder.getValues().put("template_name", templateName);
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
}
