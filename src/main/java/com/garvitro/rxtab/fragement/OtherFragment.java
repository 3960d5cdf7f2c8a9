/*
 * Lets the user attach notes to the current prescription, grouped under note headers loaded from
 * the database service. Choosing a header in a single-choice dialog puts a SectionSearchAdapter on
 * the note field, filtered to that header's templates. Picking a suggestion runs through
 * useTemplate, and then appendNoteText and stringBinding, before it reaches the current bean;
 * typed notes go through addManualNote instead. bindView rebuilds the shared map field from the
 * bean, and bindTemplates draws it as headers with their notes. Tapping a drawn note opens an edit
 * dialog, and the list is rebuilt when that dialog closes.
 */
package com.garvitro.rxtab.fragement;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.android.activity.DbProvider;
import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.android.widget.listview.SearchIndexAdapter;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.dialog.DynamicTmplDialog;
import com.garvitro.rxtab.dialog.PopUp;
import com.garvitro.rxtab.dialog.RefSelector;
import com.garvitro.rxtab.dialog.TmplDialog;
import com.garvitro.rxtab.model.ContactBean;
import com.garvitro.rxtab.model.PatientNoteData;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.StringHolder;
import com.garvitro.rxtab.template.Template;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widget.input.ContactTextView;
import widget.view.EditTextDialog;

