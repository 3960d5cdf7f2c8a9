/*
 * Edits one prescribed medicine's dose, frequency, duration, duration unit, instruction and
 * remark. On OK it writes them back to the treatment item, stores them as that medicine's defaults
 * and passes the item to the host activity. onCreateDialog builds a fresh AlertDialog and clears
 * viewsBound. On the next onStart, init looks up the views and loads the dose fillers, filter
 * builds the dose picker's labels from them, and bindView copies the item into the views.
 * bindModel copies the views back into the item and checks that a frequency was given.
 */
package com.garvitro.rxtab.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AddEditTreatmentActivity;
import com.garvitro.rxtab.activity.RxViewHelper;
import com.garvitro.rxtab.db.invoker.PasDbService;
import com.garvitro.rxtab.model.MedDefaultBean;
import com.garvitro.rxtab.model.MedicineBean;
import com.garvitro.rxtab.model.MedicineType;
import com.garvitro.rxtab.model.RxFiller;
import com.garvitro.rxtab.model.TreatmentMedicine;
import com.garvitro.rxtab.util.DurationType;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import widget.input.ToggleButtonGroup;

@SuppressLint( "NewApi" )
@TargetApi( 11 )
public class RxTreatmentDialog extends DialogFragment implements OnClickListener, android.content.DialogInterface.OnClickListener,OnLongClickListener,OnDismissListener{
	private NumberPicker txtDose;
	private ToggleButtonGroup txtFreq;
	private NumberPicker txtDuration;
	/**
	 * Kept so onStart can reach the positive button and replace its click handling.
	 */
	AlertDialog dialog;
	private TextView txtFreqRemark;
	private TextView txtDurType;
	private TextView txtRemark;
	private TreatmentMedicine currentItem;
 	private AddEditTreatmentActivity rxView;

	/**
	 * Dose filler rows loaded by populateView; filter narrows them to the medicine's unit each
	 * time the views are bound.
	 */
	private List<RxFiller> lstDose = new ArrayList<RxFiller>();
	/**
	 * Cleared whenever a new dialog view is inflated, so only the first onStart after that binds
	 * the model; later restarts keep the user's edits.
	 */
	private boolean viewsBound;

	/**
	 * Shows doses with at most one decimal digit: 0.5 gives "0.5", 1.0 gives "1", 0.0 gives "0".
	 */
	private static final DecimalFormat df = new DecimalFormat("#.#");

	private OnDismissListener dismissListner;

	public void setDismissListner(OnDismissListener dismissListner) {
		this.dismissListner = dismissListner;
	}

