/*
 * Backs type-ahead search with a cursor built from a SqlParam query that runs through the
 * activity's DbInvoker. Filtering reaches runQueryOnBackgroundThread, which runs the plain ordered
 * query for empty text and otherwise calls runQuery to add the filter condition and bind the
 * arguments from the SqlParam's QueryParamBuilder. query() and query(param, convertor) replace the
 * cursor directly on the calling thread. Each row shows the CursorToStringConverter's text in a
 * TextView.
 */
package com.garvitro.android.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.garvitro.android.activity.BasicActivity;
import com.garvitro.android.db.invoker.DbInvoker;

public class SearchAdapter<T extends DbInvoker> extends SimpleCursorAdapter
		implements FilterQueryProvider {
	private final BasicActivity<T> context;

	private SqlParam param;
	private final char wildCard;

	public static interface QueryParamBuilder {
		String[] build(SqlParam param, CharSequence constraint);
	}

	/**
	 * Mutable pieces of one statement, joined as sql, then filterCondition when filtering, then
	 * Order by orderBy; the builder turns typed text into bind arguments.
	 */
	public static class SqlParam {
		private String sql;
		private String filterCondition;
		private String orderBy;
		private final QueryParamBuilder builder;

		public SqlParam(String sql, String filterCondition, String orderBy) {
			this(sql, filterCondition, orderBy, null);
		}

		public SqlParam(String sql, String filterCondition, String orderBy,
				QueryParamBuilder builder) {
			this.sql = sql;
			this.filterCondition = filterCondition;
			this.orderBy = orderBy;
			// The default builder makes one prefix-match argument, so constraint "ab" gives
			// {"ab%"}, and filterCondition must then hold exactly one ? placeholder.
			if (builder == null) {
				this.builder = new QueryParamBuilder() {

					@Override
					public String[] build(SqlParam param, CharSequence constraint) {
						return new String[] { constraint + "%" };
					}
				};
			} else {
				this.builder = builder;
			}
		}

		public String getSql() {
			return sql;
		}

		public void setSql(String sql) {
			this.sql = sql;
		}

		public String getFilterCondition() {
			return filterCondition;
		}

		public void setFilterCondition(String filterCondition) {
			this.filterCondition = filterCondition;
		}

		public String getOrderBy() {
			return orderBy;
		}

		public void setOrderBy(String orderBy) {
			this.orderBy = orderBy;
		}

		public String[] getParam(CharSequence constraint) {
			return builder.build(this, constraint);
		}
	}

	public SearchAdapter(BasicActivity<T> context, int layout, Cursor rs,
			String[] from, int[] to, SqlParam sqlParam,
			CursorToStringConverter convertor, final char wildCard) {
		super(context, layout, rs, from, to, -1);
		this.context = context;
		this.param = sqlParam;
		// Registers this adapter as the FilterQueryProvider; filtering calls the overridden
		// runQueryOnBackgroundThread, which delegates to runQuery.
		super.setFilterQueryProvider(this);
		if (convertor != null) {
			super.setCursorToStringConverter(convertor);
		}
		this.wildCard = wildCard;
	}

	public SearchAdapter(BasicActivity<T> context, int layout, Cursor rs,
			String[] from, int[] to, SqlParam sqlParam,
			CursorToStringConverter convertor) {
		this(context, layout, rs, from, to, sqlParam, convertor, '%');
	}

	public SearchAdapter(BasicActivity<T> context, int layout, Cursor rs,
			String[] from, int[] to, SqlParam sqlParam) {
		this(context, layout, rs, from, to, sqlParam, null, '%');
	}

	/**
	 * A null constraint makes runQuery skip the filter and bind nothing; the old cursor is closed
	 * first if it is still open.
	 */
	public void query() {
		if (getCursor() != null && !getCursor().isClosed()) {
			getCursor().close();
		}
		changeCursor(runQuery(null));
	}

	/**
	 * The new param also governs later filtering; only its base query and ordering run here, with
	 * no arguments.
	 */
	public void query(SqlParam param, CursorToStringConverter convertor) {
		this.param = param;
		super.setCursorToStringConverter(convertor);
		changeCursor(executeQuery(param.getSql() + " " + " Order by "
				+ param.getOrderBy(), new String[0]));
	}

	public void setSqlParam(SqlParam sqlParam) {
		this.param = sqlParam;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// This branch calls the service directly rather than executeQuery, so an override of
		// executeQuery sees only the filtered case and the two query methods.
		if (constraint == null || constraint.length() <= 0) {
			return getDbService().executeSelect(
					param.getSql() + " " + " Order by " + param.getOrderBy(),
					new String[0]);
		} else {
			return runQuery(constraint);
		}
	}

	protected DbInvoker getDbService() {
		return context.getDbService();
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		getParam().getSql();
		// For example, sql "SELECT * FROM t", filterCondition "WHERE name LIKE ?", orderBy "name"
		// and constraint "ab" give "SELECT * FROM t WHERE name LIKE ? Order by name" with the
		// argument "ab%"; without a constraint nothing is bound.
		return executeQuery(getParam().getSql()
				+ ((constraint == null || constraint.toString().length() <= 0) ? " "
						: (" " + param.filterCondition + " ")) + "Order by "
				+ param.getOrderBy(), (constraint == null || constraint.toString().length() <= 0) ? new String[0]
				: getParam().getParam(constraint));
	}

	protected SqlParam getParam() {
		return param;
	}

	protected Cursor executeQuery(String sql, String[] params) {
		return getDbService().executeSelect(sql, params);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The row view must be a TextView, and a converter must be set, either in the constructor
		// or through query(param, convertor).
		TextView txt = (TextView) view;
		txt.setText(getCursorToStringConverter().convertToString(cursor));
	}
}
