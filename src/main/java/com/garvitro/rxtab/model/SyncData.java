package com.garvitro.rxtab.model;

import android.content.ContentValues;

import com.garvitro.android.db.invoker.ContentHolder;
import com.garvitro.android.model.BasicBean;

/**
 * A pending upload: the changed object's type and local id, queued with status 0 and the time it
 * was queued.
 */
public class SyncData extends BasicBean {

	private final String type;

	private final int objectId;

	private final long timestamp = System.currentTimeMillis();

	public SyncData(String type, int objectId) {
		this.type = type;
		this.objectId = objectId;
	}

	@Override
	public void dbBinding(ContentHolder holder) {
		holder.setTable("sync");
		ContentValues values = holder.getValues();
		values.put("object_id", objectId);
		values.put("type", type);
		values.put("timestamp", timestamp);
		values.put("status", 0);
	}
}
