/*
 * Builds a scrollable list of prescription item rows, one row view per item the subclass accepts,
 * and controls which single row is open for editing. Rows live in a map keyed by item. Clicks go
 * through onViewClick, which asks every open row to close (state 0) before opening the clicked one
 * (state 1) and scrolling it toward a configured screen offset. rebind closes all rows, pushes the
 * current bean into each, and enables or disables them according to isEditable. Subclasses supply
 * the row factory, item filtering, loading, saving and navigation, and saveData runs on both stop
 * and detach.
 */
package com.garvitro.rxtab.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.PatientActivity;
import com.garvitro.rxtab.activity.PatientTab;
import com.garvitro.rxtab.model.ItemBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescItemType;
import com.garvitro.rxtab.view.ItemViewFactory;
import com.garvitro.rxtab.view.PrescItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.widget.Space;

public abstract class Itemfragment<B extends ItemBean> extends AbstractFragment
		implements View.OnClickListener, View.OnLongClickListener, PatientTab {
	/**
	 * Row views keyed by item; addView skips an item already present, so each item has at most one
	 * row.
	 */
	private final Map<PrescItem, PrescItemView<B>> childs = new HashMap<PrescItem, PrescItemView<B>>();

	private LinearLayout container;
	private B currentBean;

	private ScrollView scrollView;

	private PrescItem selected;
	private int editPos = 0;
	/**
	 * Set when a row is opened for editing and cleared by refresh.
	 */
	boolean edit = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Cleared so rows from an earlier creation are not kept, and rows are built before load is
		// called.
		childs.clear();
		scrollView = (ScrollView) getView().findViewById(R.id.scrollView);

		createChildView();
		load();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (PrescItemView<B> child : childs.values()) {
			child.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void createChildView() {
		// create prec child view
		final List<PrescItem> items = getPrescItemList();
		container = (LinearLayout) getView().findViewById(R.id.prec_items);

		// Counts only accepted items. Rows are inserted at 0, 1, 2… ahead of the blank views that
		// addView appends at the end, so rows keep list order.
		int index = 0;
		ItemViewFactory<B> factory = createFactory();
		for (PrescItem item : items) {
			if (shouldAdd(item)) {
				addView(factory, item, index);
				index++;
			}
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;

		// Screen y coordinate that an opened row is scrolled toward.
		editPos = getResources().getInteger(R.integer.edit_pos);

		// trailing spacer of 60% screen height so the last rows can scroll up
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height * 60 / 100);
		// For example, a 1920-pixel-tall display gives a 1152-pixel spacer.
		lp.weight = 1;
		Space space = new Space(getActivity());
		container.addView(space, lp);
	}

	@Override
	public PatientActivity getMain() {
		return (PatientActivity) getActivity();
	}

	private void addView(ItemViewFactory<B> factory, PrescItem item,
			final int pos) {
		if (childs.get(item) == null) {
			final PrescItemView<B> row = factory.makeView(item);
			LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramss.bottomMargin = 10;
			container.addView(row.getView(), pos, paramss);
			// An empty plain View is appended at the container's end after each row.
			View v = new View(container.getContext());

			container.addView(v);

			// The fragment receives the row's callbacks; rebind unregisters it again when the data
			// is not editable.
			row.registerCallBack(this);
			childs.put(item, row);
		}
	}

	protected void removeView(final PrescItem item) {
		PrescItemView<B> row = childs.get(item);
		// Rows whose item is visible by default are never removed.
		if (row != null && !item.isDefaultVisible()) {
			container.removeView(row.getView());
			childs.remove(item);
		}
	}

	/**
	 * set all child state to 0 and rebind data
	 */
	public void rebind() {
		for (PrescItemView<B> c : childs.values()) {
			if (c.getState() != 0) {
				c.onStateChange(0);
			}
		}

		// The hook runs first, and the bean is read again afterwards, so a bean the hook sets is
		// the one the rows bind.
		onDataChange(getCurrentBean());

		B currentBean2 = getCurrentBean();
		boolean editab = this.isEditable();

		for (PrescItemView<B> c : childs.values()) {
			c.bind(currentBean2);
			if (editab) {
				c.enable();
				c.registerCallBack(this);
			} else {
				c.disable();
				c.unRregisterCallBack();
			}
		}

		// Returns to the top after every rebind.
		scrollView.scrollTo(0, 0);
	}

	protected abstract boolean shouldAdd(PrescItem prescItem);

	@Override
	protected int getResourceId() {
		return R.layout.presc_main;
	}

	protected abstract void onDataChange(B t);

	public abstract B createNew();

	@Override
	public abstract void load();

	@Override
	public abstract void saveData();

	@Override
	public void onStop() {
		// Runs on both stop and detach, so saveData can be called more than once per lifetime.
		saveData();
		super.onStop();
	}

	@Override
	public void onDetach() {
		saveData();
		super.onDetach();
	}

	protected abstract ItemViewFactory<B> createFactory();

	protected Map<PrescItem, PrescItemView<B>> getChildMap() {
		return childs;
	}

	// hook for subclasses; does nothing by default
	protected void saveDataInBackGround() {
	}

	/**
	 * Asks each open row whether it may close, passing force. All rows are reset to state 0 only
	 * if every one agrees; otherwise all stay as they were and false is returned. prescItem is
	 * only logged.
	 */
	public boolean normalStateExcept(PrescItem prescItem, boolean force) {
		Log.d("ItemFragment", "Touch event " + prescItem);
		boolean changeState = true;
		for (PrescItemView<B> c : childs.values()) {
			if (c.getState() != 0) {
				boolean b = c.stateChangeSignal(force);
				// Uses &= rather than &&, so every open row still gets the signal after one
				// refuses.
				changeState &= b;
			}
		}

		if (changeState) {
			for (Map.Entry<PrescItem, PrescItemView<B>> e : childs.entrySet()) {
				if (e.getValue().getState() != 0) {
					e.getValue().onStateChange(0);
				}
			}
		}
		return changeState;
	}

	// item click listener
	@Override
	public void onClick(final View v) {
		Log.d("ItemFragment", "Touch event " + v.getTag());
		PrescItem tag = (PrescItem) v.getTag();
		if (tag != null) {
			onViewClick(tag, false);
		}
	}

	/**
	 * A null item closes all rows. If the item's row is open (state 1), it closes only when it
	 * agrees, after saveDataInBackGround runs. Otherwise, all other rows must close before this
	 * one opens. Returns false when a row refused. The item must have a row in the map.
	 */
	public boolean onViewClick(final PrescItem prescItem, boolean quietMode) {
		boolean changed = true;
		if (prescItem == null) {
			getMain().hideSoftKeyboard();
			changed = normalStateExcept(prescItem, quietMode);
			if (changed)
				selected = null;
		} else {
			final PrescItemView<B> iView = childs.get(prescItem);
			if (iView.hideKeyBoardOnShow()) {
				getMain().hideSoftKeyboard();
			}

			if (iView.getState() == 1) {
				if (iView.stateChangeSignal(quietMode)) {
					saveDataInBackGround();
					iView.onStateChange(0);
					selected = null;
				} else {
					changed = false;
				}
			} else {
				changed = normalStateExcept(prescItem, quietMode);
				if (changed) {
					iView.onStateChange(1);
					selected = prescItem;
					// scroll the opened item to the edit position once laid out
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							int location[] = new int[2];
							iView.getView().getLocationOnScreen(location);
							int currentPos = location[1];
							// For example, a row at y=900 with editPos 200 scrolls down by 700; a
							// row above editPos gives a negative diff and scrolls up.
							int diff = currentPos - editPos;
							scrollView.scrollBy(0, diff);
						}
					}, 50);

					edit = true;
				}
			}
		}

		return changed;

	}

	public PrescItem getSelected() {
		return selected;
	}

	/**
	 * Any menu choice clears the anchor's row and then rebinds it to the current bean.
	 */
	private void showClearMenu(final View anchor) {
		final PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
		popupMenu.getMenuInflater().inflate(R.menu.presc_item_frg,
				popupMenu.getMenu());

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				PrescItem itm = (PrescItem) anchor.getTag();

				PrescItemView<B> itemView = childs.get(itm);
				itemView.clear();
				itemView.bind(getCurrentBean());
				return true;
			}
		});

		popupMenu.show();
	}

	public PrescItemView<B> getContainer(final PrescItem anchor) {
		return childs.get(anchor);
	}

	@Override
	public boolean onLongClick(final View v) {
		PrescItem tag = (PrescItem) v.getTag();
		boolean result = true;
		// Views without an item tag are not consumed, and returning false lets the normal click
		// proceed.
		if (tag == null) {
			result = false;
		} else {
			onViewLongClick(v);
		}
		return result;

	}

	public void onViewLongClick(final View v) {
		showClearMenu(v);
	}

	public B getCurrentBean() {
		return currentBean;
	}

	public void setCurrentBean(final B item) {
		this.currentBean = item;
	}

	/**
	 * next, previous and create hide the keyboard and call checkAndNavigate with 1, -1 and 0.
	 */
	public void next() {
		getMain().hideSoftKeyboard();
		checkAndNavigate(1);
	}

	public void previous() {
		getMain().hideSoftKeyboard();
		checkAndNavigate(-1);
	}

	public void create() {
		getMain().hideSoftKeyboard();
		checkAndNavigate(0);
	}

	/**
	 * Scans the list from the database service on each call and returns the first item of that
	 * type, or null.
	 */
	public PrescItem getItem(final PrescItemType type) {
		for (PrescItem itm : getPrescItemList()) {
			if (itm.getItemType().equals(type)) {
				return itm;
			}
		}
		return null;
	}

	public abstract boolean isEditable();

	protected abstract void checkAndNavigate(int i);

	public List<PrescItem> getPrescItemList() {
		return getDbService().getPrescItems();
	}

	public void refresh() {
		rebind();
		edit = false;
	}
}
