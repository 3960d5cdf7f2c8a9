/*
 * Shows a searchable, indexed list of database rows in an AlertDialog and turns the picked row
 * into a T for a PopupListner. show builds the dialog, attaches the SearchIndexAdapter from
 * createAdapter and only runs the query after the dialog is shown. Item clicks go through toObject
 * to onSelect, long clicks offer Edit and Delete, and Delete asks for confirmation before calling
 * the subclass's onDelete. Subclasses supply the prompt, the row-to-object mapping and the add,
 * edit and delete actions, and the popup passes itself as the OnDataChange so refresh can re-run
 * the adapter's query.
 */
package com.garvitro.rxtab.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.android.widget.listview.IndexSearchListView;
import com.garvitro.android.widget.listview.SearchIndexAdapter;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.util.general.CommonUtils;

public abstract class CursorPopUp<T> implements AdapterView.OnItemClickListener, OnDataChange, AdapterView.OnItemLongClickListener, IndexSearchListView.OnIndexListListner, DialogInterface.OnDismissListener {

	private final AbstractActivity context;
	private PopupListner<T> listner;
	private SearchIndexAdapter<PasDbService> mAdapter;
	private ListView lst;
	/**
	 * Kept from show and passed to the adapter's query to turn rows into display strings.
	 */
	SimpleCursorAdapter.CursorToStringConverter convertor;
	private SearchAdapter.SqlParam sqlParam;
	/**
	 * Defaults to true, so a selection closes the popup unless the four-argument show passes
	 * false.
	 */
	private boolean dismiss = true;
	private IndexSearchListView searchView;
	private AlertDialog dialog;

	public CursorPopUp(AbstractActivity context) {
		this.context = context;
	}

