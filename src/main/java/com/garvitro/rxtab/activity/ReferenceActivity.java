/*
 * Shows, for a date range, each contact's referral counts in a list pane and that contact's
 * referrals in a tabbed detail pane. ReferenceListFrg loads RefSummaryBean rows through
 * RefSearchTask, and on selection packs the contact id, counts and formatted range into a Bundle
 * for openDetail. ReferenceDetailFrg reads that Bundle in onMsg, clears its three adapters and
 * loads only the tab being shown. The field currentTab keeps repeated tab events from re-running a
 * query. Choosing positive or negative on a referral writes to the database, then reloads the list
 * fragment and re-queries a detail adapter.
 */
package com.garvitro.rxtab.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.TabHost;
import android.widget.TwoLineListItem;

import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.android.fragment.AbstractTask;
import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.ContactDialog;
import com.garvitro.rxtab.dialog.OnDataChange;
import com.garvitro.rxtab.export.ReportAsyncTask;
import com.garvitro.rxtab.export.ReportParam;
import com.garvitro.rxtab.fragement.BasicDetailFragment;
import com.garvitro.rxtab.fragement.BasicListFragment;
import com.garvitro.rxtab.fragement.BasicTitleFragment;
import com.garvitro.rxtab.fragement.MsgType;
import com.garvitro.rxtab.model.RefSummaryBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widget.input.DateRangeSelector;

public class ReferenceActivity extends TwoPanActivity {

	public ReferenceActivity() {
	}

	@Override
	public void doCreate(Bundle savedInstanceState) {
		super.doCreate(savedInstanceState);
	}

	/**
	 * The args Bundle is ignored; both panes always use the fixed fragment classes below.
	 */
	@Override
	protected Class<? extends BasicListFragment> getTitleFragmentClass(
			Bundle args) {
		return ReferenceListFrg.class;
	}

	@Override
	protected Class<? extends BasicListFragment> getDetailFragmentClass(
			Bundle args) {
		return ReferenceDetailFrg.class;
	}

	public static class ReferenceDetailFrg extends BasicDetailFragment
			implements TabHost.OnTabChangeListener {

		/**
		 * Each tag serves as both the tab label and the key that reload matches on.
		 */
		private static final String TAB_REF_TO = "Ref To";
		private static final String TAB_REF_BY = "Ref By";
		private static final String TAB_INV = "By Investigation";
		/**
		 * Set by onContactSelect together with from and to, and bound into every tab query in
		 * reload.
		 */
		Integer contactId;

		TabHost mTabHost;
		RefAdapter refByAdapter;
		RefAdapter refToAdapter;
		private ArrayAdapter<InvDetail> invAdapter;
		private Date from, to;
		/**
		 * Tag of the tab whose data was last loaded; onMsg resets it to null so the next reload
		 * runs even for the same tab.
		 */
		private String currentTab;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The adapters start with no cursor and no query; reload supplies the SQL later, and
			// bindView fills both text lines itself.
			refByAdapter = new RefAdapter(false,
					android.R.layout.simple_list_item_2, null,
					new String[] { "_id" }, new int[] { android.R.id.text1 },
					null);

			refToAdapter = new RefAdapter(true,
					android.R.layout.simple_list_item_2, null,
					new String[] { "_id" }, new int[] { android.R.id.text1 },
					null);
			invAdapter = new ArrayAdapter<InvDetail>(getActivity(),
					android.R.layout.simple_list_item_1, new ArrayList<InvDetail>());
			// The fragment's own list shows ref-to rows, while the other two lists are found by id
			// in the inflated layout.
			getListView().setAdapter(refToAdapter);

			ListView lstContent = (ListView) getView().findViewById(
					R.id.lstInvestigation);
			lstContent.setAdapter(invAdapter);

			ListView lstRefBy = (ListView) getView().findViewById(R.id.lstRefBy);
			lstRefBy.setAdapter(refByAdapter);

			// The first display reads the same argument keys that later onMsg calls carry.
			onMsg(null, getArguments());
		}

