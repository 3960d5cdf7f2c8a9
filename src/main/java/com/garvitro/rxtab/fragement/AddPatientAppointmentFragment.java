/*
 * Lets the user book or edit a patient appointment in stages: pick a patient from a live name
 * search, pick a date, pick a clinical session valid for that date, then pick a time slot cut from
 * that session. All handlers read and write one shared PatientAppointmentBean. The buttons enforce
 * the order by refusing the session step until a date is set and the slot step until a session is
 * set, and a newly picked date clears any earlier session and slot. Saving runs checkValidation on
 * the required fields, an existing booking for the same patient and day, and the stored
 * non-availability ranges, then writes, syncs and closes the activity.
 */
package com.garvitro.rxtab.fragement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvitro.android.activity.DbProvider;
import com.garvitro.android.fragment.SearchAdapter;
import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.AddPatientAppointmentActivity;
import com.garvitro.rxtab.activity.PatientAppointmentListActivity;
import com.garvitro.rxtab.activity.PatientEditActivity;
import com.garvitro.rxtab.app.RxTabApp;
import com.garvitro.rxtab.db.SQLs;
import com.garvitro.rxtab.db.mapper.PatientMapper;
import com.garvitro.rxtab.model.CodeValue;
import com.garvitro.rxtab.model.NonAvailabilityBean;
import com.garvitro.rxtab.model.PatientAppointmentBean;
import com.garvitro.rxtab.model.PatientBean;
import com.garvitro.rxtab.model.VisitHoursMasterBean;
import com.garvitro.rxtab.util.general.AgeValue;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import widget.input.ContactTextView;

/**
 * Fragment behind the add or edit appointment screen; it listens to its own buttons through
 * onClick and builds its date, session and slot dialogs on demand.
 */
@SuppressLint("NewApi")
public class AddPatientAppointmentFragment extends AbstractFragment implements View.OnClickListener {
    String toDate, fromDate;
    int day;
    /**
     * id holds the appointment id passed in the arguments; -1 when the key is absent, and only a
     * value above zero switches the screen to edit mode.
     */
    int month, id;
    /**
     * Number of days ahead of today that the date picker allows, read from the session handler; a
     * negative value leaves the picker without an upper bound.
     */
    int maxDate;
    /**
     * The bean every step writes into and that gets saved; it is built fresh for a new booking or
     * loaded from the database in edit mode.
     */
    PatientAppointmentBean patientAppointment;
    CodeValue codeValue;
    ImageView imAddPatient, imgDelete;
    ContactTextView txtPatient;
    TextView txtPatientName;
    Calendar calendar;
    Date date;
    /**
     * Non-availability ranges loaded once when the activity is created and checked on every save.
     */
    List<NonAvailabilityBean> lstNonAva;
    NonAvailabilityBean nonAvailability;


