/*
 * SQLite helper that builds and upgrades the schema from script resources chosen by App. Creation
 * runs the scripts for versions 0 to 1, and upgrade runs the scripts for the old to new range and
 * then App's onDatabaseUpgrade. Each of these runs in one transaction, so a failing script leaves
 * the database unchanged.
 */
package com.garvitro.android.db.invoker;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garvitro.android.app.App;
import com.garvitro.android.exception.FunctionalException;
import com.garvitro.android.util.file.FileHelper;

import java.util.List;

public class DBService extends SQLiteOpenHelper {

	private final App<? extends DbInvoker> context;

	public DBService(App<? extends DbInvoker> context) {
		// Name and version come from App, so a version increase there triggers onUpgrade.
		super(context, context.getDatabaseName(), null,
				context.getDatabaseVersion());
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Log.i(context.getPackageName(), "Creating database");
		try {
			database.beginTransaction();

			for (int rawFile : context.getDataBaseScripts(0, 1)) {
				executeRawFile(database, rawFile);
			}
			database.setTransactionSuccessful();
                        Log.i(context.getPackageName(), "Database created sucessfully");
		} catch (FunctionalException exc) {
			// Script read errors are rethrown unchecked; endTransaction below then rolls back
			// because setTransactionSuccessful was not reached.
			throw new RuntimeException("Fail to Create Database", exc);
		} finally {
			database.endTransaction();
		}
	}

	private void executeRawFile(SQLiteDatabase database, Integer rawFile)
			throws FunctionalException {
		if (rawFile != null) {
			List<String> lst = FileHelper.readAsList(context, rawFile);
			StringBuilder sb = new StringBuilder();
			for (String slm : lst) {
				sb.append("  " + slm);
				// Lines collect until one holds a semicolon after its first character, then the
				// joined text runs as one statement; e.g. "CREATE TABLE t (" and "id INTEGER);"
				// run together.
				if (slm.indexOf(";") > 0) {
					Log.d(context.getPackageName(), "Executing " + slm);
					database.execSQL(sb.toString());
					sb.setLength(0);
				}
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.i(DBService.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion);
		try {
			database.beginTransaction();
			for (int rawFile : context.getDataBaseScripts(oldVersion,
					newVersion)) {
				executeRawFile(database, rawFile);
			}
                        // The App hook runs inside the same transaction, so its changes commit or
                        // roll back with the scripts.
                        context.onDatabaseUpgrade(database, oldVersion, newVersion);
			database.setTransactionSuccessful();
                        Log.i(context.getPackageName(), "Database Upgradeded sucessfully");
		} catch (FunctionalException exc) {
			throw new RuntimeException("Fail to Create Database", exc);
		} finally {
			database.endTransaction();
		}
	}
}
