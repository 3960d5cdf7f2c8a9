package com.garvitro.rxtab.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RemarkPopUp {

	static public void show(final AbstractActivity context, String currentValue, final PopUp.PopupListner<String> listner) {
		CommonUtils.hideSoftKeyboard(context);
		PasDbService service = context.getDbService();
		final List<RxFiller> lst = service.getRxFiller(RxFiller.RxFillerType.I);
		if (lst.size() == 0) {
			onAddEdit(context, listner);
		} else {
			String[] labels = new String[lst.size()];
			final boolean[] selected = new boolean[lst.size()];
			Collections.sort(lst, new Comparator<RxFiller>() {
				@Override
				public int compare(RxFiller lhs, RxFiller rhs) {
					// Plain String.compareTo, so the order is case-sensitive and uppercase labels
					// sort before lowercase ones.
					return lhs.getLabel().compareTo(rhs.getLabel());
				}
			});
			for (int i = 0; i < lst.size(); i++) {
				labels[i] = lst.get(i).getLabel();
				// Wrapping both sides in commas matches whole labels only: with current value
				// "Cough,Fever", label "Fever" is checked but "Fev" is not.
				selected[i] = currentValue != null && ("," + currentValue + ",").contains("," + labels[i] + ",");
			}
			AlertDialog dlg = new AlertDialog.Builder(context).setMultiChoiceItems(labels, selected, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					selected[which] = isChecked;
				}
			}).setNegativeButton("Add New",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onAddEdit(context, listner);					
				}
			}).setPositiveButton("Done", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ListView lst = ((AlertDialog) dialog).getListView();
					SparseBooleanArray arr = lst.getCheckedItemPositions();
					StringBuilder sb = new StringBuilder();
					// Checked rows are read from the list view in display order, so the result
					// follows the sorted labels: checking Fever then Cough returns "Cough,Fever".
					for (int k = 0; k < lst.getCount(); k++) {
						if (arr.get(k)) {
							if (sb.length() > 0)
								sb.append(",");
							sb.append(lst.getItemAtPosition(k));
						}
					}
					listner.onSelect(sb.toString());
				}
			}).create();
			dlg.show();
		}
	}

	private static void onAddEdit(final AbstractActivity context, final PopUp.PopupListner<String> listner) {
		final RxFiller bean = new RxFiller();
		bean.setType(RxFiller.RxFillerType.I);
		RxRemarkDialog dlg = RxRemarkDialog.newInstance(bean, new OnDataChange() {

			@Override
			public void refresh() {
				// The listener gets only the new label, which replaces any earlier selection
				// rather than adding to it.
				listner.onSelect(bean.getLabel());
			}
		});
		context.showDialog(dlg, "dialog");
	}
}
