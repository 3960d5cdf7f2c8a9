/*
 * Builds a two-pane visit register: a searchable list of patients and groups, and a list of visits
 * for the chosen entry within a date range. PatientListFrg loads a cursor through LoadTask,
 * narrows it as the user types, and on selection hands the host's openDetail a Bundle holding
 * "accId" and "pId". DetailFrg reads those keys, plus optional "df"/"dt" date strings, and runs
 * DetailAsynTask, whose sorted visits fill VisitDetailAdapter and a totals header. DetailFrg keeps
 * the current account, patient and range in fields, so the date menu and the print action reuse
 * them.
 */
package com.garvitro.rxtab.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.garvitro.android.db.invoker.DbInvoker;
import com.garvitro.android.fragment.AbstractTask;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.export.ReportAsyncTask;
import com.garvitro.rxtab.export.ReportParam;
import com.garvitro.rxtab.fragement.AbstractFragment;
import com.garvitro.rxtab.fragement.BasicListFragment;
import com.garvitro.rxtab.fragement.MsgType;
import com.garvitro.rxtab.model.VisitBean;
import com.garvitro.rxtab.util.general.CommonUtils;
import widget.input.DateRangeSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Gives TwoPanActivity the list and detail fragment classes; both getters ignore the args Bundle.
 */
