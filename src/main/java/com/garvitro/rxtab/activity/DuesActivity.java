/*
 * Shows outstanding dues per account in a two-pane screen. The list fragment loads every account's
 * dues in the background, sorts them by amount owed and, on selection, passes the account id under
 * "accId" in a Bundle to the detail fragment. The detail fragment queries that account's
 * individual due rows and opens an edit dialog for a tapped row. After an edit it reloads either
 * the list pane, when both panes show, or its own rows. The list also clears all dues of an
 * account from a context menu and prints a dues report from the options menu.
 */
package com.garvitro.rxtab.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.android.exception.FunctionalException;
import com.garvitro.android.fragment.AbstractTask;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.adapter.SearchAdapter;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.DuesDialog;
import com.garvitro.rxtab.dialog.OnDataChange;
import com.garvitro.rxtab.export.ReportAsyncTask;
import com.garvitro.rxtab.export.ReportParam;
import com.garvitro.rxtab.fragement.AbstractFragment;
import com.garvitro.rxtab.fragement.BasicDetailFragment;
import com.garvitro.rxtab.fragement.BasicListFragment;
import com.garvitro.rxtab.fragement.BasicTitleFragment;
import com.garvitro.rxtab.fragement.MsgType;
import com.garvitro.rxtab.model.DuesBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Supplies the two fragment classes that the base two-pane activity creates; the bundle is
 * ignored, so the same pair is used on every launch.
 */
public class DuesActivity extends TwoPanActivity {

	@Override
	public void doCreate(Bundle savedInstanceState) {
		super.doCreate(savedInstanceState);

	}

	@Override
	protected Class<? extends AbstractFragment> getDetailFragmentClass(
			Bundle bundle) {
		return DuesDetailFrg.class;
	}

	@Override
	protected Class<? extends BasicListFragment> getTitleFragmentClass(
			Bundle bundle) {
		return DuesListFrg.class;
	}

	/**
	 * Detail pane for one account, which receives its rows asynchronously through the Result
	 * callback.
	 */
	public static class DuesDetailFrg extends BasicDetailFragment implements
			AbstractTask.Result<Cursor> {
		DuesDetailAdapter mAdapter;
		/**
		 * Account id read from the "accId" argument, or -1 when absent; it is kept so the edit
		 * dialog's refresh can rerun the query in single-pane mode.
		 */
		Integer id;

		static class DetailAsynTask extends AbstractTask<Integer, Cursor> {

			protected DetailAsynTask(AbstractActivity context,
					AbstractTask.Result<Cursor> resultHandler) {
				super(context, resultHandler);
			}

			@Override
			protected Cursor executeTask(DbInvoker service, Integer... params)
					throws FunctionalException {
				// params[0] is the account id, so execute must be given at least one Integer; the
				// injected service is cast to PasDbService.
				return ((PasDbService) service).getDuesDetail(params[0]);
			}
		}

		static class DuesDetailAdapter extends SearchAdapter {

			public DuesDetailAdapter(AbstractActivity context, int layout,
					Cursor rs, String[] from, int[] to,
					com.garvitro.android.fragment.SearchAdapter.SqlParam sqlParam) {
				super(context, layout, rs, from, to, sqlParam);
			}

			/**
			 * Cursor columns are used by position: 2 date, 3 reference, 5 fees, 6 due, 7 note,
			 * with null amounts shown as 0. The note is appended after a comma only when
			 * non-empty, e.g. a date and note "cash" give "<date>, cash".
			 */
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				String line2 = CommonUtils.formatDateForDisplay(context,
						DbMapper.getDate(cursor, 2));
				String note = cursor.getString(7);
				if (!TextUtils.isEmpty(note)) {
					line2 += ", " + note;
				}
				((TextView) view.findViewById(R.id.txtDue))
						.setText("DUE: "
								+ CommonUtils.formatAmount(DbMapper.getDouble(
										cursor, 6, 0d)));
				((TextView) view.findViewById(R.id.txtFees))
						.setText("FEES: "
								+ CommonUtils.formatAmount(DbMapper.getDouble(
										cursor, 5, 0d)));
				((TextView) view.findViewById(R.id.txtRef)).setText(DbMapper
						.getString(cursor, 3));

				((TextView) view.findViewById(R.id.txtOther)).setText(line2);
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// 1. Initialize our variables
			mAdapter = new DuesDetailAdapter((AbstractActivity) getActivity(),
					R.layout.dues_detail_list_view, null, new String[] { "_id" },
					new int[] { android.R.id.text1 }, null);

			// 2. setup some properties
			this.getListView().setAdapter(mAdapter);
			
			// Both panes install their own toolbar as the activity's action bar, so the title
			// shown belongs to whichever pane ran this step last.
			Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
			getAapiActivity().setSupportActionBar(toolbar);
			getAapiActivity().getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>Dues Details</font>"));

			// 3. start the loader for our account
			this.onMsg(null, this.getArguments());

		}

		@Override
		public void onMsg(MsgType msg, Bundle bundle) {
			// The bundle must be non-null; the msg type is not consulted, so every message reruns
			// the detail query for the id it carries.
			this.id = bundle.getInt("accId", -1);
			new DetailAsynTask(this.getAppActivity(), DuesDetailFrg.this)
					.execute(id);
		}

		@Override
		public void onComplete(Cursor rs) {
			// Replaces the adapter's cursor with the query result so the list redraws with this
			// account's rows.
			mAdapter.changeCursor(rs);
		}

		@Override
		public void onException(Throwable t) {
			// A failed detail query is rethrown wrapped in an unchecked exception rather than
			// shown to the user.
			throw new RuntimeException(t);
		}

		@Override
		public void onItemClicked(ListView l, View v, int position, long id) {
			Cursor rs = (Cursor) l.getItemAtPosition(position);

			// The due is read as an int from column 6 and handed to the dialog along with the row
			// id and note.
			int due = DbMapper.getInt(rs, 6, 0);
			int objectId = rs.getInt(0);
			String note = DbMapper.getString(rs, 7);
			DuesDialog dlg = DuesDialog.newInstance(objectId, due, note,
					new OnDataChange() {

						@Override
						public void refresh() {
							// In dual-pane mode the list's totals for this account are visible
							// too, so the list fragment in R.id.titles is refreshed; otherwise
							// only this pane is on screen and its query is rerun with the stored
							// id.
							if (DuesDetailFrg.this.getTwoPanActivity().dualPan()) {
								DuesListFrg lstFrg = (DuesListFrg) DuesDetailFrg.this
										.getActivity()
										.getSupportFragmentManager()
										.findFragmentById(
												R.id.titles);
								if (lstFrg != null) {
									lstFrg.refresh();
								}
							} else {
								new DetailAsynTask(getAppActivity(),
										DuesDetailFrg.this).execute(DuesDetailFrg.this.id);
							}
						}
					});
			((AbstractActivity) getActivity()).showDialog(dlg, "dialog");
		}

		@Override
		public void clear() {
			if (mAdapter != null) {
				mAdapter.changeCursor(null);
			}
		}

	}