		@Override
		protected void onItemClicked(ListView l, View v, int position, long id) {
			// Column 0 holds the referral id and column 3 its positive flag, the same column
			// bindView reads for the star.
			Cursor rs = (Cursor) l.getItemAtPosition(position);
			openPostiveMenu(rs.getInt(0), DbMapper.getBoolean(rs, 3));
		}

		private void openPostiveMenu(final int objectId, final boolean currentStatus) {
			final String[] menu_option = { "Mark As Positive",
					"Mark As Negative" };
			AlertDialog dlg = new AlertDialog.Builder(getActivity())
					.setItems(menu_option, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							boolean positive = false;
							switch (which) {
							case 0:
								positive = true;
								break;
							case 1:
								positive = false;
								break;
							default:
								break;
							}

							// Nothing is written when the choice matches the stored state.
							if (positive != currentStatus) {
								getDbService().updateRef(objectId, positive);
								// The fragment under R.id.titles is the list only when both panes
								// are shown.
								Object frg = getActivity().getSupportFragmentManager().findFragmentById(R.id.titles);
								// The list sits beside the detail in dual pane; in single pane this
								// detail has replaced it under R.id.titles. The detail tabs are still
								// refreshed.
								if(frg instanceof ReferenceListFrg) {
									((ReferenceListFrg) frg).refreshSelected();
								}
								// Tab indexes follow the addTab order in setupTabs.
								switch(mTabHost.getCurrentTab()) {
								case 1:
									refToAdapter.query();
									break;
								case 2:
									refByAdapter.query();
									break;
								}
							}
						}
					}).create();
			dlg.show();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Tabs are built here so that mTabHost exists before onActivityCreated sets the
			// adapters and selects a tab.
			View mRoot = inflater.inflate(R.layout.referral_detail_view, null);
			mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);
			setupTabs();
			return mRoot;
		}

		private void setupTabs() {
			// A TabHost found by id, outside a TabActivity, needs setup() before any tab is added.
			mTabHost.setup();
			TabHost.TabSpec tabRefBy = mTabHost.newTabSpec(TAB_REF_BY);
			tabRefBy.setIndicator(TAB_REF_BY);
			tabRefBy.setContent(R.id.lstRefBy);

			TabHost.TabSpec tabRefTo = mTabHost.newTabSpec(TAB_REF_TO);
			tabRefTo.setIndicator(TAB_REF_TO);
			tabRefTo.setContent(R.id.tabRefTo);

			TabHost.TabSpec tabByContent = mTabHost.newTabSpec(TAB_INV);
			tabByContent.setIndicator(TAB_INV);
			tabByContent.setContent(R.id.lstInvestigation);

			mTabHost.addTab(tabRefBy);
			mTabHost.addTab(tabRefTo);
			mTabHost.addTab(tabByContent);
			// The listener is registered after the tabs are added, so building them starts no
			// query before a contact is known.
			mTabHost.setOnTabChangedListener(this);
		}

		public void onTabChanged(String tabId) {
			reload(tabId);
		}

		private void reload(String tabId) {
			// In onContactSelect, setCurrentTab(0) fires onTabChanged only if the tab actually
			// changes, which loads the data; the explicit reload that follows then matches
			// currentTab and is skipped. If tab 0 was already showing, no event fires and the
			// explicit call loads it, so each contact is queried once.
			if(currentTab == null || !tabId.equals(currentTab)) {
				if (TAB_REF_BY.equals(tabId)) {
					String sql = PasDbService.parseQuery(SQLs.sel_ref_by,
							new Object[] { contactId, from, to });
					// Rows are ordered by visit date, newest first.
					SearchAdapter.SqlParam param = new SearchAdapter.SqlParam(sql, "ref_name", "p.visit_date desc");
					refByAdapter.query(param, null);
				} else if (TAB_REF_TO.equals(tabId)) {
					String sql = PasDbService.parseQuery(SQLs.sel_ref_to,
							new Object[] { contactId, from, to });
					SearchAdapter.SqlParam param = new SearchAdapter.SqlParam(sql, "ref_name",
							"p.visit_date desc");
					refToAdapter.query(param, null);
				} else if (TAB_INV.equals(tabId)) {
					// The investigation tab runs the ref-to query and tallies its text column on a
					// background thread instead of binding a cursor.
					String sql = PasDbService.parseQuery(SQLs.sel_ref_to,
							new Object[] { contactId, from, to });
					new ContentLoadTask().execute(sql);
				}
				currentTab = tabId;
			}
		}

		@Override
		public void onMsg(MsgType type, Bundle args) {
			currentTab = null;
			// Bundle.getInt returns 0 for a missing key, so a Bundle without refByCount opens on
			// the Ref To tab.
			onContactSelect(args.getInt("accId"), args.getInt("refByCount"),
					args.getInt("refToCount"),
					CommonUtils.toDate(args.getString("df")),
					CommonUtils.toDate(args.getString("dt")));
		}

		public void onContactSelect(Integer id, int refByCount, int refToCount,
				Date from, Date to) {
			contactId = id;
			this.from = from;
			this.to = to;
			// Old rows are cleared first, so a tab that is not reloaded never shows the previous
			// contact's data.
			invAdapter.clear();
			refToAdapter.changeCursor(null);
			refByAdapter.changeCursor(null);
			// For example, refByCount 0 and refToCount 3 selects tab 1 and loads the ref-to query.
			if (refByCount > 0) {
				mTabHost.setCurrentTab(0);
				reload(TAB_REF_BY);
			} else {
				mTabHost.setCurrentTab(1);
				reload(TAB_REF_TO);
			}
		}

		class RefAdapter extends com.garvitro.rxtab.adapter.SearchAdapter {

			/**
			 * Chooses the row layout: ref-to rows add the positive star and a second line, while
			 * ref-by rows leave the second line empty.
			 */
			boolean refTo;

			public RefAdapter(boolean refTo, int layout, Cursor rs,
					String[] from, int[] to, SearchAdapter.SqlParam sqlParam) {
				super((AbstractActivity) ReferenceDetailFrg.this.getActivity(), layout, rs, from, to,
						sqlParam);
				this.refTo = refTo;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				// The cast relies on simple_list_item_2, which inflates a TwoLineListItem.
				TwoLineListItem itemView = (TwoLineListItem) view;
				String text1;
				String text2 = "";
				if (refTo) {
					boolean chkPositive = DbMapper.getBoolean(cursor, 3);
					text1 = CommonUtils.formatDateForDisplay(context,
							DbMapper.getDate(cursor, 1))
							+ "  "
							+ cursor.getString(2) + (chkPositive ? " * " : "");
					// Column 4 is the comma-separated text that ContentLoadTask splits into
					// investigation names.
					text2 = cursor.getString(4);
				} else {
					text1 = CommonUtils.formatDateForDisplay(context,
							DbMapper.getDate(cursor, 1))
							+ "  "
							+ cursor.getString(2);
				}

				itemView.getText1().setText(text1);
				itemView.getText2().setText(text2);
			}

		}

		@Override
		public void clear() {
			// Null checks cover calls that arrive before onActivityCreated has created the
			// adapters.
			if (refByAdapter != null)
				refByAdapter.changeCursor(null);
			if (refToAdapter != null)
				refToAdapter.changeCursor(null);
			if (invAdapter != null)
				invAdapter.clear();
		}


		/**
		 * Shows a progress dialog and clears the list on the UI thread, queries and tallies on a
		 * worker thread, then adds the results on the UI thread.
		 */
		class ContentLoadTask extends
				AsyncTask<String, Integer, Collection<InvDetail>> {
			ProgressDialog dlg = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dlg = new ProgressDialog(getActivity());
				dlg.show();
				invAdapter.clear();
			}

			@Override
			protected Collection<InvDetail> doInBackground(String... params) {
				// params[0] already has its values bound by parseQuery, so no selection arguments
				// are passed.
				Cursor rs = getDbService().executeSelect(params[0], new String[0]);
				Map<String, InvDetail> map = new HashMap<String, InvDetail>();
				while (rs.moveToNext()) {
					String text = rs.getString(4);
					if (TextUtils.isEmpty(text))
						continue;
					// Names are keyed in upper case and the first spelling seen is displayed. For
					// example, a positive row "CBC,xray" and a negative row "cbc" give CBC count
					// 2, positive 1 and xray count 1, positive 1. Tokens are not trimmed, so "
					// cbc" forms its own key.
					String[] tokens = text.split(",");
					for (String s : tokens) {
						InvDetail d = map.get(s.toUpperCase());
						if (d == null) {
							d = new InvDetail();
							d.name = s;
							map.put(s.toUpperCase(), d);
						}
						d.count++;
						if(DbMapper.getBoolean(rs, 3)) {
							d.positive ++;
						}
					}
				}
				rs.close();
				// HashMap values come back in no defined order, so the list order is arbitrary.
				return map.values();
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(Collection<InvDetail> result) {
				super.onPostExecute(result);
				dlg.dismiss();
				// ArrayAdapter.addAll needs API 11, which is why NewApi lint is suppressed here.
				invAdapter.addAll(result);
			}

		}

		static class InvDetail {
			String name;
			int count = 0;
			int positive = 0;

			@Override
			public String toString() {
				// ArrayAdapter with simple_list_item_1 displays this string as the row text.
				return name + "  Count:  " + count+"   Positive: "+positive;
			}
		}
	}

	public static class ReferenceListFrg extends
			BasicTitleFragment<RefSummaryBean> {
		/**
		 * Holds [from, to]; it stays null until load or updateTitle fills it.
		 */
		Date[] range;
		
		public ReferenceListFrg() {
		}

		@Override
		protected ArrayAdapter<RefSummaryBean> createAdapter() {
			return new RefListAdapter(getActivity(),android.R.layout.simple_list_item_activated_2, new ArrayList<RefSummaryBean>());
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.menu_referal, menu);
		}

		/**
		 * Reloads the whole summary list so that the changed positive count appears.
		 */
		public void refreshSelected() {
			load();
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			// Date menu items open a range picker; a new range updates the title and reloads. The
			// method reports every item as handled.
			if (!super.onOptionsItemSelected(item)) {
				if (DateHelper.isDateMenuSelected(item.getItemId())) {
					DateHelper.selectDateRange(getAppActivity(), item.getItemId(), range, new DateRangeSelector.OnDateRangeSetListener() {
						
						@Override
						public void onRangeSet(Date from, Date to) {
							updateTitle(from, to);
							load();
						}
					});
				} else {
					switch (item.getItemId()) {

					case R.id.action_print:
						// The report covers the current range and the selected contact, or passes
						// null when no contact is selected.
						ReportParam param = new ReportParam(range[0], range[1], getSelectedItem() != null ? getSelectedItem().getContactId() : null);
						new ReportAsyncTask(getAppActivity(), ReportAsyncTask.REF_REPORT).execute(param);
						break;
					default:

					}
				}
			}
			return true;
		}

		@Override
		public void doCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			// Group 1, item id 1, which performContextItemSelection matches in case 1.
			menu.add(1, 1, 1, "Edit Detail");
		}

		private void updateTitle(Date from, Date to) {
			if(range == null) {
				range = new Date[2];
			}
			range[0] = from;
			range[1] = to;
			getAppActivity().getSupportActionBar().setTitle("Referral Between " + CommonUtils.formatDateForDisplay(getActivity(), range[0]) + " To " + CommonUtils.formatDateForDisplay(getActivity(), range[1]));
		}

		@Override
		public boolean performContextItemSelection(MenuItem item) {
			// The position from the menu info selects the summary row whose contact is opened for
			// editing.
			AdapterView.AdapterContextMenuInfo context = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			RefSummaryBean bean = (RefSummaryBean) getItemAtPosition(context.position);
			switch (item.getItemId()) {
			case 1:
				ContactDialog dlg = ContactDialog.newInstance(getDbService().findContactById(bean.getContactId()), new OnDataChange() {
					@Override
					public void refresh() {
					}
				});
				((AbstractActivity) getActivity()).showDialog(dlg, "dialog");
				break;
			}
			return true;
		}

		@Override
		public void load() {
			// The range comes from the field if set, otherwise from the stored preference,
			// otherwise it defaults to the last seven days: to is now and from is now minus 7
			// days.
			if(range == null) {
				range = CommonUtils.getDateRangePreference(getAppActivity(), R.string.pref_ref_date_range);
			}

			if(range == null) {
				Calendar c = Calendar.getInstance();
				range = new Date[2];
				range[1] = c.getTime();
				c.add(Calendar.DATE, -7);
				range[0] = c.getTime();
			}
			// This fragment is the result handler, so the summaries arrive in onComplete.
			new RefSearchTask(getAppActivity(), this).execute(range);
		}

		@Override
		public void onComplete(List<RefSummaryBean> lst) {
			super.onComplete(lst);
		}
		
		@Override
		public void loadDetail(RefSummaryBean t) {
			// The keys and date strings must match what ReferenceDetailFrg.onMsg reads back with
			// CommonUtils.toDate.
			Bundle args = new Bundle();

			args.putInt("accId",t.getContactId());
			args.putInt("refByCount",t.getRefByCount());
			args.putInt("refToCount",t.getRefToCount());
			args.putString("df",CommonUtils.format(range[0]));
			args.putString("dt",CommonUtils.format(range[1]));
			getTwoPanActivity().openDetail(args);
		}
		
		static class RefListAdapter extends ArrayAdapter<RefSummaryBean> {

			int resourceId;
			
			public RefListAdapter(Context context, int resource, List<RefSummaryBean> objects) {
				super(context, resource, objects);
				resourceId = resource;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TwoLineListItem view;

				// A recycled row is reused, and a new row is inflated only when none is supplied.
				if (convertView == null) {
					view = (TwoLineListItem) getRowView(parent.getContext(), parent, position);
				} else {
					view = (TwoLineListItem) convertView;
				}
				RefSummaryBean bean = getItem(position);

				view.getText1().setText(bean.getContact());

				// For example, ref-by 2 and ref-to 3 with 1 positive gives "Ref By - 2   ; Ref To
				// - 3  ;  Postive 1". The positive count appears only when ref-to is above 0.
				StringBuilder sb = new StringBuilder();
				if (bean.getRefByCount() > 0) {
					sb.append("Ref By - ").append(bean.getRefByCount()).append("  ");
				}
				if (bean.getRefToCount() > 0) {
					if (sb.length() > 0) {
						sb.append(" ; ");
					}
					sb.append("Ref To - ").append(bean.getRefToCount()).append(" ");
					sb.append(" ; ");
					sb.append(" Postive ").append(bean.getPositive());
				}
				view.getText2().setText(sb.toString());
				return view;
			}

			public View getRowView(Context context, ViewGroup parent, int position) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Passing false applies the parent's layout params without attaching the row,
				// because the ListView attaches it.
				return mInflater.inflate(resourceId, parent,false);
			}
		}
		


		private static class RefSearchTask extends AbstractTask<Date, List<RefSummaryBean>> {
			protected RefSearchTask(AbstractActivity context, AbstractTask.Result<List<RefSummaryBean>> resultHandler) {
				super(context, resultHandler);
			}

			@Override
			protected List<RefSummaryBean> executeTask(DbInvoker dbService,
					Date... range) {
				// The cast assumes the task was given a PasDbService; range[0] is from and
				// range[1] is to, as passed by load.
				return ((PasDbService)dbService).getRefSummary(range[0], range[1]);
			}
		}
		
	}

}
