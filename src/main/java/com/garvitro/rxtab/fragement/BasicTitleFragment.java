/*
 * Generic master list for a TwoPanActivity. Results reach onComplete, which refills an adapter
 * from createAdapter and, in dual-pane mode, checks a row and passes its item to loadDetail
 * through showDetails. Text typed into the activity's txtFilter filters the adapter.
 * mCurCheckPosition is the checked row, saved under "curChoice", and onStart, unSelect and onMsg
 * clear it. Subclasses supply load() and createAdapter().
 */
package com.garvitro.rxtab.fragement;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.garvitro.android.fragment.AbstractTask;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.TwoPanActivity;

import java.util.List;

public abstract class BasicTitleFragment<T> extends BasicListFragment implements TextWatcher, AbstractTask.Result<List<T>> {
	/**
	 * -1 means no row is checked; the value is a ListView position, so header rows count toward
	 * it.
	 */
	protected int mCurCheckPosition = -1;
	/**
	 * This is the last result list; it is kept across configuration changes because the instance
	 * is retained.
	 */
	List<T> data;
	protected ArrayAdapter<T> mAdapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps data and mCurCheckPosition through rotation, so
		// onActivityCreated can refill the list without calling load().
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The filter box is looked up in the activity's layout, not the fragment's; layouts
		// without it just skip filtering.
		EditText txtFilter = (EditText) getActivity().findViewById(R.id.txtFilter);
		if (txtFilter != null)
			txtFilter.addTextChangedListener(this);
		// Each new ListView gets a fresh adapter, and any kept data is added to it below.
		mAdapter = createAdapter();
		getListView().setAdapter(mAdapter);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Restore the checked position, or select the first item in dual-pane mode.
		if (savedInstanceState != null) {
			mCurCheckPosition = savedInstanceState.getInt("curChoice", -1);
		} else if (getTwoPanActivity().dualPan()) {
			mCurCheckPosition = 0;
		}
		registerForContextMenu(getListView());
		// Kept data refills the list after a configuration change; back from a single-pane detail
		// (no saved state) the list loads again, so what the detail changed shows.
		if (data != null && savedInstanceState != null) {
			mAdapter.addAll(data);
		} else
			load();

	}

	@Override
	public void onComplete(List<T> lst) {
		// The list is stored so a later recreation can refill the adapter without loading again.
		data = lst;
		// An empty result only shows the message panel; the adapter is left as it was.
		if (lst.size() == 0) {
			setEmptyMessage("No Records Found!");
		} else {
			getView().findViewById(R.id.listContainer).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.internalMsg).setVisibility(View.GONE);
			// This covers a result that arrives before onActivityCreated has made the adapter;
			// otherwise the old rows are cleared so the new list replaces them rather than being
			// appended.
			if (mAdapter == null) {
				mAdapter = createAdapter();
			} else {
				mAdapter.clear();
			}

			mAdapter.addAll(lst);

			if (getTwoPanActivity().dualPan()) {

				// This clamps against the result size: a saved position of 7 with 5 items becomes
				// 0, and -1 also becomes 0.
				mCurCheckPosition = (mCurCheckPosition >= 0 && mCurCheckPosition < lst
						.size()) ? mCurCheckPosition : 0;
				showDetails(mCurCheckPosition);

			}
		}

	};

	@Override
	public void onException(Throwable t) {
		// Load failures are rethrown wrapped in a RuntimeException.
		throw new RuntimeException(t);
	}

	public abstract void load();

	@Override
	public void onStart() {
		super.onStart();
		// In single-pane mode the highlight is removed when the list shows again, but the index
		// itself is kept.
		if (!getTwoPanActivity().dualPan() && mCurCheckPosition >= 0) {
			getListView().setItemChecked(mCurCheckPosition, false);
		}
	}

	public void unSelect() {
		ListView lstView = getListView();
		lstView.setItemChecked(mCurCheckPosition, false);
		mCurCheckPosition = -1;

	}

	protected void onItemClicked(ListView l, View v, int position,
			long id) {
		showDetails(position);
	}

	protected TwoPanActivity getTwoPanActivity() {
		return (TwoPanActivity) getActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// ArrayAdapter's Filter runs asynchronously, so the list updates after this call returns.
		mAdapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	protected void showDetails(int index) {
		T t = (T) getItemAtPosition(index);
		// getItemAtPosition gives null for headers and out-of-range positions; then the selection
		// and mCurCheckPosition stay unchanged.
		if (t != null) {
			mCurCheckPosition = index;
			getListView().setItemChecked(index, true);
			loadDetail(t);
		}
	}

	@Override
	public void onMsg(MsgType type, Bundle args) {
		// Every message from the host also clears the checked row after the superclass handles it.
		super.onMsg(type, args);
		ListView lstView = getListView();
		lstView.setItemChecked(mCurCheckPosition, false);
		mCurCheckPosition = -1;
	}

	protected void loadDetail(T t) {
	}

	protected String getEmptyText() {
		return "No Data Available";
	}

	public T getSelectedItem() {
		// These are the same bounds as getItemAtPosition plus a non-negative check, so -1 yields
		// null.
		return mCurCheckPosition >= 0
				&& mCurCheckPosition >= getListView().getHeaderViewsCount()
				&& mCurCheckPosition < getListView().getCount() ? (T) getItemAtPosition(mCurCheckPosition)
				: null;
	}

	/**
	 * This is called from onActivityCreated, and from onComplete when no adapter exists yet.
	 */
	protected abstract ArrayAdapter<T> createAdapter();

}
