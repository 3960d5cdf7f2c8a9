/*
 * Shows a two-pane medicine usage report. The title pane lists companies with their total
 * prescribed value for a date range, and selecting a company opens a detail pane that lists each
 * medicine's quantity and value. The period is held in the list fragment's range field, which is
 * filled from a saved preference or the current month on first load and replaced through the date
 * menu. That range feeds the background search and the print task, and reaches the detail fragment
 * as formatted strings in a Bundle; the detail fragment parses them back and queries the database
 * itself for the chosen company.
 */
package com.garvitro.rxtab.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.fragment.AbstractTask;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.export.ReportAsyncTask;
import com.garvitro.rxtab.export.ReportParam;
import com.garvitro.rxtab.fragement.BasicDetailFragment;
import com.garvitro.rxtab.fragement.BasicListFragment;
import com.garvitro.rxtab.fragement.BasicTitleFragment;
import com.garvitro.rxtab.fragement.MsgType;
import com.garvitro.rxtab.model.rep.CompanyPrescVolumeRepBean;
import com.garvitro.rxtab.model.rep.MedPrescVolumeBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import widget.input.DateRangeSelector;

/**
 * Supplies TwoPanActivity with the fragment class for each pane: company totals on one side,
 * per-medicine detail on the other.
 */
public class MedUsageReportActivity extends TwoPanActivity {


	@Override
	protected Class<? extends BasicListFragment> getTitleFragmentClass(Bundle arg0) {
		return CompanyUsageListFragment.class;
	}

	@Override
	protected Class<? extends BasicListFragment> getDetailFragmentClass(Bundle arg0) {
		return CompanyUsageListFragment.MedicineUsageFrg.class;
	}

	public static class CompanyUsageListFragment extends
			BasicTitleFragment<CompanyPrescVolumeRepBean> {


		/**
		 * Start and end of the report period at indexes 0 and 1. It stays null until load or
		 * updateTitle sets it, and the search, print and detail paths all read it.
		 */
		Date[] range;

		@Override
		protected ArrayAdapter<CompanyPrescVolumeRepBean> createAdapter() {
			return new CompanyUsageListAdapter(getActivity(),
					android.R.layout.simple_list_item_activated_2,
					new ArrayList<CompanyPrescVolumeRepBean>());
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
			getAapiActivity().getSupportActionBar().setTitle(
					"Medicine usage report");
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.menu_med_usage, menu);
		}

