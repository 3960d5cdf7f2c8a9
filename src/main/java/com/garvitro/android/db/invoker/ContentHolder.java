package com.garvitro.android.db.invoker;

import android.content.ContentValues;

/**
 * One write to a table: the column values, plus the where clause and arguments for an update or
 * delete. A delete without a where clause removes every row.
 */
public class ContentHolder {
	private String table;
	private final ContentValues values = new ContentValues();
	private String whereClause;
	private String[] whereArgs;

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public ContentValues getValues() {
		return values;
	}

	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}

	public void setWhereArgs(String[] whereArgs) {
		this.whereArgs = whereArgs;
	}
}
