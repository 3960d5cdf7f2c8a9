package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;

/**
 * The chemist linked to this clinic: a user's fields, kept in the chemist table; chemist_name holds the chemist's
 * user name.
 */
public class ChemistBean extends User {

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("chemist");
		ContentValues values = holder.getValues();
		values.put("remote_id", getRemoteId());
		values.put("chemist_name", getUserName());
		values.put("mobile", getMobile());
		values.put("gender", getGender());
		values.put("city", getCity());
		values.put("company_name", companyName);
		values.put("name", getName());
		values.put("email_id", getEmailId());
		values.put("authority", getAuthority());
	}
}
