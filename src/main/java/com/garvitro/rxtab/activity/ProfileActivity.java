/*
 * Hosts a fragment where the stored doctor's 4-character PIN and the list of practice locations
 * are edited. Once the activity exists, the fragment loads the doctor from the database; if there
 * is none, it sends the user to activation and closes this screen. Otherwise it wires the two
 * buttons, fills the location grid and the PIN field. Locations are added through a dialog and
 * edited or deleted from a long-press menu, and each change reloads the grid from the database.
 * Saving requires at least one location and a matching PIN, then stores the doctor and moves on to
 * login.
 */
package com.garvitro.rxtab.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.LocationDialog;
import com.garvitro.rxtab.dialog.OnDataChange;
import com.garvitro.rxtab.model.DoctorBean;
import com.garvitro.rxtab.model.LocationBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends AbstractActivity {

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		// The fragment receives the launching intent's extras as its arguments and fills the whole
		// content area.
		RegFragment details = new RegFragment();
		details.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
	}
	@Override
	protected boolean enableHome() {
		return true;
	}

	public static class RegFragment extends Fragment implements View.OnClickListener {
		private DoctorBean doc;
		/**
		 * Holds the locations last loaded from the database; saveAndExit reads its size to require
		 * at least one.
		 */
		private final List<LocationBean> locations = new ArrayList<LocationBean>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.profile, container, false);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Database and view work happens here rather than in onCreateView, since both the host
			// activity and getView() are available by now.
			doc = getDbService().selectDoctor();
			if (doc == null) {
				Intent intent = new Intent(getActivity(), ActivationActivity.class);
				startActivity(intent);
				// Finishing keeps this profile screen from staying on the back stack behind
				// activation.
				getActivity().finish();
			} else {
				Button btnOK = (Button) getView().findViewById(R.id.btnOK);
				btnOK.setOnClickListener(this);
				AbsListView container = (AbsListView) getView().findViewById(R.id.lyLocation);
				// A long press on a grid item opens the edit/delete menu built in
				// onCreateContextMenu.
				registerForContextMenu(container);

				View btnAddLocation = getView().findViewById(R.id.btnLocation);
				btnAddLocation.setOnClickListener(this);
				refreshLocation();

				bind();
			}
		}

		final PasDbService getDbService() {
			return ((AbstractActivity) getActivity()).getDbService();
		}

		/**
		 * Puts the stored password into the PIN field, or an empty string when it is null; if
		 * reading it throws, an error dialog is shown and the field is left as it was.
		 */
		private void bind() {
			EditText txtPwd = (EditText) getView().findViewById(R.id.txtPassword);
			String password1 = doc.getPassword();
			try {
				password1 = doc.getPassword();
			} catch (Exception e) {
				e.printStackTrace();
				AbstractDialog
						.showError(getActivity(), "Error", "Fail during update \n Please try again" + e.getMessage());
				return;
			}
			txtPwd.setText(CommonUtils.emptyIfNull(password1));
		}

		/**
		 * Reloads from the database and sets a fresh adapter; it is called at start-up, from the
		 * location dialog's callback and after a delete.
		 */
		public void refreshLocation() {
			locations.clear();
			locations.addAll(getDbService().selecteLocations());
			GridView container = (GridView) getView().findViewById(R.id.lyLocation);
			container.setAdapter(new ArrayAdapter<LocationBean>(getActivity(), android.R.layout.simple_list_item_1,
					locations));
			registerForContextMenu(container);
		}

		private void saveAndExit() {
			EditText txtPwd = (EditText) getView().findViewById(R.id.txtPassword);
			EditText txtPwdCheck = (EditText) getView().findViewById(R.id.txtPasswordCheck);

			if (locations.size() == 0) {
				AbstractDialog.showError(getActivity(), "Missing value", "At least one location is required");
			} else {
				String pwd = CommonUtils.getString(txtPwd);
				String pwdCheck = CommonUtils.getString(txtPwdCheck);
				// Only the length is checked here, so "123" fails with the 4-digit message while
				// "1234" passes on to the match check.
				if (CommonUtils.isEmpty(pwd) || CommonUtils.isEmpty(pwdCheck) || pwd.length() != 4) {
					AbstractDialog.showError(getActivity(), "Check PIN", "PIN Must Be Of 4 Digits");
				} else if (!pwd.equals(pwdCheck)) {
					// On a mismatch such as "1234" against "1235", only the confirmation field is
					// cleared and focused, so the first entry stays.
					txtPwdCheck.requestFocus();
					txtPwdCheck.setText("");
					AbstractDialog.showError(getActivity(), "Check PIN", "ReEnter PIN Do Not Match");
				} else {
					doc.setPassword(pwd);
					getDbService().insertUpdateDoctor(doc);
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					getActivity().startActivity(intent);
					getActivity().finish();
				}
			}

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOK:
				saveAndExit();
				break;
			case R.id.btnLocation:
				// A new empty bean opens the dialog for creating a location, while the context
				// menu passes an existing one for editing.
				openLocationDialog(new LocationBean());
				break;
			default:
				break;
			}
		}

		private void openLocationDialog(LocationBean bean) {
			// The callback redraws the grid once the dialog has changed the stored data.
			LocationDialog dlg = LocationDialog.newInstance(bean, new OnDataChange() {
				@Override
				public void refresh() {
					refreshLocation();
				}
			});
			((AbstractActivity) getActivity()).showDialog(dlg, "locationDlg");
		}

		public void deleteLocation(final LocationBean selected) {
			// When canDeleteLocation returns true, the delete is refused with an error; only a
			// false result leads to the confirmation.
			if(getDbService().canDeleteLocation(selected.getId())){
				AbstractDialog.showError(getActivity(), "Delete Not possible", "Sorry !, Location can not be deleted. \n There are records associated with this location.");
			}else{
				AbstractDialog.showConfirm(getActivity(), "Delete Confirmation : " + selected.getName(),
						"Do you want to delete location", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									// Only the positive button deletes; every button press
									// dismisses the dialog.
									getDbService().deleteLocation(selected.getId());
									refreshLocation();
									break;
								default:
									break;
								}
								dialog.dismiss();
							}
		
						});
			}
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// These item ids, 1 and 2, are the values onContextItemSelected switches on.
			menu.add(1, 1, 1, "Edit Location");
			menu.add(1, 2, 2, "Delete Location");
		}

		@Override
		public boolean onContextItemSelected(MenuItem item) {
			boolean handled = true;
			AdapterView.AdapterContextMenuInfo context = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			AbsListView container = (AbsListView) getView().findViewById(R.id.lyLocation);
			// The long-pressed position maps back to the LocationBean at that place in the grid's
			// adapter.
			LocationBean location = (LocationBean) container.getItemAtPosition(context.position);
			switch (item.getItemId()) {
			case 1:
				openLocationDialog(location);
				break;
			case 2:
				deleteLocation(location);
				break;
			default:
				// Unknown ids return false so that other handlers can process the item.
				handled = false;
				break;
			}
			return handled;
		}

	}
}