	/**
	 * The adapter must exist before the list gets it, and the query runs only after dialog.show().
	 * Unlike the four-argument show, the dialog's dismiss listener here is the activity, Done does
	 * not call cleanup, and no cancel listener is set.
	 */
	public void show(final PopupListner<T> listner, SearchAdapter.SqlParam sqlParam, SimpleCursorAdapter.CursorToStringConverter convertor) {
		this.sqlParam = sqlParam;
		this.convertor = convertor;
		this.listner = listner;
		this.mAdapter = createAdapter(context, this.sqlParam);
		View view = LayoutInflater.from(context).inflate(R.layout.index_list_view, null);
		searchView = new IndexSearchListView(view);
		searchView.setOnIndexListListner(this);
		lst = searchView.getListView();
		searchView.setFilterHint(getPrompt());
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view).setCancelable(true);
		lst.setAdapter(mAdapter);
		builder.setNegativeButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				CommonUtils.hideSoftKeyboard((Dialog) dlg);
				dialog.dismiss();
			}
		});
		if (allowAddEdit()) {
			builder.setPositiveButton("Add New", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onAdd(listner);
				}
			});
		}
		lst.setOnItemClickListener(this);
		lst.setOnItemLongClickListener(this);
		dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The height is a fixed 1000 pixels while the width wraps the content.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, 1000);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.setOnDismissListener(context);
		dialog.show();
		mAdapter.query(this.sqlParam, convertor);
		CommonUtils.hideSoftKeyboard(dialog);
	}

	/**
	 * Same steps as the other show, plus the dismiss flag and a cleanup call on Done and on
	 * cancel; no dismiss listener is set on the dialog here.
	 */
	public void show(final PopupListner<T> listner, SearchAdapter.SqlParam sqlParam, SimpleCursorAdapter.CursorToStringConverter convertor, boolean dismiss) {
		this.sqlParam = sqlParam;
		this.convertor = convertor;
		this.listner = listner;
		this.mAdapter = createAdapter(context, this.sqlParam);
		this.dismiss = dismiss;
		View view = LayoutInflater.from(context).inflate(R.layout.index_list_view, null);
		searchView = new IndexSearchListView(view);
		searchView.setOnIndexListListner(this);
		lst = searchView.getListView();
		searchView.setFilterHint(getPrompt());
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view).setCancelable(true);
		lst.setAdapter(mAdapter);
		builder.setNegativeButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				CommonUtils.hideSoftKeyboard((Dialog) dlg);
				cleanup();
				dialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dlg) {
				cleanup();
			}
		});
		if (allowAddEdit()) {
			builder.setPositiveButton("Add New", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onAdd(listner);
				}
			});
		}
		lst.setOnItemClickListener(this);
		lst.setOnItemLongClickListener(this);
		dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, 1000);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dialog.show();
		mAdapter.query(this.sqlParam, convertor);
		CommonUtils.hideSoftKeyboard(dialog);
	}

	/**
	 * Reached when the listener uses the popup handed to it in onSelect as its dismiss callback;
	 * the list's adapter is cast to SimpleCursorAdapter, so the list must hold one.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) searchView.getListView().getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter starts with a null cursor and gets rows only when show calls query; by default
	 * only the _id column is mapped to text1, and a subclass can override this to bind other
	 * columns.
	 */
	protected SearchIndexAdapter<PasDbService> createAdapter(AbstractActivity context, SearchAdapter.SqlParam sqlParam) {
		return new SearchIndexAdapter<PasDbService>(context, R.layout.simple_list_item, null, new String[] { "_id" }, new int[] { android.R.id.text1 }, sqlParam);
	}

	public interface PopupListner<T> {
		public void onSelect(T ob, DialogInterface.OnDismissListener dismissListener);

		public void onCancel();
	}

	/**
	 * Dismisses the dialog without closing the cursor, unlike the paths that call cleanup first.
	 */
	protected void done() {
		getDialog().dismiss();
	}

	protected boolean shouldCloseOnSelect() {
		return dismiss;
	}

	abstract protected boolean allowAddEdit();

	abstract protected String getPrompt();

	abstract protected T toObject(Cursor rs);

	abstract protected void onDelete(T ob, OnDataChange listner);

	abstract protected void onEdit(T ob, PopupListner<T> listner);

	abstract protected void onAdd(PopupListner<T> listner);

	@Override
	public void refresh() {
		mAdapter.query();
	}

	public AlertDialog getDialog() {
		return dialog;
	}

	public AbstractActivity getContext() {
		return context;
	}

	/**
	 * Closes the adapter's current cursor; callers dismiss the dialog afterwards. onIndexSelect
	 * checks isClosed, so index taps after this do nothing.
	 */
	protected void cleanup() {
		mAdapter.getCursor().close();
	}

	/**
	 * The keyboard is hidden first, then the cursor returned for that position is mapped to T
	 * before any cleanup can close it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CommonUtils.hideSoftKeyboard(getDialog());
		Cursor rs = (Cursor) parent.getItemAtPosition(position);
		T ob = toObject(rs);
		onSelect(ob);
	}

	/**
	 * When the popup closes on select, the cursor is closed and the dialog dismissed before the
	 * listener runs, so the listener gets only the built object and must not rely on the cursor.
	 */
	protected void onSelect(T ob) {
		if (shouldCloseOnSelect()) {
			cleanup();
			getDialog().dismiss();
		}
		listner.onSelect(ob, this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor rs = (Cursor) parent.getItemAtPosition(position);
		if (rs != null) {
			showEditDeletePopup(view, toObject(rs));
		}
		return true;
	}

	@SuppressLint("NewApi")
	private void showEditDeletePopup(View anchor, final T object) {
		PopupMenu popupMenu = new PopupMenu(context, anchor);
		// Item ids 1 and 2 are the values matched in the switch below.
		popupMenu.getMenu().add(Menu.FIRST, 1, 1, "Edit");
		popupMenu.getMenu().add(Menu.FIRST, 2, 2, "Delete");
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				// Edit passes the object and the popup's listener to onEdit, then closes the
				// cursor and the popup; Delete leaves the popup open.
				case 1:
					onEdit(object, listner);
					cleanup();
					CursorPopUp.this.getDialog().dismiss();
					break;
				case 2:
					deleteListItem(object);
					break;
				}
				return true;
			}
		});
		popupMenu.show();
	}

	/**
	 * Only the positive button reaches onDelete, and the popup passes itself as the OnDataChange
	 * so the subclass can call refresh afterwards.
	 */
	public void deleteListItem(final T ob) {
		AbstractDialog.showConfirm(getContext(), "Confirm Delete", getDeleteMessage(ob), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					CursorPopUp.this.onDelete(ob, CursorPopUp.this);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					break;
				}
			}

		});
	}

	/**
	 * Subclasses can override this to name the item in the confirmation text.
	 */
	protected String getDeleteMessage(T object) {
		return "Delete selected item ?";
	}

	@Override
	public void onFilterEnd() {

	}

	@Override
	public void onFilterStart() {

	}

	@Override
	public void onIndexSelect(int index) {
		// The checks stop a section lookup before the first query has set a cursor or after
		// cleanup has closed it.
		if (mAdapter != null && mAdapter.getCursor() != null && !mAdapter.getCursor().isClosed()) {
			lst.setSelection(mAdapter.getPositionForSection(index));
		}
	}

	@Override
	public String[] getSections() {
		// The cast requires the adapter's sections to be a String array.
		return (String[]) mAdapter.getSections();
	}

}
