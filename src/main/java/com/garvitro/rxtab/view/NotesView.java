/*
 * Shows a note item that switches between a normal display and an edit mode. In edit mode the note
 * box suggests dictionary entries for each comma-separated term as the user types, and a search
 * button opens a selector of this item's saved templates. A chosen template is added to the note
 * on a new line, first through a fill-in dialog when it holds '?' placeholders. onEdit builds the
 * suggestion adapter and cleanUpEditView closes and detaches it, while onFocusChange rebuilds it
 * if the box regains focus without one.
 */
package com.garvitro.rxtab.view;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;

import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.CursorPopUp;
import com.garvitro.rxtab.dialog.DynamicTmplDialog;
import com.garvitro.rxtab.dialog.NoteSelector;
import com.garvitro.rxtab.dialog.OnDataChange;
import com.garvitro.rxtab.dialog.TmplDialog;
import com.garvitro.rxtab.fragement.Itemfragment;
import com.garvitro.rxtab.model.ItemBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.RxItemTmpl;
import com.garvitro.rxtab.model.StringHolder;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.util.general.CommonUtils;

/**
 * Serves as its own filter provider for the suggestion adapter and its own focus listener for the
 * note box.
 */
public abstract class NotesView<B extends ItemBean> extends TwoViewPrecItem<B>
		implements FilterQueryProvider, View.OnFocusChangeListener {

	/**
	 * Placed between the existing note text and each piece added by appendNoteText.
	 */
	public static final String SEPERATOR = "\n";

	public NotesView(Itemfragment<B> context, View view, PrescItem Tag) {
		super(context, view, Tag);
		// Adds the note header row and routes the search button's clicks to onClick.
		init(context, view);
	}

	@Override
	protected void onEdit() {
		super.onEdit();
		initEditView(getTextBox());
		bindEditView(getContext().getCurrentBean());
		MultiAutoCompleteTextView view = getTextBox();
		// Lets onFocusChange rebuild the suggestion adapter after cleanUpEditView has removed it.
		view.setOnFocusChangeListener(this);
		View parent = getView();
		parent.findViewById(R.id.btnSearch).setVisibility(View.VISIBLE);
		String txt = CommonUtils.getString(view);
		// An empty note opens the template selector at once, so the user can start from a
		// template.
		if (txt == null || txt.length() == 0) {
			search();
		}
	}

	private void search() {
		NoteSelector selector = new NoteSelector(getContext().getMain(), this);
		selector.show(new CursorPopUp.PopupListner<RxItemTmpl>() {
			public void onSelect(RxItemTmpl ob,
					DialogInterface.OnDismissListener dismissListner) {
				// The selector's dismiss listener is passed on so it runs once the template text
				// has been added.
				useTemplate(ob.getTemplate(), dismissListner);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void init(Itemfragment<B> context, View view) {
		LinearLayout header = (LinearLayout) view.findViewById(R.id.headerContainer);
		// Inflated with no parent, so the layout parameters are given explicitly when the view is
		// added to the header.
		View inc = LayoutInflater.from(context.getActivity()).inflate(
				R.layout.note_list_item, null);
		header.addView(inc, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		view.findViewById(R.id.btnSearch).setOnClickListener(this);
	}

	protected void initEditView(MultiAutoCompleteTextView view) {
		// Each comma-separated term is completed on its own, and the comma tokenizer appends ", "
		// after a chosen suggestion.
		view.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		view.setSelection(view.getText().length());
		// Starts with no cursor; runQuery supplies one each time the typed term changes.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext()
				.getActivity(), android.R.layout.simple_dropdown_item_1line,
				null, new String[] { "text_value" },
				new int[] { android.R.id.text1 }, -1);
		adapter.setFilterQueryProvider(this);
		// Column 1 of the query row is the text inserted when a suggestion is picked.
		adapter.setStringConversionColumn(1);
		view.setAdapter(adapter);
	}

	@Override
	protected void onNormal() {
		super.onNormal();
		bindNormalView(getContext().getCurrentBean());
		getView().findViewById(R.id.btnSearch).setVisibility(View.GONE);
	}

	@Override
	protected void cleanUpEditView(View editView) {
		super.cleanUpEditView(editView);
		MultiAutoCompleteTextView view = getTextBox();
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) view.getAdapter();
		// Closes the last query cursor before the adapter is detached.
		if (adapter != null && adapter.getCursor() != null) {
			adapter.getCursor().close();
		}
		view.setAdapter((SimpleCursorAdapter) null);
	}

	@Override
	protected View createEditView() {
		View inc = LayoutInflater.from(getContext().getActivity()).inflate(
				R.layout.rx_note_edit, null);
		return inc;
	}

	@Override
	public boolean showSearchOnEdit() {

		return false;
	}

	public MultiAutoCompleteTextView getTextBox() {
		return (MultiAutoCompleteTextView) getEditView().findViewById(
				R.id.txtNote);
	}

	/**
	 * Does nothing on null or empty text. For example, "BP high" plus "Rest" becomes "BP
	 * high\nRest", with the cursor moved to the end.
	 */
	public void appendNoteText(String text) {
		if (CommonUtils.isEmpty(text))
			return;
		EditText txtNote = getTextBox();
		String txt = CommonUtils.getString(txtNote);
		StringBuilder sb = new StringBuilder();
		if (!CommonUtils.isEmpty(txt)) {
			sb.append(txt).append(SEPERATOR);
		}
		sb.append(text);
		txtNote.setText(sb.toString());
		txtNote.setSelection(txtNote.length());
	}

	private void useTemplate(String template,
			final DialogInterface.OnDismissListener dismissListner) {
		final StringHolder holder = new StringHolder(template);
		// A '?' marks placeholders to fill in; without one, the template text is added as it is.
		boolean dynamic = template.contains("?");
		if (dynamic) {
			OnDataChange listner = new OnDataChange() {
				// Called by the dialog after it has written the filled-in text into the holder.
				// The text is added, then the selector's dismiss listener runs with a null dialog.
				public void refresh() {
					appendNoteText(holder.getValue());
					if (dismissListner != null) {
						dismissListner.onDismiss(null);
					}
				}
			};
			Template tmpl = Template.create(template);
			AbstractDialog dlg;
			// If the template cannot be parsed or is not valid, the free-form DynamicTmplDialog is
			// used; otherwise TmplDialog is used.
			if (tmpl == null || !tmpl.isValid()) {
				dlg = DynamicTmplDialog.newInstance(holder, listner);
			} else {
				dlg = TmplDialog.newInstance(holder, listner);
			}
			dlg.setDismissListner(dismissListner);
			getContext().getMain().showDialog(dlg, "dialog");
		} else {
			appendNoteText(template);
		}
	}

	public SearchAdapter.SqlParam getSqlParam() {
		// Active templates of this item only (as the notes setup lists them), filtered by one
		// like-parameter, most recently used first, then by template text.
		return new SearchAdapter.SqlParam(SQLs.sel_item_tmpl + " Where is_active=1 and item_id= "
				+ getTag().getId(), " And template like ? ",
				" last_used desc, template ");
	}

	public SimpleCursorAdapter.CursorToStringConverter getCursorToStringConvertor() {
		SimpleCursorAdapter.CursorToStringConverter binder = new SimpleCursorAdapter.CursorToStringConverter() {
			@Override
			public CharSequence convertToString(Cursor cursor) {
				// Column 1 holds the text shown for each row.
				return cursor.getString(1);
			}
		};
		return binder;
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		Cursor cursor = null;
		// Typed text is matched as a prefix, so "asp" queries with "asp%". A null or empty term
		// returns a null cursor, which means no suggestions.
		if (constraint != null && constraint.length() != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(constraint.toString()).append("%");
			String[] params = { sb.toString() };
			cursor = getContext().getDbService().executeSelect(
					SQLs.sel_rx_dictionary, params);
		}
		return cursor;
	}

	public void deleteListItem(Cursor rs, int position) {
		// Column 0 of the current row is used as the template id.
		getContext().getDbService().deleteItemTmpl(rs.getInt(0));
	}

	public void editListItem(Cursor rs, int position) {
		com.garvitro.rxtab.dialog.TemplateDialog dlg = com.garvitro.rxtab.dialog.TemplateDialog
				.newInstance(getTag(), rs.getInt(0), new OnDataChange() {
					public void refresh() {
					}
				});
		getContext().getMain().showDialog(dlg, "dialog");
	}

	public void onAdd() {
		com.garvitro.rxtab.dialog.TemplateDialog dlg = com.garvitro.rxtab.dialog.TemplateDialog
				.newInstance(getTag(), null, new OnDataChange() {
					public void refresh() {
					}
				});
		getContext().getMain().showDialog(dlg, "dialog");
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Acts only when the note box itself gains focus, and rebuilds the adapter only if it is
		// missing or has no cursor.
		if (getTextBox() == view && hasFocus) {
			MultiAutoCompleteTextView editView = (MultiAutoCompleteTextView) view;
			SimpleCursorAdapter adapter = (SimpleCursorAdapter) editView
					.getAdapter();
			if (adapter == null || adapter.getCursor() == null) {
				initEditView(editView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the search button is handled here; every other click goes to the superclass.
		switch (v.getId()) {
		case R.id.btnSearch:
			search();
			break;
		default:
			super.onClick(v);
		}
	}
}