    /**
     * Shared query description for the patient search; runQuery rewrites its filter condition on
     * each keystroke. The third argument is a case-insensitive expression on the trimmed patient
     * name.
     */
    SearchAdapter.SqlParam sqlParam1 = new SearchAdapter.SqlParam(SQLs.sel_patient, "  ", " LTRIM(p.name) COLLATE NOCASE ");
    PatientSearchAdapter productsearch;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Read before the date picker is ever shown, so onDateSelect can cap the selectable range.
        maxDate = getMyActivity().getMyApp().getSessionHandler().getIntValue("maxDate");
        lstNonAva = getDbService().getAllNonAvailability();
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.my_awesome_toolbar);
        getMyActivity().setSupportActionBar(toolbar);
        getMyActivity().getSupportActionBar().setTitle("Appointment");
        getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtPatient = (ContactTextView) getView().findViewById(R.id.pName1);
        imAddPatient = (ImageView) getView().findViewById(R.id.btnSavePatient);
        imgDelete = (ImageView) getView().findViewById(R.id.btnDelete);
        getView().findViewById(R.id.btnSavePatient).setOnClickListener(this);
        getView().findViewById(R.id.btnDelete).setOnClickListener(this);
        // Arguments present means the screen was opened for an existing appointment or with a
        // chosen id; without arguments a blank bean is created and the patient search stays
        // visible.
        if (getArguments() != null) {
            id = getArguments().getInt("id", -1);

            // In edit mode the patient is fixed: the search box and add-patient icon are hidden
            // and a read-only label shows name, sex and age of the stored patient.
            if (id > 0) {
                PatientAppointmentBean p = getDbService().getPatientAppointmentById(id);
                if (p != null) {
                    getMyActivity().getSupportActionBar().setTitle("Edit Slot");
                    getMyActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    patientAppointment = p;

                    txtPatient.setVisibility(View.GONE);
                    imAddPatient.setVisibility(View.GONE);
                    txtPatientName = (TextView) getView().findViewById(R.id.lblPatientName);
                    txtPatientName.setVisibility(View.VISIBLE);
                    PatientBean pbean = getDbService().findPatientById(patientAppointment.getPatientId());
                    txtPatientName.setText(pbean.getName() + "  " + pbean.getSex() + "  " + pbean.getAge());
                }
            }
            // Fills the three step buttons from whatever the bean already holds, so an edited
            // appointment shows its saved date, session and time.
            bindView();
        } else {
            getMyActivity().getSupportActionBar().setTitle("Add Patient Appointment");
            patientAppointment = new PatientAppointmentBean();
        }
        setHasOptionsMenu(true);

        getView().findViewById(R.id.btnAppointmentDates).setOnClickListener(this);
        getView().findViewById(R.id.btnVisitHours).setOnClickListener(this);
        getView().findViewById(R.id.btnSlots).setOnClickListener(this);


        // The adapter queries the database through runQuery below, so the suggestions follow the
        // filter built by updateFilterAndParams1.
        productsearch = new PatientSearchAdapter(getAapiActivity(),
                R.layout.medicine_search_list_item, null, new String[]{"_id"}, new int[]{android.R.id.text1},
                sqlParam1);
        ((ContactTextView) getView().findViewById(R.id.pName1)).setAdapter(productsearch);

        ((ContactTextView) getView().findViewById(R.id.pName1)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // The suggestion row is a cursor positioned on the chosen patient; its column 1 is
                // shown in the box and the mapped id is kept in both the bean and the view tag.
                Cursor c = (Cursor) adapterView.getItemAtPosition(position);

                PatientBean p = PatientMapper.mapPatient(c);

                patientAppointment.setPatientId(p.getId());
                txtPatient.setText(c.getString(1));
                txtPatient.setTag(p.getId());
                // Swapping the icons lets the user clear the choice with the delete icon instead
                // of creating a new patient.
                imAddPatient.setVisibility(View.GONE);
                imgDelete.setVisibility(View.VISIBLE);
            }
        });
    }

    public AddPatientAppointmentActivity getMyActivity() {
        return (AddPatientAppointmentActivity) getActivity();
    }

    @Override
    protected int getResourceId() {
        return R.layout.add_appointment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Clears only the typed text and restores the add icon; the patient id already stored
            // in the bean is left as it was.
            case R.id.btnDelete:
                txtPatient.setText("");
                imAddPatient.setVisibility(View.VISIBLE);
                imgDelete.setVisibility(View.GONE);
                break;

            // Opens the patient editor marked as coming from the appointment screen and finishes
            // this activity, so any half-filled appointment is dropped.
            case R.id.btnSavePatient:
                Intent intentd = new Intent(getMyActivity(), PatientEditActivity.class);
                intentd.putExtra("page", "APPOINTMENT");
                intentd.putExtra("fromAppointment", true);
                startActivity(intentd);
                getMyActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                getMyActivity().finish();
                break;

            case R.id.btnAppointmentDates:
                onDateSelect();
                break;

            // The session list depends on the weekday of the chosen date, so it is refused until a
            // date exists.
            case R.id.btnVisitHours:
                if (patientAppointment.getAppointmentDate() != null) {
                    selectVisitHours();
                } else {
                    Toast.makeText(getMyActivity(), "Please Select Date first", Toast.LENGTH_SHORT).show();
                }
                break;

            // Slots are cut from the chosen session on the chosen day, so both must be set first.
            case R.id.btnSlots:
                if (patientAppointment.getAppointmentDate() != null && patientAppointment.getVisitHoursId() != null) {
                    findAvailableSlots();
                } else {
                    Toast.makeText(getMyActivity(), "Please Select Date first and Visit Timings", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Builds the list of sessions that can be offered for the chosen date and shows it as a
     * single-choice dialog. For a date other than today a session is kept when its day string
     * contains the zero-based weekday: DAY_OF_WEEK runs from 1 for Sunday, so a Wednesday (4)
     * looks for "3". For today the weekday string is not consulted; a session is kept only when
     * the hour of its end time is later than the hour of the picked date's time of day, e.g. at
     * 14:xx a session ending 05:00 PM (hour 17) is kept and one ending 01:00 PM (13) is not.
     */
    private void selectVisitHours() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(patientAppointment.getAppointmentDate());
        final int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        final List<VisitHoursMasterBean> lstDays = new ArrayList<VisitHoursMasterBean>();
        List<VisitHoursMasterBean> lstAllDays = getDbService().getAllSlot();


        for (VisitHoursMasterBean v : lstAllDays) {
            String dateStr = v.getToTime();
            // The appointment date carries the time of day at which it was picked in onDateSelect,
            // so this gives the picking time in the same 12-hour pattern as the session's end
            // time.
            String dateNow = CommonUtils.formatDateForDisplay(cal.getTime(), "hh:mm aa");
            DateFormat readFormat = new SimpleDateFormat("hh:mm aa");

            Date date = null;
            Date currentDate = null;
            try {
                date = readFormat.parse(dateStr);
                currentDate = readFormat.parse(dateNow);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Both times are reduced to their 24-hour hour, so minutes are ignored: a session
            // ending 02:45 PM and a current time of 02:10 PM both give 14 and the session is not
            // offered.
            int slottime = CommonUtils.asInt(CommonUtils.formatDateForDisplay(date, "HH"), 0);

            int currenttime = CommonUtils.asInt(CommonUtils.formatDateForDisplay(currentDate, "HH"), 0);

            Calendar calToday = Calendar.getInstance();

            if (CommonUtils.formatDateForDisplay(patientAppointment.getAppointmentDate(), "yyyMMdd").equals(CommonUtils.formatDateForDisplay(calToday.getTime(), "yyyMMdd")) && currenttime < slottime) {
                lstDays.add(v);
            }

            if (!CommonUtils.formatDateForDisplay(patientAppointment.getAppointmentDate(), "yyyMMdd").equals(CommonUtils.formatDateForDisplay(calToday.getTime(), "yyyMMdd"))) {
                if (v.getDay().contains(dayOfWeek - 1 + "")) {
                    lstDays.add(v);
                }
            }
        }

        String[] labels = new String[lstDays.size()];

        DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:// Ok button
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        // getCheckedItemPosition returns -1 when nothing is checked, so the
                        // selection is applied only for a real row.
                        if (selectedPosition >= 0) {
                            ((Button) getView().findViewById(R.id.btnVisitHours)).setText(lstDays.get(selectedPosition).getTitle());
                            patientAppointment.setVisitHoursId(lstDays.get(which).getId());
                        }
                        dialog.dismiss();
                        break;

                }
            }
        };

        // The first row is shown pre-checked, but nothing is stored until a row is tapped; tapping
        // dismisses the dialog and stores that session's id and title.
        int checked = 0;
        for (int i = 0; i < lstDays.size(); i++) {
            labels[i] = lstDays.get(i).getTitle();
        }
        AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle("Select Timings")
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        ((Button) getView().findViewById(R.id.btnVisitHours)).setText(lstDays.get(whichButton).getTitle());
                        patientAppointment.setVisitHoursId(lstDays.get(whichButton).getId());
                    }
                }).create();
        dlg.show();
    }

    /**
     * Shows a date picker limited to today through maxDate days ahead, and only after a patient
     * has been chosen.
     */
    @SuppressLint("NewApi")
    private void onDateSelect() {
        if (patientAppointment.getPatientId() != null) {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog dlg = new DatePickerDialog(getMyActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                            // Starts from the current instant and replaces only year, month and
                            // day, so the stored date keeps the current time of day, which
                            // selectVisitHours later reads.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.YEAR, year);
                            cal.set(Calendar.MONTH, monthOfYear);
                            cal.set(Calendar.DATE, dayOfMonth);
                            patientAppointment.setAppointmentDate(cal.getTime());
                            ((Button) getView().findViewById(R.id.btnAppointmentDates)).setText(CommonUtils.formatDateForDisplay(cal.getTime(), "dd-MMM-yyyy"));
                            ((Button) getView().findViewById(R.id.btnVisitHours)).setText("Select Clinical Session");
                            ((Button) getView().findViewById(R.id.btnSlots)).setText("Select Timing");
                            // A new date invalidates the earlier session and slot, so both are
                            // cleared and their buttons reset to prompts.
                            patientAppointment.setVisitHoursId(null);
                            patientAppointment.setFromTime(null);
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));

            // The minimum is one second before now so that today itself stays selectable.
            dlg.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            dlg.setTitle("Select Date");
            Calendar cal = Calendar.getInstance();
            // Calendar fields roll over when the day exceeds the month, so with maxDate 30 picked
            // on the 20th the limit lands on the 50th day counted from the month start, i.e. in
            // the next month.
            cal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) + maxDate);

            if (maxDate >= 0) {
                dlg.getDatePicker().setMaxDate(cal.getTimeInMillis());
            }


            dlg.show();
        } else {
            Toast.makeText(getMyActivity(), "Please select Patient First", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Looks up the chosen session and hands its start time, end time and slot length in minutes to
     * dateCalculation.
     */
    private void findAvailableSlots() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(patientAppointment.getAppointmentDate());
        cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        VisitHoursMasterBean visit = getDbService().getVisitHoursById(patientAppointment.getVisitHoursId());
        dateCalculation(visit.getFromTime(), visit.getToTime(), visit.getDuration());
    }


    /**
     * Splits a session into consecutive slots of duration minutes and shows the ones still open.
     * Both times are parsed with the 12-hour pattern onto the same base day; one day is added to
     * the end and taken off again from the difference. Example: 09:00 AM to 01:00 PM gives 28
     * hours, minus 24 leaves 4 hours and 0 minutes, so mins is 240 and a 15-minute duration yields
     * 16 slots. Integer division drops a remainder (250 minutes still gives 16 slots) and a
     * duration of zero throws ArithmeticException.
     */
    public void dateCalculation(String from, String to, Integer duration) {
        Date d1 = null;
        Date d2 = null;

        try {

            d1 = new SimpleDateFormat("hh:mm a").parse(from);

        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(d1);


        try {
            d2 = new SimpleDateFormat("hh:mm a").parse(to);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(d2);
        calendar2.add(Calendar.DATE, 1);

        Date endTime = calendar2.getTime();
        Date startTime = calendar1.getTime();

        long diff = endTime.getTime() - startTime.getTime();

        // the added day is taken off again to get the session length
        int hours = (int) ((diff - 1 * 24 * 60 * 60 * 1000) / (60 * 60 * 1000));
        int min = (int) ((diff - 1 * 24 * 60 * 60 * 1000 - hours * 60 * 60 * 1000) / (1000 * 60));

        Integer mins = hours * 60 + min;

        List<PatientAppointmentBean> lstAppointments = getDbService().getPatientAppointment();
        // Keys have the form formatted date plus "-" plus the first five characters of the stored
        // start time, collected over every appointment in the database.
        Set<String> keys = new HashSet<String>();
        for (PatientAppointmentBean p : lstAppointments) {
            String str = p.getFromTime().substring(0, 5);
            keys.add(CommonUtils.format(p.getAppointmentDate()) + "-" + str);


        }

        // Appointments already booked on the chosen date in the chosen session; they are matched
        // against the keys after the slot list is built.
        List<PatientAppointmentBean> availablity = getDbService().getPatientAppointmentByVisitHours(patientAppointment.getAppointmentDate(), patientAppointment.getVisitHoursId());

        List<String> lstSlotAvailable = new ArrayList<String>();


        // Each pass labels the slot from calendar1, moves calendar2 one duration ahead for the end
        // label, and then advances calendar1 to that end, so slots are back to back with no gap.
        for (int i = 0; i < mins / duration; i++) {
            // The label is the 12-hour time plus the AM/PM marker, for example "09:05 AM".
            String fromTime = new SimpleDateFormat("hh:mm aa").format(calendar1.getTime());
            calendar2.setTime(calendar1.getTime());
            calendar2.add(Calendar.MINUTE, duration);
            String toTime = new SimpleDateFormat("hh:mm aa").format(calendar2.getTime());

            Calendar cal = Calendar.getInstance();

            try {
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date date = new Date();

                // Formatted as dd-MM-yyyy HH:mm:ss because checkSlotMissedOrNot reads the hour and
                // minute from fixed character positions of exactly this layout.
                String calDate = dateFormat.format(calendar1.getTime());

                // slots already past are left out when booking for today
                if (!CommonUtils.formatDateForDisplay(cal.getTime(), "yyyyMMdd").equals(CommonUtils.formatDateForDisplay(patientAppointment.getAppointmentDate(), "yyyyMMdd"))
                        || !checkSlotMissedOrNot(calDate)) {
                    lstSlotAvailable.add(fromTime + " - " + toTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            calendar1.setTime(calendar2.getTime());
        }

        // For each booking in this session whose key exists, the list entry equal to that
        // booking's stored start time is removed from the offered labels.
        for (PatientAppointmentBean p : availablity) {
            String str = p.getFromTime().substring(0, 5);
            if (keys.contains(CommonUtils.format(p.getAppointmentDate()) + "-" + str)) {
                lstSlotAvailable.remove(p.getFromTime());
            }

        }

        populateSlots(lstSlotAvailable);
    }


    /**
     * Shows the given slot labels in a single-choice dialog; tapping a row dismisses it, writes
     * the label on the slot button and stores it in the bean as the appointment's time. The first
     * row is only pre-checked, and an empty list gives an empty dialog.
     */
    private void populateSlots(final List<String> lst) {
        String[] labels = new String[lst.size()];
        DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:// Ok button
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        if (selectedPosition >= 0) {
                            ((Button) getView().findViewById(R.id.btnSlots)).setText(lst.get(selectedPosition));
                            patientAppointment.setFromTime(lst.get(selectedPosition));
                        }
                        dialog.dismiss();
                        break;

                }
            }
        };

        int checked = 0;
        for (int i = 0; i < lst.size(); i++) {
            labels[i] = lst.get(i);
        }
        AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle("Select Timings")
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        ((Button) getView().findViewById(R.id.btnSlots)).setText(lst.get(whichButton));
                        patientAppointment.setFromTime(lst.get(whichButton));

                    }
                }).create();

        dlg.show();


    }

    /**
     * Adds the save action defined in menu_save to the toolbar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Saving sets the appointment active before validating; only a valid bean is inserted or
     * updated, queued for sync under its id, and the activity closed. True is returned for every
     * item id.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save:
                patientAppointment.setActive(true);
                if (checkValidation()) {
                    getDbService().insertUpdatePatientAppointment(patientAppointment);
                    getDbService().sync("PatientAppointment", patientAppointment.getId());
                    Intent intentd = new Intent(getMyActivity(), PatientAppointmentListActivity.class);
                    getMyActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    getMyActivity().finish();
                }
                break;
        }
        return true;
    }

    /**
     * Turns the typed text into an SQL condition on the upper-cased patient name. Empty text
     * removes the filter. With two or more words only the first two are used: e.g. "AB CD" matches
     * names starting with AB and containing CD, or starting with CD and containing AB. One word
     * gives a plain prefix match. Two spaces in a row produce an empty second word, whose '%%'
     * pattern matches every name.
     */
    private void updateFilterAndParams1(CharSequence constraint, SearchAdapter.SqlParam param) {

        if (TextUtils.isEmpty(constraint)) {
            param.setFilterCondition(null);

        } else {
            String[] tokens = constraint.toString().trim().toUpperCase(RxTabApp.locale).split(" ");

            String filter;
            if (tokens.length > 1) {
                filter = "and ((upper(p.name) LIKE  " + toSqlParam1(tokens[0], "", "%") + " And upper(p.name) LIKE " + toSqlParam1(tokens[1], "%", "%") + ") OR "
                        + " (upper(p.name) LIKE " + toSqlParam1(tokens[1], "", "%") + " And upper(p.name) LIKE " + toSqlParam1(tokens[0], "%", "%") + "))";
            } else {
                filter = "and ((upper(p.name) LIKE " + toSqlParam1(tokens[0], "", "%") + " And upper(p.name) LIKE " + toSqlParam1(tokens[0], "", "%") + ") OR "
                        + " (upper(p.name) LIKE " + toSqlParam1(tokens[0], "", "%") + " And upper(p.name) LIKE " + toSqlParam1(tokens[0], "", "%") + "))";
            }
            param.setFilterCondition(filter);
        }

    }

    /**
     * Wraps the text in quotes with the given prefix and suffix, e.g. A'B with "%" on both sides
     * becomes '%A''B%'.
     */
    private String toSqlParam1(String txt, String prefix, String postFix) {
        // quotes in the typed text are doubled so they stay inside the SQL literal
        return "'" + prefix + txt.replace("'", "''") + postFix + "'";
    }

    /**
     * Copies the bean's date, session title and time onto the three step buttons; runs from
     * onActivityCreated and again on every resume, so fields left unset keep their prompt text.
     */
    public void bindView() {

        if (patientAppointment.getAppointmentDate() != null && !patientAppointment.getAppointmentDate().equals("null")) {
            ((Button) getView().findViewById(R.id.btnAppointmentDates)).setText(CommonUtils.formatDateForDisplay(patientAppointment.getAppointmentDate(), "dd-MM-yyyy"));
        }
        if (patientAppointment.getVisitHoursId() != null && !patientAppointment.getVisitHoursId().equals("null")) {
            ((Button) getView().findViewById(R.id.btnVisitHours)).setText(patientAppointment.getTitle() + " ");
        }
        if (patientAppointment.getFromTime() != null && !patientAppointment.getFromTime().equals("null")) {
            ((Button) getView().findViewById(R.id.btnSlots)).setText(patientAppointment.getFromTime());
        }
    }

    /**
     * Returns true only when every check passes; the first failing check shows its toast and
     * returns false. The order is: a new booking needs a typed patient, any booking needs a
     * positive patient id, then a date, then a time. A booking on the same day found for the same
     * patient under a different id blocks the save. Finally each non-availability range is tested.
     */
    public boolean checkValidation() {
        boolean result = false;
        String appointmentDate = CommonUtils.formatDateForDisplay(patientAppointment.getAppointmentDate(), "yyyy-MM-dd");
        // Looks up an existing appointment for this patient, but only when a patient id is set, so
        // a missing patient never reaches the database lookup.
        PatientAppointmentBean pabean = patientAppointment.getPatientId() == null ? null : getDbService().getPatientAppointmentId(patientAppointment.getPatientId());
        String currentDate = CommonUtils.formatDateForDisplay(patientAppointment.getAppointmentDate(), "yyyyMMdd");


        if (getArguments() == null && txtPatient.getText().toString().matches("")) {
            Toast.makeText(getActivity(), "Please Select Patient", Toast.LENGTH_LONG).show();
        } else if (patientAppointment.getPatientId() == null || patientAppointment.getPatientId() <= 0) {
            Toast.makeText(getActivity(), "Please Select Patient", Toast.LENGTH_LONG).show();
        } else if (patientAppointment.getAppointmentDate() == null) {
            Toast.makeText(getActivity(), "Please Select Appointment Date", Toast.LENGTH_LONG).show();
        } else if (patientAppointment.getFromTime() == null) {
            Toast.makeText(getActivity(), "Please Select Time", Toast.LENGTH_LONG).show();
        } else if (pabean != null && pabean.getId() != null && !pabean.getId().equals(patientAppointment.getId()) && currentDate.equals(CommonUtils.formatDateForDisplay(pabean.getAppointmentDate(), "yyyyMMdd"))) {
            Toast.makeText(getActivity(), "Appointment Already booked on this date", Toast.LENGTH_LONG).show();
        } else {
            // Dates are compared as zero-padded yyyy-MM-dd strings, which sort in the same order
            // as the dates, so compareTo gives an inclusive range test. A single-day range is
            // matched first only to show its own message; the range test would also catch it.
            if (lstNonAva != null) {
                for (NonAvailabilityBean bean : lstNonAva) {
                    String fromDate = CommonUtils.formatDateForDisplay(bean.getFromDate(), "yyyy-MM-dd");
                    String toDate = CommonUtils.formatDateForDisplay(bean.getToDate(), "yyyy-MM-dd");
                    if (appointmentDate.equals(fromDate) && appointmentDate.equals(toDate)) {
                        Toast.makeText(getActivity(), "Doctor is unavailable at this date.Please book appointment on another date", Toast.LENGTH_LONG).show();
                        return result;
                    }
                    if (appointmentDate.compareTo(fromDate) >= 0 && appointmentDate.compareTo(toDate) <= 0) {
                        Toast.makeText(getActivity(), "Doctor is unavailable from " + fromDate + "- " + toDate + " ", Toast.LENGTH_LONG).show();
                        return result;
                    }
                }
            }

            result = true;
        }
        return result;
    }

    /**
     * Decides whether a slot's start time has already passed today. Only characters 11–12 (hour)
     * and 14–15 (minute) of a dd-MM-yyyy HH:mm:ss string are read, and they are set on today's
     * calendar with seconds zeroed, so a string holding 14:30 is missed once the clock is past
     * today 14:30.
     */
    public static boolean checkSlotMissedOrNot(String sla) throws ParseException {


        boolean slaMissedOrnot = false;
        Calendar cal = Calendar.getInstance();
        // Integer.parseInt throws NumberFormatException on a malformed hour, while the minute
        // falls back to 0 through asInt.
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sla.substring(11, 13)));
        cal.set(Calendar.MINUTE, CommonUtils.asInt(sla.substring(14, 16), 0));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (Calendar.getInstance().after(cal)) {
            System.out.println("it's SLA missed");
            slaMissedOrnot = true;
        } else {
            System.out.println("it's fine & not SLA missed");
        }
        return slaMissedOrnot;
    }


    /**
     * Inner adapter so its query can reach the fragment's filter builder and database service.
     */
    public class PatientSearchAdapter extends
            com.garvitro.rxtab.adapter.SearchAdapter {

        public PatientSearchAdapter(DbProvider context, int layout,
                                    Cursor c, String[] from, int[] to, SearchAdapter.SqlParam sqlParam) {
            super(context, layout, c, from, to, sqlParam);

        }

        /**
         * Each suggestion row shows cursor column 1, column 2 (empty when null) and an age
         * computed from columns 5, 6 and 7.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            AgeValue age = CommonUtils.getAge(cursor.getInt(5),
                    cursor.getInt(6), cursor.getInt(7));
            String patientDetail = cursor.getString(1) + " "
                    + CommonUtils.emptyIfNull(cursor.getString(2)) + " "
                    + CommonUtils.emptyIfNull(age);
            ((TextView) view.findViewById(R.id.txtMedName))
                    .setText(patientDetail);

        }

        /**
         * Updates the filter of the shared SqlParam from the typed text before running the select,
         * so every keystroke re-queries with the new condition.
         */
        @Override
        public Cursor runQuery(CharSequence constraint) {
            SearchAdapter.SqlParam param = getParam();
            updateFilterAndParams1(constraint, param);
            return getDbService().executeSelect(param);
        }

    }


    /**
     * Refreshes the step buttons when the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindView();
    }

}
