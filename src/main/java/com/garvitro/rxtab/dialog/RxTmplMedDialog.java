/*
 * Dialog for setting the dose, frequency, duration, instruction and remark of one PrescMedicine in
 * a template. createInstance stores the target fragment and the item, and onCreateDialog only
 * inflates the layout. The first onStart after a dialog is created finds the views, loads the dose
 * fillers, and builds dose choices filtered by the medicine type's unit. It then copies the item
 * into the views and copies the views straight back. OK copies the views into the item, recomputes
 * the quantity, saves the values as the medicine's default, and hands the item to
 * AddEditRxTmplFragment.prescribe.
 */
package com.garvitro.rxtab.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AddEditTemplateActivity;
import com.garvitro.rxtab.activity.RxViewHelper;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.fragement.AddEditRxTmplFragment;
import com.garvitro.rxtab.model.MedDefaultBean;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.util.DurationType;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import widget.input.ToggleButtonGroup;

@SuppressLint("NewApi") public class RxTmplMedDialog extends DialogFragment implements View.OnClickListener,
		android.content.DialogInterface.OnClickListener, View.OnLongClickListener,
		DialogInterface.OnDismissListener {
	/**
	 * "#.#" keeps at most one decimal: 0.5 shows "0.5", 2.0 shows "2", and 1.25 shows "1.2" under
	 * DecimalFormat's half-even rounding.
	 */
	private static final DecimalFormat df = new DecimalFormat("#.#");
	private PrescMedicine currentItem;
	private AddEditRxTmplFragment rxView;
	private DialogInterface.OnDismissListener dismissListner;

	private NumberPicker txtDose, txtDuration;
	private ToggleButtonGroup txtFreq;
	private TextView txtFreqRemark, txtRemark, txtDurType;
	private List<RxFiller> lstDose = new ArrayList<RxFiller>();
	/**
	 * Set after the first full bind in onStart and reset in onCreateDialog, so a rebuilt dialog
	 * binds again but a plain restart does not.
	 */
	private boolean viewsBound;

	public void setDismissListner( DialogInterface.OnDismissListener dismissListner)

	{
		this.dismissListner = dismissListner;
	}

	public static RxTmplMedDialog createInstance(
			AddEditRxTmplFragment rxView, PrescMedicine m) {
		RxTmplMedDialog dlg = new RxTmplMedDialog();
		dlg.rxView = rxView;
		dlg.currentItem = m;
		return dlg ;

	}

	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
	    // The external listener is told only after the fragment has handled the dismiss itself.
	    super.onDismiss(dialog);
	    if(dismissListner != null)
	    {
	        dismissListner.onDismiss(dialog);
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createInstance sets fields directly rather than through arguments, so the instance is
		// retained to keep rxView and currentItem across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Views are looked up later in init through getDialog(), because an AlertDialog installs
		// its content only when it is first shown.
		View view =LayoutInflater.from(getAppContext()).inflate(R.layout.rx_medicine,
				null);
		viewsBound = false;

		
		// Both buttons route to onClick(DialogInterface, int), which tells them apart by the
		// button constant.
		AlertDialog dialog = new AlertDialog.Builder(getAppContext())
				.setCancelable(true).setPositiveButton(R.string.ok, this)
				.setView(view)
				.setTitle(currentItem.getMedicine().getMedicineName())
				.setNegativeButton(R.string.cancel, this).create();

		return dialog;
	}

	private void init() {
		txtDose = (NumberPicker) getDialog().findViewById(R.id.numDose);
		txtFreq = (ToggleButtonGroup) getDialog().findViewById(R.id.btngrfreq);
		txtDuration = (NumberPicker) getDialog()
				.findViewById(R.id.numDuration);
		disableManualEdit(txtDose);
		disableManualEdit(txtDuration);
		
		// Duration is limited to 1 to 60, so null durations are bound as 1 in bindView.
		txtDuration.setMinValue(1);
		txtDuration.setMaxValue(60);
		txtFreqRemark = (TextView) getDialog().findViewById(
				R.id.txtFreqRemark);
		txtDurType = (TextView) getDialog().findViewById(R.id.txtDurType);
		txtRemark =  (TextView) getDialog().findViewById(
				R.id.txtRemarkText);

		// This only loads the dose fillers; the picker's choices are built later, in filter via
		// initOnShow.
		populateView();

		txtFreqRemark.setOnClickListener(this);
		txtFreqRemark.setOnLongClickListener(this);
		txtRemark.setOnClickListener(this);
		txtRemark.setOnLongClickListener(this);
		txtDurType.setOnClickListener(this);
	}

	private void selectDurType(TextView v) {
		PopupMenu popupMenu = new PopupMenu(getDialog().getContext(), v);
		for (DurationType d : DurationType.values()) {
			popupMenu.getMenu().add(d.toString());
		}
		popupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The plural is decided from the item's stored duration, not from the
						// picker's current value.
						bindDurType(currentItem.getDuration(), item.getTitle()
								.toString());
						return true;
					}
				});
		popupMenu.show();
	}

	protected void populateView() {
		PasDbService service = getAppContext().getDbService();
		lstDose = service.getRxFiller(RxFiller.RxFillerType.D);
	}

	/**
	 * The dose choices always include 0 and 1, plus numeric labels of fillers whose sub type is
	 * empty, is "ALL" or contains the unit. For example, fillers "0.5" (ALL), "2" (matching) and
	 * "abc" give 0, 0.5, 1 and 2, shown as "0", "0.5", "1" and "2". Non-numeric labels parse to 0
	 * and are dropped.
	 */
	protected void filter(MedicineType subtype) {
		List<Double> filterDose = new ArrayList<Double>();
		filterDose.add((double) 0);
		filterDose.add((double) 1);
		for (RxFiller f : lstDose) {
			// With no type or no unit, s is "", and contains("") is true, so every labelled filler
			// qualifies.
			String s = subtype != null && subtype.getUnit() != null ? subtype.getUnit().toString() : "";

			if ((TextUtils.isEmpty(f.getSubType())
					|| "ALL".equals(f.getSubType()) || f.getSubType().contains(s))
					&& !TextUtils.isEmpty(f.getLabel())) {
				double d = CommonUtils.asDouble(f.getLabel(), 0D);
				// contains compares Double values by equals, so repeated doses appear once, and 0
				// is never added twice.
				if (d != 0 && !filterDose.contains(d)) {
					filterDose.add(d);
				}
			}
		}

		Collections.sort(filterDose);
		String[] values = new String[filterDose.size()];
		for (int i = 0; i < filterDose.size(); i++) {
			values[i] = df.format(filterDose.get(i));
		}

		// The maximum is set last so that the picker's range ends at the last index of the new
		// values array.
		this.txtDose.setMinValue(0);
		this.txtDose.setDisplayedValues(values);
		this.txtDose.setMaxValue(values.length - 1);
		disableManualEdit(txtDose);
	}

	private void initOnShow() {
		filter(currentItem.getMedicine().getMedicineType() != null ? currentItem
				.getMedicine().getMedicineType() : null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Later starts skip the rebinding so that edits made in the views are not overwritten by
		// the item's values.
		if (viewsBound)
			return;
		init();
		initOnShow();
		bindView();
		// Running bindModel right after bindView writes the views' normalized state back into the
		// item, for example a dose not found among the choices.
		bindModel();
		viewsBound = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected void bindModel() {
		if (currentItem != null) { 
			// Index 0, which shows "0", is stored as no dose. With "0", "0.5", "1" and the picker
			// at 2, the dose becomes "1".
			if(txtDose.getDisplayedValues() != null && txtDose.getDisplayedValues().length > 0 
					&& txtDose.getValue() > 0)
				currentItem.setDose(txtDose.getDisplayedValues()[txtDose.getValue()]);
			else
				currentItem.setDose(null);
			currentItem.setFreq(txtFreq.getCompoundText());
			currentItem.setDuration(txtDuration.getValue());
			currentItem.setDurationType(getSelectedDurationType());
			currentItem.setInstruction(CommonUtils.getString(txtFreqRemark));
			currentItem.setRemark(CommonUtils.getString(txtRemark));
			
			// Quantity is recomputed from the freshly copied dose, frequency and duration.
			RxViewHelper.updateQty(getAppContext(), currentItem);
		}
	}

	private String getSelectedDurationType() { 
		DurationType type = (DurationType) txtDurType.getTag();
		// With no type chosen yet, D is stored.
		return type == null ? DurationType.D.name() : type.name();
	}

	protected void bindView() {

		String[] strs = txtDose.getDisplayedValues();
		if(!TextUtils.isEmpty(currentItem.getDose()))
		{
			// This is an exact text match, so a stored "2.0" does not select the displayed "2".
			// The picker then keeps its previous index.
			for (int i = 0; i < strs.length; i++) {
				if (strs[i].equals(currentItem.getDose())) {
					txtDose.setValue(i);
					break;
				}
			}
		}
		else
		{
			txtDose.setValue(0);
		}
		if (currentItem.getDuration() != null) {
			txtDuration.setValue(currentItem.getDuration());
		} else {
			txtDuration.setValue(1);
		}
		bindDurType(currentItem.getDuration(), currentItem.getDurationType());
		txtFreq.setCompoundText(currentItem.getFreq());
		txtRemark.setText(currentItem.getRemark());
		txtFreqRemark.setText(currentItem.getInstruction());
	}

	private void bindDurType(Integer duration, String lbl) {
		DurationType durType = DurationType.getByName(lbl, DurationType.D);
		String label = durType.toString();
		// A duration of 3 gets the type label plus "s"; 1 or null keeps it singular.
		if (duration != null && duration > 1)
			label += "s";
		txtDurType.setText(label);
		// The tag carries the enum that getSelectedDurationType later reads.
		txtDurType.setTag(durType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtDurType:
			selectDurType((TextView) v);
			break;
		case R.id.txtFreqRemark:
			selectFreq();
			break;
		case R.id.txtRemarkText:
			selectRemark();
			break;
		default:
			break;
		}
	}

	/**
	 * The hosting activity must be an AddEditTemplateActivity, or this cast throws.
	 */
	public AddEditTemplateActivity getAppContext() {
		return (AddEditTemplateActivity) getActivity();
	}

	private void selectFreq() {
		AbstractDialog.showPopUpMenu(getActivity(), txtFreqRemark, new String[]{"Edit","Clear"},
				new AbstractDialog.OnPopupMenuAction() {

				@Override
				public void onSelect(TextView v, int which) {
					switch (which) {
					case 0:
						// Frequencies are fetched for the medicine type's label, or for "" when
						// the medicine has no type.
						final List<RxFiller> freqLst = getAppContext().getDbService()
						.selFreq(
								currentItem.getMedicine()
								.getMedicineType() != null ? currentItem
										.getMedicine().getMedicineType()
										.getLbl() : "");
						if (freqLst.isEmpty()) {
							Toast.makeText(getAppContext(), "No Other Frequency Found, Please configure on Server!", Toast.LENGTH_LONG)
							.show();
						} else {
							final String[] freqStrs = new String[freqLst.size()];
							for (int i = 0; i < freqLst.size(); i++) {
								freqStrs[i] = freqLst.get(i).getLabel();
							}
							AlertDialog dialog = new AlertDialog.Builder(
									getAppContext()).setItems(freqStrs,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													RxFiller f = freqLst.get(which);
													txtFreqRemark
													.setText(freqStrs[which]);
													// The filler is kept as the tag, but bindModel reads
													// only the text.
													txtFreqRemark.setTag(f);
												}
											}).create();
							dialog.show();
						}
						break;
					case 1:
						txtFreqRemark.setText("");
						break;
					default:
						break;
					}
				}
		},0);
	}

	private void selectRemark() {
		AbstractDialog.showPopUpMenu(getActivity(), txtRemark, new String[]{"Edit","Clear"},
				new AbstractDialog.OnPopupMenuAction() {

				@Override
				public void onSelect(TextView v, int which) {
					switch (which) {
					case 0:
						RemarkPopUp.show(getAppContext(), CommonUtils.getString(txtRemark),
								new PopUp.PopupListner<String>() {

							@Override
							public void onSelect(String object) {
								if (object != null)
									setRemark(object);
							}

							@Override
							public void onCancel() {

							}

						});
						break;
					case 1:
						txtRemark.setText("");
						break;
					default:
						break;
					}
				}
		},0);
	}

	private void setRemark(String remark) {
		String rk = CommonUtils.getString(txtRemark);
		// The new remark replaces the text unless the current text already contains it. For
		// example, "after food" leaves "Take after food" unchanged.
		if (TextUtils.isEmpty(rk) || !rk.contains(remark)) {
			txtRemark.setText((remark));
		}
	}

	/**
	 * Copies the views into the item, loads this medicine's stored default or starts a new one
	 * flagged as defaulted, copies the item into it and saves it.
	 */
	private void updateDefaulted() {
		bindModel();
		MedicineBean m = currentItem.getMedicine();

		MedDefaultBean defaultBean = getAppContext().getDbService()
				.getMedDefaultById(m.getId());
		if (defaultBean == null) {
			defaultBean = new MedDefaultBean();
			defaultBean.setDefaulted(true);
		}
		defaultBean.copy(currentItem);
		getAppContext().getDbService().insertUpdateDefaultMedValue(
				defaultBean);
	}

	/**
	 * Finds the picker's EditText child, makes it accept no typed input, and replaces its focus
	 * listener with one that does nothing.
	 */
	public void disableManualEdit(NumberPicker numberPicker) {
		EditText edit = null;
		for (int i = 0; i < numberPicker.getChildCount(); i++) {
			View v = numberPicker.getChildAt(i); 
			if (v instanceof EditText) {
				edit = (EditText) v;
			}
		}
		if (edit != null) {
			View.OnFocusChangeListener fcl = new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			};
			edit.setOnFocusChangeListener(fcl);
			edit.setInputType(InputType.TYPE_NULL);
		}
	}

	@Override
	public void onClick(android.content.DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The item is filled from the views before it is saved as the default and passed to
			// the fragment.
			bindModel();
			RxViewHelper.updateQty(getAppContext(), currentItem);
			updateDefaulted();
			rxView.prescribe(currentItem);
			Toast.makeText(getActivity(), "Medicine Prescribed",
					Toast.LENGTH_SHORT).show();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}

	@Override
	public boolean onLongClick(final View v) {
		switch (v.getId()) {
		case R.id.txtFreqRemark:
		case R.id.txtRemarkText:
			// A long press on either remark field offers a single entry that empties that field.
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
			break;
		default:
			break;
		}
		// Returning true consumes the long press.
		return true;
	}
}
