package com.garvitro.android.db.invoker;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.garvitro.android.app.App;
import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.android.model.BasicBean;
import com.garvitro.android.util.CommonUtils;

import java.util.Collection;
import java.util.Date;

/**
 * Runs SQL on the app's database, which open() creates or upgrades through DBService.
 */
public abstract class DbInvoker {

	private final App<? extends DbInvoker> app;
	private DBService helper;
	protected SQLiteDatabase database;

	protected DbInvoker(App<? extends DbInvoker> app) {
		this.app = app;
	}

	public void open() {
		helper = new DBService(app);
		database = helper.getWritableDatabase();
	}

	public void close() {
		if (helper != null) {
			helper.close();
		}
		helper = null;
		database = null;
	}

	public boolean isOpen() {
		return database != null && database.isOpen();
	}

	/**
	 * The caller closes the returned cursor.
	 */
	public Cursor executeSelect(String sql, String[] args) {
		return database.rawQuery(sql, args);
	}

	public <T> Collection<T> executeSelect(String sql, String[] args, DbMapper<T> mapper) {
		Cursor rs = executeSelect(sql, args);
		try {
			return mapper.map(rs);
		} finally {
			rs.close();
		}
	}

	/**
	 * The first mapped row, or null when there is none.
	 */
	public <T> T executeSelectOne(String sql, String[] args, DbMapper<T> mapper) {
		Collection<T> result = executeSelect(sql, args, mapper);
		return result.isEmpty() ? null : result.iterator().next();
	}

	public void executeSQL(String sql) {
		database.execSQL(sql);
	}

	/**
	 * Returns the new row id.
	 */
	public long executeCreate(ContentHolder holder) {
		return database.insertOrThrow(holder.getTable().trim(), null, holder.getValues());
	}

	public int executeUpdate(ContentHolder holder) {
		return database.update(holder.getTable().trim(), holder.getValues(), holder.getWhereClause(),
				holder.getWhereArgs());
	}

	public int executeDelete(ContentHolder holder) {
		return database.delete(holder.getTable().trim(), holder.getWhereClause(), holder.getWhereArgs());
	}

	/**
	 * A bean without an id is inserted and gets the new id; otherwise its row (by _id) is updated, or
	 * written again under that id when it was deleted (insertUpdateRxTemplate deletes, then rewrites).
	 */
	public void insertUpdateBean(BasicBean bean) {
		ContentHolder holder = new ContentHolder();
		bean.dbBinding(holder);
		if (bean.getId() == null) {
			bean.setId((int) executeCreate(holder));
		} else {
			holder.setWhereClause("_id=?");
			holder.setWhereArgs(new String[] { bean.getId().toString() });
			if (executeUpdate(holder) == 0) {
				holder.getValues().put("_id", bean.getId());
				executeCreate(holder);
			}
		}
	}

	/**
	 * Puts the arguments into the '?' placeholders in order, as SQL literals: null as NULL,
	 * numbers as they are, dates as 'yyyyMMdd', anything else as quoted text.
	 */
	public static String parseQuery(String sql, Object[] args) {
		StringBuilder sb = new StringBuilder();
		int arg = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '?' && arg < args.length) {
				Object value = args[arg++];
				if (value == null) {
					sb.append("NULL");
				} else if (value instanceof Number) {
					sb.append(value);
				} else if (value instanceof Date) {
					sb.append('\'').append(CommonUtils.formatDateForDisplay((Date) value, "yyyyMMdd")).append('\'');
				} else {
					DatabaseUtils.appendEscapedSQLString(sb, value.toString());
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
