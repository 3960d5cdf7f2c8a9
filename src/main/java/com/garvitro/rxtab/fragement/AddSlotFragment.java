/*
 * Lets the user create or edit one visit-hours slot held in a VisitHoursMasterBean, which every
 * picker writes into and the save action finally stores. When the arguments carry an id, the slot
 * is loaded and bindView fills the form and the seven-slot selectedDays array; otherwise a fresh
 * bean is used. The pickers must run in order: days, then from time, then to time, then duration.
 * Each one refuses with a toast until the field before it is set, and choosing days again clears
 * both times. Saving copies the title into the bean, runs checkValidation, stores and syncs the
 * slot, then opens the slot list and finishes the activity.
 */
package com.garvitro.rxtab.fragement;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import org.apache.commons.lang.StringUtils;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AddSlotActivity;
import com.garvitro.rxtab.activity.SlotListActivity;
import com.garvitro.rxtab.model.IdValue;
import com.garvitro.rxtab.model.VisitHoursMasterBean;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AddSlotFragment extends AbstractFragment implements
View.OnClickListener{

	/**
	 * Label shown only after a to time has been picked, and hidden again when days are re-chosen.
	 */
	TextView txtTo;
	TextView txtDays;
	TextView txtSelectedDays;
	/**
	 * The slot under edit; every picker writes straight into it, and it is non-null once
	 * onActivityCreated has run.
	 */
	VisitHoursMasterBean bean;
	/**
	 * Id from the arguments: -1 when they lack one, and 0 when there are no arguments;
	 * checkValidation uses it to let a slot keep its own title.
	 */
	int id;
	List<String> item;
	/**
	 * Day codes parsed from a stored slot, as the strings "0" to "6"; starts empty.
	 */
	List<String> selectedDay = new ArrayList<String>();
	List<String> lstString ;
	EditText title;
	/**
	 * Seven slots indexed by day, Sunday 0 to Saturday 6; a slot holds its own index as a string
	 * when that day is ticked, else null.
	 */
	String [] selectedDays;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lstString = new ArrayList<String>();
		txtDays = (TextView) getView().findViewById(R.id.btnDaysItems);

		if (getArguments() != null) {
			id = getArguments().getInt("id", -1);
			// When this yields null, the add branch below runs as for a new slot.
			bean = getDbService().getSlodById(id);

			txtDays.setVisibility(View.VISIBLE);
			if (bean != null) {
				bindView();
			}

		}

		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar); 
		getMyActivity().setSupportActionBar(toolbar);
		// Add mode: a blank bean replaces the missing one so the pickers always have something to
		// write into.
		if (bean == null) {
			getMyActivity().getSupportActionBar().setTitle("Add Session");
			getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			bean = new VisitHoursMasterBean();
			// toArray on the empty list hands back this new seven-element array with every slot
			// null, giving the day dialog its per-day slots.
			selectedDays = selectedDay.toArray(new String[7]);

		} else {
			getMyActivity().getSupportActionBar().setTitle("Edit Slot");
			getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		item = new ArrayList<String>();
		// Needed so onCreateOptionsMenu adds the save item.
		setHasOptionsMenu(true);
		getView().findViewById(R.id.btnDays).setOnClickListener(this);
		getView().findViewById(R.id.btnFromTime).setOnClickListener(this);
		getView().findViewById(R.id.btnToTime).setOnClickListener(this);
		getView().findViewById(R.id.btnDuration).setOnClickListener(this);
		title = (EditText) getView().findViewById(R.id.txtSlotTitle);
		txtTo = (TextView) getView().findViewById(R.id.lblTo);
	}

	public AddSlotActivity getMyActivity() {
		return (AddSlotActivity) getActivity();
	}

	@Override
	protected int getResourceId() {
		return R.layout.add_slot;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnDays:
			selectDays();
			break;
		case R.id.btnFromTime:
			selectFromTime();
			break;

		case R.id.btnToTime:
			selectToTime();
			break;
		case R.id.btnDuration:
			selectDuration();
			break;
		}
	}

	/**
	 * Copies a loaded slot into the form; fields that are null or hold the text "null" are left
	 * blank.
	 */
	public void bindView() {
		if(bean.getTitle()!=null && !bean.getTitle().equals("null")){
			((EditText) getView().findViewById(R.id.txtSlotTitle))
			.setText(bean.getTitle());
		}

		if(bean.getDuration()!=null && !bean.getDuration().equals("null")){
			((Button) getView().findViewById(R.id.btnDuration))
			.setText(bean.getDuration() + " min");
		}
		if(bean.getFromTime()!=null && !bean.getFromTime().equals("null")){
			((Button) getView().findViewById(R.id.btnFromTime))
			.setText(bean.getFromTime());
		}

		if(bean.getToTime()!=null && !bean.getToTime().equals("null")){
			((Button) getView().findViewById(R.id.btnToTime)).setText(bean
					.getToTime());
		}

		if(bean.getDay()!=null && !bean.getDay().equals("null")){
			((Button) getView().findViewById(R.id.btnToTime)).setText(bean
					.getToTime());

			// Splits on commas with any surrounding spaces, so "1, 3,5" gives 1, 3 and 5; a
			// non-numeric token makes parseInt throw.
			List<String> items = Arrays.asList(bean.getDay().split("\\s*,\\s*"));
			StringBuilder sb = new StringBuilder();
			for(String s : items){
				// Maps each code to a day name followed by two spaces; Saturday gets no trailing
				// gap and codes outside 0 to 6 add nothing, so "1,3" shows "Monday  Wednesday  ".
				if (Integer.parseInt(s) == 0) {
					sb.append("Sunday").append("  ");
				} else if (Integer.parseInt(s) == 1) {
					sb.append("Monday").append("  ");
				} else if (Integer.parseInt(s) == 2) {
					sb.append("Tuesday").append("  ");
				} else if (Integer.parseInt(s) == 3) {
					sb.append("Wednesday").append("  ");
				} else if (Integer.parseInt(s) == 4) {
					sb.append("Thursday").append("  ");
				} else if (Integer.parseInt(s) == 5) {
					sb.append("Friday").append("  ");
				}

				if (Integer.parseInt(s) == 6) {
					sb.append("Saturday");
				}
			}
			txtDays.setText("Selected Days : " + sb.toString());
		}

		// When the slot has no days, selectedDay keeps its earlier value.
		String str = bean.getDay();
		if(!StringUtils.isEmpty(str)){
			selectedDay = Arrays.asList(str.split("\\s*,\\s*"));
		}
		// each selected day sits at its own day index, as the day dialog expects
		selectedDays = new String[7];
		for(String s : selectedDay){
			// Only a single digit 0 to 6 is placed, so stray tokens cannot index past the array.
			if(s != null && s.matches("[0-6]")){
				selectedDays[Integer.parseInt(s)] = s;
			}
		}
	}

	/**
	 * Opens a multi-choice dialog of the seven days, pre-ticked from selectedDays; ticks edit that
	 * array at once, and only Ok copies it into the bean.
	 */
	public void selectDays() {


		final IdValue[] strDays = new IdValue[] { new IdValue(0, "Sunday"),
				new IdValue(1, "Monday"), new IdValue(2, "Tuesday"),
				new IdValue(3, "Wednesday"), new IdValue(4, "Thursday"),
				new IdValue(5, "Friday"), new IdValue(6, "Saturday") };

		final List<IdValue> lstDays = Arrays.asList(strDays);

		final DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case AlertDialog.BUTTON_POSITIVE:

					// Joins ticked slots in index order, so the stored string is always ascending:
					// Monday and Friday ticked gives "1,5".
					if(selectedDays != null){
						StringBuilder s1 = new StringBuilder();
						for(String s : selectedDays){
							if(s != null){
								if(s1.length() > 0){
									s1.append(",");
								}
								s1.append(s);
							}
						}

						// Unticking every day stores null, which makes selectFromTime and
						// checkValidation refuse later.
						bean.setDay(s1.length() > 0 ? s1.toString() : null);
						List<String> items = s1.length() > 0
								? Arrays.asList(s1.toString().split("\\s*,\\s*"))
								: new ArrayList<String>();
						StringBuilder sb = new StringBuilder();
						for(String s : items){
							if (Integer.parseInt(s) == 0) {
								sb.append("Sunday").append("  ");
							} else if (Integer.parseInt(s) == 1) {
								sb.append("Monday").append("  ");
							} else if (Integer.parseInt(s) == 2) {
								sb.append("Tuesday").append("  ");
							} else if (Integer.parseInt(s) == 3) {
								sb.append("Wednesday").append("  ");
							} else if (Integer.parseInt(s) == 4) {
								sb.append("Thursday").append("  ");
							} else if (Integer.parseInt(s) == 5) {
								sb.append("Friday").append("  ");
							}

							if (Integer.parseInt(s) == 6) {
								sb.append("Saturday");
							}
						}
						txtDays.setVisibility(View.VISIBLE);
						txtDays.setText(sb.toString());
						// New days clear both times so they must be picked again; the duration is
						// kept.
						bean.setFromTime(null);
						bean.setToTime(null);
						txtTo.setVisibility(View.GONE);

					}

					dialog.dismiss();
					break;
				}
			}
		};

		String[] labels = new String[lstDays.size()];
		boolean[] checked = new boolean[lstDays.size()];

		int j = 0;
		for (IdValue idv : lstDays) {
			labels[j] = idv.getValue();
			j++;
		}



		// Each non-null slot holds its own index, so parsing it gives the row to tick.
		if(selectedDays != null){
			for(int i = 0; i < selectedDays.length ; i++){
				if(selectedDays[i] != null){
					checked[Integer.parseInt(selectedDays[i])]=true;
				}
			}
		}


		AlertDialog dlg = new AlertDialog.Builder(getMyActivity())
				.setTitle("Select Days")
				.setPositiveButton("Ok", action)
				.setMultiChoiceItems(labels, checked,
						new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which, boolean isChecked) {
						if (isChecked) {
							// Ticking row 3 stores "3" in slot 3, and unticking clears it; these
							// writes stay in the array even if the dialog is closed without Ok.
							selectedDays[which] = which+"";
						} else {
							selectedDays[which] = null;
						}

					}
				}).create();

		dlg.show();

	}

	/**
	 * Allowed only once days are set; opens a 12-hour time picker starting at 10:00 and stores the
	 * pick as text in the hh:mm a pattern on both the button and the bean.
	 */
	private void selectFromTime() {
		if (bean.getDay() != null) {
			int hr = 10;
			int minute = 0;
			TimePickerDialog timePicker = new TimePickerDialog(getActivity(),
					new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					// Today's date with the picked hour and minute; only the time part reaches the
					// formatted text.
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY, hourOfDay);

					cal.set(Calendar.MINUTE, minute);
					((Button) getView().findViewById(R.id.btnFromTime))
					.setText(CommonUtils.formatDateForDisplay(
							cal.getTime(), "hh:mm a"));

					bean.setFromTime(CommonUtils.formatDateForDisplay(
							cal.getTime(), "hh:mm a"));
				}

			}, hr, minute, false);
			timePicker.setTitle("Select From Time");
			timePicker.show();
		} else {
			Toast.makeText(getMyActivity(), "Please select Days First",
					Toast.LENGTH_SHORT).show();
		}

	}

	private void selectToTime() {
		// Needs a from time, which selectDays clears, so re-picking days forces both times again.
		if (bean.getFromTime() != null) {
			int hr = 10;
			int minute = 0;
			TimePickerDialog timePicker = new TimePickerDialog(getActivity(),
					new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
					cal.set(Calendar.MINUTE, minute);
					((Button) getView().findViewById(R.id.btnToTime))
					.setText(CommonUtils.formatDateForDisplay(
							cal.getTime(), "hh:mm a"));

					bean.setToTime(CommonUtils.formatDateForDisplay(
							cal.getTime(), "hh:mm a"));
					txtTo.setVisibility(View.VISIBLE);
				}
			}, hr, minute, false);
			timePicker.setTitle("Select To Time");
			timePicker.show();
		} else {
			Toast.makeText(getMyActivity(), "Please select From Time First",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void selectDuration() {
		// Requires a to time; the bean gets the chosen entry's id, so "30 mins" gives 30 and "1
		// hour" gives 60.
		if (bean.getToTime() != null) {

			final IdValue[] strDuration = new IdValue[] { new IdValue(5, "5 mins"),
					new IdValue(10, "10 mins"), new IdValue(15, "15 mins"),
					new IdValue(20, "20 mins"), new IdValue(30, "30 mins"),
					new IdValue(60, "1 hour") };

			final List<IdValue> lstYear = Arrays.asList(strDuration);

			String[] labels = new String[lstYear.size()];

			final DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case AlertDialog.BUTTON_POSITIVE:
						ListView lv = ((AlertDialog) dialog).getListView();
						int selectedPosition = lv.getCheckedItemPosition();
						if (selectedPosition >= 0) {


							bean.setDuration(lstYear
									.get(selectedPosition).getId());

						}
						dialog.dismiss();
						break;
					}
				}
			};
			// -1 leaves no row pre-selected; an entry is pre-selected only when the bean's
			// duration equals that entry's string form.
			int checked = -1;
			for (int i = 0; i < lstYear.size(); i++) {
				labels[i] = "" + String.valueOf(lstYear.get(i));
				if (bean.getDuration() != null
						&& bean.getDuration().equals(
								"" + String.valueOf(lstYear.get(i)))) {
					checked = i;
				}

			}
			AlertDialog dlg = new AlertDialog.Builder(getActivity())
					.setTitle("Duration in Min")
					.setSingleChoiceItems(labels, checked,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Tapping a row commits at once: the dialog closes, the button shows
							// the label and the bean gets the id.
							dialog.dismiss();
							((Button) getView().findViewById(
									R.id.btnDuration))
									.setText(lstYear.get(which)
											.getValue());
							bean.setDuration(lstYear.get(which).getId());
						}
					}).create();

			dlg.show();
		} else {
			Toast.makeText(getMyActivity(), "Please select To Time First",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_save, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Returns true for every item, so each tap counts as handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			// The title is copied before validation because checkValidation reads it from the
			// bean.
			bean.setTitle(title.getText().toString());
			if (checkValidation()) {
				bean.setActive(true);
				// Saves the slot, then passes the table name and the bean's id to sync.
				getDbService().insertUpdateSlot(bean);
				getDbService().sync("VisitHoursMaster", bean.getId());
				Intent intentd = new Intent(getMyActivity(),
						SlotListActivity.class);
				startActivity(intentd);
				getMyActivity().overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
				// Finishing removes this screen, so going back from the list does not return to
				// the form.
				getMyActivity().finish();
			}

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Checks fields in form order and toasts only the first gap: with title and days set but no
	 * from time, it reports only "Please Select From Time".
	 */
	public boolean checkValidation() {

		// matches("") is true only for an empty title; a title of spaces passes.
		if (title.getText().toString().matches("")) {
			Toast.makeText(getActivity(), "Please Enter Title", Toast.LENGTH_LONG)
			.show();
		} else if (bean.getTitle() == null) {
			Toast.makeText(getActivity(), "Please Enter Title", Toast.LENGTH_LONG)
			.show();
		} else if (bean.getDay() == null) {
			Toast.makeText(getActivity(), "Please Select Day", Toast.LENGTH_LONG)
			.show();
		} else if (bean.getFromTime() == null) {
			Toast.makeText(getActivity(), "Please Select From Time",
					Toast.LENGTH_LONG).show();
		} else if (bean.getToTime() == null) {
			Toast.makeText(getActivity(), "Please Select To Time", Toast.LENGTH_LONG)
			.show();
		} else if (bean.getDuration() == null) {
			Toast.makeText(getActivity(), "Please Select Duration", Toast.LENGTH_LONG)
			.show();
		} else {
			// Titles must be unique ignoring case; a match is allowed only when it has the same
			// id, i.e. is the slot being edited.
			List<VisitHoursMasterBean> lstTreat = getDbService()
					.getAllSlot();
			for (VisitHoursMasterBean p : lstTreat) {
				if (StringUtils.equalsIgnoreCase(bean.getTitle(),
						p.getTitle())) {
					if (p.getId().intValue() != id) {
						Toast.makeText(getMyActivity(),
								"Slot Title already exist", Toast.LENGTH_SHORT)
								.show();
						return false;
					}
				}
			}
			return true;
		}
		// Reached after any toast in the chain above.
		return false;
	}
}
