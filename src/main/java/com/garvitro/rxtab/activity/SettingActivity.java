/*
 * Settings screen that opens the prescription template, treatment plan and chemist screens, clears
 * the saved print-dialog default and stores a maximum duration. Button clicks go through onClick,
 * which either starts an activity or calls one of the two session-writing methods. The stored code
 * value is loaded when the screen is created and falls back to an empty object if none exists.
 */
package com.garvitro.rxtab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.CodeValue;

public class SettingActivity extends AbstractActivity implements View.OnClickListener {
	Toolbar toolbar;

	CodeValue codeValue;

	Button btnSaveMaxDate;

	EditText etMaxDate;

	String aptDate, maxDate;



	@Override
	protected void doCreate(Bundle savedInstanceState) {

		setContentView(R.layout.setting_activity);
		maxDate = "Max Date";
		// Looks up the stored code value under the key "Max Date"; null means none exists yet, so
		// an empty CodeValue is used.
		codeValue = getDbService().getCodeValue(maxDate);
		if (codeValue == null)
			codeValue = new CodeValue();
		toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		toolbar.setTitle(Html.fromHtml("<font color='#ffffff'>Settings</font>"));

		this.findViewById(R.id.btnRxMedTmpl).setOnClickListener(this);
		this.findViewById(R.id.btnTreatmentPlan).setOnClickListener(this);
		this.findViewById(R.id.btnChemist).setOnClickListener(this);

		this.findViewById(R.id.btnClearDefault).setOnClickListener(this);

		this.findViewById(R.id.btnMaxDuration).setOnClickListener(this);


		etMaxDate = (EditText) findViewById(R.id.txtMaxDuration);


	}

	@Override
	protected boolean enableHome() {

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnTreatmentPlan:
				Intent planIntent = new Intent(this, TreatmentPlanActivity.class);
				startActivity(planIntent);
				break;
			case R.id.btnRxMedTmpl:
				Intent rxIntent = new Intent(this, RxMedTmplActivity.class);
				startActivity(rxIntent);
				break;

			case R.id.btnChemist:
				Intent chemistIntent = new Intent(this, ChemistAddActivity.class);
				startActivity(chemistIntent);
				break;

			case R.id.btnClearDefault:
				clearPrintDialog();
				break;

			case R.id.btnMaxDuration:
				saveMaxDate();
				break;
			default:
				break;

		}
	}




	public void clearPrintDialog() {

		// Writes false under "printDialog" in the session so the print dialog default is reset.
		getMyApp().getSessionHandler().putValue("printDialog", false);
		Toast.makeText(this, "Default Cleared", Toast.LENGTH_SHORT).show();
	}

	public void saveMaxDate() {
		String maxValue = etMaxDate.getText().toString();
		// The field must hold a whole number. Empty or non-numeric text is refused with a message.
		int maxDays;
		try {
			// parseInt also accepts a sign, so "-5" is stored as -5.
			maxDays = Integer.parseInt(maxValue);
		} catch (NumberFormatException e) {
			Toast.makeText(this, "Enter a valid number", Toast.LENGTH_SHORT).show();
			return;
		}
		// On success the number goes into the session under "maxDate", and the screen closes after
		// opening the main screen.
		getMyApp().getSessionHandler().putValue("maxDate", maxDays);
		Toast.makeText(this, "Max date saved", Toast.LENGTH_SHORT).show();
		Intent i = new Intent(SettingActivity.this, MainActivity.class);
		startActivity(i);
		finish();
	}


}// class