	/**
	 * List pane of accounts with dues; it is also an OnDataChange target, so refresh() simply
	 * reloads it.
	 */
	public static class DuesListFrg extends
			BasicTitleFragment<DuesBean> implements
			OnDataChange {

		
		static class AccListAdapter extends ArrayAdapter<DuesBean> {

			int resourceId;

			public AccListAdapter(Context context, int resource,
					List<DuesBean> objects) {
				super(context, resource, objects);
				this.resourceId = resource;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TwoLineListItem view;
				// Rows are recycled, and a new view is inflated only when no convertView is
				// offered. The cast needs a TwoLineListItem root, which holds for the two-line
				// platform layouts chosen in createAdapter.
				if (convertView == null) {
					view = (TwoLineListItem) getRowView(parent.getContext(),
							parent, position);
				} else {
					view = (TwoLineListItem) convertView;
				}
				DuesBean bean = getItem(position);
				view.getText1().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				view.getText1().setText(bean.getAccount());
				view.getText2().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				view.getText2().setText("Due: " + CommonUtils.formatAmount(bean.getDue()));
				return view;
			}

			public View getRowView(Context context, ViewGroup parent,
					int position) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				return mInflater.inflate(this.resourceId, parent, false);
			}

		}

		class DuesLoadTask extends AbstractTask<Void, List<DuesBean>> {

			protected DuesLoadTask(AbstractActivity context,
					AbstractTask.Result<List<DuesBean>> resultHandler) {
				super(context, resultHandler);
			}

			@Override
			protected List<DuesBean> executeTask(DbInvoker service,
					Void... params) {
				// null asks for dues of every account, whereas refreshSelected passes a single
				// account's id.
				List<DuesBean> data = getDbService().getDues(null);

				// Sorts by due, largest first: if lhs owes 50 and rhs 200, compare returns 1, so
				// the 200 account comes first. Equal dues keep their order because
				// Collections.sort is stable.
				Comparator<DuesBean> c = new Comparator<DuesBean>() {

					@Override
					public int compare(DuesBean lhs, DuesBean rhs) {
						if (lhs.getDue() < rhs.getDue()) {
							return 1;
						} else if (lhs.getDue() > rhs.getDue()) {
							return -1;
						} else {
							return 0;
						}
					}
				};
				Collections.sort(data, c);
				return data;
			}
		}

