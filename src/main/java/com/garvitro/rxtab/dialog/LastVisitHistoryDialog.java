/*
 * Shows the recent prescriptions for pId in a list inside an AlertDialog fragment. onCreateDialog
 * builds the dialog with OK and Cancel buttons. Each time the fragment starts, onStart loads the
 * prescription ids and the note-item history from the host activity's database service and binds
 * them to a PrescriptionViewAdapter. The host must be a PrescriptionActivity, because
 * getAppContext casts getActivity to it, and dismissal is forwarded to an optional listener set
 * through setDismissListner.
 */
package com.garvitro.rxtab.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AbstractActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.adapter.PrescriptionViewAdapter;
import com.garvitro.rxtab.fragement.PrescriptionFragment;
import com.garvitro.rxtab.model.IdValue;
import com.garvitro.rxtab.model.PrescItem;
import com.garvitro.rxtab.model.PrescriptionBean;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class LastVisitHistoryDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnClickListener, View.OnLongClickListener, DialogInterface.OnDismissListener {

	private PrescriptionFragment rxView;
	private DialogInterface.OnDismissListener dismissListner;
	/**
	 * The id passed to selLastPrescriptionIds to choose the rows shown.
	 */
	int pId;
	public PrescriptionViewAdapter presAdapter;
	public ListView prescList;
	List<IdValue> lst = new ArrayList<IdValue>();
	private List<PrescriptionBean> pList = new ArrayList<PrescriptionBean>();

	public void setDismissListner(DialogInterface.OnDismissListener dismissListner) {
		this.dismissListner = dismissListner;
	}

	/**
	 * The fields are set directly; because onCreate calls setRetainInstance, the fragment instance
	 * and these fields survive a configuration change.
	 */
	public static LastVisitHistoryDialog createInstance(PrescriptionFragment rxView, int pId) {
		LastVisitHistoryDialog dlg = new LastVisitHistoryDialog();
		dlg.rxView = rxView;
		dlg.pId = pId;
		return dlg;
	}

	/**
	 * super.onDismiss runs first, then the optional listener; a null listener is skipped.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListner != null) {
			dismissListner.onDismiss(dialog);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The activity is the context for both inflating and building; the list inside is looked
		// up only later in init, once getDialog returns the built dialog.
		View view = LayoutInflater.from(getAppContext()).inflate(R.layout.last_visit_history_dialog, null);
		AlertDialog dialog = new AlertDialog.Builder(getAppContext()).setCancelable(true).setPositiveButton(R.string.ok, this).setView(view).setTitle("Last visits")
				.setNegativeButton(R.string.cancel, this).create();
		return dialog;
	}

	/**
	 * Called from onStart, so the ids and the history are reloaded and a new adapter is set each
	 * time the dialog becomes visible.
	 */
	private void init() {
		prescList = (ListView) getDialog().findViewById(R.id.prescList);
		lst = getAppContext().getDbService().selLastPrescriptionIds(pId);
		presAdapter = new PrescriptionViewAdapter((AbstractActivity) getActivity(), lst,false);
		List<PrescItem> lstItems = getAppContext().getDbService().loadPrescNoteItemsHistory();
		presAdapter.setResultFilter(lstItems);
		prescList.setAdapter(presAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		init();
		bindView();
		bindModel();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected void bindModel() {
	}

	protected void bindView() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	public PrescriptionActivity getAppContext() {
		return (PrescriptionActivity) getActivity();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// OK calls bindModel and shows a toast; Cancel and any other button do nothing here, and
		// the AlertDialog closes itself either way.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			bindModel();
			Toast.makeText(getActivity(), "Medicine Prescribed", Toast.LENGTH_SHORT).show();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Only the two remark views offer a Clear item, which empties that TextView; the method
		// returns false in every case, so the long press is not consumed.
		switch (v.getId()) {
		case R.id.txtFreqRemark:
		case R.id.txtRemarkText: {
			PopupMenu menu = new PopupMenu(getActivity(), v);
			menu.getMenu().add("Clear ? ");
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					((TextView) v).setText("");
					return true;
				}
			});
			menu.show();
		}
			break;
		}

		return false;
	}
}