	/**
	 * Fields are set directly rather than through an arguments bundle, so they are kept across
	 * activity recreation only because the instance is retained.
	 */
	public static RxTreatmentDialog createInstance(AddEditTreatmentActivity rxView, TreatmentMedicine m){
		RxTreatmentDialog dlg = new RxTreatmentDialog();
		dlg.rxView = rxView;
		dlg.currentItem = m;
		return dlg;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(dismissListner!=null){
			dismissListner.onDismiss(dialog);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retains this fragment so currentItem and rxView, which are not in any bundle, survive a
		// configuration change.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		viewsBound = false;
			View view =LayoutInflater.from(getAppContext()).inflate(
					R.layout.rx_medicine, null);

		dialog = new AlertDialog.Builder(getAppContext())
		.setPositiveButton(R.string.ok, this)
		.setView(view)
		.setTitle(currentItem.getMedicine().getMedicineName())
		.create();

		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_view);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Needs the dialog's views to exist, so it is called from onStart. populateView runs before
	 * filter, which reads lstDose.
	 */
	private void init() {
		txtDose = (NumberPicker) getDialog().findViewById(R.id.numDose);
		txtFreq = (ToggleButtonGroup) getDialog().findViewById(R.id.btngrfreq);
		txtDuration = (NumberPicker) getDialog().findViewById(R.id.numDuration);
		disableManualEdit(txtDose);
		disableManualEdit(txtDuration);
		// The duration picker allows 1 to 60.
		txtDuration.setMinValue(1);
		txtDuration.setMaxValue(60);
		txtFreqRemark = (TextView) getDialog().findViewById(R.id.txtFreqRemark);
		txtDurType = (TextView) getDialog().findViewById(R.id.txtDurType);
		txtRemark =  (TextView) getDialog().findViewById(R.id.txtRemarkText);
		populateView();
		txtFreqRemark.setOnClickListener(this);
		txtFreqRemark.setOnLongClickListener(this);
		txtRemark.setOnClickListener(this);
		txtRemark.setOnLongClickListener(this);
		txtDurType.setOnClickListener(this);
	}

	private void selectDurType(final TextView v){
		// Lists each DurationType by its toString. The chosen title is turned back into a type by
		// bindDurType, which pluralises from the item's stored duration, not from the picker's
		// current value.
		PopupMenu popupMenu =new PopupMenu(getDialog().getContext(),v);
		for(DurationType d:DurationType.values()){
			popupMenu.getMenu().add(d.toString());
		}
		popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				bindDurType(currentItem.getDuration(), item.getTitle().toString());
				return true;
			}
		});
		popupMenu.show();
	}



	/**
	 * Reads the dose-type fillers from the host activity's database service.
	 */
	protected void populateView() {
		PasDbService service = getAppContext().getDbService();
		this.lstDose = service.getRxFiller(RxFiller.RxFillerType.D);
	}

	/**
	 * filter for valid doses only
	 */
	protected void filter(MedicineType subtype) {
		// 0 and 1 are always offered. Index 0 ("0") is what bindModel treats as no dose. Labels
		// that parse to 0, or fall back to 0 when unparseable, are skipped, and repeated values
		// are added once.
		List<Double> filterDose = new ArrayList<Double>();
		filterDose.add(0.0);
		filterDose.add(1.0);
		for (RxFiller f : this.lstDose) {
		    // With no unit, s is "", and any subtype contains "", so every filler passes the
		    // subtype test.
		    String s = subtype != null && subtype.getUnit() != null ? subtype.getUnit().toString() : "";
		    // A filler matches when its subtype is empty, is "ALL", or contains the unit text.
		    if(TextUtils.isEmpty(f.getSubType()) || "ALL".equals(f.getSubType()) || f.getSubType().contains(s) ){
				if (!TextUtils.isEmpty(f.getLabel())) {
					double d = CommonUtils.asDouble(f.getLabel(), 0.0);
					if (d != 0.0) {
						if (!filterDose.contains(d))
							filterDose.add(d);
					}
				}
		    }
		}
		// Sorts numerically before formatting. For example, labels "2" and "0.5" give 0, 0.5, 1,
		// 2, which are shown as "0", "0.5", "1", "2".
		Collections.sort(filterDose);
		String[] values  = new String[filterDose.size()];
		for (int i=0;i<filterDose.size();i++) {
			values[i] = df.format(filterDose.get(i));
		}
        txtDose.setMinValue(0);
        txtDose.setDisplayedValues(values);
        // The max index is values.length - 1, so every picker position maps to one label.
        txtDose.setMaxValue(values.length -1);
        // Reapplied after the labels change so the picker's text field stays non-editable.
        disableManualEdit(txtDose);
	}

	private void initOnShow(){
	   filter(currentItem.getMedicine().getMedicineType() != null ? currentItem.getMedicine().getMedicineType():null );
	}
	@Override
	public void onStart() {
		super.onStart();
		// The model is bound into the views once per inflated view, not on every restart.
		if (!viewsBound) {
			init();
			initOnShow();
			bindView();
			viewsBound = true;
		}
		// The builder's own positive button handling dismisses the dialog after its listener runs.
		// Routing the click through this view listener keeps the dialog open when bindModel fails;
		// onClick dismisses it explicitly on success.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RxTreatmentDialog.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Copies the views into currentItem and returns true only when either the frequency
	 * instruction or the toggle-group frequency is non-empty; otherwise it shows a toast. Dose,
	 * frequency and duration are written even when it returns false.
	 */
	protected boolean bindModel() {
		boolean valid=false;
		if (currentItem != null) {
		    // Index 0 is the "0" entry, so choosing it stores a null dose rather than "0".
		    if(txtDose.getDisplayedValues() !=  null && txtDose.getDisplayedValues().length > 0 && txtDose.getValue()> 0){
		    	currentItem.setDose(txtDose.getDisplayedValues()[txtDose.getValue()]);
		    }else{
		    	currentItem.setDose(null);
		    }
		    currentItem.setFreq(this.txtFreq.getCompoundText());
		    currentItem.setDuration(txtDuration.getValue());
		    currentItem.setDurationType(getSelectedDurationType());
		    if ((!CommonUtils.isEmpty(txtFreqRemark) && CommonUtils.getString(txtFreqRemark) != null) || !CommonUtils.isEmpty(txtFreq.getCompoundText())) {
		    	  currentItem.setInstruction(CommonUtils.getString(this.txtFreqRemark));
				  currentItem.setRemark(CommonUtils.getString(this.txtRemark));
					// Recomputes the item's quantity from the values just bound.
					RxViewHelper.updateQty(getAppContext(), currentItem);
					valid = true;
				}else{
					Toast.makeText(getAppContext(), "Please select any of the frequency", Toast.LENGTH_LONG).show();
				}
		}
		return valid;
	}

	/**
	 * The tag is the DurationType stored by bindDurType; with no tag, days (D) is used.
	 */
	private String getSelectedDurationType(){
		DurationType type = (DurationType)this.txtDurType.getTag();
		return type == null ? DurationType.D.name() : type.name();
	}

	/**
	 * Finds the dose by an exact string match against the formatted labels. A stored "0.50" does
	 * not match "0.5", so the picker keeps its current index. An empty dose selects index 0, and a
	 * null duration selects 1.
	 */
	protected void bindView() {
		String[] strs = txtDose.getDisplayedValues();

				if(!TextUtils.isEmpty(currentItem.getDose())){
					for (int i=0;i<strs.length;i++) {
						if (strs[i].equals(currentItem.getDose())) {
							txtDose.setValue(i);
							break;
						}
					}
				}else {
					txtDose.setValue(0);
				}
		 if(currentItem.getDuration() != null){
            txtDuration.setValue(currentItem.getDuration());
        }else{
			txtDuration.setValue(1);
		}
		 bindDurType(currentItem.getDuration(),currentItem.getDurationType());
        this.txtFreq.setCompoundText(currentItem.getFreq());
		txtRemark.setText(currentItem.getRemark());
        txtFreqRemark.setText(currentItem.getInstruction());
	}

	/**
	 * Resolves the label by name, with D as the fallback. It appends "s" when the duration is
	 * above 1, so 3 gives the type's label plus "s" and 1 or null leaves it singular. The type is
	 * kept as the tag for getSelectedDurationType.
	 */
	private void bindDurType(Integer duration,String lbl) {
		DurationType durType =  DurationType.getByName(lbl,DurationType.D);
		String label = durType.toString();
		if(duration != null && duration >1){
			label+="s";
		}
		this.txtDurType.setText(label);
		this.txtDurType.setTag(durType);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtDurType:
			selectDurType((TextView)v);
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
	 * The host activity must be an AddEditTreatmentActivity, or this cast throws.
	 */
	public AddEditTreatmentActivity getAppContext() {
		return (AddEditTreatmentActivity) getActivity();
	}





	/**
	 * "Edit" loads frequency fillers for the medicine type's label ("" when there is no type) and
	 * shows them as a list. The chosen label becomes the instruction text and its filler is stored
	 * as the tag. "Clear" empties the text. With no fillers, a toast is shown.
	 */
	private void selectFreq() {
		AbstractDialog.showPopUpMenu(getActivity(), txtFreqRemark,new String[] { "Edit","Clear"},new AbstractDialog.OnPopupMenuAction() {
			@Override
			public void onSelect(final TextView v, int which) {
				switch (which) {
				case 0:
					final List<RxFiller> freqLst = getAppContext().getDbService().selFreq(currentItem.getMedicine().getMedicineType() != null ? currentItem.getMedicine().getMedicineType().getLbl():"");
					if(!freqLst.isEmpty()){
						final String[] freqStrs = new String[freqLst.size()];
						for (int i=0;i<freqLst.size();i++) {
							freqStrs[i] = freqLst.get(i).getLabel();
						}
						AlertDialog dialog = new AlertDialog.Builder(getAppContext())
						            .setItems(freqStrs, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                            RxFiller f = freqLst.get(which);
                                            txtFreqRemark.setText(freqStrs[which]);
                                            txtFreqRemark.setTag(f);
                                    }

                            }).create();
						dialog.show();
					} else {
						Toast.makeText(getAppContext(), "No Other Frequency Found, Please configure on Server!", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					txtFreqRemark.setText("");
					break;

				default:
					break;
				}
			}
		}, 0);
	}

	private void selectRemark() {
		AbstractDialog.showPopUpMenu(getActivity(), txtRemark,new String[] { "Edit","Clear"},new AbstractDialog.OnPopupMenuAction() {
			@Override
			public void onSelect(final TextView v, int which) {
				switch (which) {
				case 0:
				RemarkPopUp.show(getAppContext(), CommonUtils.getString(txtRemark),
							new PopUp.PopupListner<String>() {

								@Override
								public void onSelect(String str) {
									// A null result leaves the remark unchanged.
									if (str != null) {
										setRemark(str);
									}
								}

							@Override
							public void onCancel() {
								// do nothing.

							}
						});
					break;
				case 1:	txtRemark.setText("");break;
				default:
					break;
				}
			}
		}, 0);
	}

	/**
	 * Replaces the remark unless the current text already contains the new one. With "after food,
	 * at night", choosing "after food" changes nothing; choosing "before food" overwrites it
	 * rather than appending.
	 */
	private void setRemark(String remark) {
		String rk = CommonUtils.getString(this.txtRemark);
		if (TextUtils.isEmpty(rk) || !rk.contains(remark)) {
			this.txtRemark.setText(remark);
		}
	}

	/**
	 * Binds the views into the item again, ignoring the validation result. It then loads the
	 * medicine's stored default by medicine id, creates one flagged as defaulted if none exists,
	 * copies the item into it and inserts or updates it.
	 */
	private void updateDefaulted(){
		bindModel();
		MedicineBean  m = currentItem.getMedicine();
		MedDefaultBean defaultBean = getAppContext().getDbService()
		.getMedDefaultById(m.getId());
		if (defaultBean == null) {
			defaultBean = new MedDefaultBean();
			defaultBean.setDefaulted(true);
		}

		defaultBean.copy(currentItem);
		getAppContext().getDbService()
		.insertUpdateDefaultMedValue(defaultBean);
	}


	/**
	 * Uses the last EditText child, which is the picker's input field. TYPE_NULL stops typed
	 * input, and the empty focus listener replaces any focus listener already set on that field.
	 */
	public void disableManualEdit(NumberPicker numberPicker){
		EditText edit = null;
		for (int i=0;i<numberPicker.getChildCount();i++) {
			View v = numberPicker.getChildAt(i);
			if(v instanceof EditText){
				edit = (EditText) v;
			}
		}

		if(edit != null){

			OnFocusChangeListener fcl = new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			} ;

			edit.setOnFocusChangeListener(fcl);
			edit.setInputType(InputType.TYPE_NULL);
		}
	}



	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			if (bindModel()) {
				RxViewHelper.updateQty(getAppContext(), currentItem);
				updateDefaulted();
				getAppContext().prescribe(currentItem);
				Toast.makeText(getActivity(), "Medicine Prescribed", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(final View v) {
		switch (v.getId()) {
		case R.id.txtRemarkText:
		case R.id.txtFreqRemark:
			PopupMenu menu = new PopupMenu(getActivity(),v);
			menu.getMenu().add("Clear ? ");
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					((TextView)v).setText("");
					return true;
				}
			});
			menu.show();
			return true;
			default:
			break;
		}
		return false;
	}


	/**
	 * Recolours the wheel through the private field mSelectorWheelPaint, looked up on the picker's
	 * exact runtime class, and recolours the input text. Returns true on the first success.
	 * Returns false when there is no EditText child or every attempt fails, with each failure
	 * logged.
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
	{
	    final int count = numberPicker.getChildCount();
	    for(int i = 0; i < count; i++){
	        View child = numberPicker.getChildAt(i);
	        if(child instanceof EditText){
	            try{

	            	final Field selectorWheelPaintField = numberPicker.getClass()
	                        .getDeclaredField("mSelectorWheelPaint");

	                selectorWheelPaintField.setAccessible(true);
	                ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
	                ((EditText)child).setTextColor(color);
	                numberPicker.invalidate();
	                return true;
	            }
	            catch(NoSuchFieldException e){
	                Log.w("setNumberPickerTextColor", e);
	            }
	            catch(IllegalAccessException e){
	                Log.w("setNumberPickerTextColor", e);
	            }
	            catch(IllegalArgumentException e){
	                Log.w("setNumberPickerTextColor", e);
	            }
	        }
	    }
	    return false;
	}

}
