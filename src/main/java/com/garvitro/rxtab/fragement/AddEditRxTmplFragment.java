/*
 * Loads a stored Rx template and turns its rows into PrescMedicine entries in an in-memory list,
 * shown as two-line instructions. Adding goes from MedicinePopup to RxTmplMedDialog to prescribe,
 * which keeps one entry per medicine id. Tapping an entry offers Edit, which reopens the dialog
 * with that entry, or Remove. Save converts the list back into RxTemplateMedcineBean rows and
 * leaves naming and storing to MedicineTemplateDialog. The in-memory list is the only working
 * state until then.
 */
package com.garvitro.rxtab.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.Keys;
import com.garvitro.rxtab.activity.RxMedTmplActivity;
import com.garvitro.rxtab.dialog.CursorPopUp;
import com.garvitro.rxtab.dialog.MedicineTemplateDialog;
import com.garvitro.rxtab.dialog.OnDataChange;
import com.garvitro.rxtab.dialog.RxTmplMedDialog;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.RxTemplateBean;
import com.garvitro.rxtab.model.RxTemplateMedcineBean;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the Rx template in argument "tmplId" (-1 for a new one): medicines are picked and dosed
 * with RxTmplMedDialog, and Save names and stores the template through MedicineTemplateDialog.
 */
public class AddEditRxTmplFragment extends AbstractFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Holds either the loaded template or a new empty bean. Its id picks the title, and the bean
	 * is handed to MedicineTemplateDialog on save.
	 */
	private RxTemplateBean tmpl;
	/**
	 * meds backs mAdapter directly, so every change to it is followed by notifyDataSetChanged.
	 */
	private final List<PrescMedicine> meds = new ArrayList<PrescMedicine>();
	private ArrayAdapter<PrescMedicine> mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// The toolbar from the inflated layout becomes the action bar, so the title and the save
		// menu show in it.
		getAapiActivity().setSupportActionBar((Toolbar) getView().findViewById(R.id.my_awesome_toolbar));
		// Missing arguments or a missing key give -1, which the next test treats as a new
		// template; 0 is treated the same way.
		int tmplId = getArguments() == null ? -1 : getArguments().getInt(Keys.TMPL_ID, -1);
		// A template without medicines is not found by id and is edited as a new one.
		tmpl = tmplId > 0 ? getDbService().findRxTemplateById(tmplId) : null;
		if (tmpl == null) {
			tmpl = new RxTemplateBean();
		}
		getAapiActivity().getSupportActionBar().setTitle(tmpl.getId() == null ? "New Rx Template" : tmpl.getName());
		// The list is cleared first, so running this setup again on the same instance does not
		// duplicate rows.
		meds.clear();
		for (RxTemplateMedcineBean r : tmpl.getRxTemplateMedicine()) {
			PrescMedicine m = new PrescMedicine();
			m.setMedicine(getDbService().getMedicineById(r.getMedicineId()));
			m.setDose(r.getDose());
			m.setFreq(r.getFrequency());
			m.setRemark(r.getRemark());
			// The stored duration goes through CommonUtils.toInt because PrescMedicine holds it as
			// an int.
			m.setDuration(CommonUtils.toInt(r.getDuration()));
			m.setDurationType(r.getDurationType());
			m.setInstruction(r.getOther());
			meds.add(m);
		}
		mAdapter = new ArrayAdapter<PrescMedicine>(getActivity(), android.R.layout.simple_list_item_1, meds) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				// buildInstruction returns two strings, and the br puts them on two lines of the
				// row.
				String[] text = PrescriptionViewHelper.buildInstruction(getItem(position));
				view.setText(Html.fromHtml(text[0] + "<br/>" + text[1]));
				return view;
			}
		};
		ListView lst = (ListView) getView().findViewById(R.id.lstTmplMedicine);
		lst.setAdapter(mAdapter);
		lst.setOnItemClickListener(this);
		getView().findViewById(R.id.btnAddMedicine).setOnClickListener(this);
	}

	@Override
	protected int getResourceId() {
		return R.layout.add_edit_rx_tmpl;
	}

	/**
	 * Called by RxTmplMedDialog on OK: replaces the entry for the same medicine or appends it.
	 */
	public void prescribe(PrescMedicine prM) {
		for (int i = 0; i < meds.size(); i++) {
			// Ids are compared with equals, so two separately loaded copies of the same medicine
			// match. An edited entry therefore replaces the old one in place and keeps its
			// position.
			if (meds.get(i).getMedicine().getId().equals(prM.getMedicine().getId())) {
				meds.set(i, prM);
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
		meds.add(prM);
		mAdapter.notifyDataSetChanged();
	}

	private void showRxDialog(PrescMedicine m) {
		// The dialog is given this fragment so that its OK can call prescribe.
		RxTmplMedDialog.createInstance(this, m).show(getActivity().getFragmentManager(), "rxTmplDialog");
	}

	@Override
	public void onClick(View v) {
		// The Add button is the only view given this listener, so any click here opens the
		// medicine picker.
		new MedicinePopup(getAppActivity()).show(new CursorPopUp.PopupListner<MedicineBean>() {
			@Override
			public void onSelect(MedicineBean ob, DialogInterface.OnDismissListener dismissListener) {
				PrescMedicine m = new PrescMedicine();
				// The medicine is reloaded by id from the database instead of using the bean the
				// popup returned.
				m.setMedicine(getDbService().getMedicineById(ob.getId()));
				showRxDialog(m);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		new AlertDialog.Builder(getActivity()).setItems(new String[] { "Edit", "Remove" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Edit passes the existing entry; on OK, prescribe finds it by
							// medicine id and replaces it.
							showRxDialog(meds.get(position));
						} else {
							// Removes by the row index captured when the entry was tapped.
							meds.remove(position);
							mAdapter.notifyDataSetChanged();
						}
					}
				}).show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_save, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.action_save) {
			return super.onOptionsItemSelected(item);
		}
		// A template with no medicines is refused, and the save item still counts as handled.
		if (meds.isEmpty()) {
			Toast.makeText(getActivity(), "Please add a medicine", Toast.LENGTH_LONG).show();
			return true;
		}
		List<RxTemplateMedcineBean> lst = new ArrayList<RxTemplateMedcineBean>();
		for (PrescMedicine m : meds) {
			RxTemplateMedcineBean r = new RxTemplateMedcineBean();
			// Each template row is filled from its PrescMedicine entry into a new list, so the
			// dialog gets its own rows, not the working list.
			r.copy(m);
			lst.add(r);
		}
		MedicineTemplateDialog dlg = MedicineTemplateDialog.newInstance(tmpl, lst, new OnDataChange() {
			@Override
			public void refresh() {
				// The list screen finished itself when it opened this editor.
				startActivity(new Intent(getActivity(), RxMedTmplActivity.class));
				getActivity().finish();
			}
		});
		// Nothing is stored here; the dialog does the storing and holds the refresh callback
		// above.
		getAppActivity().showDialog(dlg, "tmpl");
		return true;
	}
}
