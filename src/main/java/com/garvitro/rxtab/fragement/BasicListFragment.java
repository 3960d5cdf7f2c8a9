/*
 * Base fragment for a screen built around a ListView, with a toolbar installed as the support
 * action bar through getAapiActivity(). Row clicks, context-menu creation and context-item
 * selection all compare the row position with the list's header count. Header rows go to
 * onHeaderClicked, and their context menus are suppressed. Other rows go to onItemClicked,
 * doCreateContextMenu and performContextItemSelection, which subclasses override. setEmptyMessage
 * swaps the list container for a message panel.
 */
package com.garvitro.rxtab.fragement;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.util.general.CommonUtils;

public class BasicListFragment extends AbstractFragment implements AdapterView.OnItemClickListener {

	ListView lstView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getListViewResourceId is overridable, so a subclass with another layout can point at its
		// own list id; getView() is already set because onActivityCreated follows view creation.
		lstView = (ListView) getView().findViewById(getListViewResourceId());
		lstView.setOnItemClickListener(this);
		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
		getAapiActivity().setSupportActionBar(toolbar);
	}

	/**
	 * This is null until onActivityCreated has run, so every header check below depends on that
	 * order.
	 */
	protected ListView getListView() {
		return lstView;
	}

	/**
	 * This only hides the list and shows the message; BasicTitleFragment.onComplete switches the
	 * two panels back when rows arrive.
	 */
	protected void setEmptyMessage(String emptyMsg) {
		getView().findViewById(R.id.listContainer).setVisibility(
		View.GONE);
		getView().findViewById(R.id.internalMsg).setVisibility(
		View.VISIBLE);
		((TextView) getView().findViewById(R.id.empty_message))
		.setText(emptyMsg);

	}

	@Override
	protected int getResourceId() {
		return R.layout.list_main;
	}

	protected int getListViewResourceId() {
		return R.id.list_view;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		// Headers fill positions 0 to headerCount-1; with 2 headers, position 1 goes to
		// onHeaderClicked and position 2 goes to onItemClicked, and the keyboard is hidden in both
		// cases.
		int headerCount = getListView().getHeaderViewsCount();

		if (position < headerCount) {
			onHeaderClicked(getListView(), v, position, id);
		} else
			onItemClicked(getListView(), v, position, id);
		CommonUtils.hideSoftKeyboard(getActivity());
	}

	protected void onHeaderClicked(ListView l, View v, int position,
			long id) {

	}

	protected void onItemClicked(ListView l, View v, int position, long id) {

	}

	/**
	 * getCount includes headers, so with 1 header and a count of 5, positions 1 to 4 return items
	 * while 0 and 5 return null.
	 */
	public Object getItemAtPosition(int position) {
		return position >= getListView().getHeaderViewsCount()
				&& position < getListView().getCount() ? getListView()
				.getItemAtPosition(position) : null;
	}

	/**
	 * This is final so subclasses can't skip the header filter; the cast expects menus registered
	 * on an AdapterView, which supplies AdapterContextMenuInfo.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo menuContext = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (menuContext.position >= getListView().getHeaderViewsCount())
			doCreateContextMenu(menu, v, menuInfo);
	}

	protected void doCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

	}

	protected boolean performContextItemSelection(MenuItem item) {
		return false;
	}

	/**
	 * Returning false for header rows leaves the event unhandled, so normal menu processing
	 * continues.
	 */
	@Override
	public final boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuContext = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		return menuContext.position >= getListView().getHeaderViewsCount() ? performContextItemSelection(item)
				: false;
	}
}