		/**
		 * Marks every due row of one account as received, extends each row's note with the paid
		 * amount and date, and sums the amounts cleared.
		 */
		class UpdateDueAsynTask extends AsyncTask<Integer, Integer, Integer> {

			ProgressDialog dlg;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is modal and cannot be cancelled, so input is blocked until
				// onPostExecute dismisses it.
				dlg = new ProgressDialog(getActivity());
				dlg.setMessage("Updating Account...");
				dlg.setCancelable(false);
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}

			@Override
			protected Integer doInBackground(Integer... params) {

				Cursor rs = getDbService().getDuesDetail(params[0]);
				Integer cleared = 0;
				// One timestamp is taken before the loop, so every row cleared in this run gets
				// the same paid-on date.
				Calendar c = Calendar.getInstance();
				while (rs.moveToNext()) {
					int due = DbMapper.getInt(rs, 6, 0);
					int objectId = rs.getInt(0);
					String note = CommonUtils.emptyIfNull(DbMapper.getString(rs, 7));
					if (!TextUtils.isEmpty(note)) {
						note += ",";
					}
					// For note "cash" and due 150 the stored note becomes "cash,150 Paid On:"
					// followed by today's display date. An empty note yields just "150 Paid
					// On:...".
					note += due
							+ " Paid On:"
							+ CommonUtils.formatDateForDisplay(getActivity(),
									c.getTime());
					cleared += due;
					// Each row is written with 0 and the extended note. The total in cleared is
					// returned, but onPostExecute only reloads the list.
					getDbService().updateDueReceived(objectId, 0, note);
				}
				return cleared;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				dlg.dismiss();
				// Dismisses the dialog, then reloads the list so it reflects the rewritten rows.
				load();
			}

		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
			
			Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
			getAapiActivity().setSupportActionBar(toolbar);
			getAapiActivity().getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>Dues</font>"));
			getAapiActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		}

		@Override
		protected ArrayAdapter<DuesBean> createAdapter() {
			// Dual-pane uses the activated layout so the chosen account stays highlighted beside
			// its details; single-pane uses the plain two-line layout.
			return new AccListAdapter(
					this.getActivity(),
					getTwoPanActivity().dualPan ? android.R.layout.simple_list_item_activated_2
							: android.R.layout.simple_list_item_2,
					new ArrayList<DuesBean>());
		}

		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.menu_dues, menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_print:

				 {
					// With no selected account, null is passed as the account id; both date bounds
					// are set to the current time.
					DuesBean bean = getSelectedItem();
					Calendar c = Calendar.getInstance();
					ReportParam param = new ReportParam(c.getTime(), c.getTime(),
							bean != null? bean.getId(): null);
					new ReportAsyncTask((AbstractActivity) getActivity(),
							ReportAsyncTask.DUES_REPORT).execute(param);
				}
				break;

			}
			// Every item is reported as handled, including ids other than action_print.
			return true;

		}

		@Override
		public void doCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.add(1, 1, 1, "Clear All Dues");
		}

		@Override
		public boolean performContextItemSelection(MenuItem item) {
			AdapterView.AdapterContextMenuInfo context = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The row comes from the long-pressed position and is captured final, so the confirm
			// callback acts on that same account.
			final DuesBean bean = (DuesBean) getItemAtPosition(context.position);
			if (item.getItemId() == 1) {
				AbstractDialog.showConfirm(this.getActivity(),
						"Clear All Dues",
						"Clear All dues for " + bean.getAccount(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								// Only the positive button acts. The clear runs on the UI thread
								// and is followed by a full reload.
								case DialogInterface.BUTTON_POSITIVE:
									getDbService().clearAllDues(bean.getId());
									load();
									break;

								}
							}
						});
				return true;
			}
			return false;
		}

		@Override
		public void refresh() {
			load();
		}

		@Override
		public void load() {
			new DuesLoadTask(getAppActivity(), this).execute();
		}

		@Override
		protected void loadDetail(DuesBean t) {
			Bundle args = new Bundle();
			args.putInt("accId", t.getId());
			getTwoPanActivity().openDetail(args);

		}

		/**
		 * Updates the selected bean in place from a single-account query. An empty result removes
		 * it; otherwise fees and due are copied from the first row. The adapter is then notified
		 * so the row redraws.
		 */
		public void refreshSelected() {
			DuesBean bean = getSelectedItem();
			if (bean != null) {
				List<DuesBean> lst = getDbService().getDues(bean.getId());
				if (lst.isEmpty()) {
					mAdapter.remove(bean);
				} else {
					DuesBean newBean = lst.iterator().next();
					bean.setFees(newBean.getFees());
					bean.setDue(newBean.getDue());
				}
				mAdapter.notifyDataSetChanged();
			}

		}

	}

}
