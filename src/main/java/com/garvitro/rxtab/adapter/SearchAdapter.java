package com.garvitro.rxtab.adapter;

import android.database.Cursor;

import com.garvitro.android.activity.DbProvider;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;

/**
 * The library's search adapter bound to the app's database service. The provider must be an
 * AbstractActivity, which also serves as the adapter's context.
 */
public class SearchAdapter extends com.garvitro.android.fragment.SearchAdapter<PasDbService> {

	public SearchAdapter(DbProvider<PasDbService> context, int layout, Cursor rs, String[] from, int[] to,
			SqlParam sqlParam, CursorToStringConverter convertor) {
		super((AbstractActivity) context, layout, rs, from, to, sqlParam, convertor);
	}

	public SearchAdapter(DbProvider<PasDbService> context, int layout, Cursor rs, String[] from, int[] to,
			SqlParam sqlParam) {
		this(context, layout, rs, from, to, sqlParam, null);
	}

	@Override
	protected PasDbService getDbService() {
		return (PasDbService) super.getDbService();
	}
}
