/*
 * Shows a quick table of one patient's values for one note type, built from the stored chart
 * records. Each record's note is split into comma-separated "name value" pairs, which are grouped
 * by name into rows. Each row holds that name's value for each record date, under a header row of
 * dates. A toast appears instead when there are no records or no pairs.
 */
package com.garvitro.rxtab.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.PopupBean;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ChartDialog {
	public static void show(AbstractActivity context, PrescItem noteType, PatientBean patient) {
		CommonUtils.hideSoftKeyboard(context);
		DialogInterface.OnClickListener listner = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;

				}

			}
		};
		List<PopupBean> data = context.getDbService().getChartData(noteType.getId(), patient.getId());
		if (data.isEmpty()) {
			Toast.makeText(context, "Sorry ! No Record found", Toast.LENGTH_SHORT).show();
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yy");
			// Keyed by value name, so a name repeated across records fills one row; HashMap gives
			// the rows after the header no fixed order.
			Map<String, String[]> map = new HashMap<String, String[]>();
			// column 0 holds the value name, columns 1-3 the values of the latest three records
			String[] header = new String[4];
			for (int i = 0; i < data.size() && i < 3; i++) {
				PopupBean p = data.get(i);
				// Header cell i+1 holds the date of record i; header[0] stays null and is shown
				// empty.
				header[i + 1] = dateFormat.format(CommonUtils.toDate(p.getDate()));
				// For the note "BP 120/80, Pulse 72" in record 0, this produces the rows [BP,
				// 120/80, null, null] and [Pulse, 72, null, null].
				String[] values = p.getNote().split(",");
				for (String s : values) {
					s = s.trim();
					// A pair without a space becomes a name with an empty value, because
					// substringBefore then returns the whole text and substringAfter returns an
					// empty string.
					String name = StringUtils.substringBefore(s, " ");
					if (name != null) {
						name = name.trim();
						String []strs = map.get(name);
						if (strs == null) {
							strs = new String[4];
							map.put(name, strs);
						}
						strs[0] = name;
						// A name that appears twice in one note keeps the later value in that
						// column.
						strs[i + 1] = StringUtils.substringAfter(s, " ");
					}
				}
			}
			if (map.entrySet().size() == 0) {
				Toast.makeText(context, "Sorry ! No Record found", Toast.LENGTH_SHORT).show();
			} else {
				List<String[]> lstData = new ArrayList<String[]>();
				lstData.add(header);
				for(Map.Entry<String, String[]> entry:map.entrySet()){
					lstData.add(entry.getValue());
				}
				String title = patient.getName() + " [" + noteType.getLbl() + "]";
				ChartAdapter adapter = new ChartAdapter(context, R.layout.quick_chart, lstData);
				ListView lstView = new ListView(context);
				AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(title).
				setView(lstView)
				.setNegativeButton("CLOSE", listner).create();
				lstView.setAdapter(adapter);
				alertDialog.show();
			}
		}
	}

	public static class ChartAdapter extends ArrayAdapter<String[]> {

		public ChartAdapter(Context context, int textViewResourceId, List<String[]> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, with only the four texts rewritten; null cells
			// are shown empty.
			View view = convertView;
			if (view == null) {
				view = getRowView(parent.getContext(), parent, position);
			}
			String [] strs = getItem(position);
			((TextView)view.findViewById(R.id.txtLbl)).setText(CommonUtils.emptyIfNull(strs[0]));
			((TextView)view.findViewById(R.id.txt1)).setText(CommonUtils.emptyIfNull(strs[1]));
			((TextView)view.findViewById(R.id.txt2)).setText(CommonUtils.emptyIfNull(strs[2]));
			((TextView)view.findViewById(R.id.txt3)).setText(CommonUtils.emptyIfNull(strs[3]));
			return view;
		}

		/**
		 * Inflates quick_chart against the parent without attaching it, so the ListView can add
		 * the row itself.
		 */
		public View getRowView(Context context, ViewGroup parent, int position) {
			return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.quick_chart, parent, false);
		}
	}
}
