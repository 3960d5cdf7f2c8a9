/*
 * Android application class that builds the database service, chooses the SQL scripts for creating
 * or upgrading the database, and rewrites stored templates during upgrades. It also resolves
 * folders under an RxTab directory on external storage, creating each one on first use. Session
 * ids are kept through the inherited session handler, and broadcasts go to a single registered
 * receiver. Prescription items and locations are read from the database only while their cached
 * list is empty and are handed out as copies. cleanItemCache and cleanLocationCache empty a list
 * so that the next read reloads it.
 */
package com.garvitro.rxtab.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.garvitro.android.app.App;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.LocationBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.template.TmplParam;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RxTabApp extends App<PasDbService> {
	
	/**
	 * Uses the system property rxtab.server.url when it is set, and the built-in default
	 * otherwise.
	 */
	public static final String HTTP_URL = System.getProperty("rxtab.server.url", "http://service.example/app/");
	/**
	 * Play Store application flag
	 */
	public static boolean PLAY_STORE = true;

	// Database Constants
	public static final String DATABASE_NAME = "rxtab.db";
	/**
	 * Returned by getDatabaseVersion as the target schema version.
	 */
	public static final int DATABASE_VERSION = 8;

	public static final String PREF_KEY = "com.garvitro.rxtab.pref";
	public static final String DATABASE = "rxtab";
	public static final String DATABASE_EXT = "db";
	public static final boolean force_activation = true;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected PasDbService newDbInvoker() {
		return new PasDbService(this);
	}

	@Override
	protected boolean isDebug() {
		return true;
	}

	@Override
	protected String getLogFileName() {
		return "rxtab.txt";
	}

	@Override
	protected String getAppDirName() {
		return "RxTab";
	}

	/**
	 * mkdir creates only this one level, so the external storage root must already exist.
	 */
	public static File getPasDir() {
		File root = Environment.getExternalStorageDirectory();
		File pasDir = new File(root, "RxTab");
		if (!pasDir.exists()) {
			pasDir.mkdir();
		}
		return pasDir;
	}

	/**
	 * Opens the named file in the Reports folder, creating it or truncating an existing one. The
	 * caller owns the returned stream and must close it.
	 */
	public static OutputStream createReportFile(String reportName)
			throws Exception {

		FileOutputStream stream = new FileOutputStream(new File(
				getReportsDir(), reportName));


		return stream;
	}

	/**
	 * Shows a long toast and returns false when the external storage root is null, missing or not
	 * writable. Otherwise it returns true.
	 */
	public static boolean checkExternalFileStorage(Context context) {
		File root = Environment.getExternalStorageDirectory();
		boolean result = true;
		if (root != null && root.exists() && root.canWrite()) {
		} else {
			Toast.makeText(context, "Unable to Access Internal Sd card",
					Toast.LENGTH_LONG).show();
			result = false;
		}

		return result;
	}

	/**
	 * Like the other folder getters below, this goes through getPasDir, so it also creates the
	 * RxTab folder when needed.
	 */
	public static File getBackupDir() {
		File root = getPasDir();
		File attch = new File(root, "BackUp");
		if (!attch.exists()) {
			attch.mkdir();
			attch = new File(root, "BackUp");
		}
		return attch;
	}

	public static File getReportsDir() {
		File root = getPasDir();
		File dir = new File(root, "Reports");
		if (!dir.exists()) {
			dir.mkdir();
			dir = new File(root, "Reports");
		}
		return dir;
	}

	public static File getTempDir() {
		File root = getPasDir();
		File dir = new File(root, "temp");
		if (!dir.exists()) {
			dir.mkdir();
			dir = new File(root, "temp");
		}
		return dir;
	}

	public static File getUpdateDir() {
		File root = getPasDir();
		File dir = new File(root, "updates");
		if (!dir.exists()) {
			dir.mkdir();
			dir = new File(root, "updates");
		}
		return dir;
	}
	
	public static File getExportDir() {
		File root = getPasDir();
		File dir = new File(root, "export");
		if (!dir.exists()) {
			dir.mkdir();
			dir = new File(root, "export");
		}
		return dir;
	}

	public static File getAttachmentsDir(Context context) {
		File root = getPasDir();
		File attch = new File(root, "ATTACHMENTS");
		if (!attch.exists()) {
			attch.mkdir();
			attch = new File(root, "ATTACHMENTS");
		}
		return attch;
	}

	/**
	 * Patient folders are named by the decimal id, so patient 42 maps to ATTACHMENTS/42.
	 */
	public static File getAttachmentDir(Context context, int patientId) {
		File attch = getAttachmentsDir(context);
		File folder = new File(attch, "" + patientId);
		if (!folder.exists()) {
			folder.mkdir();
		}
		return folder;
	}

	public void insertUpdateAsync(final DbUpdateTask task){
		
	}
	
	@Override
	public File getLogFile() {
		File logFile = new File(getPasDir(), "rxtab.txt");
		return logFile;
	}

	/**
	 * Holds at most one receiver, and registering another replaces it. broadCast calls onReceive
	 * directly on the caller's thread without going through the system.
	 */
	BroadcastReceiver receiver; 

	public void registerReceiver(
			BroadcastReceiver receiver) {
		this.receiver = receiver;
	}
	
	public void unRegisterReceiver(){
		this.receiver = null;
	}

	public void broadCast(Context context, Intent data) {
		if(receiver != null){
			receiver.onReceive(context, data);
		}
	}
	
	//Data Cache 
	
	private final List<PrescItem> items = new ArrayList<PrescItem>();
	private final List<LocationBean> locations = new ArrayList<LocationBean>();
	
	public void cleanItemCache(){
		items.clear();
	}
	
	public void cleanLocationCache(){
		locations.clear();
	}
	
 	
	/**
	 * Holding the list's lock, concurrent callers wait while the first one loads. The connection
	 * keyed by this app's hashCode is released even if loading throws. Items are sorted by
	 * PrescItem's natural order. An empty result leaves the list empty, so the next call queries
	 * again.
	 */
	private void loadPrescItems(){
		synchronized (items) {
			if(items.isEmpty()){
				try{
					PasDbService dbService = getDbService(this.hashCode());
					Collection<PrescItem> result = dbService.loadPrescItems();
					items.addAll(result);
					Collections.sort(items);
				} finally {
					releaseConnection(this.hashCode());
				}
			}			
		}
	}
	
	/**
	 * Same lazy loading as loadPrescItems, but locations keep the order the service returned.
	 */
	private void loadLocations(){
		synchronized (locations) {
			if(locations.isEmpty()){
				try{
					PasDbService dbService = getDbService(this.hashCode());
					Collection<LocationBean> result = dbService.loadLocations();
					locations.addAll(result);
				} finally {
					releaseConnection(this.hashCode());
				}
			}			
		}
	}
	
	/**
	 * Returns a copy, so callers can change the list without changing the cache.
	 */
	public List<PrescItem> getPrescItems(){
		loadPrescItems();
		return new ArrayList<PrescItem>(items);
	}

	public List<LocationBean> getLocations(){
		loadLocations();
		return new ArrayList<LocationBean>(locations);
	}
	
	/**
	 * Searches linearly after making sure the cache is loaded. It returns the cached instance
	 * itself, or null when no id matches.
	 */
	public PrescItem getItemById(Integer itemId) {
		loadPrescItems();
		synchronized (items) {
			for (PrescItem itm : items) {
				if(itm.getId().equals(itemId)){
					return itm;
				}
			}
		}
		return null;
	}

	@Override
	public String getBackupKey() {
		return null;
	}

	@Override
	public String getPrefKey() {
		return PREF_KEY;
	}

	@Override
	public String getDatabaseName() {
		return DATABASE_NAME;
	}

	@Override
	public int[] getDataBaseScripts(int currentVersion, int newVersion) {
		int[] array = null;
		if(currentVersion != 0){
			List<Integer> resources = new ArrayList<Integer>();
			for (int i = (currentVersion + 1); i <= newVersion; i++) {
				int resource = getVersionFile(i);
				
				if(resource == -1){
					throw new RuntimeException("Database upgrade missing upgrade file for version  " + i );
				}
				resources.add(resource);
			}
			array = new int[resources.size()];
			for(int i = 0; i < resources.size(); i++){
				array[i] = resources.get(i);
			}
			return array;
		}
		array = new int[]{R.raw.database, R.raw.minimal};
		return array;
		
	}

 
	 // Looks up the raw resource "database_version_<version>", -1 if there is none
	 private static int getVersionFile(int version){
			// getInt(null) works because the R.raw fields are static. Any reflection failure is
			// reported as -1, the same as a missing resource.
			Class<?> clazz = R.raw.class;
			try {
				return clazz.getField("database_version_"+version).getInt(null);
			} catch (Exception e) {
				return -1;
			}
	}
	 
	@Override
	public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
		for(int i = (oldVersion + 1); i <= newVersion; i++){
			dbMigration(db , i);
		}
		super.onDatabaseUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public int getDatabaseVersion() {
		return DATABASE_VERSION;
	}
	
	/**
	 * Session values live under the keys loc_id, doc_id, prescId and pId. The getters turn a
	 * stored -1 into null.
	 */
	public void setLocationId(Integer value){
		getSessionHandler().putValue("loc_id", value);
	}
	
	public void setDocId(Integer value){
		getSessionHandler().putValue("doc_id", value);
	}
	
	public Integer getDocId(){
		int value = getSessionHandler().getIntValue("doc_id");
		return value == -1 ? null : value;
	}
	
	public void setPrescNo(Integer value){
		getSessionHandler().putValue("prescId",value);
	}
	
	/**
	 * Unlike the other getters, any exception from the lookup is swallowed and reported as null.
	 */
	public Integer getPrescNo(){
		try {
			int value = getSessionHandler().getIntValue("prescId");
			return value == -1 ? null : value;
		} catch (Exception e) {
			return null;
		}
	}
	
	public void setPatientNo(Integer value){
		getSessionHandler().putValue("pId", value);
	}
	
	public Integer getPatientNo(){
		int value = getSessionHandler().getIntValue("pId");
		return value == -1 ? null : value;
	}
	
	public Integer getLocationId(){
		int value = getSessionHandler().getIntValue("loc_id");
		return value == -1 ? null : value;
	}
	
	/**
	 * Versions other than 16 and 17 do nothing. A row that fails to parse or update is logged and
	 * skipped, so the remaining rows are still migrated.
	 */
	private void dbMigration(SQLiteDatabase database , int newVersion){
		switch (newVersion) {
		// Reparses old-format templates of DE items and rewrites them. Each numeric (N) param gets
		// default 1 and increment 1.
		case 16: // Db Upgrade old templates of 'DE' items to the new template format
				String sql = "Select _id,template From rx_item_tmpl Where item_id IN (Select _id from presc_item where item_type = 'DE')";
				Cursor rs = database.rawQuery(sql,new String[]{});
				Template t;
				while(rs.moveToNext()){
					try {
						t = Template.createOld(rs.getString(1));
						if(t != null){
							List<TmplParam> params = new ArrayList<TmplParam>();
							for(TmplParam p :t.getParams()){
								if(p.getType().equals("N")){
									p.setDefaultValue(1);
									// The max is the largest number with size digits: size 3
									// builds "1000", and 1000 minus 1 gives 999.
									String max = "1";
									for(int i = 0 ; i < p.getSize();i++){
										max = max + "0";
									}
									p.setMax(CommonUtils.toInt(max) -1);
									p.setIncrement(1);
								}
								params.add(p);
							}
							Template tNew = Template.create(t.getName(),params);
							// Bound arguments carry the template text, so it needs no quoting.
							database.execSQL("Update rx_item_tmpl set template = ? Where _id = ?", new Object[]{tNew.toString(), rs.getInt(0)});
						}
					} catch (Exception ex) {
						Log.e("RxTab", "Fail to migrate " , ex);
					}
				}
			rs.close();
			break;
			// Reparses picker templates and sets each numeric param's size to the digit count of
			// max minus min. For example, min 1 and max 120 give 119, so the size is 3.
			case 17: // Db Upgrade picker template values
					sql = "Select _id,template From rx_item_tmpl Where item_id IN (Select _id from presc_item where item_type = 'DE')";
					rs = database.rawQuery(sql,new String[]{});
					while(rs.moveToNext()){
						try {
							t = Template.createPicker(rs.getString(1));
							if(t != null){
								List<TmplParam> params = new ArrayList<TmplParam>();
								for(TmplParam p :t.getParams()){
									if(p.getType().equals("N")){
										p.setSize(new String("" + (p.getMax() - p.getMin())).length());
									}
									params.add(p);
								}
								Template tNew = Template.create(t.getName(),params);
								database.execSQL("Update rx_item_tmpl set template = ? Where _id = ?", new Object[]{tNew.toString(), rs.getInt(0)});
							}
						} catch (Exception ex) {
							Log.e("RxTab", "Fail to migrate " , ex);
						}
					}
				rs.close();
			break;
		}
	}
}
