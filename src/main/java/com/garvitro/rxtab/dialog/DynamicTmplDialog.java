/*
 * Lets the user fill up to three '?' placeholders in a template string and shows the filled text
 * live. buildFormatter turns the holder's value into a NotesFormatter. onStart shows one EditText
 * per placeholder and gives each a NotesTextWatcher that writes its text into the shared formatter
 * and re-renders the label. onOk copies the label text back into the StringHolder.
 */
package com.garvitro.rxtab.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.model.StringHolder;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicTmplDialog extends AbstractDialog {

	private StringHolder holder;

	/**
	 * One watcher per placeholder field, kept so onStart can remove the old watcher before adding
	 * a new one when the dialog starts again; without that, each start would stack another
	 * listener on the same field.
	 */
	private final NotesTextWatcher[] watchers = new NotesTextWatcher[3];

	public static DynamicTmplDialog newInstance(StringHolder template, OnDataChange listner) {
		DynamicTmplDialog dlg = new DynamicTmplDialog();
		dlg.holder = template;
		dlg.setDataChangeListner(listner);
		return dlg;
	}

	@Override
	public void onStart() {
		super.onStart();
		TextView lblView = (TextView) getDialog().findViewById(R.id.lblPlaceHolder);
		NotesFormatter f = buildFormatter(holder.getValue());
		int i = 0;
		// Field i is shown and its current text is copied into the formatter, so text kept from an
		// earlier start still appears in the preview.
		for (; i < f.getValues().length; i++) {
			EditText txt = (EditText) getDialog().findViewById(getTxtId(i));
			txt.setVisibility(View.VISIBLE);
			if (watchers[i] != null) {
				txt.removeTextChangedListener(watchers[i]);
			}
			f.setValue(i, txt.getText().toString());
			watchers[i] = new NotesTextWatcher(lblView, f, i);
			txt.addTextChangedListener(watchers[i]);
		}
		lblView.setText(f.toString());
		// Fields past the placeholder count are hidden; with no '?' in the text, all three are
		// hidden and the label shows the text unchanged.
		for (; i < 3; i++) {
			getDialog().findViewById(getTxtId(i)).setVisibility(View.GONE);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected int getResourceId() {
		return R.layout.template_placeholder;
	}

	/**
	 * Returns -1 for any index past 2; onStart only asks for 0 to 2.
	 */
	private int getTxtId(int i) {
		int id;
		switch (i) {
		case 0:
			id = R.id.txtPlaceHolder1;
			break;
		case 1:
			id = R.id.txtPlaceHolder2;
			break;
		case 2:
			id = R.id.txtPlaceHolder3;
			break;
		default:
			id = -1;
			break;
		}
		return id;
	}

	private static NotesFormatter buildFormatter(String text) {
		List<String> params = new ArrayList<String>();
		StringBuilder template = new StringBuilder();
		// Placeholders are collected up to the third one; the rest of the text is kept as is.
		// "a?b?c?d?e" gives template "a?b?c?d?e" with three values.
		for (int i = 0; i < text.length() && params.size() < 3; i++) {
			template.append(text.charAt(i));
			if (text.charAt(i) == NotesFormatter.PLACE_HOLDER) {
				// Each slot starts as the placeholder itself, so a slot that is never filled
				// renders as '?'.
				String type = "" + NotesFormatter.PLACE_HOLDER;
				params.add(type);

			}
		}
		// Every character read so far was appended, so template.length() equals the next unread
		// index and substring adds the rest of the text unchanged.
		template.append(text.substring(template.length()));
		String[] values = params.toArray(new String[params.size()]);
		NotesFormatter f = new NotesFormatter(template.toString(), values);
		return f;
	}

	@Override
	protected boolean onOk() {
		// The watchers keep the label in step with the fields, so its text becomes the new value
		// and OK always returns true.
		TextView lblView = (TextView) getDialog().findViewById(R.id.lblPlaceHolder);
		holder.setValue(CommonUtils.getString(lblView));
		return true;
	}

	/**
	 * Holds the template and one value for each of the first values.length placeholders; the
	 * watchers and onStart all write into this one array.
	 */
	static class NotesFormatter {

		static final char PLACE_HOLDER = '?';

		private final String template;
		private final String[] values;

		NotesFormatter(String template, String[] values) {
			this.template = template;
			this.values = values;
		}

		void setValue(int pos, String value) {
			values[pos] = value;
		}

		@Override
		public String toString() {
			return format(template, values);
		}

		/**
		 * Example: template "Take ? for ? days" with values {"2", ""} gives "Take 2 for ? days",
		 * because a null or empty value renders as '?'.
		 */
		private String format(String template, String[] value) {
			StringBuilder sb = new StringBuilder();
			int c = 0;
			for (int i = 0; i < template.length(); i++) {
				char ch = template.charAt(i);
				if (ch == PLACE_HOLDER && c < value.length) {
					// Placeholders beyond values.length are kept as literal text.
					String val = value[c++];
					if (val == null || "".equals(val)) {
						val = PLACE_HOLDER + "";
					}
					sb.append(val);
				} else {
					sb.append(ch);
				}
			}
			return sb.toString();
		}

		public String getTemplate() {
			return template;
		}

		@SuppressWarnings("hiding")
		public Object[] getValues() {
			return values;
		}

	}

	static class NotesTextWatcher implements TextWatcher {
		private final TextView lblView;
		private final NotesFormatter formatter;
		private final int pos;

		public NotesTextWatcher(TextView lblView, NotesFormatter formatter, int pos) {
			this.lblView = lblView;
			this.formatter = formatter;
			this.pos = pos;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		/**
		 * Each edit rewrites only this field's slot and re-renders the whole label, so the label
		 * always reflects every field at once.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				formatter.setValue(pos, s.toString());
			} else {
				formatter.setValue(pos, "");
			}
			lblView.setText(formatter.toString());

		}

	}
}