		@Override
		public void load() {

			// The range is chosen in this order: one already picked, then the saved preference,
			// then the start and end of the current month from calculateMonthStartEnd.
			if (range == null)
				range = CommonUtils.getDateRangePreference(getActivity(),
						R.string.pref_med_usage_date_range);
			if (range == null)
				range = CommonUtils.calculateMonthStartEnd(Calendar.getInstance());
			// The fragment itself receives the result, and the array is passed as the task's
			// varargs, so executeTask reads the dates as dateRange[0] and dateRange[1].
			new SearchTask(getAppActivity(), this).execute(range);
		}
		

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			if (DateHelper.isDateMenuSelected(item.getItemId())) {
				// The listener writes the picked dates into range and subtitle before reloading,
				// so the list follows the new period.
				DateHelper.selectDateRange(getAppActivity(), item.getItemId(), range, new DateRangeSelector.OnDateRangeSetListener() {
					
					@Override
					public void onRangeSet(Date from, Date to) {
						updateTitle(from, to);
						load();
					}
				});
			} else {
				switch (item.getItemId()) {
				

				case R.id.menu_print_report:
					// When no company is selected, the report gets a null company id; range has
					// already been set by load.
					ReportParam param =  new ReportParam(range[0], range[1],getSelectedItem() != null ? getSelectedItem().getCompanyId() : null);
					new ReportAsyncTask(getAppActivity() ,ReportAsyncTask.USAGE_REPORT).execute(param);
					break;	
			
			default:
				break;
			}
			}
		// Every menu item is reported as handled, including ids that match neither branch.
		return true;
		}
		
		@Override
		protected void loadDetail(CompanyPrescVolumeRepBean t) {
			// onMsg in MedicineUsageFrg reads back the keys cId, df and dt. Dates are written with
			// CommonUtils.format here and parsed with CommonUtils.toDate there, so the two must
			// stay in step.
			Bundle args = new Bundle();
			args.putInt("cId", t.getCompanyId());
			args.putString("df", CommonUtils.format(range[0]));
			args.putString("dt", CommonUtils.format(range[1]));
			getTwoPanActivity().openDetail(args);
		}
		
		final void updateTitle(Date from , Date to){
			// Creates the array when no range exists yet, then overwrites both ends in place.
			if (range == null) range = new Date[2]; 
			range[0] = from; range[1] = to; 
			getAppActivity().getSupportActionBar().setSubtitle(
					CommonUtils.formatDateForDisplay(getActivity(),
							range[0])
							+ " To "
							+ CommonUtils
									.formatDateForDisplay(getActivity(),
											range[1]));
		}
		

		@Override
		public void onResume() {
			super.onResume();
			// The root view has to take focus, or the key listener below never receives the back
			// key.
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener(new View.OnKeyListener() {
	
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					  // Acts only when the back key is released: it finishes the activity and
					  // consumes the event. Any other key returns false and gets default handling.
					  if(event.getAction() == KeyEvent.ACTION_UP && keyCode ==  KeyEvent.KEYCODE_BACK){
					                Intent intent = new Intent(getAapiActivity(),MainActivity.class);
					                getAapiActivity().finish();
					                return true;
					            }
					            return false;
					
				}
			});
			
		}
		
		/**
		 * The cast in getView needs a layout whose root is a TwoLineListItem, such as the
		 * simple_list_item_activated_2 passed from createAdapter.
		 */
		static class CompanyUsageListAdapter extends ArrayAdapter<CompanyPrescVolumeRepBean> {

			NumberFormat amountFormater = CommonUtils.amountFormater();
			NumberFormat numberFormater = CommonUtils.numberFormater();

			int resourceId;
			
			public CompanyUsageListAdapter(Context context, int resource,
					List<CompanyPrescVolumeRepBean> objects) {
				super(context, resource, objects);
				this.resourceId = resource;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TwoLineListItem view ;
				// A recycled row is reused, and only a missing one is inflated.
				if (convertView == null)
					view = (TwoLineListItem)getRowView(parent.getContext(), parent, position);
				else
					 view = (TwoLineListItem) convertView;
			
				CompanyPrescVolumeRepBean model = getItem(position);
				view.getText1().setText(model.getCompanyName());
				// Each row shows the company name and its total amount formatted as currency-style
				// text.
				view.getText2().setText("Value - "+ amountFormater.format(model.getTotalAmount()));
				return view;
			}
			
			public View getRowView(Context context, ViewGroup parent, int position) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				return mInflater.inflate(resourceId,parent, false);
			}
		}
		
		/**
		 * Detail pane listing medicines for one company and period, driven entirely by the Bundle
		 * built in loadDetail.
		 */
		public static class MedicineUsageFrg extends BasicDetailFragment{


			private MedicineUsageListAdapter mAdapter;
			
			
			@Override
			public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);
				// The adapter must exist before onMsg runs, because showDetail clears and refills
				// it; getArguments must be non-null here.
				mAdapter = new MedicineUsageListAdapter(getActivity(), R.layout.med_usage_detail_list_view, new ArrayList<MedPrescVolumeBean>());
				getListView().setAdapter(mAdapter);
				onMsg(null, getArguments());
				getAapiActivity().getSupportActionBar().setTitle(
						"Medicine usage reports");
			}
			

			@Override
			public void onMsg(MsgType type, Bundle args) {
				showDetail(args.getInt("cId"), CommonUtils.toDate(args.getString("df")),CommonUtils.toDate(args.getString("dt")));
			}

			public void showDetail(Integer companyId, Date from , Date to){
				mAdapter.clear();
				// Expects the query to return at least one entry for the company, because get(0)
				// on an empty list throws IndexOutOfBoundsException. Only that first entry is
				// shown.
				CompanyPrescVolumeRepBean bean = getDbService().getMedicineUsage(companyId,   from,  to).get(0);
				// Sorting a new list leaves the bean's own collection as it was; the order comes
				// from MedPrescVolumeBean's natural ordering.
				List<MedPrescVolumeBean> lst = new ArrayList<MedPrescVolumeBean>(bean.getMedUSage());
				Collections.sort(lst);
				mAdapter.addAll(lst);
				mAdapter.notifyDataSetChanged();
				// The empty message is set only after the adapter has been refilled and is still
				// empty.
				if(mAdapter.isEmpty())
					setEmptyMessage("No Details Available");
			}
			
			@Override
			public void clear() {
				// May be called before onActivityCreated has created the adapter, hence the null
				// check.
				if(mAdapter != null)
					mAdapter.clear();
			}
			
			static class MedicineUsageListAdapter extends
			ArrayAdapter<MedPrescVolumeBean> {
	
				int resourceId;
				NumberFormat numberFormater;
				NumberFormat amountFormater;
				
				public MedicineUsageListAdapter(Context context, int resource,
						List<MedPrescVolumeBean> objects) {
					super(context, resource, objects);
					this.resourceId = resource;
					numberFormater = CommonUtils.numberFormater();
					amountFormater = CommonUtils.amountFormater();
				}
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A recycled row is reused; a new one is inflated from resourceId only when
					// none is given.
					View listItem = convertView;
					if (listItem == null)
						listItem = getRowView(parent.getContext(), parent, position);
	
					MedPrescVolumeBean model = getItem(position);
					
					((TextView) listItem.findViewById(R.id.txtBrand)).setText(model
							.getMedicineName());
					((TextView) listItem.findViewById(R.id.txtQty)).setText("QTY: "+ numberFormater.format(model.getQty()));
					((TextView) listItem.findViewById(R.id.txtValue)).setText("VALUE: " + amountFormater.format(model.getAmount()));
						
					return listItem;
				}
	
				public View getRowView(Context context, ViewGroup parent, int position) {
					LayoutInflater mInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					return mInflater.inflate(resourceId,parent, false);
				}
			}
		
		
		}
		
		
		/**
		 * Runs the company-level query for the two dates and hands the sorted list to the result
		 * handler.
		 */
		static class SearchTask extends AbstractTask<Date, List<CompanyPrescVolumeRepBean>> {

			protected SearchTask(AbstractActivity context,
					Result<List<CompanyPrescVolumeRepBean>> resultHandler) {
				super(context, resultHandler);
			}

			@Override
			protected List<CompanyPrescVolumeRepBean> executeTask(
					DbInvoker service, Date... dateRange) {
				
				List<CompanyPrescVolumeRepBean> result =  ((PasDbService)service).getMedicineUsage(dateRange[0], dateRange[1]);
				// Highest total amount first
				Comparator<CompanyPrescVolumeRepBean> c = new Comparator<CompanyPrescVolumeRepBean>() {
					
					@Override
					public int compare(CompanyPrescVolumeRepBean lhs,
							CompanyPrescVolumeRepBean rhs) {
						// For totals 120 and 50, compare(50, 120) returns 1, which places 50 after
						// 120. Equal totals return 0, and Collections.sort is stable, so they keep
						// the query's order.
						return lhs.getTotalAmount() < rhs.getTotalAmount() ? 1 : 
							(lhs.getTotalAmount() > rhs.getTotalAmount() ? -1 : 0);
					}
				};
				Collections.sort(result, c);
				return result;
			}
			
		}

	}
}
