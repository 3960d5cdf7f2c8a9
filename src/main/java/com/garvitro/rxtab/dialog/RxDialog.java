package com.garvitro.rxtab.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AddEditTreatmentActivity;
import com.garvitro.rxtab.activity.PrescriptionActivity;
import com.garvitro.rxtab.activity.RxViewHelper;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.MedDefaultBean;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.PrescMedicine;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.util.DurationType;
import com.garvitro.rxtab.util.general.CommonUtils;
import com.garvitro.rxtab.view.RxView;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import widget.input.ToggleButtonGroup;

/**
 * Edits the dose, frequency, duration and remarks of one prescribed medicine. The host must be a
 * PrescriptionActivity, because getAppContext casts to it.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class RxDialog extends DialogFragment implements View.OnClickListener, android.content.DialogInterface.OnClickListener, View.OnLongClickListener, DialogInterface.OnDismissListener, OnDataChange {

	private static final DecimalFormat df = new DecimalFormat("#.#");
	private PrescMedicine currentItem;

	private RxView rxView;
	private NumberPicker txtDose;
	private ToggleButtonGroup txtFreq;
	private TextView txtFreqRemark;
	private TextView txtRemark;
	private NumberPicker txtDuration;
	private TextView txtDurType;
	private List<RxFiller> lstDose = new ArrayList<RxFiller>();
	private boolean viewsBound;
	private android.content.DialogInterface.OnDismissListener dismissListner;

	AlertDialog dialog;

	public void setDismissListner(android.content.DialogInterface.OnDismissListener onDismis) {
		this.dismissListner = onDismis;
	}

	/**
	 * Both fields are plain members and are never put in a Bundle. They survive rotation only
	 * because onCreate retains the instance.
	 */
	public static RxDialog createInstance(RxView rxView, PrescMedicine m) {
		RxDialog dlg = new RxDialog();
		dlg.rxView = rxView;
		dlg.currentItem = m;
		return dlg;
	}

	/**
	 * The activity argument is not stored, and rxView stays unset on this path.
	 */
	public static RxDialog createInstance(AddEditTreatmentActivity treatmentActivity, PrescMedicine m) {
		RxDialog dlg = new RxDialog();
		dlg.currentItem = m;
		return dlg;
	}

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
		// Retained so that currentItem and rxView survive a configuration change.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		viewsBound = false;

		View view = LayoutInflater.from(getAppContext()).inflate(R.layout.rx_medicine, null);
		// currentItem must be set before the dialog is created, because the title reads its
		// medicine name.
		dialog = new AlertDialog.Builder(getAppContext()).setPositiveButton(R.string.ok, this).setView(view).setTitle(currentItem.getMedicine().getMedicineName()).create();
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_view);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private void init() {
		txtDose = (NumberPicker) getDialog().findViewById(R.id.numDose);
		txtFreq = (ToggleButtonGroup) getDialog().findViewById(R.id.btngrfreq);
		txtDuration = (NumberPicker) getDialog().findViewById(R.id.numDuration);

		// The pickers change only by scrolling; typed text is never parsed.
		disableManualEdit(txtDose);
		disableManualEdit(txtDuration);

		// Duration ranges from 1 to 60, in whatever unit txtDurType holds.
		txtDuration.setMinValue(1);
		txtDuration.setMaxValue(60);

		txtFreqRemark = (TextView) getDialog().findViewById(R.id.txtFreqRemark);
		txtDurType = (TextView) getDialog().findViewById(R.id.txtDurType);
		txtRemark = (TextView) getDialog().findViewById(R.id.txtRemarkText);

		// Reloads the dose fillers from the database on every start; filter reads lstDose.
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

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The plural follows the duration stored on the item, not the picker's current
				// value.
				bindDurType(currentItem.getDuration(), item.getTitle().toString());

				return true;
			}
		});
		popupMenu.show();

	}

	protected void populateView() {
		PasDbService service = getAppContext().getDbService();
		lstDose = service.getRxFiller(RxFiller.RxFillerType.D);
	}

	protected void filter(MedicineType subtype) {

		// Dose values applicable to the unit of the medicine type
		List<Double> filterDose = new ArrayList<Double>();
		// 0 and 1 are always offered. Fillers that parse to 0 are skipped, so 0 appears only once.
		filterDose.add(0d);
		filterDose.add(1d);
		for (RxFiller f : lstDose) {
			// With no type or unit, s is empty and contains("") is true, so every filler passes
			// the subtype test.
			String s = subtype != null && subtype.getUnit() != null ? subtype.getUnit().toString() : "";
			// A filler is kept when it has a label and its subtype is empty, "ALL", or contains
			// the unit name.
			if ((!TextUtils.isEmpty(f.getSubType()) && !"ALL".equals(f.getSubType()) && !f.getSubType().contains(s)) || TextUtils.isEmpty(f.getLabel())) {
				continue;
			}

			// Non-numeric labels fall back to 0 and are dropped by the next check.
			double d = CommonUtils.asDouble(f.getLabel(), 0d);

			if (d == 0) {
				continue;
			}

			// Double.equals removes duplicates such as "2" and "2.0".
			if (!filterDose.contains(d)) {
				filterDose.add(d);
			}

		}

		Collections.sort(filterDose);

		String[] values = new String[filterDose.size()];

		for (int i = 0; i < filterDose.size(); i++) {
			// "#.#" keeps one decimal with half-even rounding: 0.5, 2 and 1.25 show as "0.5", "2"
			// and "1.2".
			values[i] = df.format(filterDose.get(i));
		}

		// Picker value v shows values[v - 1], and bindModel and bindView rely on that offset. With
		// values {"0","1","2"}, value 1 shows "0" and the max is 3.
		txtDose.setMinValue(1);
		txtDose.setDisplayedValues(values);
		txtDose.setMaxValue(values.length);
		// setDisplayedValues resets the input field's type, so manual edit is disabled again.
		disableManualEdit(txtDose);

	}

	private void initOnShow() {
		filter(currentItem.getMedicine().getMedicineType() != null ? currentItem.getMedicine().getMedicineType() : null);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Order matters: init finds the views, initOnShow fills the dose values, then bindView
		// searches them. Before filter runs, getDisplayedValues is null.
		if (viewsBound)
			return;
		init();
		initOnShow();
		bindView();
		viewsBound = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected boolean bindModel() {
		boolean valid = false;
		if (currentItem != null) {

			if (txtDose.getDisplayedValues() != null && txtDose.getDisplayedValues().length > 0) {
				// A value of 0 or an empty list stores no dose.
				if (txtDose.getValue() > 0) {
					currentItem.setDose(txtDose.getDisplayedValues()[txtDose.getValue() - 1]);
				} else {
					currentItem.setDose(null);
				}
			} else {
				currentItem.setDose(null);
			}

			// The form is copied into currentItem before validation, so a rejected form still
			// leaves these fields changed.
			currentItem.setFreq(txtFreq.getCompoundText());
			currentItem.setDuration(txtDuration.getValue());
			currentItem.setDurationType(getSelectedDurationType());

			// The form is valid only when either an instruction or a compound frequency is
			// present.
			if ((CommonUtils.isEmpty(txtFreqRemark) || CommonUtils.getString(txtFreqRemark) == null) && CommonUtils.isEmpty(txtFreq.getCompoundText())) {
				Toast.makeText(getAppContext(), "Please select any of the frequency", Toast.LENGTH_LONG).show();
			} else {
				currentItem.setInstruction(CommonUtils.getString(txtFreqRemark));
				currentItem.setRemark(CommonUtils.getString(txtRemark));

				RxViewHelper.updateQty(getAppContext(), currentItem);
				valid = true;

			}
		}
		return valid;

	}

	private String getSelectedDurationType() {
		DurationType type = (DurationType) txtDurType.getTag();
		// No tag means bindDurType never ran, so days is used.
		return type == null ? DurationType.D.name() : type.name();
	}

	protected void bindView() {

		String[] strs = txtDose.getDisplayedValues();
		// The dose is matched by exact text. A stored "2.0" does not match the shown "2", and the
		// picker then keeps its value.
		if (!TextUtils.isEmpty(currentItem.getDose())) {
			for (int i = 0; i < strs.length; i++) {
				if (strs[i].equals(currentItem.getDose())) {
					txtDose.setValue(i + 1);
					break;
				}
			}
		} else {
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
		// The plural is used only above 1: duration 3 adds "s" to the type label, while 1 or null
		// leaves it as is.
		if (duration != null && duration > 1) {
			label = label + "s";
		}
		txtDurType.setText(label);
		// getSelectedDurationType reads this tag, not the text.
		txtDurType.setTag(durType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtFreqRemark:
			selectFreq();
			break;
		case R.id.txtRemarkText:
			selectRemark();
			break;

		case R.id.txtDurType:
			selectDurType((TextView) v);
			break;
		}
	}

	public PrescriptionActivity getAppContext() {
		return (PrescriptionActivity) getActivity();
	}

	private void selectFreq() {

		AbstractDialog.showPopUpMenu(getActivity(), txtFreqRemark, new String[] { "Edit", "Clear" }, new AbstractDialog.OnPopupMenuAction() {

			@Override
			public void onSelect(TextView v, int which) {
				switch (which) {
				case 0:

					// Frequencies are looked up by the medicine type label, or by "ALL" when the
					// medicine has no type.
					final List<RxFiller> freqLst = getAppContext().getDbService().selFreq(currentItem.getMedicine().getMedicineType() != null ? currentItem.getMedicine().getMedicineType().getLbl() : "ALL");
					// With no stored frequency, a new F filler opens for creation. Its refresh
					// does nothing, so the list is not shown again.
					if (freqLst.isEmpty()) {
						RxFiller bean = null;
						if (bean == null) {
							bean = new RxFiller();
							bean.setType(RxFiller.RxFillerType.F);
						}
						RxFreqDialog dlg = RxFreqDialog.newInstance(bean, new OnDataChange() {
							@Override
							public void refresh() {
							}
						});
						getAppContext().showDialog(dlg, "dialog");

					} else {

						final String[] freqStrs = new String[freqLst.size()];
						for (int i = 0; i < freqLst.size(); i++) {
							freqStrs[i] = freqLst.get(i).getLabel();
						}
						AlertDialog dialog = new AlertDialog.Builder(getAppContext()).setItems(freqStrs, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								RxFiller f = freqLst.get(which);
								txtFreqRemark.setText(freqStrs[which]);
								// The chosen filler is kept as the tag, but bindModel saves only
								// the text.
								txtFreqRemark.setTag(f);
							}
						}).setPositiveButton("Add More", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								RxFiller bean = null;
								if (bean == null) {
									bean = new RxFiller();
									bean.setType(RxFiller.RxFillerType.F);
								}
								RxFreqDialog dlg = RxFreqDialog.newInstance(bean, new OnDataChange() {
									@Override
									public void refresh() {
									}
								});
								getAppContext().showDialog(dlg, "dialog");

							}
						}).create();
						dialog.show();
					}

					break;

				case 1:
					// Clear empties the text but leaves any tag set by an earlier pick.
					txtFreqRemark.setText("");
					break;

				default:
					break;
				}
			}
		}, 0);
	}

	private void selectRemark() {
		AbstractDialog.showPopUpMenu(getActivity(), txtRemark, new String[] { "Edit", "Clear" }, new AbstractDialog.OnPopupMenuAction() {

			@Override
			public void onSelect(TextView v, int which) {
				switch (which) {
				case 0:
					RemarkPopUp.show(getAppContext(), CommonUtils.getString(txtRemark), new PopUp.PopupListner<String>() {
						@Override
						public void onSelect(String str) {
							if (str != null) {
								setRemark(str);
							}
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
		}, 0);
	}

	/**
	 * The new remark replaces the text unless the current text already contains it. It is never
	 * appended.
	 */
	private void setRemark(String remark) {
		String rk = CommonUtils.getString(txtRemark);
		if (TextUtils.isEmpty(rk)) {
			txtRemark.setText(remark);
		} else {
			if (!rk.contains(remark)) {
				txtRemark.setText(remark);
			}

		}
	}

	private void updateDefaulted() {
		// Re-reads the form into currentItem so the defaults copy the latest values.
		bindModel();

		MedicineBean m = currentItem.getMedicine();
		MedDefaultBean defaultBean = getAppContext().getDbService().getMedDefaultById(m.getId());
		boolean isNew = false;
		if (defaultBean == null) {
			defaultBean = new MedDefaultBean();
			isNew = true;
		}

		// Only a new record is flagged as defaulted; an existing record keeps its flag and just
		// takes the copied values.
		if (isNew) {
			defaultBean.setDefaulted(true); // set Defaulted as TRUE only for
											// new Record.
		}

		defaultBean.copy(currentItem);
		getAppContext().getDbService().insertUpdateDefaultMedValue(defaultBean);
	}

	public void disableManualEdit(NumberPicker numberPicker) {
		// Uses the last EditText child, which is the picker's input field.
		int numOfChild = numberPicker.getChildCount();
		EditText edit = null;
		for (int i = 0; i < numOfChild; i++) {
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

			// The empty listener replaces the picker's own focus handling of its input field, and
			// TYPE_NULL keeps the keyboard from opening.
			edit.setOnFocusChangeListener(fcl);
			edit.setInputType(InputType.TYPE_NULL);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// -1 is DialogInterface.BUTTON_POSITIVE. The medicine is prescribed only when bindModel
		// accepts the form.
		case -1:
			if (bindModel()) {

				RxViewHelper.updateQty(getAppContext(), currentItem);
				updateDefaulted();
				rxView.prescribe(currentItem);

				Toast.makeText(getActivity(), "Medicine Prescribed", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			break;
		}
	}

	@Override
	public boolean onLongClick(final View v) {

		switch (v.getId()) {
		case R.id.txtFreqRemark:
		case R.id.txtRemarkText:
			PopupMenu menu = new PopupMenu(getActivity(), v);
			menu.getMenu().add("Clear ? ");
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					TextView txt = (TextView) v;
					txt.setText("");
					return true;
				}
			});

			menu.show();
			return true;
		}

		// Other views leave the long press unconsumed.
		return false;
	}

	@Override
	public void refresh() {
	}

	public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = numberPicker.getChildAt(i);
			if (child instanceof EditText) {
				try {
					// Reaches the private wheel paint by reflection. If the field is missing or
					// inaccessible, the failure is logged and false is returned.
					Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
					((EditText) child).setTextColor(color);
					numberPicker.invalidate();
					// Stops after the first EditText child.
					return true;
				} catch (NoSuchFieldException e) {
					Log.w("setNumberPickerTextColor", e);
				} catch (IllegalAccessException e) {
					Log.w("setNumberPickerTextColor", e);
				} catch (IllegalArgumentException e) {
					Log.w("setNumberPickerTextColor", e);
				}
			}
		}
		return false;
	}

}