public class OtherFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	Button txtTemplate;
	ContactTextView txtnote;
	LinearLayout referalLay;
	/**
	 * Header id used for the suggestion query. A tap on a dialog row stores getCodeTypeId and puts
	 * it into the item_id filter; the Done button stores getId instead.
	 */
	int tempId;
	/**
	 * Records which reference field openSearch was opened for, so onSelect can later choose
	 * between the ref-from and ref-to setters.
	 */
	private int selectedId = -1;
	SectionSearchAdapter productsearch;
	/**
	 * Header that addManualNote files typed notes under. A fresh PrescItem is expected to have no
	 * code type id, so typed notes are refused until a header is chosen or matched by label.
	 */
	PrescItem pscItm = new PrescItem();
	List<String> sectionList = new ArrayList<String>();

	/**
	 * Suggestion adapter for the note field; column 1 of each result row holds the template text.
	 */
	public class SectionSearchAdapter extends com.garvitro.rxtab.adapter.SearchAdapter {

		public SectionSearchAdapter(DbProvider context, int layout, Cursor rs, String[] from, int[] to,
				SearchAdapter.SqlParam sqlParam) {
			super(context, layout, rs, from, to, sqlParam);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final String name = cursor.getString(1);
			TextView t1 = ((TextView) view.findViewById(R.id.txtMedName));
			t1.setText(name);
		}

		@Override
		public Cursor runQuery(CharSequence str) {
			SearchAdapter.SqlParam param = getParam();
			updateFilterAndParams1(str, param);
			return getDbService().executeSelect(param);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		referalLay = ((LinearLayout) getView().findViewById(R.id.layReferal));
		txtTemplate = (Button) getView().findViewById(R.id.txtTemplate);
		txtTemplate.setOnClickListener(this);
		txtnote = (ContactTextView) getView().findViewById(R.id.txtNode);
		txtTemplate = (Button) getView().findViewById(R.id.txtTemplate);
		txtnote = (ContactTextView) getView().findViewById(R.id.txtNode);
		getView().findViewById(R.id.addNewNote).setOnClickListener(this);

		// Notes already held by the current bean are drawn at once; otherwise the read-only list
		// starts empty.
		if (getPrescActivity().getCurrentBean().getPatientNotes().size() > 0) {
			bindView();
		}
	}

	/**
	 * Empty input clears the filter, so every template the base query allows is offered.
	 */
	private void updateFilterAndParams1(CharSequence str, SearchAdapter.SqlParam param) {
		if (TextUtils.isEmpty(str))
			param.setFilterCondition(null);
		else {
			String filterSql = "";
			// The input is uppercased with the app locale and split on single spaces. For example,
			// "chest pain" gives LIKE '%CHEST%' and LIKE '%PAIN%'.
			String[] tokens = str.toString().trim().toUpperCase(RxTabApp.locale).split(" ");
			// Only the first two tokens count. With one token all four LIKE terms are the same, so
			// the condition reduces to containing that word.
			if (tokens.length > 1)
				filterSql = "and ((upper(template) LIKE " + toSqlParam1(tokens[0], "%", "%") + " And upper(template) LIKE "
						+ toSqlParam1(tokens[1], "%", "%") + ") OR  (upper(template) LIKE " + toSqlParam1(tokens[1], "%", "%")
						+ " And upper(template) LIKE " + toSqlParam1(tokens[0], "", "%") + "))";
			else
				filterSql = "and ((upper(template) LIKE " + toSqlParam1(tokens[0], "%", "%") + " And upper(template) LIKE "
						+ toSqlParam1(tokens[0], "%", "%") + ") OR  (upper(template) LIKE " + toSqlParam1(tokens[0], "%", "%")
						+ " And upper(template) LIKE " + toSqlParam1(tokens[0], "%", "%") + "))";

			param.setFilterCondition(filterSql);
		}
	}

	/**
	 * Wraps text in quotes with the given wildcards; for example "O'NEIL" with "%" on both sides
	 * gives '%O''NEIL%'.
	 */
	private String toSqlParam1(String txt, String prefix, String postFix) {
		// quotes in the typed text are doubled so they stay inside the SQL literal
		final String sql = "'" + prefix + txt.replace("'", "''") + postFix + "'";
		return sql;

	}

	@Override
	protected int getResourceId() {
		return R.layout.other_fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.txtTemplate:
			selectTemplate();
			break;
		case R.id.addNewNote:

			// A blank note field only shows a toast; anything else is handed to addManualNote.
			if ((!CommonUtils.isEmpty(txtnote))) {
				addManualNote();

			} else {
				Toast.makeText(getPrescActivity(), "Please enter note", Toast.LENGTH_SHORT).show();
			}

			break;

		}
	}

	/**
	 * Finds the header whose label equals the button text; if several labels match, the last one
	 * wins. If none matches, pscItm keeps whatever value it already had. The keyboard is hidden
	 * whether or not the note is added.
	 */
	public void addManualNote() {
		List<PrescItem> templs = getAapiActivity().getDbService().loadPrescNoteItems();
		if (CommonUtils.getString(txtTemplate) != null) {
			for (PrescItem p : templs) {
				if (p.getLbl().equals(CommonUtils.getString(txtTemplate))) {
					pscItm = p;

				}

			}
		}

		if (pscItm.getCodeTypeId() != null) {
			getPrescActivity().getCurrentBean().addPatientNotes(pscItm, CommonUtils.getString(txtnote));
			txtnote.setText("");

			// Redraws the list so the new bean note shows up, which also rebuilds the map used for
			// duplicate checks.
			bindView();

		} else {
			Toast.makeText(getAapiActivity(), "Select Note Header", Toast.LENGTH_SHORT).show();

		}

		getAapiActivity().hideSoftKeyboard();
	}

	/**
	 * A tap on a dialog row applies the header and dismisses the dialog straight away, so the Done
	 * handler runs only when Done is pressed without tapping a row. In that case row 0 is checked
	 * from the start. The row-tap path does not set pscItm, which is why addManualNote matches it
	 * again by label.
	 */
	private void selectTemplate() {
		final List<PrescItem> templs = getAapiActivity().getDbService().loadPrescNoteItems();
		
		if (templs != null) {
			DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog1, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// The Done path sets pscItm and offers templates from every header ("where
						// 1=1") instead of filtering by item_id.
						final int selectedPosition = ((AlertDialog) dialog1).getListView().getCheckedItemPosition();
						if (selectedPosition >= 0) {
							((TextView) getView().findViewById(R.id.txtTemplate)).setText(templs.get(selectedPosition).getLbl());
							pscItm = templs.get(selectedPosition);
							tempId = templs.get(selectedPosition).getId();
							SearchAdapter.SqlParam sqlParam1 = new SearchAdapter.SqlParam(SQLs.sel_item_tmpl + " where 1=1", "  ",
									" LTRIM(template) COLLATE NOCASE ");
							productsearch = new SectionSearchAdapter(getAapiActivity(), R.layout.medicine_search_list_item, null,
									new String[] { "_id" }, new int[] { android.R.id.text1 }, sqlParam1);

							((ContactTextView) getView().findViewById(R.id.txtNode)).setAdapter(productsearch);
							((ContactTextView) getView().findViewById(R.id.txtNode)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

									Cursor cursor = (Cursor) parent.getItemAtPosition(position);
									final ContactTextView txtMed = (ContactTextView) getView().findViewById(R.id.txtNode);
									txtMed.setText("");
									txtMed.setTag(cursor.getInt(0));
									getAapiActivity().hideSoftKeyboard();
									// The chosen row id is stored as the field's tag, and the
									// template text is added under the selected header through
									// useTemplate.
									useTemplate(templs.get(selectedPosition), cursor.getString(1), null);

								}

							});
						}
						dialog1.dismiss();
						break;
					}
				}
			};

			// labels is built in the same order as templs, so a dialog index selects the matching
			// PrescItem directly.
			String[] labels = new String[templs.size()];
			int i = 0;
			int checked = 0;
			for (PrescItem ref : templs) {
				labels[i] = ref.getLbl();
				i++;
			}

			AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle("Select Notes").setPositiveButton("Done", action)
					.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
						// Read only when a suggestion is clicked, so it holds the most recent row
						// tapped in this dialog.
						int pos;
						public void onClick(DialogInterface dialog, int which) {
							((TextView) getView().findViewById(R.id.txtTemplate)).setText(templs.get(which).getLbl());
							tempId = templs.get(which).getCodeTypeId();


							pos = which;
							// tempId is concatenated into the SQL, which limits suggestions to
							// templates of the tapped header.
							SearchAdapter.SqlParam sqlParam1 = new SearchAdapter.SqlParam(SQLs.sel_item_tmpl + "  where item_id=" + tempId, "  ",
									" LTRIM(template) COLLATE NOCASE ");
							productsearch = new SectionSearchAdapter(getAapiActivity(), R.layout.medicine_search_list_item, null,
									new String[] { "_id" }, new int[] { android.R.id.text1 }, sqlParam1);

							((ContactTextView) getView().findViewById(R.id.txtNode)).setAdapter(productsearch);
							((ContactTextView) getView().findViewById(R.id.txtNode)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

									Cursor cursor = (Cursor) parent.getItemAtPosition(position);
									final ContactTextView txtMed = (ContactTextView) getView().findViewById(R.id.txtNode);
									txtMed.setText("");
									txtMed.setTag(cursor.getInt(0));
									useTemplate(templs.get(pos), cursor.getString(1), null);

								}

							});
							dialog.dismiss();

						}
					}).create();
			dlg.show();
		}

		else {
			// Shown only when the loader returns null; an empty list still opens an empty dialog.
			Toast.makeText(getPrescActivity(), "There is no heders please insert from portal", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Text containing '?' is edited in a dialog before it is stored. If Template.create gives null
	 * or an invalid template, DynamicTmplDialog is used, otherwise TmplDialog. Both edit the
	 * holder, and refresh appends the holder's final value. Text without '?' is appended as it
	 * stands.
	 */
	private void useTemplate(final PrescItem noteType, String t, final DialogInterface.OnDismissListener dismissListner) {
		final StringHolder holder = new StringHolder(t);
		final boolean dynamic = t.contains("?");

		if (dynamic) {
			com.garvitro.rxtab.dialog.OnDataChange listner = new com.garvitro.rxtab.dialog.OnDataChange() {
				@Override
				public void refresh() {

					appendNoteText(noteType, holder.getValue());
					// Callers in this class pass null here, so the check keeps refresh from
					// failing.
					if (null != dismissListner)
						dismissListner.onDismiss(null);
				}

			};

			final AbstractDialog dlg;
			Template tmpl = Template.create(t);

			if (null == tmpl || false == tmpl.isValid())
				dlg = DynamicTmplDialog.newInstance(holder, listner);
			else
				dlg = TmplDialog.newInstance(holder, listner);
			dlg.setDismissListner(dismissListner);

			getAapiActivity().showDialog(dlg, "dialog");

		} else {
			appendNoteText(noteType, t);
		}

	}

	/**
	 * Empty text is ignored. stringBinding decides whether the note is new: if it is, the note
	 * joins the bean and the list is redrawn; if not, only the field is cleared, since
	 * stringBinding has already shown a toast.
	 */
	public void appendNoteText(PrescItem noteType, String str) {
		if (!CommonUtils.isEmpty(str)) {
			final ContactTextView txtMed = (ContactTextView) getView().findViewById(R.id.txtNode);
			if (stringBinding(str, noteType.getLbl())) {
				getPrescActivity().getCurrentBean().addPatientNotes(noteType, str);
				txtMed.setText("");
				bindView();
				getAapiActivity().hideSoftKeyboard();
			} else
				txtMed.setText("");
		}
	}

	/**
	 * Rebuilds the map from the bean. Each key is the header label looked up by code type id, and
	 * notes with code type 108004 are left out. If two notes resolve to the same label, the later
	 * one replaces the earlier entry.
	 */
	public void bindView() {
		List<PatientNoteData> patientNotes = getPrescActivity().getCurrentBean().getPatientNotes();

		map.clear();
		for (PatientNoteData note : patientNotes) {
			if (note.getCodeTypeId() != 108004) {
				StringBuilder notesBuilder = new StringBuilder();
				notesBuilder.append(note.getNotes());
				map.put(getDbService().loadPrescNoteItemsBycode(note.getCodeTypeId()), notesBuilder);

			}

		}
		bindTemplates(map, "");

	}

	/**
	 * Clears the container, then adds a bold, underlined title for each map entry followed by a
	 * vertical block of its notes. The map is a HashMap, so headers are not drawn in insertion
	 * order.
	 */
	private void bindTemplates(Map<String, StringBuilder> map, final String tag) {

		LinearLayout readOnlyLayot = (LinearLayout) getView().findViewById(R.id.readOnlyViewLayout);
		
		readOnlyLayot.removeAllViews();

		for (Map.Entry<String, StringBuilder> entry : map.entrySet()) {
			TextView txtView = new TextView(getPrescActivity());
			LinearLayout.LayoutParams layoutParamsfor = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParamsfor.setMargins(10, 2, 2, 2);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			txtView.setLayoutParams(layoutParams);
			txtView.setTextSize(20);
			txtView.setText(Html.fromHtml("<b><u>" + "  " + entry.getKey() + "  " + "</u></b>"));
			
			// Each stored value is split on commas, one row per part; for example "fever,cough"
			// gives two rows.
			List<String> myList = new ArrayList<String>(Arrays.asList(entry.getValue().toString().split(",")));

			readOnlyLayot.setOrientation(LinearLayout.VERTICAL);
			readOnlyLayot.addView(txtView);
			LinearLayout layoutInner = new LinearLayout(getPrescActivity());
			int i = 0;
			layoutInner.setLayoutParams(layoutParamsfor);
			layoutInner.setOrientation(LinearLayout.VERTICAL);
			layoutInner.setGravity(Gravity.CENTER_VERTICAL);
			for (String note : myList) {
				TextView titleView = new TextView(getPrescActivity());
				LinearLayout.LayoutParams layoutParamsfor_TV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParamsfor_TV.setMargins(10, 2, 2, 2);
				titleView.setLayoutParams(layoutParamsfor_TV);
				titleView.setText(note);
				LinearLayout.LayoutParams layoutParams_TV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				titleView.setGravity(Gravity.LEFT);
				titleView.setLayoutParams(layoutParams_TV);
				final String lbl = entry.getKey();
				final View noteView = titleView;
				titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens an EditTextDialog for every bean note whose header label matches
						// the tapped row's header, passing in the tapped text; if several notes
						// share that label, several dialogs open. Closing a dialog redraws the
						// list from the bean.
						for (PatientNoteData pnb : getPrescActivity().getCurrentBean().getPatientNotes()) {
							if (getDbService().loadPrescNoteItemsBycode(pnb.getCodeTypeId()).equals(lbl) ) {
								String text = CommonUtils.getString((TextView) noteView);
								EditTextDialog editDialog=new EditTextDialog(getPrescActivity(),text,pnb,getDbService().findPrescNoteItemsBycode(pnb.getCodeTypeId().intValue()));
								editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface dialog) {
										bindView();
										getAapiActivity().hideSoftKeyboard();	
									}
								});
								editDialog.show();
								
							}
							
						}

					}
				});
				layoutInner.addView(titleView);
				i++;
			}
			readOnlyLayot.addView(layoutInner);
		}
	}

	/**
	 * Shared by bindView, which refills it from the bean, and stringBinding, which checks new
	 * notes against it and adds them; the tag argument of bindTemplates is not read.
	 */
	Map<String, StringBuilder> map = new HashMap<String, StringBuilder>();

	// Adds the note under its header; returns false when the header already holds it.
	public boolean stringBinding(String note, String templateName) {
		StringBuilder sb = new StringBuilder();
		// This prefix is kept only for a header that has no entry yet, so a first note is stored
		// as two spaces followed by the note.
		sb.append(((map.get(templateName) != null) ? "" + map.get(templateName) + " " : "") + " ");

		if (map.get(templateName) != null) {
			// For an existing header, the map's own builder is used and extended in place, with no
			// separator before the new note.
			sb = ((map.get(templateName)));
			// The check is a substring match, so "pain" is rejected when "chest pain" is already
			// stored under that header.
			if (sb.toString().contains(note)) {
				Toast.makeText(getPrescActivity(), "Note Already selected", Toast.LENGTH_SHORT).show();

				return false;
			}
		}
		sb.append("" + note);
		map.put(templateName, sb);
		return true;
	}

	/**
	 * Builds a search adapter that binds the _id column to text1 in the simple list item layout.
	 */
	protected SearchIndexAdapter<PasDbService> createAdapter(AbstractActivity context, SearchAdapter.SqlParam sqlParam) {
		return new SearchIndexAdapter<PasDbService>(context, R.layout.simple_list_item, null, new String[] { "_id" },
				new int[] { android.R.id.text1 }, sqlParam);
	}

	/**
	 * Casts the host activity, so this fragment can only run inside a PrescriptionActivity.
	 */
	public PrescriptionActivity getPrescActivity() {
		return (PrescriptionActivity) getActivity();
	}

	/**
	 * The id chooses both the popup title and whether the chosen contact's id and name go into the
	 * reference's from or to fields.
	 */
	private void openSearch(int id) {
		selectedId = id;
		RefSelector selector = new RefSelector(getPrescActivity());
		selector.show((R.id.txtRefBy == id ? "Ref By" : "Ref To"), new PopUp.PopupListner<ContactBean>() {

			@Override
			public void onSelect(ContactBean bean) {
				if (selectedId == R.id.txtRefBy) {
					(getPrescActivity().getCurrentBean().getReference()).setRefFromId(bean.getId());
					(getPrescActivity().getCurrentBean().getReference()).setRefFrom(bean.getName());

				} else {
					(getPrescActivity().getCurrentBean().getReference()).setRefToId(bean.getId());
					(getPrescActivity().getCurrentBean().getReference()).setRefTo(bean.getName());

				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {


	}
}
