package com.garvitro.rxtab.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.fragement.PrescriptionFragment;
import com.garvitro.rxtab.model.PrescriptionBean;
import com.garvitro.rxtab.util.file.FileHelper;

import java.io.File;

/**
 * Hosts PrescriptionFragment, passing the intent's extras ("pId") as its arguments, and holds the
 * prescription being written. Pictures picked for an attachment come back here (request code 1)
 * and are copied into the file set with setPath.
 */
public class PrescriptionActivity extends AbstractActivity {

	private static final int RESULT_LOAD_IMAGE = 1;
	private PrescriptionBean currentBean = new PrescriptionBean();
	private String path;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		// A new prescription takes the current location, as the pad's do.
		defaultToFirstLocation();
		currentBean.setLocationId(getCurrentLocation());
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
			PrescriptionFragment frg = new PrescriptionFragment();
			frg.setArguments(getIntent().getExtras());
			fm.beginTransaction().add(android.R.id.content, frg).commit();
		}
	}

	@Override
	protected boolean enableHome() {
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	public PrescriptionBean getCurrentBean() {
		return currentBean;
	}

	public void setCurrentBean(PrescriptionBean currentBean) {
		this.currentBean = currentBean;
	}

	/**
	 * The empty file created for the next picked picture.
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public PasDbService getDBservices() {
		return getDbService();
	}

	/**
	 * A picked picture is copied into the file at path; when nothing is picked that empty file is
	 * removed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != RESULT_LOAD_IMAGE || path == null) {
			return;
		}
		File file = new File(path);
		path = null;
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			file.delete();
			return;
		}
		try {
			FileHelper.copy(getContentResolver().openInputStream(data.getData()), file);
			Toast.makeText(this, "Picture attached", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			file.delete();
			Toast.makeText(this, "Unable to attach picture " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
