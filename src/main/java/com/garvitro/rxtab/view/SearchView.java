/*
 * Drives a searchable list made of a filter box, a clear button, an add button and a list backed
 * by a cursor adapter, all configured for each use by the SearchHandler passed to onShow. onShow
 * stores the handler and shows or hides the add button and the filter. It then starts a background
 * query built from the handler's SqlParam and begins listening to the filter text. onHide stops
 * listening and closes the adapter's cursor. Each keystroke goes to the adapter's filter, while
 * taps and long presses on rows are forwarded to the handler. refresh and the row listeners use
 * the handler directly, so onShow has to run before them.
 */
package com.garvitro.rxtab.view;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.garvitro.android.fragment.SearchAdapter.SqlParam;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.adapter.SearchAdapter;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.util.general.CommonUtils;

public class SearchView implements TextWatcher {
	
	/**
	 * Callbacks that decide, for each use, which controls show, which query runs and how rows
	 * convert to strings, and that receive the select, add, edit and delete actions.
	 */
	public interface SearchHandler {
		boolean showSearchFilter();
		boolean allowEditDelete();
		void onAdd();
		boolean canAdd();
		void onSelect(Cursor rs, int position);
		SimpleCursorAdapter.CursorToStringConverter getCursorToStringConvertor();
		void editListItem(Cursor rs, int position);
		void deleteListItem(Cursor rs, int position);
		void updateHeader(TextView label);
		void updateFilterHint(EditText txt);
		SqlParam getSqlParam();
	}
	
    private final EditText txtFilter;
	private final ListView lst;
	private final AbstractActivity context;
	private final SearchAdapter adapter;
	private final TextView btnClean;
	private final Button btnAdd;
	/**
	 * Not final so one SearchView can be reused with different handlers; it stays null until the
	 * first onShow.
	 */
	private SearchHandler handler;
	
