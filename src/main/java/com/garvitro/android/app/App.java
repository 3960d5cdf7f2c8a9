/*
 * Application base that owns one shared DbInvoker, opened on demand and closed when the last
 * registered user releases it, with LOCK guarding the id set and the invoker. Subclasses supply
 * the database name, version, script ids and invoker factory. It also holds the app locale and
 * date symbols, and sends log output either to a file or to Logcat.
 */
package com.garvitro.android.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.session.SessionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class App<T extends DbInvoker> extends Application {
	public static final Object LOCK = new Object();
	/**
	 * Ids of current database users; as a set, registering the same id twice needs only one
	 * release.
	 */
	private final Set<Integer> activityIds = new HashSet<Integer>();

	private T dbService;
	
	private SessionHandler sessionHandler;
	public static Locale locale = Locale.US;

	@Override
	public void onCreate() {
		// Locale is read before super.onCreate so it is set before any later code asks for it.
		locale = getResources().getConfiguration().locale;
		super.onCreate();
	}

	public static void setAppLocale(Locale newLocale) {
		locale = newLocale;
                // The cached date symbols are rebuilt here, so getDateFormatter follows the new
                // locale.
                formatter = new DateFormatSymbols(locale);
	}
        
        public void onDatabaseUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
        {
        }
	public static Locale getAppLocale() {
		if(locale == null)
			locale = Locale.getDefault();
		return locale;
	}
	
	public SessionHandler getSessionHandler()
	{
		if(sessionHandler == null)
		{
			sessionHandler = new SessionHandler(getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE));
		}
			return sessionHandler;
	}

	public T getDbService(int id) {
		synchronized (LOCK) {
			this.activityIds.add(id);
			// A closed invoker is replaced rather than reopened, so callers always get a freshly
			// opened instance after a close.
			if (dbService == null || !dbService.isOpen()) {
				dbService = newDbInvoker();
				dbService.open();
			}
			return dbService;
		}
	}

	public void forceCloseDatabase() {
		// Clears every registration, so later releaseConnection calls find an empty set and just
		// close nothing.
		activityIds.clear();
		if (this.dbService != null) {
			this.dbService.close();
			this.dbService = null;
		}
	}

	public void releaseConnection(int id) {
		synchronized (LOCK) {
			this.activityIds.remove(id);
			// Any remaining id keeps the connection open; only the caller that empties the set
			// reaches the close below.
			if (this.activityIds.size() > 0)
				// someone is using database
				return;
		}
		synchronized (LOCK) {
			// Emptiness is checked again under a fresh lock, since another caller may have
			// registered between the two blocks.
			if (this.activityIds.isEmpty()) {
				if (dbService != null) {
					dbService.close();
					dbService = null;
				}
			}
		}
	}

	protected abstract String getAppDirName();

	public File getDatabaseFile() {
		return getDatabasePath(getDatabaseName());
	}
	public abstract String getDatabaseName();

	public abstract int getDatabaseVersion();

	public abstract int[] getDataBaseScripts(int old, int current);

	protected abstract String getLogFileName();

	public abstract String getPrefKey();
	
	public abstract String getBackupKey();

	protected abstract T newDbInvoker();

	public void log(String message) {
		if (isDebug()) {
			// With isDebug true, plain messages go to the log file; otherwise they go to Logcat at
			// debug level.
			writeExceptionTrace(message, null);
		} else {
			Log.d(getPackageName(), message);
		}
	}

	protected boolean isDebug() {
		return false;
	}

	public void log(String message, Throwable error) {
		if (isDebug()) {
			writeExceptionTrace(message, error);
		} else {
			Log.e(getPackageName(), message, error);
		}
	}

	public File getAppDir() {
		File result;
		File file = Environment.getExternalStorageDirectory();
		// External storage is used only if it exists and is writable; otherwise a private app
		// directory is used.
		if (file.exists() && file.canWrite()) {
			result = new File(file, getAppDirName());
			if (!result.exists()) {
				result.mkdir();
			}
		} else {
			result = getDir("aapi", Context.MODE_PRIVATE);
		}
		return result;

	}

	public File getLogFile() {
		File outFile = new File(getAppDir(), getLogFileName());
		return outFile;
	}

	public void writeExceptionTrace(String msg, Throwable error) {
		if (isDebug()) {
			File outFile = getLogFile();
			try {
				// The file is opened in append mode, so each entry adds a timestamped line and
				// optional stack trace to earlier ones.
				PrintWriter pw = new PrintWriter(new FileOutputStream(outFile,
						true));
				pw.println(Calendar.getInstance().getTime() + "  " + msg);
				if (error != null) {
					error.printStackTrace(pw);
					pw.println();
				}
				pw.close();
			} catch (Throwable e) {
				Log.e(getPackageName().toString(), "Fail to write log ", e);
			}
		} else {
			Log.e(getPackageName(), Calendar.getInstance().getTime() + "  "
					+ msg, error);
		}
	}
	
	public boolean hasTelephony()
	{
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
	
	private static DateFormatSymbols formatter;
	
	public static DateFormatSymbols getDateFormatter()
	{
		// Built lazily from the current locale, then cached until setAppLocale replaces it.
		if(formatter == null)
			formatter = new DateFormatSymbols(locale);
		return formatter;
	}
}