public class VisitRegisterActivity extends TwoPanActivity {


    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
    }

    @Override
    protected Class<? extends BasicListFragment> getTitleFragmentClass(Bundle args) {
        return PatientListFrg.class;
    }

    @Override
    protected Class<? extends AbstractFragment> getDetailFragmentClass(Bundle args) {
        return DetailFrg.class;
    }


    static class DetailAsynTask extends AbstractTask<Object, List<VisitBean>> {

        protected DetailAsynTask(AbstractActivity context, Result<List<VisitBean>> resultHandler) {
            super(context, resultHandler);
        }

        @Override
        protected List<VisitBean> executeTask(DbInvoker service, Object... params) {

            // Parameters are positional and must arrive as accId, patientId, from, to; a null in
            // either int slot throws on unboxing.
            int accId = (int) params[0];
            int patientId = (int) params[1];
            Date from = (Date) params[2];
            Date to = (Date) params[3];
            List<VisitBean> lst = ((PasDbService) service).findVisits(accId, patientId, from, to);
            // Sorts in place using VisitBean's natural ordering, so the list returned by
            // findVisits is itself reordered.
            Collections.sort(lst);
            return lst;
        }

    }


    public static class DetailFrg extends BasicListFragment implements AbstractTask.Result<List<VisitBean>> {

        int accId;
        int patientId;
        VisitDetailAdapter mAdapter;
        private TextView txtTitle;
        private Date from;
        private Date to;

        /**
         * Only the ids are stored; with no "df"/"dt" entries, the first load passes whatever
         * CommonUtils.toDate returns for a missing string.
         */
        public static DetailFrg newInstance(int accId, int patientId) {
            DetailFrg f = new DetailFrg();
            Bundle args = new Bundle();
            args.putInt("pId", patientId);
            args.putInt("accId", accId);
            f.setArguments(args);
            return f;
        }


        /**
         * The message type is ignored; clearing first stops earlier rows from mixing with the new
         * result, and a missing id key reads as 0.
         */
        @Override
        public void onMsg(MsgType type, Bundle args) {
            mAdapter.clear();
            show(args.getInt("accId"), args.getInt("pId"), CommonUtils.toDate(args.getString("df")), CommonUtils.toDate(args.getString("dt")));
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The header TextView carries the totals line written by onComplete.
            txtTitle = new TextView(getActivity());
            getListView().addHeaderView(txtTitle);
            mAdapter = new VisitDetailAdapter(getActivity(), R.layout.summary_detail_list_view, new ArrayList<VisitBean>());
            getListView().setAdapter(mAdapter);
            setHasOptionsMenu(true);
            // Must run after mAdapter is created, because onMsg clears it before starting the
            // first load.
            onMsg(null, getArguments());
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.menu_patient_register, menu);

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // A date item opens a range picker seeded with the current range; the chosen range
            // reloads the same account and patient.
            if (DateHelper.isDateMenuSelected(item.getItemId())) {
                Date[] range = {from, to};
                DateHelper.selectDateRange((AbstractActivity) getActivity(), item.getItemId(), range, new DateRangeSelector.OnDateRangeSetListener() {
                    @Override
                    public void onRangeSet(Date from, Date to) {
                        mAdapter.clear();
                        // These from/to are the listener's parameters, which shadow the fields;
                        // show stores them as the new range.
                        show(accId, patientId, from, to);
                    }
                });
            }
            if (item.getItemId() == R.id.action_print) {
                // The report uses the same range and ids as the list on screen.
                ReportParam param = new ReportParam(from, to, null);
                param.addExtra("patient_id", patientId);
                param.addExtra("acc_id", accId);
                new ReportAsyncTask((AbstractActivity) getActivity(), ReportAsyncTask.VISTS_REPORT).execute(param);
            }
            // Returns true for every item, including ones not handled here.
            return true;
        }

        /**
         * The subtitle changes only when both ends of the range are known; otherwise the previous
         * subtitle stays.
         */
        private void updateTitle() {
            if (from != null && to != null) {
                getAppActivity().getSupportActionBar().setSubtitle(CommonUtils.formatDateForDisplay(getActivity(), from) + " To " + CommonUtils.formatDateForDisplay(getActivity(), to));
            }
            getAppActivity().getSupportActionBar().setTitle("View Visits Between ");
        }

        final void show(Integer accId, Integer patientId, Date from, Date to) {
            this.from = from;
            this.accId = accId;
            this.patientId = patientId;
            this.to = to;
            // Fields are assigned before updateTitle so the subtitle shows the new range.
            updateTitle();
            DetailAsynTask task = new DetailAsynTask(getAppActivity(), this);
            task.execute(accId, patientId, from, to);
        }


        @Override
        public void onComplete(List<VisitBean> result) {
            mAdapter.addAll(result);
            // Example: visits with fees 200 and 300 and dues 0 and 50 give "Visits: 2, Fees : 500
            // , Due : 50"; the due part appears only when the total due is positive.
            int fees = 0, due = 0, count = 0;
            String title = "";
            if (!result.isEmpty()) {
                for (VisitBean b : result) {
                    fees += b.getFees();
                    due += b.getDue();
                    count++;
                }
                title = "Visits: " + count + ", Fees : " + fees;
                if (due > 0) title += " , Due : " + due;
            } else {
                // With no rows the header text becomes empty and the fragment's empty message is
                // shown instead.
                setEmptyMessage("No Records Available");
            }

            txtTitle.setText(title);
        }

        @Override
        public void onException(Throwable t) {
            // A failed query is rethrown unchecked, so it ends the app rather than showing an
            // error.
            throw new RuntimeException(t);
        }
    }


    public static class PatientListFrg extends BasicListFragment implements TextWatcher, AbstractTask.Result<Cursor> {
        ListAdapter mAdapter;
        /**
         * -1 means no row has been chosen; it survives rotation under "curChoice".
         */
        protected int mCurCheckPosition = -1;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            EditText txtFilter = new EditText(getActivity());
            txtFilter.setHint("Search");
            txtFilter.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
            txtFilter.addTextChangedListener(this);
            // The search box is a list header, so it scrolls with the rows.
            getListView().addHeaderView(txtFilter);
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            getAapiActivity().getSupportActionBar().setTitle("Visit register reports ");

            // Starts without a cursor; LoadTask's result is swapped in by onComplete.
            mAdapter = new ListAdapter((AbstractActivity) getActivity(), android.R.layout.simple_list_item_activated_1, null,
                    new String[]{"name"}, new int[]{android.R.id.text1});

            getListView().setAdapter(mAdapter);
            if (savedInstanceState != null) {
                // Restore last state for checked position.
                mCurCheckPosition = savedInstanceState.getInt("curChoice", -1);
            }
            load();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("curChoice", mCurCheckPosition);
        }

        @Override
        public void onDestroy() {
            if (mAdapter != null) {
                // changeCursor closes the cursor it replaces, so passing null releases the last
                // query's cursor.
                mAdapter.changeCursor(null);
            }
            super.onDestroy();
        }


        @Override
        public void onItemClicked(ListView l, View v, int position, long id) {
            showDetail(position);
        }

        @Override
        public void onComplete(Cursor cursor) {
            mAdapter.changeCursor(cursor);
            // In dual-pane mode the first row's detail opens at once, so the detail pane is not
            // left blank.
            if (getTwoPanActivity().dualPan() && cursor.getCount() > 0) {
                showDetail(0);
            }
        }

        @Override
        public void onException(Throwable t) {
            throw new RuntimeException(t);
        }

        protected void showDetail(int index) {
            mCurCheckPosition = index;
            // Rows have the id in column 0, a type code in column 1 and the display name in column
            // 2.
            Cursor rs = (Cursor) getItemAtPosition(index);
            if (rs != null) {
                String type = rs.getString(1);
                // Example: row (17, "P") gives pId 17 and accId 0; row (5, "A") gives accId 5 and
                // pId 0; any other code leaves both at 0.
                Integer patientId = "P".equals(type) ? rs.getInt(0) : 0;
                Integer accId = "A".equals(type) ? rs.getInt(0) : 0;
                Bundle args = new Bundle();
                args.putInt("accId", accId);
                args.putInt("pId", patientId);

                if (getTwoPanActivity().dualPan) {
                    // Row highlighting only matters when both panes are visible.
                    getListView().setItemChecked(index, true);
                }
                getTwoPanActivity().openDetail(args);
            }
        }


        protected TwoPanActivity getTwoPanActivity() {
            return (TwoPanActivity) getActivity();
        }


        public void load() {
            new LoadTask(getAppActivity(), this).execute();
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke refilters; the adapter's filter calls runQuery and swaps in the new
            // cursor.
            mAdapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }


        @Override
        public void onResume() {
            super.onResume();
            // The fragment's view takes focus so the key listener below receives the Back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Acting only on key-up with Back finishes the host activity once; returning
                    // true consumes the event, and other keys pass through.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        new Intent(getAapiActivity(), MainActivity.class);
                        getAapiActivity().finish();
                        return true;
                    } else {
                        return false;
                    }
                }
            });

        }

        /**
         * Serves as its own FilterQueryProvider, so search text turns into a fresh database query
         * rather than filtering rows in memory.
         */
        static class ListAdapter extends SimpleCursorAdapter implements FilterQueryProvider {
            AbstractActivity context;

            @SuppressLint("NewApi")
            public ListAdapter(AbstractActivity context, int layout, Cursor rs, String[] from, int[] to) {
                super(context, layout, rs, from, to, -1);
                this.context = context;
                setFilterQueryProvider(this);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                TextView txt = (TextView) view;
                // Sets the text from column 2 directly, bypassing the default column-to-view
                // binding.
                txt.setText(cursor.getString(2));
            }

            @Override
            public Cursor runQuery(CharSequence constraint) {
                // An empty search box passes "" rather than null; null reaches the query only when
                // the filter itself is given null.
                return context.getDbService().findPatientAndGroup(constraint != null ? constraint.toString() : null);
            }
        }

        private static class LoadTask extends AbstractTask<Void, Cursor> {

            protected LoadTask(AbstractActivity context, Result<Cursor> resultHandler) {
                super(context, resultHandler);
            }

            @Override
            protected Cursor executeTask(DbInvoker service, Void... params) {
                // A null filter asks for the full list that the screen shows first.
                return ((PasDbService) service).findPatientAndGroup(null);
            }
        }
    }


    static class VisitDetailAdapter extends ArrayAdapter<VisitBean> {
        int resourceId;

        public VisitDetailAdapter(Context context, int resource, List<VisitBean> objects) {
            super(context, resource, objects);
            resourceId = resource;
        }

        /**
         * Reuses convertView when given and rewrites every field, including clearing the due text,
         * so recycled rows show no stale values.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VisitBean bean = getItem(position);
            View listItem = convertView;
            if (listItem == null)
                listItem = getRowView(parent.getContext(), parent, position);
            double fees = bean.getFees();
            double due = bean.getDue();
            String line2 = CommonUtils.formatDateForDisplay(parent.getContext(), bean.getVisitDate());
            // Example: a visit with note "Follow-up" shows its formatted date followed by " -
            // Follow-up"; an empty note leaves just the date.
            if (!TextUtils.isEmpty(bean.getNote())) line2 += " - " + bean.getNote();
            ((TextView) listItem.findViewById(R.id.txtFees)).setText("Fees:" + CommonUtils.formatAmount(fees));

            if (due > 0) {
                ((TextView) listItem.findViewById(R.id.txtDue)).setText("Due:" + CommonUtils.formatAmount(due));
            } else {
                ((TextView) listItem.findViewById(R.id.txtDue)).setText("");
            }
            ((TextView) listItem.findViewById(R.id.txtRef)).setText(bean.getPatientName());
            ((TextView) listItem.findViewById(R.id.txtOther)).setText(line2);
            return listItem;
        }


        public View getRowView(Context context, ViewGroup parent, int position) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // attachToRoot is false because the ListView attaches the row itself; parent is passed
            // only so layout parameters resolve.
            return mInflater.inflate(resourceId, parent, false);
        }
    }
}
