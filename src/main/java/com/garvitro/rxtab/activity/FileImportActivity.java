/*
 * Lets the user pick a data kind and a CSV file, then loads that file into the app's data. The
 * kind is chosen from a single-choice list or returned by the file picker, and is kept as an enum
 * name in strFileType. The picked path is shown in txtFileName and read back from it at import
 * time. Import first checks the format and counts the size on the UI thread. It then runs the
 * matching ImportAction method on a worker thread that drives a horizontal progress dialog through
 * a Handler.
 */
package com.garvitro.rxtab.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.action.ImportAction;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.exception.PasException;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.io.File;

public class FileImportActivity extends AbstractActivity implements
		View.OnClickListener {

	/**
	 * Constant names double as the stored type string: startImport turns strFileType back into a
	 * constant with valueOf, so renaming one changes which strings are accepted.
	 */
	public enum FileType {
		Medicines, Templates, Synonyms, Patient, RxAbbreviation
	};

	private void openFilePicker() {
		Intent intent = new Intent(this, FilePickerActivity.class);
		intent.setAction("org.openintents.action.PICK_FILE");
		intent.putExtra("org.openintents.extra.TITLE",
				"Select " + CommonUtils.emptyIfNull(strFileType) + " file");
		intent.putExtra("org.openintents.extra.FILTER", ".csv");
		// onActivityResult reads this same extra from the result intent and overwrites strFileType
		// with it.
		intent.putExtra("file_type", strFileType);
		// onActivityResult does not check request code 1; it acts on any OK result.
		startActivityForResult(intent, 1);

	}

	private ListView lstFileTypes;
	private TextView txtFileName;
	private String strFileType;

	@Override
	public void doCreate(Bundle savedInstanceState) {

		setContentView(R.layout.file_import);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("Import file");
		}
		init();
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

	private void init() {
		lstFileTypes = (ListView) findViewById(R.id.lstFileType);
		txtFileName = (TextView) findViewById(R.id.txtFileName);
		lstFileTypes.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstFileTypes.setAdapter(new ArrayAdapter<FileType>(this,
				R.layout.simple_list_item_activated_1, getFileTypeList()));
		lstFileTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileType selection = (FileType) parent.getItemAtPosition(
						position);
				if (selection != null) {
					// Only the name is kept; the list's checked state is never read back.
					strFileType = selection.name();
				}
			}
		});

		findViewById(R.id.btnImport).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnBrowse).setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			// The URI's path is shown and later used as the file name, so it must be a file-system
			// path for the existence check in startImport to pass.
			Uri file = data.getData();
			txtFileName.setText(file.getPath());
			strFileType = data.getStringExtra("file_type");
		}
	}

	private FileType[] getFileTypeList() {
		return FileType.values();
	}

	private void startImport() {
		FileType fileType = null;
		if (!TextUtils.isEmpty(strFileType)) {
			// valueOf accepts only an exact constant name and throws IllegalArgumentException for
			// any other text.
			fileType = FileType.valueOf(strFileType);
		}
		if (fileType == null) {
			showError("Please select file type ");
			return;
		}
		String fileName = CommonUtils.getString(txtFileName);
		if (CommonUtils.isEmpty(fileName)) {
			showError("Plese select file ");
			return;
		}
		File file = new File(fileName);
		if (!file.exists()) {
			showError("file not found/ Please verify");
			return;
		}
		ImportAction mAction = new ImportAction();
		// The size check runs synchronously on the UI thread, so this indeterminate dialog stays
		// up until getSizeAndCheckFormat returns. The finally block dismisses it on both the
		// success and error paths.
		ProgressDialog progressDialog = ProgressDialog.show(
				FileImportActivity.this, "Please wait...",
				"Calculating Size ...", true);
		int fileSize;
		try {
			fileSize = mAction.getSizeAndCheckFormat(fileType, file);
		} catch (PasException e) {
			AbstractDialog.showError(FileImportActivity.this, "Import fail",
					e.getMessage());
			return;
		} finally {
			progressDialog.dismiss();
		}
		// The count returned by the size check becomes the progress bar's maximum.
		importFile(file, fileType, fileSize);
	}
	
	private void importFile(File file, FileType type, int size){
		final ImportAction mAction = new ImportAction();
		final ProgressDialog progressBar = new ProgressDialog(FileImportActivity.this);
		progressBar.setCancelable(true);
		progressBar.setMessage("importing " + type + " file....");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);	
		progressBar.setMax(size);
		final Handler progressBarHandler = new Handler();
		// The worker thread gets the Handler created on the UI thread, which each import method
		// receives along with the progress dialog.
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					switch (type) {
					case Medicines:
						mAction.importMedicines(FileImportActivity.this, file,
								progressBarHandler, progressBar);

						break;

					case Templates:
						mAction.importNotes(FileImportActivity.this, file,
								progressBarHandler, progressBar);
						break;
					case Synonyms:
						mAction.importDictonary(FileImportActivity.this, file,
								progressBarHandler, progressBar);
						break;
					case Patient:
						mAction.importPatient(FileImportActivity.this, file,
								progressBarHandler, progressBar);
						break;
					case RxAbbreviation:
						mAction.importRxTerms(FileImportActivity.this, file,
								progressBarHandler, progressBar);
						break;

					default:
						break;
					}

				} catch (final PasException ex) {
					// The failure toast is shown unless this screen is closing; the progress dialog
					// holds the window focus meanwhile. It is posted to the UI thread because this
					// code runs on the import thread.
					if(!isFinishing()){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(FileImportActivity.this,
										"Import Fail\n" + ex.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						});

					}
				}
				try {
					// The one-second pause keeps the finished dialog visible briefly; an interrupt
					// during it only ends the wait early.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				progressBar.dismiss();

			}
		});
		progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// stop the import thread when the dialog is cancelled
			@Override
			public void onCancel(DialogInterface dialog) {
				// interrupt only sets the thread's flag, so the import ends early only if the
				// ImportAction method responds to it.
				if (t.isAlive()) {
					t.interrupt();
				}
			}
		});
		// The dialog is shown before the worker starts, so it exists when the first progress
		// update arrives.
		progressBar.show();
		t.start();

	}

	private void showError(String msg) {
		AbstractDialog.showError(FileImportActivity.this, "Error", msg);
	}

	@Override
	public void onClick(View v) {
		// Buttons are dispatched by view id; all three were registered in init.
		switch (v.getId()) {
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnBrowse:
			openFilePicker();
			break;
		case R.id.btnImport:
			startImport();
			break;

		}

	}

}
