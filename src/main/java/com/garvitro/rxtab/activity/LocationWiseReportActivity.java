/*
 * Builds a two-pane location summary report. The list fragment loads one SummaryBean per location
 * for a date range. When an item is chosen, it sends the location id and the range, as formatted
 * date strings, to the detail fragment in a Bundle through openDetail. The detail fragment parses
 * those strings back, queries that location's rows off the main thread and binds them through a
 * cursor adapter. The range lives in the list's range array. load fills that array from a saved
 * preference or the current month while it is unset. The print items pass the range and an
 * optional location to ReportAsyncTask.
 */
package com.garvitro.rxtab.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.db.mapper.DbMapper;
import com.garvitro.android.fragment.AbstractTask;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.export.ReportAsyncTask;
import com.garvitro.rxtab.export.ReportParam;
import com.garvitro.rxtab.fragement.BasicDetailFragment;
import com.garvitro.rxtab.fragement.BasicListFragment;
import com.garvitro.rxtab.fragement.BasicTitleFragment;
import com.garvitro.rxtab.fragement.MsgType;
import com.garvitro.rxtab.model.SummaryBean;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.util.general.PrescriptionViewHelper;

import widget.input.DateRangeSelector;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LocationWiseReportActivity extends TwoPanActivity {


    /**
     * The class returned here is instantiated by TwoPanActivity for the list pane, and the next
     * method's class is used for the detail pane.
     */
    @Override
    protected Class<? extends BasicListFragment> getTitleFragmentClass(Bundle savedInstanceState) {
        return LocationWiseListFrg.class;
    }

    @Override
    protected Class<? extends BasicListFragment> getDetailFragmentClass(Bundle savedInstanceState) {
        return LocationWiseDetailFragment.class;
    }

    /**
     * Implements AbstractTask.Result so that DetailAsynTask hands its cursor to onComplete, which
     * swaps it into the adapter.
     */
    public static class LocationWiseDetailFragment extends BasicDetailFragment implements AbstractTask.Result<Cursor> {
        /**
         * Created in onActivityCreated and null before that, which is why clear checks it.
         */
        LocationDetailAdapter mAdapter;

        /**
         * These three fields keep the values from the last onMsg, so the print action reports on
         * exactly what is on screen.
         */
        private int locationId;
        private Date fromDate;
        private Date toDate;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
            getAapiActivity().setSupportActionBar(toolbar);
            getAapiActivity().getSupportActionBar().setTitle("Summary Report Details");

            // bindView below sets every view itself without calling super, so this _id to text1
            // mapping only satisfies the SimpleCursorAdapter constructor.
            String[] from = new String[]{"_id"};
            int[] to = new int[]{android.R.id.text1};
            mAdapter = new LocationDetailAdapter(getActivity(), R.layout.summary_detail_list_view, from, to);
            getListView().setAdapter(mAdapter);
            // Lets a long-press on a row open the "View Prescription" item added in
            // doCreateContextMenu.
            registerForContextMenu(getListView());
            // The fragment arguments go through the same path as later messages, so the first
            // display and each reselection behave alike. The adapter must exist first because
            // onComplete calls changeCursor on it.
            onMsg(null, getArguments());
            // The detail options menu, with its print item, is only added when the activity is not
            // in dual-pane mode.
            if (!getTwoPanActivity().dualPan) {
                setHasOptionsMenu(true);
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_location_report_detail, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean consumed;
            switch (item.getItemId()) {
                case R.id.action_print:
                    ReportParam param = new ReportParam(fromDate, toDate, locationId);
                    new ReportAsyncTask(getAppActivity(), ReportAsyncTask.SUMMARY_REPORT).execute(param);
                    consumed = true;
                    break;
                default:
                    consumed = super.onOptionsItemSelected(item);
            }
            return consumed;
        }

        @Override
        public void onComplete(Cursor rs) {
            // changeCursor closes the previous cursor, so each new query result replaces the last
            // one without leaving it open.
            mAdapter.changeCursor(rs);
        }

        @Override
        public void onException(Throwable t) {
            // A failed query is rethrown unchecked instead of being shown in the list.
            throw new RuntimeException(t);
        }


        @Override
        public void onMsg(MsgType type, Bundle args) {
            super.onMsg(type, args);

            // The keys "loc_id", "df" and "dt" must match those written by
            // LocationWiseListFrg.loadDetail. The dates arrive as strings from CommonUtils.format
            // and are parsed back with CommonUtils.toDate. A missing loc_id reads as 0.
            locationId = args.getInt("loc_id");
            fromDate = CommonUtils.toDate(args.getString("df"));
            toDate = CommonUtils.toDate(args.getString("dt"));
            showDetail(locationId, fromDate, toDate);
        }

        @Override
        protected void doCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            //Add new menu item
            menu.add(1, 1, 1, "View Prescription");
        }

        @Override
        protected boolean performContextItemSelection(MenuItem item) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            boolean performed = true;
            switch (item.getItemId()) {
                case 1:
                    // The cursor is positioned on the long-pressed row. Its column 0 is sent as
                    // the prescription id, while columns 1 to 4 are the ones bindView displays.
                    Cursor c = (Cursor) getItemAtPosition(info.position);

                    Intent intent = new Intent(getActivity(), PatientActivity.class);
                    intent.putExtra("prescId", c.getInt(0));
                    intent.putExtra("type", SyncActivity.PRESCRIPTION);
                    startActivity(intent);
                    break;
                default:
                    // Returning false for any other id lets the base class or other handlers
                    // process the item.
                    performed = false;
            }
            return performed;

        }


        @Override
        public void clear() {
            // clear can run before onActivityCreated has built the adapter. Passing null empties
            // the list and closes the current cursor.
            if (mAdapter != null) {
                mAdapter.changeCursor(null);
            }
        }


        public void showDetail(Integer locationId, Date from, Date to) {
            // The argument order (location id, from, to) must match the casts in
            // DetailAsynTask.executeTask, because the varargs are untyped Objects.
            new DetailAsynTask(getAppActivity(), this).execute(locationId, from, to);
        }

        static class DetailAsynTask extends AbstractTask<Object, Cursor> {
            protected DetailAsynTask(AbstractActivity context, Result<Cursor> resultHandler) {
                super(context, resultHandler);
            }

            @Override
            protected Cursor executeTask(DbInvoker service, Object... params) {
                // The DbInvoker given by AbstractTask is cast to PasDbService, and the three
                // params are unpacked by position.
                return ((PasDbService) service).findLocationDetail((Integer) params[0], (Date) params[1], (Date) params[2]);
            }
        }


        /**
         * Binds each result row: column 1 is the visit date, 2 the reference text, 3 the fees and
         * 4 the amount due.
         */
        static class LocationDetailAdapter extends SimpleCursorAdapter {

            @SuppressLint("NewApi")
            public LocationDetailAdapter(Context context, int resource, String[] from, int[] to) {
                // Starts with no cursor; rows appear once onComplete supplies one.
                super(context, resource, null, from, to, -1);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                // 0.0 is passed as the fallback for the fee and due columns.
                double fees = DbMapper.getDouble(cursor, 3, 0.0);
                double due = DbMapper.getDouble(cursor, 4, 0.0);
                String date = CommonUtils.formatDateForDisplay(context, DbMapper.getDate(cursor, 1));

                ((TextView) view.findViewById(R.id.txtFees)).setText("Fees:" + CommonUtils.formatAmount(fees));

                // A due of zero or less clears the text, so a recycled row view never keeps the
                // due amount of an earlier row.
                if (due > 0) {
                    ((TextView) view.findViewById(R.id.txtDue)).setText("Due:" + CommonUtils.formatAmount(due));
                } else {
                    ((TextView) view.findViewById(R.id.txtDue)).setText("");
                }
                ((TextView) view.findViewById(R.id.txtRef)).setText(DbMapper.getString(cursor, 2));
                ((TextView) view.findViewById(R.id.txtOther)).setText(date);
            }
        }


    }

    /**
     * List pane. It holds the active date range, loads the per-location summaries for it and opens
     * the detail pane for the chosen location.
     */
    public static class LocationWiseListFrg extends BasicTitleFragment<SummaryBean> {

        /**
         * Index 0 is the start date and index 1 the end date. The array stays null until load or
         * updateTitle fills it.
         */
        Date[] range = null;

        @Override
        protected void loadDetail(SummaryBean t) {
            Bundle bundle = new Bundle();
            bundle.putInt("loc_id", t.getLocationId());
            // range is already set here, since the items being clicked were loaded by load using
            // it.
            bundle.putString("df", CommonUtils.format(range[0]));
            bundle.putString("dt", CommonUtils.format(range[1]));
            getTwoPanActivity().openDetail(bundle);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_location_report, menu);
            // This fragment's report items are inflated before the base class adds its own.
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // range must be non-null at this point, as updateTitle reads its elements; load is
            // what fills it.
            updateTitle(range[0], range[1]);
            this.setHasOptionsMenu(true);


            Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
            getAapiActivity().setSupportActionBar(toolbar);
            getAapiActivity().getSupportActionBar().setTitle("Summary Report");


        }


        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean consumed;
            // DateHelper handles the date-range menu items. Its callback stores the new range
            // through updateTitle first, then reloads, because load only reads range.
            if (DateHelper.isDateMenuSelected(item.getItemId())) {
                DateHelper.selectDateRange(getAppActivity(), item.getItemId(), range, new DateRangeSelector.OnDateRangeSetListener() {
                    public void onRangeSet(Date from, Date to) {
                        updateTitle(from, to);
                        load();
                    }
                });
                consumed = true;
            } else {
                switch (item.getItemId()) {
                    case R.id.action_print:
                        // The summary report covers the selected location, or passes null when
                        // nothing is selected.
                        ReportParam param = new ReportParam(range[0], range[1], getSelectedItem() != null ? getSelectedItem().getLocationId() : null);
                        new ReportAsyncTask(getAppActivity(), ReportAsyncTask.SUMMARY_REPORT).execute(param);
                        consumed = true;
                        break;
                    case R.id.menu_3c_report:
                        // The C3 report always passes null as the location.
                        param = new ReportParam(range[0], range[1], null);
                        new ReportAsyncTask(getAppActivity(), ReportAsyncTask.C3_REPORT).execute(param);
                        consumed = true;
                        break;
                    default:
                        consumed = super.onOptionsItemSelected(item);
                }
            }
            return consumed;
        }


        /**
         * Writes into the existing array in place, so the same array object that was handed to
         * DateHelper.selectDateRange keeps the new dates. The subtitle reads "<from> To <to>".
         */
        final void updateTitle(Date from, Date to) {
            if (range == null) {
                range = new Date[2];
            }
            range[0] = from;
            range[1] = to;
            getAppActivity().getSupportActionBar().setSubtitle(CommonUtils.formatDateForDisplay(getActivity(), range[0]) + " To " + CommonUtils.formatDateForDisplay(getActivity(), range[1]));
        }

        @Override
        protected ArrayAdapter<SummaryBean> createAdapter() {
            return new LocationWiseListAdapter(getActivity(), new ArrayList<SummaryBean>());
        }

        @Override
        public void load() {
            // Fallback order: keep the current range, else use the saved preference, else the
            // current month's start and end from calculateMonthStartEnd.
            if (range == null) {
                range = CommonUtils.getDateRangePreference(getActivity(), R.string.pref_location_date_range);
            }
            if (range == null) {
                range = CommonUtils.calculateMonthStartEnd(Calendar.getInstance());
            }

            // The Date[] array is passed directly as the varargs, so executeTask reads the start
            // at index 0 and the end at index 1.
            new LocationLoadTask(getAppActivity(), this).execute(range);
        }


        static class LocationLoadTask extends AbstractTask<Date, List<SummaryBean>> {
            protected LocationLoadTask(AbstractActivity context, Result<List<SummaryBean>> resultHandler) {
                super(context, resultHandler);
            }

            @Override
            protected List<SummaryBean> executeTask(DbInvoker dbService, Date... range) {
                return ((PasDbService) dbService).findLocationSummary(range[0], range[1]);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The root view has to be focusable and focused, or the key listener below never
            // receives the back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean onKey = true;
                    // Only the release of the back key is consumed, and it finishes the host
                    // activity. Every other key or action returns false so normal handling
                    // continues.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Intent i = new Intent(getAapiActivity(), MainActivity.class);
                            getAapiActivity().finish();
                        } else {
                            onKey = false;
                        }
                    } else {
                        onKey = false;
                    }
                    return onKey;
                }
            });
        }

        /**
         * Shows each SummaryBean as one TextView of HTML-formatted text.
         */
        class LocationWiseListAdapter extends ArrayAdapter<SummaryBean> {

            private static final int resourceId = android.R.layout.simple_list_item_activated_1;


            public LocationWiseListAdapter(Context context, List<SummaryBean> objects) {
                // getView builds rows with getRowView, so the layout given to super here is not
                // the one rows use.
                super(context, android.R.layout.simple_list_item_activated_2, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView testView;
                // Reused views are cast straight to TextView, which works because the root of
                // simple_list_item_activated_1 is a TextView.
                if (convertView == null) {
                    testView = (TextView) getRowView(parent.getContext(), parent, position);
                } else {
                    testView = (TextView) convertView;
                }
                SummaryBean model = getItem(position);
                StringBuilder sb = new StringBuilder();

                // The title is bold and underlined. emptyIfNull is applied to it before appending.
                sb.append("<B><U>").append(CommonUtils.emptyIfNull(model.getTitle())).append("</U></B>");

                PrescriptionViewHelper.addLine(sb);
                sb.append("Records between &nbsp;");
                sb.append(CommonUtils.formatDate(model.getFromDate()));
                sb.append("&nbsp;To &nbsp;");
                sb.append(CommonUtils.formatDate(model.getToDate()));
                PrescriptionViewHelper.addLine(sb);

                // Runs of &nbsp; pad the labels so the values roughly line up, because
                // Html.fromHtml collapses ordinary spaces.
                sb.append("<br> Visits :&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &nbsp;&nbsp;");
                PrescriptionViewHelper.addSpace(sb, 3);
                sb.append(CommonUtils.formatNumber(model.getVisits()));
                PrescriptionViewHelper.addLine(sb);
                sb.append("<br>Fees :&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                PrescriptionViewHelper.addSpace(sb, 3);
                sb.append(CommonUtils.formatAmount(model.getFees()));
                PrescriptionViewHelper.addLine(sb);
                sb.append("<br> Received :&nbsp;&nbsp;");
                PrescriptionViewHelper.addSpace(sb, 3);
                // Received is derived rather than stored. For example, fees of 1500 and dues of
                // 400 show Received as 1100.
                sb.append(CommonUtils.formatAmount((model.getFees() - model.getDues())));
                PrescriptionViewHelper.addLine(sb);
                sb.append("<br> Dues :&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                PrescriptionViewHelper.addSpace(sb, 3);
                sb.append(CommonUtils.formatAmount(model.getDues()));
                PrescriptionViewHelper.addLine(sb);

                sb.append("<br> Total Dues :");
                PrescriptionViewHelper.addSpace(sb, 3);
                sb.append(CommonUtils.formatAmount(model.getTotalDues()));

                // Html.fromHtml turns the built markup into styled spans for the TextView.
                testView.setText(Html.fromHtml(sb.toString()));

                Button view = new Button(getAapiActivity());

                return testView;
            }

            /**
             * Inflates using the parent for layout params, with false so the row is not attached;
             * the ListView attaches it itself.
             */
            public View getRowView(Context context, ViewGroup parent, int position) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false);
                return view;
            }

        }
    }
}
