/*
 * Shows accounts in one pane and the picked account's transactions in the other, on a two-pane
 * screen. AccountListFrg loads account balances in the background, sorts them by balance, and
 * opens the detail for a picked account. It does this by packing the account id and the current
 * date range into a Bundle under the keys accId, df and dt. AccountDetailFrg reads those same keys
 * in onMsg and loads that account's transactions through TrxLoadTask, filling its adapter when the
 * task completes. The list fragment's menus pick a date range, print a report, add or edit an
 * account, enter a transaction and delete an account, and the list is reloaded after each change.
 */
package com.garvitro.rxtab.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.exception.FunctionalException;
import com.garvitro.android.fragment.AbstractTask;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.AccountDialog;
import com.garvitro.rxtab.dialog.OnDataChange;
import com.garvitro.rxtab.dialog.TrxDialog;
import com.garvitro.rxtab.export.ReportAsyncTask;
import com.garvitro.rxtab.export.ReportParam;
import com.garvitro.rxtab.fragement.BasicDetailFragment;
import com.garvitro.rxtab.fragement.BasicListFragment;
import com.garvitro.rxtab.fragement.BasicTitleFragment;
import com.garvitro.rxtab.fragement.MsgType;
import com.garvitro.rxtab.model.AccBalBean;
import com.garvitro.rxtab.model.AccountBean;
import com.garvitro.rxtab.model.TrxBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import widget.input.DateRangeSelector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Supplies the two fragment classes that the two-pane base activity places; neither method looks
 * at the arguments it is given.
 */
public class AccountActivity extends TwoPanActivity {

	@Override
	public void doCreate(Bundle savedInstanceState) {
		super.doCreate(savedInstanceState);
	}

	@Override
	protected Class<? extends BasicListFragment> getDetailFragmentClass(
			Bundle arguments) {
		return AccountDetailFrg.class;
	}

	@Override
	protected Class<? extends BasicListFragment> getTitleFragmentClass(Bundle arguments) {
		return AccountListFrg.class;
	}

	/**
	 * Detail pane: lists the transactions of one account and receives them as the result of
	 * TrxLoadTask through onComplete and onException.
	 */
	public static class AccountDetailFrg extends BasicDetailFragment implements AbstractTask.Result<List<TrxBean>> {

		TrxAdapter mAdapter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The adapter starts empty and is filled only when a load completes, so it must exist
			// before onMsg runs, since onComplete adds to it.
			mAdapter = new TrxAdapter(getActivity(),
					R.layout.account_detail_list_view, new ArrayList<TrxBean>());
			getListView().setAdapter(mAdapter);
			setHasOptionsMenu(true);
			registerForContextMenu(getListView());
			// Runs the first load from the fragment's own arguments, which loadDetail built; onMsg
			// does not use the message type.
			onMsg(null, getArguments());

		}

		@Override
		public void onMsg(MsgType type, Bundle args) {

			// Loads only when an account id is present. The task expects its parameters in this
			// order: account id, then from date, then to date, with the dates parsed back from the
			// strings written by loadDetail.
			if (args.containsKey("accId")) {

				new TrxLoadTask(getAppActivity(), this).execute(args
						.getInt("accId"), CommonUtils.toDate(args
						.getString("df")), CommonUtils.toDate(args
						.getString("dt")));

			}

		}

		@Override
		public void onComplete(List<TrxBean> t) {
			// Appends without clearing; removing earlier rows is left to clear().
			mAdapter.addAll(t);
		}

		@Override
		public void onException(Throwable t) {
			// A load failure is rethrown wrapped in a RuntimeException rather than shown in a
			// dialog.
			throw new RuntimeException(t);
		}

		@Override
		public void clear() {
			// The null check covers clear() being called before onActivityCreated has created the
			// adapter.
			if (mAdapter != null)
				mAdapter.clear();

		}

		/**
		 * Binds each transaction to a row showing its amount, date, note and balance.
		 */
		static class TrxAdapter extends ArrayAdapter<TrxBean> {

			int resourceId;

			public TrxAdapter(Context context, int resource, List<TrxBean> objects) {
				super(context, resource, objects);
				resourceId = resource;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Reuses a recycled row when the list offers one, so the row layout is inflated
				// only for new rows.
				View view = convertView == null ? getRowView(parent.getContext(),
						parent, position) : convertView;

				// Amount and balance are converted to double before formatting, and a null note is
				// shown as empty text.
				TrxBean trx = getItem(position);
				((TextView) view.findViewById(R.id.txtTrxAmount)).setText("Amount: "
						+ CommonUtils.formatAmount(trx.getAmnt().doubleValue()));

				((TextView) view.findViewById(R.id.txtTrxDate))
						.setText(CommonUtils.formatDateForDisplay(
								parent.getContext(), trx.getTrxDate()));

				((TextView) view.findViewById(R.id.txtOther)).setText(CommonUtils
						.emptyIfNull(trx.getNote()));

				((TextView) view.findViewById(R.id.txtBalance)).setText("Balance: "
						+ CommonUtils.formatAmount(trx.getBalance().doubleValue()));

				return view;
			}

