/*
 * Exports the chosen tables to CSV files in the app's export directory on a background thread,
 * behind a non-cancelable progress dialog. Ids 0, 1, 2 and 3 map to the patient, medicine,
 * template and transaction queries; any other id is skipped. Progress and error updates go back to
 * the UI through a Handler and runOnUiThread. A failing table shows an error dialog, and the
 * remaining tables are still exported. The success toast appears only if no table failed.
 */
package com.garvitro.rxtab.export;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Handler;
import android.widget.Toast;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.model.MedicineType;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class ExportTask {
	
	AbstractActivity context;
	
	public ExportTask(AbstractActivity context){
		this.context=context;
	}
	
	
	public void export(final List<Integer> tables){

		
		// The dialog and the Handler below are built on the calling thread, so export must be
		// called from the UI thread.
		final ProgressDialog progressBar = new ProgressDialog(context);
		
		progressBar.setCancelable(false);
		progressBar.setCanceledOnTouchOutside(false);
		progressBar.setMessage("Exporting ");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		// The maximum is the number of requested ids, including any that the switch later skips.
		progressBar.setMax(tables.size());
		progressBar.show();
		final Handler progressBarHandler = new Handler();

		Thread downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean failed = false;
				for (final int i : tables) {
					String fileName = null;
					String sql = null;
					switch (i) {
					case 2:
						fileName = "templates.csv";
						sql = SQLs.sql_export_template;
						break;
					case 1:
						fileName = "medicines.csv";
						sql = SQLs.sql_export_medicine;
						break;
					case 0:
						fileName = "patient.csv";
						sql = SQLs.sql_export_patient;
						break;
					case 3:
						fileName = "trx.csv";
						sql = SQLs.sql_export_trx;
						break;

					}

					if (fileName != null) {

						// The file name is copied to a final local so the posted Runnables can
						// capture it.
						final String f = fileName;
						progressBarHandler.post(new Runnable() {
							public void run() {

								progressBar.setMessage("Preparing " + f);
								// Progress is set to the table id itself, so the trx table (id 3)
								// sets progress to 3.
								progressBar.setProgress(i);
							}
						});

						try {
							export(i,fileName, sql);
						} catch (final Exception ex) {
							// The flag is written and read only on this worker thread; it decides
							// whether the success toast is shown.
							failed = true;
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AbstractDialog.showError(context, f+" Export Fail", ex.getMessage());
								}
							});
							ex.printStackTrace();
						}
					}

				}
				progressBar.dismiss();
				
				if(!failed){
					context.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context,
									"Exported Sucessfully", Toast.LENGTH_LONG).show();
						}
					});
				}

			}
		});
		downloadThread.start();

	}
	protected File export(int tableId, String fileName, String sql) throws Exception {
		// PrintWriter creates the file or truncates an existing one of the same name.
		File file = new File(RxTabApp.getExportDir(), fileName);

		Cursor rs = null;
		try {
			rs = context.getDbService().executeSelect(sql, new String[0]);
			PrintWriter pw = new PrintWriter(file);
			CSVWriter writer = new CSVWriter(pw);
			// One array, sized to the column count, is reused for the header and for every data
			// row.
			String[] strs = new String[rs.getColumnCount()];

			for (int i = 0; i < strs.length; i++)
				strs[i] = rs.getColumnName(i);
			writer.writeNext(strs);
			while (rs.moveToNext()) {
				// medicines export the type label instead of its code
				if(tableId==1){
					fillMedicineStringArray(rs, strs);
				}else{
					fillStringArray(rs, strs);
				}
				writer.writeNext(strs);
			}
			writer.close();
			// PrintWriter swallows write errors, so after close has flushed, checkError is the
			// only way a failed write turns into an exception.
			if (pw.checkError()) {
				throw new IOException("Could not write " + fileName);
			}
			return file;
		} catch (Exception ex) {
			throw ex;
		} finally {
			// The cursor is closed whether the export succeeded or threw.
			if (rs != null) {
				rs.close();
			}
		}

	}

	protected void fillStringArray(Cursor rs, String[] array) {
		for (int i = 0; i < array.length; i++)
			array[i] = rs.getString(i);

	}
	
	protected void fillMedicineStringArray(Cursor rs, String[] array) {
		for (int i = 0; i < array.length; i++)
			// column 2 holds the medicine type label
			if(i==2){
				// A type label with no match is exported as an empty string.
				MedicineType type=MedicineType.getByLbl(rs.getString(i));
				String str="";
				if(type!=null){
					str=type.getLbl();
				}
				array[i] = str;
			}else{
				array[i] = rs.getString(i);
			}
	}

}