	public SearchView(AbstractActivity context, View searchView){
		this.context = context;
		txtFilter = (EditText) searchView.findViewById(R.id.txtFilter);
		lst = (ListView) searchView.findViewById(R.id.lst1);
		btnClean = (TextView) searchView.findViewById(R.id.btnClean);
		btnAdd = (Button) searchView.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The add button is wired in the constructor, before any onShow, so it checks for
				// a handler first.
				if(SearchView.this.handler != null){
					SearchView.this.handler.onAdd();
				}
			}
		});
		btnClean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtFilter.setText("");
			}
		});
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The adapter's item at a position is its cursor moved to that row, so the handler
				// receives an already positioned cursor.
				Cursor rs = (Cursor) parent.getItemAtPosition(position);
				SearchView.this.context.hideSoftKeyboard();
				SearchView.this.handler.onSelect(rs, position);
			}
		});
		lst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor rs = (Cursor) parent.getItemAtPosition(position);
				SearchView.this.context.hideSoftKeyboard();
				showEditDeleteMenu(rs, position, view);
				// Returning true consumes the long press, so it does not also fire the item click.
				return true;
			}
		});
		
		// Created with no cursor; ListLoader swaps one in once the query finishes.
		this.adapter = new SearchAdapter(getContext(), R.layout.simple_list_item_activated_1, null, new String[]{"_id"}, new int[]{ R.id.text1 }, null);
		lst.setAdapter(adapter);
	}
	
 
	/**
	 * The item ids 1 and 2 added here are matched by the switch below, so the ids and the cases
	 * must change together. The cursor and position are captured when the menu opens.
	 */
	private void showEditDeleteMenu(final Cursor rs, final int position, View anchor) {
		final PopupMenu popupMenu = new PopupMenu(context, anchor);
		popupMenu.getMenu().add(Menu.FIRST, 1, 1, "Edit");
		popupMenu.getMenu().add(Menu.FIRST, 2, 2, "Delete");	
		popupMenu.setOnMenuItemClickListener(
			    new PopupMenu.OnMenuItemClickListener() {
			        @Override
			        public boolean onMenuItemClick(MenuItem item) {
			            switch (item.getItemId()){
			            case 1: handler.editListItem(rs, position);
			                break;
			            case 2: handler.deleteListItem(rs, position); 
			                break;
			            }
			            return true;
			        }
			    });
		popupMenu.show();
	}
	
	/**
	 * Reruns the current handler's query in the background.
	 */
	public void refresh(){
		new ListLoader().execute(handler.getSqlParam());
	}
	
	/**
	 * tag is used only to name the item in the error message when no handler is given.
	 */
	public void onShow(SearchHandler handler, PrescItem tag){
		
		if(handler == null){
			throw new IllegalArgumentException("Search Handler can not be null, ensure handler attached with " + tag + " contains handler");
		}
		
		this.handler = handler;
		if(handler.canAdd()){
			btnAdd.setVisibility(View.VISIBLE);
		}else{
			btnAdd.setVisibility(View.GONE);
		}

		if(handler.showSearchFilter()){
			txtFilter.setVisibility(View.VISIBLE);
		}else{
			txtFilter.setVisibility(View.GONE);
		}		
		
		// Emptying the box before attachFilter keeps this reset from reaching onTextChanged when
		// onHide has already removed the watcher.
		if(!CommonUtils.isEmpty(CommonUtils.getString(txtFilter))){
			txtFilter.setText("");
		}
		
		// The adapter receives the resulting cursor later, on the UI thread, in onPostExecute.
		new ListLoader().execute(this.handler.getSqlParam());
		attachFilter();
		// Focus is taken from touch while the keyboard stays hidden, so the field is ready for
		// typing without opening the keyboard at once.
		txtFilter.setFocusableInTouchMode(true);
		txtFilter.setCursorVisible(true);
		context.hideSoftKeyboard();
		txtFilter.requestFocusFromTouch();
	}
	
	private PasDbService getDbService(){
		return context.getDbService();
	}
	
	/**
	 * Reverses onShow. The watcher is detached first so that clearing the text does not run a
	 * filter pass, then the box is made unfocusable and the adapter's cursor is closed.
	 */
	public void onHide(){
		txtFilter.removeTextChangedListener(this);
		txtFilter.setText("");
		txtFilter.setFocusableInTouchMode(false);
		txtFilter.setCursorVisible(false);
		if(adapter.getCursor() != null){
			adapter.getCursor().close();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs the handler's query off the UI thread; the adapter is touched only in onPreExecute and
	 * onPostExecute, which run on the UI thread.
	 */
	private class ListLoader extends AsyncTask<SqlParam, Integer, Cursor>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Empties the list while the query runs; changeCursor also closes any previous cursor.
			adapter.changeCursor(null);
		}
		@Override
		protected Cursor doInBackground(SqlParam... params) {
			// Only the first parameter is read and no bind arguments are passed. With getSql()
			// giving S and getOrderBy() giving name, the text sent is S, two spaces, then Order by
			// name.
			return getDbService().executeSelect(params[0].getSql()+" "+ " Order by " +params[0].getOrderBy(), new String[0]);
		}
		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			// The converter is set before the cursor, so the adapter already has it when the rows
			// arrive.
			adapter.setCursorToStringConverter(handler.getCursorToStringConvertor());
			adapter.changeCursor(result);
			adapter.setSqlParam(handler.getSqlParam());			
		}
	}
	private void attachFilter(){
		txtFilter.addTextChangedListener(this);	
	}
	public ListView getLst() {
		return lst;
	}

	public AbstractActivity getContext() {
		return context;
	}
	
	public EditText getTxtFilter(){
		return txtFilter;		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button is made invisible (its space kept) while the text is empty and shown
		// otherwise; null text counts as length 0.
		btnClean.setVisibility((s != null ? s.length(): 0 ) == 0? View.INVISIBLE :View.VISIBLE);
		// Every change reruns the adapter's filter with the full current text.
		adapter.getFilter().filter(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