			public View getRowView(Context context, ViewGroup parent, int position) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Passing false for attachToRoot lets the ListView attach the row itself while
				// still applying the parent's layout parameters.
				return mInflater.inflate(resourceId, parent, false);
			}
		}

		/**
		 * Runs the transaction query off the UI thread through the task base class, which hands it
		 * the database service.
		 */
		private static class TrxLoadTask extends
				AbstractTask<Object, List<TrxBean>> {

			protected TrxLoadTask(AbstractActivity context,
					Result<List<TrxBean>> resultHandler) {
				super(context, resultHandler);
			}

			@Override
			protected List<TrxBean> executeTask(DbInvoker service,
					Object... params) {

				// The casts rely on the parameter order set in onMsg; passing the values in any
				// other order would fail with a ClassCastException.
				List<TrxBean> data = ((PasDbService) service).getTrx(
						(Integer) (params[0]), (Date) (params[1]),
						(Date) (params[2]));

				return data;
			}
		}

	}

	/**
	 * List pane: shows accounts with their balances, keeps the chosen date range and opens the
	 * account and transaction dialogs.
	 */
	public static class AccountListFrg extends BasicTitleFragment<AccBalBean>
			implements OnDataChange {

		/**
		 * Chosen date range, with index 0 the start and index 1 the end. Both stay null until a
		 * range is set, and the same values feed the report, the action bar title and the detail
		 * arguments.
		 */
		private final Date[] range = new Date[2];

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {

			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.menu_account, menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			boolean executed = false;
			// Date range items are tested before the switch because DateHelper recognises their
			// ids, not fixed cases here.
			if (DateHelper.isDateMenuSelected(item.getItemId())) {
				onDateRangeSelect(item.getItemId());
				executed = true;
			} else {
				switch (item.getItemId()) {

				case R.id.menu_print_report:

					// Reads the selection from the fragment in the titles container; with nothing
					// selected, the report gets a null account id.
					BasicTitleFragment<AccBalBean> frg = (BasicTitleFragment<AccBalBean>) getFragmentManager()
							.findFragmentById(R.id.titles);

					ReportParam param = new ReportParam(range[0], range[1],
							frg.getSelectedItem() != null ? frg
									.getSelectedItem().getId() : null);

					new ReportAsyncTask((AbstractActivity) getActivity(),
							ReportAsyncTask.ACCOUNT_REPORT).execute(param);

					executed = true;
					break;

				case R.id.action_new:

					// A new account is marked as not external, and the dialog's refresh callback
					// reloads this list when it reports a change.
					AccountBean account = new AccountBean();
					account.setExternal(false);
					AccountDialog dlg = AccountDialog.newInstance(account,
							true, new OnDataChange() {
								@Override
								public void refresh() {
									AccountListFrg.this.refresh();
								}
							});

					((AbstractActivity) getActivity()).showDialog(dlg,
							"AccountDialog");
					executed = true;
					break;

				case R.id.action_trx:
					AccBalBean acc = getSelectedItem();
					// Entering a transaction needs a selected account; without one an error is
					// shown, and the item still counts as handled.
					if (acc == null) {
						AbstractDialog.showError(getActivity(), "Error",
								"Please Select a Account");
						executed = true;
						break;
					} else {
						createTrx(acc);
						executed = true;
						break;
					}
				default:
					// Any other item goes to the base fragment, and its answer is returned.
					executed = super.onOptionsItemSelected(item);
					break;
				}

			}

			return executed;
		}

		/**
		 * Hands the range array itself to DateHelper together with a listener; when a range is
		 * set, updateTitle stores it and retitles the action bar.
		 */
		private boolean onDateRangeSelect(int itemId) {
			boolean executed = false;
			if (DateHelper.isDateMenuSelected(itemId)) {

				DateHelper.selectDateRange((AbstractActivity) getActivity(),
						itemId, range, new DateRangeSelector.OnDateRangeSetListener() {

							@Override
							public void onRangeSet(Date from, Date to) {
								updateTitle(from, to);
							}

						});
				executed = true;
			}
			return executed;
		}

		private void updateTitle(Date from, Date to) {
			range[0] = from;
			range[1] = to;

			// If either end is missing, the title falls back to a generic text; otherwise both
			// ends are formatted into a "Transactions Between … To …" title.
			if (from == null || to == null)
				getAppActivity().getSupportActionBar().setTitle(
						"View Transactions");
			else
				getAppActivity()
						.getSupportActionBar()
						.setTitle(
								"Transactions Between "
										+ CommonUtils.formatDateForDisplay(
												getActivity(), range[0])
										+ " To "
										+ CommonUtils.formatDateForDisplay(
												getActivity(), range[1]));
		}


		@Override
		public void doCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// The item ids 1, 2 and 3 are the values that performContextItemSelection switches on.
			menu.add(1, 1, 1, "Enter Transaction");
			menu.add(1, 2, 2, "Change Account Detail");
			menu.add(1, 3, 3, "Delete Account");
		}

		@Override
		public boolean performContextItemSelection(MenuItem item) {

			AdapterView.AdapterContextMenuInfo menuContext = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The row is found from the adapter position of the long-pressed item.
			final AccBalBean b = (AccBalBean) getItemAtPosition(menuContext.position);
			switch (item.getItemId()) {
			case 1:
				createTrx(b);
				break;

			case 2:
				// The dialog edits a full AccountBean, so the account is read again from the
				// database by the row's id instead of reusing the balance row.
				AccountDialog dlg = AccountDialog.newInstance(getDbService().findAccountById(b.getId()),
						true, new OnDataChange() {

							@Override
							public void refresh() {
								AccountListFrg.this.refresh();
							}
						});
				dlg.show(getFragmentManager(), "dialog");
				break;

			case 3:

				// Deletion happens only after confirmation. The positive button deletes the
				// account and reloads the list; the negative button does nothing.
				AbstractDialog
						.showConfirm(
								getActivity(),
								"Delete Confirmation : " + b.getAccount(),
								"Do you want to delete account ? \n All related transactions will also be deleted.",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											getDbService().deleteAccount(
													b.getId());
											refresh();
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											break;
										}

									}
								});

			}

			// Returns false in every case, including the handled ones.
			return false;
		}

		public void createTrx(AccBalBean account) {
			// Builds a new transaction dated now and tied to the account's id and name, then opens
			// it in the transaction dialog.
			TrxBean trx = new TrxBean();
			trx.setTrxDate(Calendar.getInstance().getTime());
			trx.setAccountId(account.getId());
			trx.setAccName(account.getAccount());
			TrxDialog dlg = TrxDialog.newInstance(trx, new OnDataChange() {

				@Override
				public void refresh() {
					// When the dialog reports a change, the whole account list is reloaded, since
					// refreshSelected only calls load.
					refreshSelected();
				}
			});

			((AbstractActivity) getActivity())
					.showDialog(dlg, "dialog");
		}

		@Override
		protected ArrayAdapter<AccBalBean> createAdapter() {
			// Rows use the platform two-line layout, which AccListAdapter casts to
			// TwoLineListItem.
			return new AccListAdapter(getActivity(),
					android.R.layout.simple_list_item_activated_2,
					new ArrayList<AccBalBean>());
		}

		@Override
		public void refresh() {
			// refresh, refreshSelected and load all lead to the same full reload.
			load();
		}

		@Override
		public void load() {
			// This fragment is passed as the task's result handler, so the loaded list comes back
			// to it.
			new AccountLoadTask(getAppActivity(), this).execute();
		}

		public void refreshSelected() {
			load();
		}

		static class AccListAdapter extends ArrayAdapter<AccBalBean> {

			int resourceId;

			public AccListAdapter(Context context, int resource,
					List<AccBalBean> objects) {
				super(context, resource, objects);
				resourceId = resource;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// The cast requires the row layout's root to be a TwoLineListItem; a recycled row
				// is reused when the list provides one.
				TwoLineListItem view = convertView == null ? (TwoLineListItem) getRowView(
						parent.getContext(), parent, position)
						: (TwoLineListItem) convertView;

				AccBalBean bean = getItem(position);
				view.getText1().setText(bean.getAccount());
				// The second line shows the formatted balance.
				view.getText2().setText(
						"Balance : "
								+ CommonUtils.formatAmount(bean.getBalance()));
				return view;

			}

			public View getRowView(Context context, ViewGroup parent, int position) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				return mInflater.inflate(resourceId, parent, false);
			}
		}

		/**
		 * Loads every account with its balance and sorts the list before returning it.
		 */
		static class AccountLoadTask extends
				AbstractTask<Void, List<AccBalBean>> {

			protected AccountLoadTask(AbstractActivity context,
					Result<List<AccBalBean>> resultHandler) {
				super(context, resultHandler);
			}

			@Override
			protected List<AccBalBean> executeTask(DbInvoker service,
					Void... params) throws FunctionalException {

				List<AccBalBean> data = ((PasDbService) service).getAccBal();

				Comparator<AccBalBean> c = new Comparator<AccBalBean>() {
					@Override
					public int compare(AccBalBean lhs, AccBalBean rhs) {
						// Orders by balance, lowest first: lhs greater than rhs gives 1 and
						// smaller gives -1, so balances 50, -20 and 10 come out as -20, 10, 50.
						return rhs.getBalance() < lhs.getBalance() ? 1 : rhs
								.getBalance() > lhs.getBalance() ? -1 : 0;

					}
				};

				// Sorts the list returned by the service in place.
				Collections.sort(data, c);

				return data;
			}
		}

		@Override
		protected void loadDetail(AccBalBean t) {
			// Packs the selection under the keys the detail fragment's onMsg reads; the date
			// strings come from the current range, which may still be unset.
			Bundle args = new Bundle();
			args.putInt("accId", t.getId());
			args.putString("df", CommonUtils.format(range[0]));
			args.putString("dt", CommonUtils.format(range[1]));
			getTwoPanActivity().openDetail(args);
		}

	}
}
