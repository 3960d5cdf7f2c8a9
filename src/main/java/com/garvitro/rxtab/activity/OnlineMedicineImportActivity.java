/*
 * Lets the user search a remote medicine catalogue and copy chosen entries into the local
 * database. The activity hosts BrandListFragment, which watches a filter field. Once the text has
 * at least three characters, it starts BrandLoadTask, which posts the search string and turns the
 * JSON reply into MedicineBean rows shown by BrandListAdapter. Import buttons, row taps and the
 * menu action all call importMedicine, which finds or creates the medicine's company locally,
 * upserts the medicine and syncs each record. The adapter's imported set of names, seeded from the
 * MEDICINE table, decides which rows are disabled, while CompanyListFragment loads remote
 * companies and packs the picked one's ids and name into a Bundle for openDetail.
 */
package com.garvitro.rxtab.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.db.mapper.StringMapper;
import com.garvitro.android.exception.FunctionalException;
import com.garvitro.android.fragment.AbstractTask;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.fragement.BasicListFragment;
import com.garvitro.rxtab.fragement.BasicTitleFragment;
import com.garvitro.rxtab.fragement.HttpTask;
import com.garvitro.rxtab.fragement.MsgType;
import com.garvitro.rxtab.model.CompanyBean;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.util.HttpUtils;
import com.garvitro.rxtab.util.JsonResponse;
import com.garvitro.rxtab.util.general.RequestParam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMedicineImportActivity extends AbstractActivity {
	List<MedicineBean> meds;

	@Override
	protected void doCreate(Bundle savedInstanceState) {
		// Forwards the launching intent's extras, so getArguments() in the fragment can supply the
		// cId, remoteId and cName values read in onTextChanged.
		openFragment(android.R.id.content, BrandListFragment.class,
				getIntent().getExtras(), "medlist");

	}

	@Override
	protected boolean enableHome() {
		return false;
	}

	public static class BrandListFragment extends BasicListFragment implements TextWatcher,
			View.OnClickListener, AbstractTask.Result<List<MedicineBean>> {

		/**
		 * Rebuilt from the fragment arguments on each qualifying search. importAll does nothing
		 * while it is still null, so bulk import needs at least one search first.
		 */
		CompanyBean company;
		private BrandListAdapter mAdapter;
		List<MedicineBean> meds;

		@Override
		public void onMsg(MsgType type, Bundle args) {
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// create a toolbar
			Toolbar toolbar = (Toolbar) getView().findViewById(
					R.id.my_awesome_toolbar);
			getAapiActivity().setSupportActionBar(toolbar);
			toolbar.setTitle("Medicine");
			
			setHasOptionsMenu(true);

			// Local medicines are handed to the adapter so that rows whose name already exists
			// locally render with disabled text.
			List<MedicineBean> meds = getDbService().getAllMedicine();
			mAdapter = new BrandListAdapter(this, R.layout.medicine_import,
					new ArrayList<MedicineBean>(), meds);
			// Seeds imported with every local medicine name, so those rows start with their import
			// button disabled and importAll skips them.
			mAdapter.imported.addAll(getDbService().executeSelect(
					"Select medicine_name from  MEDICINE ", new String[] {},
					new StringMapper()));

			getDbService().getAllMedicine();
			getListView().setAdapter(mAdapter);
			onMsg(null, getArguments());
			EditText txtFilter = (EditText) this.getActivity().findViewById(
					R.id.txtFilter);
			txtFilter
					.setHint("Please type atleast three characters to search online medicines");
			if (txtFilter != null) {
				txtFilter.setVisibility(View.VISIBLE);
			}
			txtFilter.addTextChangedListener(this);

		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.menu_medicine_import, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_import:
				AlertDialog alertDialog = new AlertDialog.Builder(
						getView().getContext())
						.setMessage("Import all medicines?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										importAll();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// close dialog
									}
								}).create();
				alertDialog.show();

				break;

			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		}

		/**
		 * Walks every row currently in the adapter and imports those whose name is not in
		 * imported. It calls importMedicine directly on the calling thread rather than through
		 * BrandImport, and it adds no names to imported.
		 */
		public void importAll() {
			if (company != null && mAdapter != null) {
				for (int i = 0; i < mAdapter.getCount(); i++) {
					MedicineBean m = (MedicineBean) getItemAtPosition(i);
					if (!mAdapter.imported.contains(m.getMedicineName())) {
						importMedicine(m);
					}
				}
			}
		}

		@Override
		public void onComplete(List<MedicineBean> lst) {
			mAdapter.clear();
			mAdapter.addAll(lst);
		}
		

		@Override
		public void onException(Throwable t) {
			getAppActivity().getMyApp().log("Problem getting data", t);
			Toast.makeText(getActivity(), "Problem getting data",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only three or more characters reach the server: typing "abc" starts a task, while
			// "ab" does not. Each further keystroke starts another task, and whichever task
			// finishes calls onComplete and replaces the list.
			if (s.length() > 2) {
				company = new CompanyBean();

				company.setId(getArguments().getInt("cId"));
				company.setRemoteId(getArguments().getInt("remoteId"));
				company.setName(getArguments().getString("cName"));
				new BrandLoadTask(getAppActivity(), this, s.toString())
						.execute(company);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void onClick(final View v) {
			// The adapter tags the button or text views with their row position, so the tag maps
			// the click back to its medicine.
			final MedicineBean m = mAdapter.getItem((Integer) v.getTag());
			switch (v.getId()) {
			case R.id.btnImport:
				// Marks the name before the background import starts, so a redraw of the row
				// through getView keeps the button disabled.
				mAdapter.imported.add(m.getMedicineName());
				v.setEnabled(false);
				new BrandImport().execute(m);
				break;
			case R.id.textView1:
			case R.id.textView2:
				AlertDialog alertDialog2;
				// Text-view rows ask for confirmation first. The Yes action imports on the UI
				// thread and disables both texts of that row through their shared RelativeLayout
				// parent.
				if (!mAdapter.imported.contains(m.getMedicineName())) {
					alertDialog2 = new AlertDialog.Builder(v.getContext())
							.setMessage("Import")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											importMedicine(m);
											((RelativeLayout) (v.getParent()))
													.findViewById(R.id.textView1)
													.setEnabled(false);
											((RelativeLayout) (v.getParent()))
													.findViewById(R.id.textView2)
													.setEnabled(false);
										}

									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// close dialog
										}
									}).create();
				} else {
					alertDialog2 = new AlertDialog.Builder(v.getContext())
							.setMessage("Already Imported")
							.setNegativeButton("Ok",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// close dialog
										}
									}).create();
				}
				alertDialog2.show();
				break;
			}
			// A medicine that carries a local id is recorded as imported after any click,
			// whichever branch ran.
			if(m.getId()!=null) {
				mAdapter.imported.add(m.getMedicineName());
			}
		}

		/**
		 * Always returns true. The company is matched only through the medicine's company name: a
		 * new CompanyBean holding just that name is looked up by remote id (0 when unset), then by
		 * name, and is inserted and synced when neither lookup finds it.
		 */
		final boolean importMedicine(MedicineBean m) {
			CompanyBean c = new CompanyBean();
			c.setName(m.getCompanyName());
			if (c.getId() == null || c.getId() <= 0) {
				CompanyBean b = getDbService().getCompanyByRemoteId(
						c.getRemoteId() != null ? c.getRemoteId() : 0);

				if (b == null) {
					b = getDbService().getCompanyByName(c.getName());
				}
				if (b != null) {
					c.setId(b.getId());
				} else {
					getDbService().insertUpdateCompany(c);
					getDbService().sync("Company", c.getId());
				}
			}

			MedicineBean bean = getDbService().getMedicineByName(
					m.getMedicineName());

			// If no local medicine has this name, or the one found has no company or a different
			// company, m is saved as given. Otherwise m takes the existing row's id, so the save
			// overwrites that row instead of adding a second one with the same name. In both cases
			// m gets the resolved company id, is marked active and is synced.
			if (bean == null || bean.getCompanyId() == null
					|| bean.getCompanyId() <= 0
					|| !bean.getCompanyId().equals(c.getId())) {
				m.setCompanyId(c.getId());
				m.setActive(true);
				getDbService().insertUpdateMedicine(m);
				getDbService().sync("Medicine", m.getId());
			} else {
				m.setCompanyId(c.getId());
				m.setId(bean.getId());
				m.setActive(true);
				getDbService().insertUpdateMedicine(m);
				getDbService().sync("Medicine", m.getId());
			}

			return true;
		}

		/**
		 * Runs importMedicine for one medicine off the UI thread; the per-row import button uses
		 * it.
		 */
		private class BrandImport extends AsyncTask<MedicineBean, Integer, Boolean> {

			@Override
			protected Boolean doInBackground(MedicineBean... params) {
				return importMedicine(params[0]);
			}

		}

		/**
		 * Shows search results, using the imported set and the local medicine list to decide each
		 * row's enabled state; the owning fragment receives every row click.
		 */
		static class BrandListAdapter extends ArrayAdapter<MedicineBean> {
			int resourceId;
			/**
			 * Names treated as already present locally. Matching is by exact name, so two
			 * catalogue entries with the same name share one state.
			 */
			Set<String> imported = new HashSet<String>();
			List<MedicineBean> medicines;
			private final BrandListFragment parent;

			public BrandListAdapter(BrandListFragment parent, int resource,
					List<MedicineBean> objects, List<MedicineBean> medicines) {
				super(parent.getActivity(), resource, objects);
				this.resourceId = resource;
				this.parent = parent;
				this.medicines = medicines;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				// Inflates only when no recycled row is given; a recycled row keeps its old
				// settings, which is why the tag, listener and enabled state are set again on each
				// call.
				if (convertView == null) {
					view = getRowView(parent.getContext(), parent, position);
				}
				TextView txtCol1 = (TextView) view.findViewById(R.id.textView1);
				TextView txtCol2 = (TextView) view.findViewById(R.id.textView2);
				Button btnImport = (Button) view.findViewById(R.id.btnImport);

				final MedicineBean model = getItem(position);

				// The row layout decides the mode. With a button, the button takes clicks; without
				// one, both text views do, each tagged with the position for onClick.
				if (btnImport != null) {
					btnImport.setTag(position);
					btnImport.setOnClickListener(this.parent);
					if (imported.contains(model.getMedicineName())) {
						btnImport.setEnabled(false);
					} else {
						btnImport.setEnabled(true);
						// A row without a local id shows Import, and one with an id shows Update.
						if (model.getId() == null) {
							btnImport.setText("Import");
						} else {
							btnImport.setText("Update");
						}
					}
				} else {
					txtCol1.setTag(position);
					txtCol1.setOnClickListener(this.parent);
					txtCol2.setTag(position);
					txtCol2.setOnClickListener(this.parent);
				}

				// For example, name "Abc" with type label "Tablet" gives "Abc - Tablet ", and with
				// no type it gives "Abc - ".
				txtCol1.setText(model.getMedicineName()
						+ " - "
						+ (model.getMedicineType() != null ? model
								.getMedicineType().getLbl() + " " : ""));


				txtCol2.setText("Pack:" + model.getPackSize() + " , Rate:"
						+ model.getAvgRate());
				// Stops at the first local medicine with the same name and disables both texts.
				// Until then each mismatch re-enables them, so after a full pass the texts are
				// enabled only if no name matched.
				for (MedicineBean m : medicines) {
					if (m.getMedicineName().equals(model.getMedicineName())) {
						txtCol1.setEnabled(false);
						txtCol2.setEnabled(false);
						break;
					} else {
						txtCol1.setEnabled(true);
						txtCol2.setEnabled(true);
						continue;
					}
				}
				return view;
			}

			public View getRowView(Context context, ViewGroup parent,
					int position) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View rowView = mInflater.inflate(resourceId, parent, false);
				return rowView;
			}
		}

		/**
		 * Posts the search string to the remote medicine search and maps each returned JSON object
		 * to a MedicineBean carrying its remote id, company and pricing fields.
		 */
		private static class BrandLoadTask extends
				AbstractTask<CompanyBean, List<MedicineBean>> {

			HttpUtils connection;
			String searchStr;

			protected BrandLoadTask(AbstractActivity context,
					AbstractTask.Result<List<MedicineBean>> resultHandler, String s) {
				super(context, resultHandler);
				this.connection = new HttpUtils(context.getMyApp());
				searchStr=s;
			}

			@Override
			protected List<MedicineBean> executeTask(DbInvoker dbService,
					CompanyBean... params) throws FunctionalException {
				JsonResponse remote = null;
				try {
					remote = connection.postSecure("ws/sync/get/medicines",
					new BasicNameValuePair("searchStr", searchStr));
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<MedicineBean> lst = new ArrayList<>();

				try {
					JSONArray remoteList = remote.getResponseListObject();

					for (int i = 0; i < remoteList.length(); i++) {
						JSONObject ob = remoteList.getJSONObject(i);
						String name = ob.getString("name");
						// A missing "id", "name", "companyNameId" or "companyName" makes the
						// getter throw JSONException, which aborts the whole list rather than
						// skipping the entry.
						int id = ob.getInt("id");
						MedicineBean b = new MedicineBean();
						b.setRemoteId(id);
						b.setMedicineName(name);
						b.setCompanyId(ob.getInt("companyNameId"));
						b.setCompanyName(ob.getString("companyName"));
						// Null JSON fields become defaults: packSize and netRate become 0. A null
						// medicineTypeName is looked up as an empty label, while the stored type
						// name stays null.
						b.setPackSize(ob.isNull("packSize") ? 0: ob.getInt("packSize"));
						b.setAvgRate(ob.isNull("netRate")? 0 : ob.getDouble("netRate"));
						b.setMedicineTypeName(ob.isNull("medicineTypeName") ? null : ob.getString("medicineTypeName"));
						b.setMedicineType(MedicineType.getByLbl(ob.isNull("medicineTypeName")? "": ob.getString("medicineTypeName")));
						lst.add(b);
					}

				} catch (Exception ex) {
					throw new FunctionalException("MedicineImport", ex);
				}
				return lst;
			}

		}
	}

	/**
	 * Lists remote companies; picking one hands its ids and name to the detail pane through
	 * openDetail.
	 */
	public static class CompanyListFragment extends
			BasicTitleFragment<CompanyBean> {
		JSONArray lst;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			EditText txtFilter = (EditText) this.getActivity().findViewById(
					R.id.txtFilter);
			if (txtFilter != null) {
				txtFilter.setVisibility(View.VISIBLE);
			}

			RequestParam req = new RequestParam("/get/companies");
			HttpTask.Result<JSONArray> res = new HttpTask.Result<JSONArray>() {

				@Override
				public void onException(Throwable t) {
				}

				@Override
				public void onComplete(JSONArray t) {
					System.out.println(t);
					lst = t;
					try {
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("fpt", "Error", e);
					}
				}

			};
		}

		/**
		 * Converts the JSON array held in lst into CompanyBeans with remote id and name, then
		 * appends them to the adapter without clearing it first.
		 */
		final void onLoad() throws JSONException {
			System.out.println(lst);
			List<CompanyBean> lstBroadCast = new ArrayList<>();
			for (int i = 0; i < lst.length(); i++) {
				if (lst.getJSONObject(i) != null) {
					JSONObject ob = lst.getJSONObject(i);
					CompanyBean c = new CompanyBean();
					c.setRemoteId(ob.getInt("id"));
					c.setName(ob.getString("name"));
					lstBroadCast.add(c);
				}
			}
			mAdapter.addAll(lstBroadCast);
		}
		@Override
		public void load() {
			// On an offline device an empty-list message is shown and no request is sent.
			if (!HttpUtils.isOnline(getActivity())) {
				setEmptyMessage("Internet Connection not available");
			} else
				new CompanyLoadTask(getAppActivity(), this).execute();

		}

		@Override
		protected ArrayAdapter<CompanyBean> createAdapter() {
			return new ArrayAdapter<CompanyBean>(getActivity(),
					android.R.layout.simple_list_item_activated_1,
					new ArrayList<CompanyBean>());
		}

		@Override
		protected void loadDetail(CompanyBean c) {
			final Bundle args = new Bundle();

			// Missing local or remote ids are sent as -1, which BrandListFragment copies into its
			// CompanyBean unchanged.
			args.putInt("cId", c.getId() != null ? c.getId() : -1);
			args.putInt("remoteId", c.getRemoteId() != null ? c.getRemoteId()
					: -1);
			args.putString("cName", c.getName());
			getTwoPanActivity().openDetail(args);
		}

		@Override
		public void onException(Throwable t) {
			getAppActivity().getMyApp().log("Problem getting data", t);
			Toast.makeText(getActivity(), "Problem getting data",
					Toast.LENGTH_LONG).show();
		}

		private static class CompanyLoadTask extends
				AbstractTask<Void, List<CompanyBean>> {

			private final HttpUtils connection;

			public CompanyLoadTask(AbstractActivity context,
					AbstractTask.Result<List<CompanyBean>> resultHandler) {
				super(context, resultHandler);
				this.connection = new HttpUtils(context.getMyApp());

			}

			@Override
			protected List<CompanyBean> executeTask(DbInvoker service,
					Void... params) throws FunctionalException {

				// Starts as an empty array, so a failed request, which is only printed, yields an
				// empty company list instead of an exception.
				JSONArray remoteList = new JSONArray();
				try {
					remoteList = connection.postSecure(
							"ws/sync/get/companies", new JSONObject());
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<CompanyBean> lst = new ArrayList<>();

				try {
					// Any entry lacking "name" or "id" aborts the whole load with a
					// FunctionalException.
					for (int i = 0; i < remoteList.length(); i++) {
						JSONObject ob = remoteList.getJSONObject(i);
						String name = ob.getString("name");
						int id = ob.getInt("id");
						CompanyBean b = new CompanyBean();
						b.setRemoteId(id);
						b.setName(name);
						lst.add(b);
					}

				} catch (Exception ex) {
					throw new FunctionalException("MedicineImport", ex);
				}
				return lst;
			}

		}
	}

}
